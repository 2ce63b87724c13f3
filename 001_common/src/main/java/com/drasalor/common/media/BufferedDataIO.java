/*
 * Wraps another DataIO with one buffer that serves reads or writes, switched by the write flag.
 * The buffer holds bytes of the wrapped source starting at bufStart, bufValid of them valid. Dirty
 * write bytes are pushed back by writeBuffer when a seek leaves the buffered window, when a read
 * follows writes, when the buffer overflows, and on flush. Offsets and limits are copied from the
 * wrapped io at construction and kept in this object after that.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;

public class BufferedDataIO extends DataIO
{
    private DataIO io = null;
    private byte[] buf = null;
    private int bufSize;

    private int bufStart;
    private int bufValid;
    private boolean write;

    private boolean checkIndex = false;
    

    /**
     * Writes the buffered bytes at bufStart, but only in write mode; bufValid is reset even if the
     * write came up short, and the result tells whether it was complete.
     */
    private boolean writeBuffer() throws ComoException
    {
        boolean result = true;
        if (write && this.bufValid > 0)
        {
            io.seek(this.bufStart);
            result = io.write(this.buf, 0, this.bufValid) == this.bufValid;
            this.bufValid = 0;
        }
        return result;
    }

    /**
     * checkIndex decides whether out-of-range seeks throw ArrayIndexOutOfBoundsException or are
     * clamped to 0 and readLimit.
     */
    public BufferedDataIO(DataIO io, int bufSize, boolean checkIndex)
    {
        this.io = io;
        this.bufSize = bufSize;
        this.buf = new byte[this.bufSize];
        this.bufValid = 0;
        this.checkIndex = checkIndex;
        this.ofs = (int) this.io.getOffset();
        this.readLimit = this.io.getReadLimit();
        this.writeLimit = this.io.getWriteLimit();
    }

    @Override
    public boolean flush() throws ComoException
    {
        // The wrapped io is flushed only after the buffered bytes were written in full.
        boolean result = writeBuffer();
        if (result)
        {
            io.flush();
        }
        return result;
    }

    private void checkIndex()
    {
        
        if (this.ofs < 0)
        {
          if (checkIndex)
          { 
              throw new ArrayIndexOutOfBoundsException(this.ofs);
          }
          else
          {
              this.ofs = 0;
          }
        }
        
        if (this.ofs > this.readLimit)
        {
            if (checkIndex)
            {    
                throw new ArrayIndexOutOfBoundsException(this.ofs);
            }
            else
            {
                this.ofs = this.readLimit;
            }    
        }
    }


    @Override
    public int seek(int ofs) throws ComoException
    {
        // A target inside the window, including its end, keeps the buffer so writes can go on in
        // place.
        if (ofs < this.bufStart || ofs > this.bufStart + this.bufValid)
        {
            writeBuffer();
        }
        this.ofs = ofs;
        checkIndex();
        return this.ofs;
    }

    @Override
    public int seekRel(int delta) throws ComoException
    {
        if (this.ofs + delta < this.bufStart || this.ofs + delta > this.bufStart + this.bufValid)
        {
            writeBuffer();
        }
        this.ofs += delta;
        checkIndex();
        return this.ofs;
    }

    @Override
    public int read(byte[] bytes) throws ComoException
    {
        int count = bytes.length;

        // write access ?
        if (this.write) { writeBuffer(); this.write = false; }

        // read limit ?
        if (this.ofs + count > this.readLimit) // EOF ??
        {
            count = this.readLimit - this.ofs;
        }

        
        // Not a buffered read
        if (count > this.bufSize)
        {
            io.seek(this.ofs);
            count = io.read(bytes);
            this.bufValid = 0;
            this.ofs = (int) io.getOffset();
        } // current ofs is already in buffer ?
        else if (this.ofs >= this.bufStart && this.ofs + count < this.bufStart + this.bufValid)
        {
            System.arraycopy(this.buf, this.ofs - this.bufStart, bytes, 0, count);
            this.ofs += count;
        }
        else
        {
            io.seek(this.ofs);
            this.bufValid = io.read(this.buf);
            this.bufStart = this.ofs;

            System.arraycopy(this.buf, 0, bytes, 0, count);
            this.ofs += count;
        }

        return count;
    }
    
    @Override
    public int write(byte[] bytes) throws ComoException
    {
        int count = bytes.length;

        // no write access ?
        if ( ! this.write)
        {
            this.bufValid = 0;
            this.write = true;
        }

        // write limit ?
        if (this.writeLimit != -1) // EOF ??
        {
            if (this.ofs + count > this.writeLimit)
            {
                count = this.writeLimit - this.ofs;
            }
        }

        // Not a buffered write
        if (count > this.bufSize)
        {
            if ( ! writeBuffer())
            {
                return 0;
            }
            io.seek(this.ofs);
            count = io.write(bytes, 0, count);
            this.ofs += count;
            // DataInputStream letzte Position neu laden
            this.readLimit = io.getReadLimit();
        }
        else
        {
            // buffer empty ?
            if (this.bufValid == 0)
            {
                this.bufStart = this.ofs; // aktuelle Position in Datei, ab der gepuffert wird
            }

            // space available ?
            if (count > this.bufSize - (this.ofs - this.bufStart))
            {
                if ( ! writeBuffer())
                {
                    return 0;
                }

                this.bufStart = this.ofs; // aktuelle Position in Datei, ab der gepuffert wird
            }

            if (count > 0)
            {
                System.arraycopy(bytes, 0, this.buf, this.ofs - this.bufStart, count);
                this.ofs += count;

                if (this.bufValid < this.ofs - this.bufStart)
                {
                    this.bufValid = (this.ofs - this.bufStart);
                }
                
                // Bytes written past the old end become readable through this object at once.
                if (this.readLimit < this.ofs)
                {
                    this.readLimit = this.ofs;
                }
            }
        }
        
        return count;
    }
}
