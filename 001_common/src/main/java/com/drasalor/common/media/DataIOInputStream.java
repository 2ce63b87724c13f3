/*
 * Exposes a DataIO as a java.io.InputStream that shares its cursor: reading, skipping and reset
 * move the DataIO offset directly. ComoException is wrapped into IOException with the original as
 * its cause.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;

import java.io.IOException;
import java.io.InputStream;

public class DataIOInputStream extends InputStream
{

    private DataIO io;
    private int mark = -1;


    public DataIOInputStream(DataIO io)
    {
        this.io = io;
    }


    @Override
    public int available() throws IOException
    {
        // Bytes left between the current offset and readLimit.
        return this.io.getReadLimit() - this.io.getOffset();
    }


    @Override
    public long skip(long n) throws IOException
    {
        try
        {
            if (n <= 0L)
            {
                return 0L;
            }

            if (n > Integer.MAX_VALUE)
            {
                throw new IOException("can't skip " + n + " bytes, maximum skip is " + Integer.MAX_VALUE);
            }

            // Returns the distance really moved, which is less than n when seekRel clamps at the
            // end.
            int oldOfs = this.io.getOffset();
            int newOfs = this.io.seekRel((int) n);

            return newOfs - oldOfs;
        }
        catch (ComoException ce)
        {
            IOException ioe = new IOException("ComoException thrown as IOException");
            ioe.initCause(ce);
            throw ioe;
        }
    }


    @Override
    public boolean markSupported()
    {
        return true;
    }


    @Override
    public void mark(int readlimit)
    {
        // The readlimit argument is ignored; any earlier offset can be returned to.
        this.mark = (int) this.io.getOffset();
    }


    @Override
    public void reset() throws IOException
    {
        try
        {
            // Without a prior mark, reset does nothing.
            if (this.mark > -1)
            {
                this.io.seek(this.mark);
            }
        }
        catch (ComoException ce)
        {
            IOException ioe = new IOException("ComoException thrown as IOException");
            ioe.initCause(ce);
            throw ioe;
        }
    }


    @Override
    public int read() throws IOException
    {
        try
        {
            // readByte gives -1 when no byte is left, matching the InputStream end-of-stream
            // value.
            return this.io.readByte();
        }
        catch (ComoException ce)
        {
            IOException ioe = new IOException("ComoException thrown as IOException");
            ioe.initCause(ce);
            throw ioe;
        }
    }

}
