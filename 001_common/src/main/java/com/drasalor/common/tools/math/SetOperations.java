package com.drasalor.common.tools.math;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description Performs set operations (union, difference, intersection) on two given sets.
 * The two sets are same types of collection and generic (T).
 * For performing the set operations, the constructor with a set as parameter is needed.
 *
 */
public class SetOperations<T> {
    /**
     * The caller's list itself; every operation changes it in place and returns this same
     * instance.
     */
    private ArrayList<T> set;

    public SetOperations(ArrayList<T> set) {
        this.set = set;
    }

    /**
     * Adds all elements of the specified otherSet to the set (duplicates are kept)
     * Example:
     * set1 = {1,2,3}, set2={2,3,4} => result=set1 union set2 = {1,2,3,2,3,4}
     *
     * @param otherSet the set containing elements to be added to this set
     * @return the set obtained from adding otherSet to the set
     * @throws NullPointerException if the specified otherSet is null
     */
    public ArrayList<T> union(ArrayList<T> otherSet) {
        set.addAll(otherSet);
        return set;
    }

    /**
     * Removes all of otherSet elements that are also contained in set
     * Example:
     * set1 = {1,2,3}, set2={2,3,4} => result=set1 \ set2 = {1}
     *
     * @param otherSet the set containing elements to be removed from this set
     * @return the set obtained by removing otherSet elements from the set
     * @throws NullPointerException if the specified otherSet is null
     */
    public ArrayList<T> difference(ArrayList<T> otherSet) {
        // ArrayList.removeAll drops every occurrence of a matching element, not just one.
        set.removeAll(otherSet);
        return set;
    }

    /**
     * Retains only the elements in set that are contained in the specified otherSet
     * Example:
     * set1 = {1,2,3}, set2={2,3,4} => result=set1 intersection set2 = {2,3}
     *
     * @param otherSet the set containing elements to be intersected with this set
     * @return the set obtained from intersecting set with otherSet
     * @throws NullPointerException if the specified otherSet is null and the set is not empty
     */
    public ArrayList<T> intersection(ArrayList<T> otherSet) {
        ArrayList<T> set_tmp = new ArrayList<T>();
        set_tmp.clear();
        if (!set.isEmpty() && !otherSet.isEmpty()) {
            // Walks otherSet, so the result takes its order and duplicates: set {1,2,3} with
            // otherSet {3,2,2} gives {3,2,2}.
            Iterator<T> iterator = otherSet.iterator();
            while (iterator.hasNext()) {
                T obj = iterator.next();
                if (set.contains(obj)) {
                    set_tmp.add(obj);
                }
            }
            // Cleared only after collecting, because contains above still reads set.
            set.clear();
            set.addAll(set_tmp);
            return set;
        } else {
            set.clear();
            return set;
        }
    }

    public ArrayList<T> getSet() {
        return this.set;
    }

    public void setSet(ArrayList<T> set) {
        // Copies into the existing list instead of replacing it, so the list passed to the
        // constructor sees the new contents.
        this.set.clear();
        this.set.addAll(set);
    }

}
