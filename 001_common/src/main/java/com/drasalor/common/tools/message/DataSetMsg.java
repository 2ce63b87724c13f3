/*
 * Carries data sets of one class tagged as created, updated or deleted; the is-checks combine the
 * tag with the stored array's runtime component type so listeners can filter by class.
 */
package com.drasalor.common.tools.message;

import com.drasalor.common.tools.dataset.AbstractDataSet;

import java.lang.reflect.Array;
import java.util.Collection;

public class DataSetMsg<T extends AbstractDataSet> implements IMsg {

    public enum Type {
        CREATED,
        UPDATED,
        DELETED
    }

    private final Type type;
    private T[] values;

    public DataSetMsg(final Collection<T> values, final Class<T> clazz, final Type type) {
        int size = null == values ? 0 : values.size();

        @SuppressWarnings("unchecked")
        T[] val = (T[]) Array.newInstance(clazz, size);
        this.values = val;

        if (values != null) {
            // The array is exactly size long, so toArray fills it in place; its return value is
            // not kept.
            values.toArray(this.values);
        }
        this.type = type;
    }

    public DataSetMsg(final T[] values, final Class<T> claSs, final Type type) {
        if (values != null) {
            // The stored array is a copy, but its component type is that of the passed array, not
            // claSs.
            this.values = values.clone();
        } else {
            @SuppressWarnings("unchecked")
            final T[] array = (T[]) Array.newInstance(claSs, 0);
            this.values = array;
        }

        this.type = type;
    }

    public DataSetMsg(final T value, final Class<T> claSs, final Type type) {
        @SuppressWarnings("unchecked")
        final T[] array = (T[]) Array.newInstance(claSs, null == value ? 0 : 1);
        this.values = array;
        if (null != value) {
            this.values[0] = value;
        }
        this.type = type;
    }

    public final boolean contains(final T value) {
        for (int i = 0; i < values.length; i++) {
            final T curValue = values[i];
            // Identity comparison lets a null argument match a null element.
            if (curValue == value) {
                return true;
            } else if (curValue != null && value != null && curValue.equals(value)) {
                return true;
            }
        }

        return false;
    }

    public final int size() {
        return null == values ? 0 : values.length;
    }

    public final T get(final int index) throws IndexOutOfBoundsException {
        if (null == values) {
            throw new IndexOutOfBoundsException();
        }

        return values[index];
    }

    /**
     * Returns the internal array itself, so writes to it change the message.
     */
    public final T[] getAll() {
        return this.values;
    }

    public final Type getType() {
        return type;
    }

    public boolean isCreated(Class<? extends AbstractDataSet> clazz) {
        // The component type must equal clazz exactly; a subclass does not match.
        return type == Type.CREATED && values.getClass().getComponentType() == clazz;
    }


    public boolean isUpdated(Class<? extends AbstractDataSet> clazz) {
        return type == Type.UPDATED && values.getClass().getComponentType() == clazz;
    }

    public boolean isDeleted(Class<? extends AbstractDataSet> clazz) {
        return type == Type.DELETED && values.getClass().getComponentType() == clazz;
    }
}
