/*
 * Keeps list elements in a hash map keyed by index, so empty positions take no space and read back
 * as null. The size is tracked apart from the map: set grows it to cover the highest index
 * written, add shifts occupants up only as far as the first gap, and remove renumbers every later
 * key down by one.
 */
package com.drasalor.common.tools.types;

import java.util.AbstractList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a sparse array of objects. Only non-null elements are stored, keyed by their index.
 */
public class SparseList<E> extends AbstractList<E>
{
    private final Map<Integer, E> lookUp;
    private int size = 0;


    public SparseList()
    {
        lookUp = new HashMap<Integer, E>();
    }


    public SparseList(final Collection<E> c)
    {
        lookUp = new HashMap<Integer, E>();
        for (final E e : c) {
            add(e);
        }
    }



    // Positional Access Operations



    @Override
    public E get(final int index)
    {
        return lookUp.get(index);
    }


    @Override
    public int size()
    {
        return size;
    }


    @Override
    public E set(final int index, final E element)
    {
        // Writing null still extends the size, so the slot exists but stays empty.
        size = Math.max(size, index + 1);
        final E old = lookUp.remove(index);
        if (element != null) {
            lookUp.put(index, element);
        }
        return old;
    }


    @Override
    public void add(int index, E element)
    {
        // shift following elements up until the first empty slot
        while ((element = set(index, element)) != null) {
            // Each set returns the displaced element, which is carried on to the next index; e.g.
            // with slots 2 and 3 filled and 4 empty, add(2, x) stops after the old slot-3 element
            // moves into 4.
            index++;
        }
    }


    @Override
    public E remove(final int index)
    {
        E element = null;
        if (index < size) {
            element = lookUp.remove(index);
            if (lookUp.size() > 0) {
                final Map<Integer, E> temp = new HashMap<Integer, E>();

                for (final Map.Entry<Integer, E> entry : lookUp.entrySet()) {
                    if (entry.getKey() > index) {
                        temp.put(entry.getKey(), entry.getValue());
                    }
                }
                if (temp.size() > 0) {
                    lookUp.keySet().removeAll(temp.keySet());
                    for (final Map.Entry<Integer, E> entry : temp.entrySet()) {
                        lookUp.put(entry.getKey() - 1, entry.getValue());
                    }
                }
            }
            size--;
        }
        return element;
    }

}
