/*
 * Reads an input stream to its end into memory and returns the bytes as a DataInputStream over an
 * in-memory buffer. Both methods share the same 4096-byte read loop. The crypt variant calls reset
 * on the RC4 object first, then passes every chunk through it before storing it.
 */
package com.drasalor.common.remotedb.util;

import com.drasalor.common.tools.misc.RC4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools
{
    private StreamTools()
    {
    }

    public static DataInputStream copyStream(InputStream aStream) throws IOException
    {
        ByteArrayOutputStream aTmpStream = new ByteArrayOutputStream();

        int nRead;
        byte[] aInputBuf = new byte[4096];
        do
        {
            nRead = aStream.read(aInputBuf);

            // A read may return 0 without reaching the end of the stream. Such reads write
            // nothing, and only -1 ends the loop.
            if (nRead > 0)
            {
                aTmpStream.write(aInputBuf, 0, nRead);
            }
        } while (nRead != -1);

        aInputBuf = aTmpStream.toByteArray();

        ByteArrayInputStream aInputBufStream = new ByteArrayInputStream(aInputBuf);

        DataInputStream aInputStream = new DataInputStream(aInputBufStream);

        return aInputStream;
    }

    /**
     * The method is synchronized on the class, so callers sharing one RC4 object cannot interleave
     * its reset and crypt steps across calls.
     */
    public static synchronized DataInputStream cryptStream(InputStream aStream, RC4 aDecrypter) throws IOException
    {
        aDecrypter.reset();

        ByteArrayOutputStream aTmpStream = new ByteArrayOutputStream();

        int nRead;
        byte[] aInputBuf = new byte[4096];
        do
        {
            nRead = aStream.read(aInputBuf);

            if (nRead > 0)
            {
                byte[] aTmpBuf = aDecrypter.cryptByteArr(aInputBuf, 0, nRead);
                // Only the first nRead bytes of the crypted chunk are written, matching what was
                // read.
                aTmpStream.write(aTmpBuf, 0, nRead);
            }
        } while (nRead != -1);

        aInputBuf = aTmpStream.toByteArray();

        ByteArrayInputStream aInputBufStream = new ByteArrayInputStream(aInputBuf);

        DataInputStream aInputStream = new DataInputStream(aInputBufStream);

        return aInputStream;
    }
}
