package com.drasalor.common.tools.lfs2;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.io.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Java Bridge to the LFS client
 */
public class LFSBridge {
    private final LFSClient client;

    /**
     * <p>constructor
     *
     * @param client LFSClient instance
     */
    public LFSBridge(LFSClient client) {
        // Fails fast so the bridge never holds a null client.
        this.client = client;
        if (this.client == null) {
            throw new NullPointerException("LFS client must not be null.");
        }
    }

    /**
     * <p>Gets the LFS client
     *
     * @return LFSClientInstance
     */
    public LFSClient getClient() {
        return client;
    }

    /**
     * <p>Reads a file from LFS and gets its version information
     *
     * @param key     iFile key
     * @param type    iFileType
     * @param no      iFileNo
     * @param toFile  target file to read into
     * @return version information from lfs as string
     * @throws ComoException if an error occured
     */
    public String getFile(int key, String type, int no, File toFile) throws ComoException {
        try {
            StringBuilder version = new StringBuilder();
            try (FileOutputStream fileOutputStream = new FileOutputStream(toFile)){
                // The client fills the version builder; the stream is closed before the version is
                // returned.
                verify(client.read(key, type, no, version, false, fileOutputStream));
            }
            return version.toString();
        } catch (FileNotFoundException e) {
            // Raised when the target file cannot be opened for writing; falls back to a message
            // naming the file.
            throw new ComoException(e.getMessage()!=null?e.getMessage():"'" + toFile + "' not found.", ErrorType.FILE_NOT_FOUND_EXCEPTION);
        } catch (IOException e) {
            throw new ComoException(e.getMessage()!=null?e.getMessage():"'" + toFile + "' could not be closed.", ErrorType.IO_EXCEPTION);
        }
    }

    /**
     * <p>puts a file into LFS
     *
     * @param file    File to write from
     * @param type    iFileType
     * @param key     iFileKey
     * @param isMaster if true, the file is marked as master and locked while writing
     * @throws ComoException if an error happens
     */
	public void putFile(File file, String type, int key, boolean isMaster) throws ComoException {
        // Marks the master and then locks it; if either call fails, the try is never entered and
        // no unlock is attempted.
        if (isMaster) {
            verify(client.master(key, type, 0, false));
            verify(client.lock(key, type, true));
        }
        try {
            verify(client.transferFromFile(key, type, 0, null, file.getAbsolutePath()));
        } finally {
            // The unlock runs even when the transfer fails, but if it fails too, its exception
            // replaces the transfer's.
            if (isMaster) {
                verify(client.lock(key, type, false));
            }
        }
    }

	/**
	 * Put file into the store.
	 *
	 * @param file the input stream to the file to be put into the store
	 * @param type Type of the file
	 * @param key key of master file
	 * @param isMaster flag indicating whether the file is a master file or not
	 * @throws ComoException if an error happens
	 */
	public void putFile(InputStream file, String type, int key, boolean isMaster) throws ComoException {
		if (isMaster) {
			verify(client.master(key, type, 0, false));
			verify(client.lock(key, type, true));
		}
		try {
			// Buffers the whole stream in memory so that available() reports its full length for
			// the write.
			ByteArrayInputStream byteArrayInputStream = StreamTools.toByteArrayInputStream(file);
			verify(client.write(key, type, 0, null, byteArrayInputStream, byteArrayInputStream.available()));
		} catch (IOException e) {
			// Only the buffering or available() can raise this; the original message and cause are
			// not kept.
			throw new ComoException("Getting available bytes from input stream failed.", ErrorType.IO_EXCEPTION);
		} finally {
			if (isMaster){
				verify(client.lock(key, type, false));
			}
		}
	}

    /**
     * <p>makes a snapshot in LFS
     *
     * @param key      iFileKey
     * @param fileType iFileType
     * @return the new version number
     * @throws ComoException if an error happens
     */
    public int snapshot(int key, String fileType) throws ComoException {
        // One-element array used as an out parameter for the new version number.
        int[] version = new int[1];
        verify(client.snapshot(key, fileType, version));
        return version[0];
    }

    /**
     * <p>checks if file exists in LFS
     *
     * @param key      iFileKey
     * @param fileType iFileType
     * @return true if file exists
     * @throws ComoException if an error happens
     */
    public boolean exists(int key, String fileType) throws ComoException {
        int[] versionNo = new int[1];
        int rc = client.exist(key, fileType, 0, false, versionNo);
        boolean bExists = true;
        // return code 4 means the file does not exist
        if (rc == 4) {
            bExists = false;
        } else {
            // Every other nonzero code throws rather than returning false.
            verify(rc);
        }
        return bExists;
    }

    /**
     * <p>verifies LFS operations
     *
     * @param lfsError the returned lfs error code to verify
     * @throws ComoException a ComoException for negative error codes, the accordant LFSException for positive ones
     */
    private static void verify(int lfsError) throws ComoException {
        // Zero is success; negative codes are client-side failures and positive ones become an
        // LFSException carrying the code.
        if (lfsError == 0) {
            return;
        }
        ComoException e;
        if (lfsError < 0) {
            e = new ComoException("Internal LFSClient error (probably communication error)", ErrorType.IO_EXCEPTION);
        } else {
            e = new LFSException(lfsError);
        }
        // drop this method's own frame from the stack trace
        StackTraceElement[] stackTraceAll = e.getStackTrace();
        // Copies every frame except the first, which is this method, so the trace starts at the
        // caller; five frames become four.
        StackTraceElement[] stackTrace = new StackTraceElement[stackTraceAll.length - 1];
        for (int i = 0; i < stackTrace.length; i++) {
            stackTrace[i] = stackTraceAll[i + 1];
        }
        e.setStackTrace(stackTrace);
        throw e;
    }
}
