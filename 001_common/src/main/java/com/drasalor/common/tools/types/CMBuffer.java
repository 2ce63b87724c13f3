/*
 * Wraps a byte array that the constructors and set copy from their input, while get and the public
 * field expose the held array directly; equality and hash code depend on the byte content.
 */
package com.drasalor.common.tools.types;

import java.util.Arrays;

public final class CMBuffer
{
    public byte[] byteArr;

    public CMBuffer()
    {
        this.byteArr = new byte[0];
    }

    /**
     * A null array throws NullPointerException at b.length; later changes to b do not reach this
     * buffer.
     */
    public CMBuffer(byte[] b)
    {
        this.byteArr = new byte[b.length];
        System.arraycopy(b, 0, this.byteArr, 0, this.byteArr.length);
    }

    public CMBuffer(int size)
    {
        this.byteArr = new byte[size];
    }

    public CMBuffer(final CMBuffer obj)
    {
        this.byteArr = new byte[obj.byteArr.length];
        System.arraycopy(obj.byteArr, 0, this.byteArr, 0, this.byteArr.length);
    }

    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (obj.getClass() != this.getClass())
        {
            return false;
        }
        
        // Lengths are compared first, so buffers of different size are rejected before any bytes
        // are compared.
        if (((CMBuffer) obj).byteArr.length != this.byteArr.length)
        {
            return false;
        }

        return Arrays.equals(((CMBuffer) obj).byteArr, this.byteArr);
    }

    public int hashCode()
    {
        return Arrays.hashCode(this.byteArr);
    }

    public boolean isEmpty()
    {
        return (this.byteArr.length == 0);
    }

    public void clear()
    {
        // A fresh empty array replaces the old one, so arrays returned earlier by get keep their
        // bytes.
        this.byteArr = new byte[0];
    }

    public byte[] get()
    {
        return this.byteArr;
    }

    public void set(byte[] b)
    {
        this.byteArr = new byte[b.length];
        System.arraycopy(b, 0, this.byteArr, 0, this.byteArr.length);
    }
}
