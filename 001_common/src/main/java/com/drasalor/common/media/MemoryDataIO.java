package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;

/** Storage of data in main memory */
public class MemoryDataIO extends DataIO {
    private byte[] b = null;

    /** Create MemoryDataIO from array b */
    public MemoryDataIO(byte[] b){
        // The array is kept, not copied, so writes show up in the caller's array. A null array
        // throws here.
        this.b = b;
        ofs = 0;
        readLimit = this.b.length;
        writeLimit = this.b.length;
    }

    /** Seek ofs bytes from beginning, returns actual position
        Seeks are restricted to the preset the data range */
    public int seek(int ofs) throws ComoException {
        this.ofs = ofs;
        // The position is clamped to 0..readLimit, so seeking past either end is not an error.
        if (this.ofs<0) this.ofs=0;
        else if (this.ofs>readLimit) this.ofs=readLimit;
        return this.ofs;
    }

    /** Seek delta bytes from current position, returns actual position
        Seeks are restricted to the preset the data range */
    public int seekRel(int delta) throws ComoException {
        ofs += delta;
        if (ofs<0) ofs=0;
        else if (ofs>readLimit) ofs=readLimit;
        return ofs;
    }

    /** Read bytes from current position into array b[], returns actual
        number of bytes read. The position is incremented by this number */
    public int read(byte[] b) throws ComoException {
        int i=0;
        // Returns 0, not -1, once the position has reached readLimit.
        while ((i<b.length) && (ofs<readLimit))
            b[i++] = this.b[ofs++];
        return i;
    }

    /** Write data from array b[] at current position, returns actual
        number of bytes written. The position is incremented by this number */
    public int write(byte[] b) throws ComoException {
        int i=0;
        // Stops at writeLimit, so a short count means the array is full. The array never grows.
        while ((i<b.length) && (ofs<writeLimit))
            this.b[ofs++] = b[i++];
        return i;
    }
}
