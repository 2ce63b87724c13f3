package com.drasalor.common.tools.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List of LBEntry-Elements. The order of elements is determined by an optional comparator.
 *
 */
public class LBArray implements Cloneable {

    /**
     * NONE and any unknown value map to no comparator, i.e. insertion order.
     */
    public static final int LBSORT_NONE = 0;
    public static final int LBSORT_BY_KEY_ASC = 1;
    public static final int LBSORT_BY_KEY_DESC = 2;
    public static final int LBSORT_BY_NAME_ASC= 3;
    public static final int LBSORT_BY_NAME_DESC = 4;

    private List<LBEntry> entryList;
    private Comparator<LBEntry> comparator;


    public LBArray() {
        entryList = new ArrayList<>();
        comparator = null;
    }

    /**
     * @param count initial capacity of the list
     */
    public LBArray(int count) {
        entryList = new ArrayList<>(count);
        comparator = null;
    }

    /**
     * getter for standardized comparators
     * @param sortMode  one of the LBSORT-Constants
     * @return  the standard comparator, or null for any other value
     */
    private static Comparator<LBEntry> getComparator(int sortMode) {
        Comparator<LBEntry> comparator = null;
        switch (sortMode) {
            case LBSORT_BY_KEY_ASC:
                // true selects descending order.
                comparator = new LBEntry.LBKeyCompare(false);
                break;
            case LBSORT_BY_KEY_DESC:
                comparator = new LBEntry.LBKeyCompare(true);
                break;
            case LBSORT_BY_NAME_ASC:
                comparator = new LBEntry.LBNameCompare(false);
                break;
            case LBSORT_BY_NAME_DESC:
                comparator = new LBEntry.LBNameCompare(true);
                break;
            default:
                break;
        }
        return comparator;
    }

    /**
     * find position that follows the entries with lower or equal Position
     * (for unique entries determines the right position for insert)
     */
    //if value does not exist then insert position is returned; insert position = elem count if maximum exceeded
    private int findInsertPos(LBEntry entry){
        // Binary search over the comparator order. It needs a non-null comparator and a non-empty
        // list; on an empty list the first probe index is -1.
        int curPos = 0;

        int startIdx = 0;
        int endIdx = entryList.size() -1;
        while (true){
            curPos = (startIdx + endIdx) >> 1;
            int comp = comparator.compare(entryList.get(curPos), entry);
            // On an equal entry its index is returned, so add() places the new entry ahead of the
            // matched one.
            if (comp == 0) return curPos;  // entry found

            if (startIdx >= endIdx) {
                if (comp < 0) curPos = curPos +1;
                break;
            }else if (comp > 0){
                if (curPos <= startIdx) break;  // not found

                endIdx = curPos - 1;
            }else{
                startIdx = curPos + 1;
            }
        }

        return curPos;
    }

    public int size(){
        return entryList.size();
    }

    public boolean isEmpty(){
        return entryList.isEmpty();
    }

    public void clear(){
        entryList.clear();
    }

    public int getKey(int idx){
        return entryList.get(idx).getKey();
    }
    public String getName(int idx){
        return entryList.get(idx).getName();
    }

    /**
     * retrieve all keys as IntArray
     */
    public IntArray getKeys(){
        IntArray keys = new IntArray(entryList.size());
        for (int idx = 0; idx < entryList.size(); idx++){
            keys.add(entryList.get(idx).getKey());
        }
        return keys;
    }

    /**
     * sorts the list according to the given sort mode.
     * @param sortMode one of LBSORT_NONE, LBSORT_BY_KEY_ASC, LBSORT_BY_KEY_DESC, LBSORT_BY_NAME_ASC, LBSORT_BY_NAME_DESC
     * @throws IllegalArgumentException  if the list is sorted and non-mutable
     */
    public void sort(int sortMode) {
        // Only allowed while no comparator is kept. An unknown mode leaves the order as it is.
        if (comparator != null) {
            throw new IllegalArgumentException("Sort not allowed for sorted LBArray");
        }
        Comparator<LBEntry> curComparator = getComparator(sortMode);
        if(curComparator != null)
            Collections.sort(entryList, curComparator);
    }

    /**
     * sorts a non-mutable LBArray according a comparator supplied as parameter.
     * The comparator of the LBArray must be not null.
     * @param comparatorParam   the sort comparator
     * @throws IllegalArgumentException if the current comparator is null
     */
    public void sort(Comparator<LBEntry> comparatorParam) {
        // Afterwards the list follows comparatorParam, while add() and the find methods keep using
        // the stored comparator.
        if (comparator == null) {
            throw new IllegalArgumentException("Comparator must not be null");
        }
        Collections.sort(entryList, comparatorParam);
    }

    /**
     * configures a sorted LBArray with an internal, standard type of comparator
     * @param sortMode  one of the LBSORT-Constants; any other value (or NONE) removes the comparator
     */
    public void setSortMode(int sortMode) {
       // Replaces the comparator and re-sorts. NONE drops it and keeps the current order.
       comparator = getComparator(sortMode);
       if (comparator != null) Collections.sort(entryList, comparator);
    }

