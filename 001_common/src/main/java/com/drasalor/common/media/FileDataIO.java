/*
 * Implements DataIO over a RandomAccessFile, keeping ofs in step with the file pointer. Seeks are
 * clamped to 0 through readLimit, so writes land inside the file or directly at its end, and each
 * write pushes readLimit out to the new end. release flushes, closes the file and clears the
 * cursor and limits.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDataIO extends DataIO
{
    private RandomAccessFile raf = null;
    private String path = null;


    public FileDataIO(File file, boolean readAndWrite) throws ComoException
    {
        path = file.getAbsolutePath();

        try
        {
            raf = new RandomAccessFile(file, (readAndWrite ? "rw" : "r"));
        }
        catch(FileNotFoundException fnfe)
        {
            // A missing or unopenable file surfaces as a FILE_NOT_FOUND_EXCEPTION ComoException.
            throw new ComoException("File: " + file.getAbsolutePath(),ErrorType.FILE_NOT_FOUND_EXCEPTION, fnfe);
        }

        this.ofs = 0;
        // readLimit starts at the file length, cast to int, and is 0 for an unreadable file.
        this.readLimit = file.canRead() ? (int) file.length() : 0;
        // -1, meaning unlimited, only for a writable file opened in "rw" mode; otherwise 0.
        this.writeLimit = file.canWrite() && readAndWrite ? -1 : 0;
    }


    @Override
    public int seek(int ofs) throws ComoException
    {
        this.ofs = ofs;

        if (this.ofs < 0)
        {
            this.ofs = 0;
        }
        else if (this.ofs > readLimit)
        {
            this.ofs = this.readLimit;
        }

        try
        {
            this.raf.seek(this.ofs);
        }
        catch(IOException ioe)
        {
            throw new ComoException("File: " + path, ErrorType.IO_EXCEPTION, ioe);
        }

        return this.ofs;
    }


    @Override
    public int seekRel(int delta) throws ComoException
    {
        this.ofs += delta;

        if (this.ofs < 0)
        {
            this.ofs = 0;
        }
        else if (this.ofs > readLimit)
        {
            this.ofs = this.readLimit;
        }

        try
        {
            raf.seek(this.ofs);
        }
        catch(IOException ioe)
        {
            throw new ComoException("File: " + path, ErrorType.IO_EXCEPTION, ioe);
        }

        return this.ofs;
    }


    @Override
    public int read(byte[] bytes) throws ComoException
    {
        int result = 0;
        
        try
        {
            result = this.raf.read(bytes);
        }
        catch(IOException ioe)
        {
            throw new ComoException("File: " + path, ErrorType.IO_EXCEPTION, ioe);
        }

        // At the end of the file the RandomAccessFile returns -1, which is reported as 0 without
        // moving ofs.
        if (result == -1)
        {
            result = 0;
        }
        else
        {
            this.ofs += result;
        }

        return result;
    }


    @Override
    public int write(byte[] bytes) throws ComoException
    {
        try
        {
            long fp = raf.getFilePointer();

            raf.write(bytes);
            long fp2 = raf.getFilePointer();

            // The offset is taken from the file pointer after the write, so it matches the actual
            // position.
            this.ofs = (int) fp2;
            if (this.ofs > this.readLimit)
            {
                this.readLimit = this.ofs;
            }

            return (int) (fp2 - fp);
        }
        catch(IOException ioe)
        {
            throw new ComoException("File: " + path, ErrorType.IO_EXCEPTION, ioe);
        }
    }


    @Override
    public boolean flush() throws ComoException
    {
        try
        {
            // Only writable files are forced; force(true) pushes both content and metadata to the
            // device.
            if (this.writeLimit != 0)
            {
                this.raf.getChannel().force(true); // Metadaten flushen
            }

            return true;
        }
        catch(IOException ioe)
        {
            throw new ComoException("File: " + path, ErrorType.IO_EXCEPTION, ioe);
        }
    }


    public void release() throws ComoException
    {
        try
        {
            // Buffered state is forced before the file is closed.
            this.flush();
            this.raf.close();
            // After release no file is held and the limits are 0.
            this.raf = null;

            this.ofs = 0;
            this.readLimit = 0;
            this.writeLimit = 0;
        }
        catch(IOException ioe)
        {
            throw new ComoException("File: " + path, ErrorType.IO_EXCEPTION, ioe);
        }
    }

}
