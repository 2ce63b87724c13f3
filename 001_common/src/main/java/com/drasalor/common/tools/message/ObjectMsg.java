/*
 * Carries a fixed array of objects built from a collection, an array or one value, with contains,
 * size and get reading that array.
 */
package com.drasalor.common.tools.message;

import java.util.Collection;

public class ObjectMsg implements IMsg
{
    Object[] values;


    public ObjectMsg(Collection values)
    {
        if (values != null)
        {
            this.values = values.toArray();
        }
        else
        {
            // A null collection or array becomes an empty array, so size is 0.
            this.values = new Object[0];
        }
    }

    public ObjectMsg(Object[] values)
    {
        if (values != null)
        {
            this.values = new Object[values.length];
            System.arraycopy(values, 0, this.values, 0, this.values.length);
        }
        else
        {
            this.values = new Object[0];
        }
    }


    public ObjectMsg(Object value)
    {
        // Unlike the other constructors, a null value here is stored, giving size 1.
        this.values = new Object[1];
        this.values[0] = value;
    }


    public final boolean contains(Object value)
    {
        for (int i=0; i<this.values.length; i++)
        {
            Object curValue = this.values[i];

            // Identity is checked first, so a null argument matches a null element; otherwise
            // equals decides.
            if (curValue == value)
            {
                return true;
            }
            else if (curValue != null)
            {
                if (value != null && curValue.equals(value))
                {
                    return true;
                }
            }
        }

        return false;
    }


    public final int size()
    {
        return this.values.length;
    }


    public final Object get(int index)
    {
        // An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException.
        return this.values[index];
    }

}
