/*
 * Decodes signed and unsigned integers, 16.16 fixed values and length-prefixed strings from a
 * shared byte array in a chosen byte order. The array is not copied, so later changes to it show
 * through, and offsets are not checked.
 */
package com.drasalor.common.media;

public class ByteArrayAccessor
{
    private byte[] bytes = null;
    private boolean bigEndian = true;


    public ByteArrayAccessor(byte[] bytes, boolean bigEndian)
    {
        this.bytes = bytes;
        this.bigEndian = bigEndian;
    }


    public long uInt4(int ofs)
    {
        if (this.bigEndian)
        {
            // The long cast keeps a top byte of 0x80 or more from turning the result negative.
            return ((long) (this.bytes[ofs] & 0xff) << 24) +
                   ((this.bytes[ofs + 1] & 0xff) << 16)+
                   ((this.bytes[ofs + 2] & 0xff) << 8) +
                    (this.bytes[ofs + 3] & 0xff);
        }
        else
        {
            return ((long) (this.bytes[ofs + 3] & 0xff) << 24) +
                   ((this.bytes[ofs + 2] & 0xff) << 16) +
                   ((this.bytes[ofs + 1] & 0xff) << 8) +
                    (this.bytes[ofs] & 0xff);
        }
    }


    public long uInt2(int ofs)
    {
        if (this.bigEndian)
        {
            // Result is always 0 to 65535.
            return ((this.bytes[ofs] & 0xff) << 8) + (this.bytes[ofs + 1] & 0xff);
        }
        else
        {
            return (this.bytes[ofs] & 0xff) + ((this.bytes[ofs + 1] & 0xff) << 8);
        }
    }

    public long uInt1(int ofs)
    {
        return this.bytes[ofs] & 0xff;
    }


    public long sInt4(int ofs)
    {
        if (this.bigEndian)
        {
            // The shift is done in int, so the top bit sign-extends: 0xFF 0xFF 0xFF 0xFE gives -2.
            return ((long) ((this.bytes[ofs] & 0xff) << 24)) +
                   ((this.bytes[ofs + 1] & 0xff) << 16)+
                   ((this.bytes[ofs + 2] & 0xff) << 8) +
                    (this.bytes[ofs + 3] & 0xff);
        }
        else
        {
            return (long) (this.bytes[ofs] & 0xff) +
                   ((this.bytes[ofs + 1] & 0xff) << 8) +
                   ((this.bytes[ofs + 2] & 0xff) << 16) +
                   ((this.bytes[ofs + 3] & 0xff) << 24);
        }
    }


    public long sInt2(int ofs)
    {
        if (this.bigEndian)
        {
            // The cast applies only to the high byte term, which still gives the signed value:
            // 0xFF 0xFE gives -256 + 254 = -2.
            return (short) ((this.bytes[ofs] & 0xff) << 8) + (this.bytes[ofs + 1] & 0xff);
        }
        else
        {
            return (short) ((this.bytes[ofs] & 0xff) + ((this.bytes[ofs + 1] & 0xff) << 8));
        }
    }

    public long sInt1(int ofs)
    {
        return this.bytes[ofs];
    }

    
    /**
     * The signed integer part plus the unsigned fraction over 65536; 0x0048 0x8000 gives 72.5 and
     * 0xFFFF 0x8000 gives -0.5.
     */
    public double fixed(int ofs)
    {
        double result = this.sInt2(ofs);
        
        if (result >= 0)
        {    
            result += ((double) this.uInt2(ofs+2) / (double) 65536);
        }
        else
        {
            result += ((double) this.uInt2(ofs+2) / (double) 65536);
        }    
        
        return result;
    }

    
    /**
     * First byte is the unsigned length, so up to 255 bytes follow; they are decoded with the
     * platform default charset.
     */
    public String pascalString(int ofs)
    {
        return new String(this.bytes, ofs + 1, (this.bytes[ofs] & 0xff));
    }

}
