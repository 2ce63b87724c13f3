/*
 * Holds a lookup from int keys to int keys in a HashMap. add stores or replaces a pair, and map
 * returns the target, or null when no pair exists for the key. Equality and hash code follow the
 * map contents. getKeyMap returns the live internal map, so changes made through it show up in
 * this mapper.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.types.IntArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// class KeyMapper
// helper class used to map keys (i.e. during data migration)

public class KeyMapper {

    private Map<Integer, Integer> keyMap;

    public KeyMapper() {
        this.keyMap = new HashMap<Integer, Integer>();
    }

    public KeyMapper(int size) {
        // HashMap.newHashMap sizes the table so that size entries fit without rehashing.
        this.keyMap = HashMap.newHashMap(size);
    }

    public int size() {
        return this.keyMap.size();
    }

    public boolean isEmpty() {
        return this.keyMap.isEmpty();
    }

    public void clear() {
        this.keyMap.clear();
    }

    /**
     * A second add with the same keyFrom overwrites the earlier target.
     */
    public void add(int keyFrom, int keyTo) {
        Integer intFrom = keyFrom;
        Integer intTo = keyTo;
        this.keyMap.put(intFrom, intTo);
    }

    public Integer map(int keyFrom) {
        Integer intFrom = keyFrom;
        return this.keyMap.get(intFrom);
    }

    public Integer map(Integer keyFrom) {
        return this.keyMap.get(keyFrom);
    }

    public IntArray getFromKeys() {
        // Returns null rather than an empty IntArray when there are no pairs; element order
        // follows HashMap iteration, not key order.
        IntArray intArray = null;
        if (this.keyMap.size() > 0) {
            intArray = new IntArray(this.keyMap.size());

            Set<Integer> keySet = this.keyMap.keySet();
            Iterator<Integer> keyIter = keySet.iterator();
            while (keyIter.hasNext())   {
                Integer keyInt = keyIter.next();
                intArray.add(keyInt);
            }
        }
        return intArray;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof KeyMapper) {
            return ((KeyMapper) o).keyMap.equals(this.keyMap);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.keyMap.hashCode();
    }

    public Map<Integer, Integer> getKeyMap() {
        return this.keyMap;
    }

}
