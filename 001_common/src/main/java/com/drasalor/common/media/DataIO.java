/*
 * Holds the shared cursor and limits for random access sources, with seek, read and write as
 * overridable primitives; the base read and write move no data. Final helpers for slices, single
 * bytes, unsigned int arrays and tag search are built only on those primitives, so a subclass
 * overrides read(byte[]) and write(byte[]) and gets the rest. Subclasses are expected to advance
 * ofs as they read or write.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Base class for data access to any source such as byte 
 * streams, byte arrays, files or random access files.
 *
 * Instances of the <code>DataIO</code> class will not thread 
 * safe. If threads need to share DataIO objects they have to
 * synchronize own accesses.  
 * 
 */
public class DataIO
{

    // Current offset
    protected int ofs = 0;

    // Offset for last valid read
    protected int readLimit = 0;

    // Offset for last valid write
    protected int writeLimit = 0;


    /**
     * Seeks the absolute offset <i>ofs</i> and returns the new offset.
     * Concrete classes may arrange offset to lay within the valid 
     * range.
     * If the offset lies outside the valid range concrete classes 
     * may throw an ArrayIndexOutOfBoundsException.<br>
     * <i>ofs</i> must be 0 or greater. 
     */
    public int seek(int ofs) throws ComoException
    {
        this.ofs = ofs;
        return this.ofs;
    }


    /**
     * Seeks the relative offset <i>delta</i> and returns the 
     * new offset. Concrete classes may arrange offset to lay 
     * within the valid range.
     * If the offset lies outside the valid range concrete classes 
     * may throw an ArrayIndexOutOfBoundsException. 
     */
    public int seekRel(int delta) throws ComoException
    {
        this.ofs += delta;
        return this.ofs;
    }


    /**
     * Fills <i>bytes</i> with bytes read from data source.
     * Concrete classes may return 0 if <i>ofs</i> lies in
     * valid range. Or they may return 0 if the offset is 
     * negative or greater than last valid read offset.
     *
     * @return Number of bytes read >= 0.
     */
    public int read(byte[] bytes) throws ComoException
    {
        return 0;
    }


    /**
     * Writes the bytes from <i>bytes</i>.
     * Concrete classes may return 0 or negative numbers if
     * <i>ofs</i> lies outside of valid range.
     *
     * @return Number of bytes written >= 0.
     */
    public int write(byte[] bytes) throws ComoException
    {
        return 0;
    }


    /**
     * Fills <i>count</i> bytes of <i>bytes</i> beginning at offset
     * <i>ofs</i> with bytes read from data source.
     * Concrete classes may return 0 or negative numbers if
     * <i>ofs</i> lies outside of valid range.
     *
     * @return Number of bytes read >= 0.
     */
    public final int read(byte[] bytes, int ofs, int count) throws ComoException
    {
        // Reads into a temporary array, so only the bytes actually read are copied and the rest of
        // the target stays untouched.
        byte[] bb = new byte[count];
        
        count = this.read(bb);

        System.arraycopy(bb, 0, bytes, ofs, count);
        
        return count;
    }


    /**
     * Writes <i>count</i> bytes of <i>bytes</i> beginning at offset <i>ofs</i>.
     * Concrete classes may return 0 or negative numbers if  <i>ofs</i> 
     * lies outside of valid range.
     *
     * @return Number of bytes written >= 0.
     */
    public final int write(byte[] bytes, int ofs, int count) throws ComoException
    {
        byte[] bb = new byte[count];

        System.arraycopy(bytes, ofs, bb, 0, count);
        
        return this.write(bb);
    }


    /**
     * Concrete classes may flush any unwritten changes.
     * 
     * @return false in case of I/O errors.
     */
    public boolean flush() throws ComoException
    {
        return true;
    }


