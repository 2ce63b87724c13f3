/*
 * Writes decoded MacBinary II data to a file: the data fork goes to a FileOutputStream. On Mac
 * platforms the header's type, creator and flags, and the resource fork, go to a MacFile for the
 * same path.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.natives.mac.MacFile;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MacBinary2FileOutputStream extends MacBinary2OutputStream {

    private MacFile macFile = null;

    /**
     * Static so it can run inside the super(...) argument before the object exists. A
     * FileNotFoundException is rethrown as a ComoException of type FILE_NOT_FOUND_EXCEPTION.
     */
    private static FileOutputStream newFileOutputStream(File out) throws ComoException {
        try {
            return new FileOutputStream(out);
        } catch (FileNotFoundException e)  {
            throw new ComoException("Error while creating MacBinary2FileOutputStream",
                ErrorType.FILE_NOT_FOUND_EXCEPTION, e);
        }
    }

    public MacBinary2FileOutputStream(File out) throws ComoException {
        super(newFileOutputStream(out));
        // macFile stays null off Mac. The base class invokes both hooks only when platformMac is
        // true, so neither hook meets a null here.
        if (isPlatformMac()) {
            macFile = new MacFile(out);
        }
    }

    @Override
    protected void doUpdateMacFile(int[] headerBytes) throws IOException, ComoException {
        // Header bytes 65 to 68 are read as the four-character type and bytes 69 to 72 as the
        // creator, each decoded as US-ASCII.
        byte[] byteArr = new byte[4];
        int i;
        for (i = 0; i < 4; i++) {
            byteArr[i] = (byte)headerBytes[65 + i];
        }
        macFile.setType(new String(byteArr, "US-ASCII"));
        for (i = 0; i < 4; i++) {
            byteArr[i] = (byte)headerBytes[69 + i];
        }
        macFile.setCreator(new String(byteArr, "US-ASCII"));
        macFile.setFinderFlags(headerBytes[73] & 0x140E);
    }

    @Override
    protected int doWriteToResourceFork(int resourceForkOffset, byte[] data, int dataOffset, int numDataBytes)
            throws IOException, ComoException {
        return macFile.writeToResourceFork(resourceForkOffset, data, dataOffset, numDataBytes);
    }

}