    /**
     * configures a sorted LBArray with the given comparator
     * @param comparator  Comparator to maintain in LBArray and apply for sorting
     */
    public void setSorted(Comparator<LBEntry> comparator) {
        this.comparator = comparator;
        if (this.comparator != null) Collections.sort(entryList, this.comparator);
    }


    /**
     * universal insertion method:
     * appends at the end for comparator = null;
     * inserts at the sorted position for comparator != null
     * @param name
     */
    public int add(int key, String name) {
        int pos = 0;
        LBEntry entry = new LBEntry(key, name);
        // An empty list or a missing comparator appends. The returned value is the index actually
        // used.
        if(!entryList.isEmpty() && comparator != null) {
            pos = findInsertPos(entry);
            entryList.add(pos, entry);
        } else {
            pos = entryList.size();
            entryList.add(entry);
        }
        return pos;
    }

    /**
     * insert at position; only allowed without comparator
     */
    public void insert(int idx, int key, String name) {
        if(comparator != null) {
            throw new IllegalArgumentException("Insert not allowed for sorted LBArray");
        }
        LBEntry entry = new LBEntry(key, name);
        entryList.add(idx, entry);
    }

    /**
     * setter for name; allowed without comparator and with key comparator
     */
    public void setName(int idx, String name) {
        if(comparator != null) {
            // Renaming keeps a key order intact, so it is allowed with the key comparator. It
            // would break a name order.
            if (!(comparator instanceof LBEntry.LBKeyCompare)) {
                throw new IllegalArgumentException("Set name not allowed for sorted LBArray");
            }
        }
        entryList.get(idx).setName(name);
    }

    /**
     * setter for key; allowed without comparator and with name comparator
     */
    public void setKey(int idx, int key) {
        if(comparator != null) {
            if (!(comparator instanceof LBEntry.LBNameCompare)) {
                throw new IllegalArgumentException("Set key not allowed for sorted LBArray");
            }
        }
        entryList.get(idx).setKey(key);
    }

    /**
     * remove entry at index
     */
    public void remove(int idx) {
        entryList.remove(idx);
    }

    /**
     * find index of key
     */
    public int findKey(int key) {
        /* in general there is no guarantee for uniqueness,
        * but in case of unique keys the algorithm returns the index of a valid key
        * */

        int pos = -1;
        if (entryList.size() > 0) {
            // Linear scan unless sorted by key; the first match wins.
            if((comparator == null) || !(comparator instanceof LBEntry.LBKeyCompare)) {
                for (int idx = 0; idx < entryList.size(); idx++) {
                    if (entryList.get(idx).getKey() == key) {
                        pos = idx;
                        break;
                    }
                }
            } else {
                LBEntry entry = new LBEntry(key, "");
                // pos valid, if elem. in position, else insert-position
                pos = findInsertPos(entry);
                // findInsertPos may return size() or a neighbouring entry, so the key is verified.
                if (pos >= entryList.size() || entryList.get(pos).getKey() != key) {    // key not in list
                    pos = -1;
                }
            }
        }
        return pos;
    }

    public int findName(String name) {
        /* in general there is no guarantee for uniqueness,
         * but in case of unique names the algorithm returns the index of a valid key
         * */
        int pos = -1;
        if (entryList.size() > 0) {
            if ((comparator == null) || !(comparator instanceof LBEntry.LBNameCompare)) {
                for (int idx = 0; idx < entryList.size(); idx++) {
                    // name must not be null on this path, since equals is called on it.
                    if (name.equals(entryList.get(idx).getName())) {
                        pos = idx;
                        break;
                    }
                }
            } else {
                LBEntry entry = new LBEntry(0, name);
                // pos valid, if elem. in position, else insert-position
                pos = findInsertPos(entry);
                // findInsertPos may return size() or a neighbouring entry, so the name is
                // verified.
                if (pos >= entryList.size() || !name.equals(entryList.get(pos).getName())) {    // name not in list
                    pos = -1;
                }
            }
        }
        return pos;
    }

    @Override
    public LBArray clone() {
        // Entries are cloned one by one, while the comparator instance is shared.
        LBArray clone = new LBArray(entryList.size());
        for (int idx = 0; idx < entryList.size(); idx++) {
            clone.entryList.add(entryList.get(idx).clone());
        }
        clone.comparator = comparator;
        return clone;
    }
    @Override
    public boolean equals(Object obj){
        // Compares entries position by position; the comparators are not compared.
        if (obj instanceof LBArray){
            LBArray lbArr = (LBArray) obj;
            if (lbArr.size() == size()){
                for (int idx = 0; idx < entryList.size(); idx++){
                    if (!entryList.get(idx).equals(lbArr.entryList.get(idx))) return false;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    public int hashCode(){
        return entryList.hashCode();
    }
    public String toString(){
        // The platform line separator is used between entries.
        String lineEnd = System.getProperty("line.separator");
        StringBuilder strBuff = new StringBuilder("LBArray:");
        for (int idx = 0; idx < entryList.size(); idx++){
            strBuff.append(lineEnd).append(entryList.get(idx).toString());
        }
        return strBuff.toString();
    }

}