    /**
     * Convenience method for reading a single byte.
     * @return -1 if the attempt failed, 0..255 means success.
     */
    public final int readByte() throws ComoException
    {
        byte[] bytes = new byte[1];

        // Any result other than 1, including 0 at the end of data, becomes -1.
        if (1 == this.read(bytes))
        {
            return bytes[0] & 0xff;
        }

        return -1;
    }

    
    /**
     * Fills values with unsigned bytes 0 to 255; entries past the returned count keep their old
     * values.
     */
    public final int read(int[] values) throws ComoException
    {
        int read;
        byte[] bytes = new byte[values.length];
        
        read = this.read(bytes);
            
        for (int i = 0; i < read; i++)
        {    
            values[i] = bytes[i] & 0xff;
        }    
        return read;
    }

    
    public final int writeByte(int value) throws ComoException
    {
        byte[] bytes = new byte[1];

        bytes[0] = (byte) (value & 0xff);
        return this.write(bytes);
    }


    /**
     * Public getters.
     */
    public final int getReadLimit()
    {
        return this.readLimit;
    }


    public final int getWriteLimit()
    {
        return this.writeLimit;
    }

    
    public final int getOffset()
    {
    	return this.ofs;
    }


	/**
	 * Seeks to the first occurrence of <i>tag</i> in data steam.
	 */
    public final boolean seekToTag(byte[] tag) throws ComoException
	{
		// tag comparison index
		int i = 0;

		// absolute data index
		int j = this.ofs;

		final int bufLen = 10240;
		int[] buffer = new int[bufLen];

		int bufOfs = this.ofs;
		int validLen = 0;

		// Plain search that restarts one byte after each failed match start. Example with data
		// "AAB" and tag "AB": the mismatch at index 1 resets j to 1, the match then ends at j 3,
		// and the offset becomes 1. If the tag is missing, the offset is left where reading
		// stopped.
		while ((i < tag.length) && (j < this.readLimit))
		{
			// data buffer valid ?
            if (j > bufOfs + validLen-1)
			{
				bufOfs = this.ofs;
				
				validLen = this.read(buffer);
			}

			// data byte equals tag byte ?
			if (buffer[j-bufOfs] == (tag[i] & 0xFF))
			{
				j++;
				i++;
			}
			else
			{
				// Backs up to one byte after the start of the failed partial match.
				j = j-i + 1;
				
				i = 0;
				
				// surpassed data buffer ?
				if (j < bufOfs)
				{
					this.seek(j);

					// invalidate data buffer
					bufOfs = 0;
					validLen = 0;
				}
			}
		}

		if (i == tag.length)
		{
			// Leaves the offset on the first byte of the tag.
			this.seek(j - tag.length);

			return true; // tag found
		}
		else
		{
			return false; // tag not found
		}
	}

	
	/**
	 * Same search for tags given as ints, compared directly with unsigned data bytes, so only
	 * values 0 to 255 can match.
	 */
	public final boolean seekToTag(int[] tag) throws ComoException
	{
		// tag comparison index
		int i = 0;

		// absolute data index
		int j = this.ofs;

		final int bufLen = 10240;
		int[] buffer = new int[bufLen];

		int bufOfs = this.ofs;
		int validLen = 0;

		while ((i < tag.length) && (j < this.readLimit))
		{
			// data buffer valid ?
            if (j > bufOfs + validLen-1)
			{
				bufOfs = this.ofs;
				
				validLen = this.read(buffer);
			}

			// data byte equals tag byte ?
			if (buffer[j-bufOfs] == tag[i])
			{
				j++;
				i++;
			}
			else
			{
				j = j-i + 1;
				
				i = 0;
				
				// surpassed data buffer ?
				if (j < bufOfs)
				{
					this.seek(j);

					// invalidate data buffer
					bufOfs = 0;
					validLen = 0;
				}
			}
		}

		if (i == tag.length)
		{
			this.seek(j - tag.length);

			return true; // tag found
		}
		else
		{
			return false; // tag not found
		}
	}

}
