/*
 * A growable list of primitive ints held in a backing array, where the count `size` marks how many
 * leading slots are in use. While sortFlag is off, values are appended and find scans linearly.
 * While it is on, add inserts at the position that findPos gets by binary search, and find uses
 * the same search, so the slots stay ascending. set, insertAt and reverse are refused while
 * sorted. Growth happens in grow(), removals go through removeBlock(), and getArray() trims the
 * backing array to the exact count.
 */
package com.drasalor.common.tools.types;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class IntArray implements Iterable<Integer>{

    /**
     * Only arr[0..size) holds elements; later slots are spare capacity or stale values. After
     * wrap, this is the caller's own array until a grow or shrink replaces it.
     */
    int []arr;
    int size;
    /**
     * While true, arr[0..size) is kept ascending and findPos/find use binary search on it.
     */
    boolean sortFlag = false;

    /**
     * The number of slots added each time grow() finds the array full.
     */
    int	growIncrement;
    /**
     * A capacity below 1 falls back to 50 slots, and a growIncrement below 1 falls back to 500.
     */
    public IntArray(int initialCapacity, int growIncrement) {
        size = 0;
        if (initialCapacity<1) arr = new int[50];
        else arr = new int[initialCapacity];
        if (growIncrement<1) this.growIncrement = 500;
        else this.growIncrement = growIncrement;
    }
    public IntArray(int initialCapacity) {this(initialCapacity, 0);}

    /**
     * creates IntArray instance and takes array as backed array (no copy!)
     * attention: sort flag determines the algorithm for finding the insert/existing position
     * (binary vs. linear search)
     * Changing that flag later on makes sure that the array is written compliant with search mode,
     * but it does not check the already filled content
     */
    public static IntArray wrap(int[] array){
        // The one-slot array is replaced at once by the caller's array, so it is shared and not
        // copied. sortFlag stays false, so the content is never checked. A later setSortFlag(true)
        // sorts the caller's array in place, and the first add after that copies it away in
        // grow(), since size equals its length.
        IntArray ret = new IntArray(1,0);
        ret.arr = array; // take the original array !
        ret.size = array.length;
        return ret;
    }

    /**
     * The varargs array becomes the backing array through wrap.
     */
    public static IntArray newInstance(int... values){
        return wrap(values);
    }

    public IntArray() {this(0);}


    //if value does not exist then insert position is returned; insert position = elem count if maximum exceeded
    private int findPos(int value){
        int curVal, curPos = 0;

        if (!sortFlag) throw new UnsupportedOperationException("findPos in unsorted IntArray");
        if (size > 0) {
            int startIdx = 0;
            int endIdx = size -1;
            while (true){
                curPos = (startIdx + endIdx) >> 1;
                curVal = arr[curPos];
                if (curVal == value) break;
                if (startIdx >= endIdx) {
                    if (curVal<value) curPos = curPos +1;
                    break;
                }else if (curVal>value){
                    // The value at startIdx is already larger than the target, so everything from
                    // there on is larger and curPos is the insert position.
                    if (curPos==startIdx) break;	// elem. in pos
                    endIdx = curPos - 1;
                }else{
                    startIdx = curPos + 1;
                }
            }
        }
        return curPos;
    }

    public void sort(){
        if (size > 1) Arrays.sort(arr, 0, size);
    }

    public boolean getSortFlag(){return sortFlag;}
    public void setSortFlag(boolean sort){
        if (sortFlag != sort){
            sortFlag = sort;
            // Switching the flag on sorts the current elements once. Switching it off keeps their
            // present order.
            if (sort && (size > 1)) Arrays.sort(arr, 0, size);
        }
    }

    public int[] getArray(){
        // Trimming makes the array length equal size. The caller then gets the live backing array,
        // so writes to it change this list.
        shrink();
        return arr;
    }

    public void add(int value){
        // Growing comes first because both paths write one slot past the current last element.
        grow();
        int pos;
        if (sortFlag){
            pos = findPos(value);
            // Shifts the tail up one slot to open pos. Equal values are allowed, so a duplicate
            // lands at the position findPos reports for its equal.
            if (pos < size) System.arraycopy(arr, pos, arr, pos + 1, size-pos);
        }
        else pos = size;
        arr[pos] = value;
        size++;
    }

    public boolean addUni(int value){
        boolean added = false;
        if (!contains(value)){
            add(value);
            added = true;
        }
        return added;
    }

    /**
     * Only the count is reset. The backing array keeps its length and its old values.
     */
    public void clear(){
        size = 0;
    }

    public int size(){return size;}

    public int get(int index){
        if (index >= size){
            throw new IndexOutOfBoundsException("Index: "+index+" Size: "+size);
        }
        return arr[index];
    }

    public void addAll(IntArray list){
        if (list != null){
            for (int i = 0; i < list.size(); i++) add(list.get(i));
        }
    }

    public void addAll(List<Integer> list) {
        addAll(list.stream().mapToInt(i -> i).toArray());
    }

    public void addAll(int[] list){
        if (list != null){
            if (!sortFlag){
                // The unsorted path builds one array with room for both parts plus growIncrement
                // spare slots, instead of growing once per element. The sorted path inserts each
                // value separately so that the order holds.
                int[] tmpArr = new int[list.length + size + growIncrement];
                System.arraycopy(arr, 0, tmpArr, 0, size);
                System.arraycopy(list, 0, tmpArr, size, list.length);

                size = size + list.length;
                arr = tmpArr;
            }else{
                for (int i = 0; i < list.length; i++) add(list[i]);
            }
        }
    }

    public void addAllUni(int[] list){
        if (list != null){
            for (int i = 0; i < list.length; i++) addUni(list[i]);
        }
    }

    public void union(int[] list){
        if (list != null){
            for (int i = 0; i < list.length; i++) addUni(list[i]);
        }
    }

    @Override
    public boolean equals(Object o){
        if (o == null) return false;
        // The classes must match exactly. Elements are compared in stored order, so the same
        // values in a different order are not equal.
        if (!o.getClass().equals(getClass())) return false;
        IntArray l = (IntArray)o;
        if (size != l.size) return false;
        for (int i = 0; i < size(); i++) if (arr[i] != l.arr[i]) return false;
        return true;
    }

    /**
     * equality ignoring the order of elements;
     * thereby also duplicates are fault relevant
     */
    public boolean equalContent(IntArray values){
        // Besides equal counts, every element of each list must be found in the other.
        if (size() != values.size()) return false;  // equality of element count is necessary to make valid
        for (int i = 0; i < size(); i++){
            if (values.find(get(i)) < 0) return false;
        }
        for (int i = 0; i < values.size(); i++){
            if (find(values.get(i)) < 0) return false;
        }
        return true;
    }

    public boolean isEmpty(){ return size == 0;}

    public void set(int index, int value){
        // An arbitrary write could break the ascending order that findPos depends on.
        if (sortFlag) throw new UnsupportedOperationException("Set value in sorted IntArray");
        if (index >= size){
            throw new IndexOutOfBoundsException("Index: "+index+" Size: "+size);
        }
        arr[index] = value;
    }

    public void insertAt(int index, int value){
        if (sortFlag) throw new UnsupportedOperationException("Insert value in sorted IntArray");
        grow();
        // An index at or beyond size appends at the end.
        if ((index < size)) System.arraycopy(arr, index, arr, index + 1, size-index);
        else index = size;
        arr[index] = value;
        size++;
    }

    public int removeByIndex(int index){
        if (index >= size){
            throw new IndexOutOfBoundsException("Index: "+index+" Size: "+size);
        }
        int value = arr[index];
        removeBlock(index,index);
        return value;
    }

    /**
     * Removes one occurrence per element of array2, each found afresh. For [1,1,2] minus [1] the
     * result is [1,2].
     */
    public void remove(IntArray array2){
        int found_Index = -1;  // Initialize variable to -1
        for (int i = 0; (array2 != null) && (i < array2.size); i++) {
            found_Index = this.find(array2.get(i));
            if (found_Index >= 0) this.removeByIndex(found_Index);

        }
    }

    /**
     * Repeats find from the start until it returns -1, so every copy of the value is removed.
     */
    public void removeAll(int value){
        int index;

        while ((index = find(value)) > -1) removeByIndex(index);
    }

    public int find(int value) {
        if (sortFlag) {
            int pos = findPos(value);
            // pos valid, if elem. in position, else insert-position
            if (pos < size) {
                if (arr[pos] == value) return pos;
            }
        }else{
            for (int i = 0; i < size(); i++) if (arr[i] == value) return i;
        }
        return -1;
    }

    public boolean contains(int value) {return (find(value) >= 0);}

    /**
     * checks existence of at least one element of subSet
     */
    public boolean containsAny(int[] subSet){
        if (subSet != null){
            for (int idx = 0; idx < subSet.length; idx++){
                if (contains(subSet[idx])) return true;
            }
        }
        return false;
    }

    public void reverse(){
        if (sortFlag) throw new UnsupportedOperationException("reverse() of sorted IntArray");
        int count = size / 2;
        int val;
        for (int idx = 0; idx < count; idx++){
            val = arr[idx];
            arr[idx] = arr[size - idx - 1];
            arr[size - idx - 1] = val;
        }
    }

    /**
     * builds the section of the IntArray values with another array.
     * Order is determined by the sortFlag of this IntArray; duplicates are ignored
     * (true section instead of intersection !!!)
     */
    public IntArray section(int[] values){
        // The result is a new unsorted IntArray that follows the order of values, with each common
        // value added once.
        IntArray sectionArr = new IntArray();
        if (values != null){
            for (int idx = 0; idx < values.length; idx++){
                int val = values[idx];
                if (contains(val)){
                    sectionArr.addUni(val);
                }
            }
        }
        return sectionArr;
    }
    /**
     * builds the section of the IntArray values with another array.
     * Order is determined by the sortFlag of this IntArray;
     * duplicates are ignored (Section instead of intersection !!!)
     */
    public IntArray section(IntArray values){
        IntArray sectionArr = new IntArray();
        if (values != null) {
            final IntArray dest;
            final IntArray source;
            // When this is sorted, values are iterated and looked up in this; otherwise this is
            // iterated and looked up in values. The result follows the iterated list: this sorted
            // [1,3,5] with values [5,1,7] gives [5,1].
            if (this.getSortFlag()) {     // take the ordering of this array
                dest = this;
                source = values;
            } else {                    // take ordering of values
                dest = values;
                source = this;
            }

            int val;
            for (int idx = 0; idx < source.size(); idx++){
                val = source.get(idx);
                if (dest.contains(val)) sectionArr.addUni(val);
            }
        }
        return sectionArr;
    }

    ////////////////////////////////////////////////////////////////////////////

    private void shrink(){
        // Returns early when already exact. With size 0 the backing array becomes empty.
        if (size == arr.length) return;
        int[] newArr = new int[size];
        System.arraycopy(arr, 0, newArr, 0, size);
        arr = newArr;
    }

    private void grow(){
        // Grows only when full. A list of 50 in 50 slots with increment 500 moves to 550 slots.
        if (size == arr.length){
            int[] newArr = new int[size + growIncrement];
            System.arraycopy(arr, 0, newArr, 0, size);
            arr = newArr;
        }
    }

    //inclusive abs Positionen
    private void removeBlock(int absStartPos, int absEndPos){
        // Both bounds are inclusive. A block that covers size or more elements simply clears the
        // list.
        if (size == 0) return;
        int blockSize = absEndPos - absStartPos + 1;
        if (blockSize <= 0) return;
        if (blockSize >= size){
            size = 0;
            return;
        }
        if (absStartPos == 0) {	//firstblock
            int remainingSize = size - blockSize;
            System.arraycopy(arr, absEndPos+1, arr, 0, remainingSize);
            size = size- blockSize;
        }else{
            // A block that ends at the last element needs no copy; truncating the count is enough.
            if (absEndPos + 1 == size){
                size =  absStartPos;
            }else{
                // A middle block is closed by moving the tail down. With size 6 and removing 2..3,
                // the two elements at 4..5 move to 2..3 and the size becomes 4.
                int count = size - absEndPos - 1;
                System.arraycopy(arr, absEndPos + 1, arr, absStartPos, count);
                size = size - blockSize;
            }
        }

    }


    @Override
    public int hashCode() {
        // Every instance returns the same value, which stays consistent with equals whatever the
        // contents.
        return 42;
    }

    public int[] toArray() {
        // getArray trims the backing array and then copies it, so the result is independent of
        // this list.
        int[] intArr = getArray();
        int[] result = new int[intArr.length];
        System.arraycopy(intArr, 0, result, 0, result.length);
        return result;
    }

    public void swap(int idx1, int idx2) {
        if(idx1!=idx2) {
            int val = arr[idx1];
            arr[idx1] = arr[idx2];
            arr[idx2] = val;
        }
    }

    public String toString(){
        StringBuilder buf = new StringBuilder("[");
        for (int i = 0; i < size; i++){
            if (i > 0) buf.append(", ");
            buf.append(arr[i]);
        }
        return buf.append("]").toString();
    }

    @Override
    public Iterator<Integer> iterator() {
        // Elements are read through get() by position. remove() steps pos back, so the element
        // shifted down into the freed slot is the next one returned.
        return new Iterator<Integer>() {
            int pos = 0;
            @Override
            public boolean hasNext() {
                return pos < IntArray.this.size();
            }

            @Override
            public Integer next() {
                return IntArray.this.get(pos++);
            }

            @Override
            public void remove() {
                IntArray.this.removeByIndex(--pos);
            }
        };
    }
}
