package com.drasalor.common.tools.misc;

import java.util.Collection;

/**
 * A helper class to determine the max element over a range of values.
 * Comparison should work on the natural order of the comparable objects.
 */
public class Max<T extends Comparable<T>> {

    private T max;

    /**
     * Returns null for an empty collection.
     */
    public static <E extends Comparable<E>> E of(Collection<E> list) {
        Max<E> max = new Max<E>();
        max.addAll(list);
        return max.max;
    }

    /**
     * Returns true when t becomes the new maximum, including the first element; a tie keeps the
     * earlier element and returns false.
     */
    public boolean add(T t) {
        boolean greater = true;
        if (max == null) {
            max = t;
        } else if (t.compareTo(max) > 0) {
            max = t;
        } else {
            greater = false;
        }
        return greater;
    }

    public void addAll(Collection<T> list) {
        for (T t : list) {
            add(t);
        }
    }

    public T get() {
        return max;
    }

    @Override
    public String toString() {
        return String.valueOf(max);
    }

}
