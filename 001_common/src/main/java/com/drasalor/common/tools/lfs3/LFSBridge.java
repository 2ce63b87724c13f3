package com.drasalor.common.tools.lfs3;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps LFSClient so that every nonzero LFS code is thrown as a ComoException instead of being
 * returned.
 */
public class LFSBridge {

	private static final int LFS_OPERATION_RETRY_COUNT = 3;
	private final LFSClient client;

	/**
	 * Constructor. Initializes the used LFS client.
	 * @param client the lfs client to be used for all operations. May not be null.
	 */
	public LFSBridge (LFSClient client) {
		// A null client fails here at construction rather than on first use.
		this.client = client;
		if (this.client == null)
			throw new NullPointerException("LFS client must not be null.");
	}

	/**
	 * Getter for the client used in this bridge
	 * @return lfs client used
	 */
	public LFSClient getClient () {
		return this.client;
	}

	/**
	 * Get a file from LFS. If an error occurs, an exception will be thrown.  
	 * @param type the file type.
	 * @param target the file to write the content to.
	 * @return the info retrieved during the read call
	 */
	public String getFile (int key, String type, File target) throws ComoException {
		try {
			StringBuilder info = new StringBuilder ();
			// The target is created or truncated before the read. verify throws only after the
			// stream is closed, and a failed read leaves the file in place.
			try (FileOutputStream out = new FileOutputStream(target)) {
				verify(this.client.read(key, type, info, false, out));
			}
			return info.toString();
		}
		catch (FileNotFoundException fne) {
			throw new ComoException(fne.getMessage() != null ? fne.getMessage() : ("'" + target + "' not found."), ErrorType.FILE_NOT_FOUND_EXCEPTION);
		}
		catch (IOException ioe) {
			throw new ComoException(ioe.getMessage() != null ? ioe.getMessage() : ("'" + target + "' could not be closed."), ErrorType.IO_EXCEPTION);
		}
	}

	/**
	 * Put a file into LFS. If an error occurs, an exception will be thrown.  
	 * @param file the file to be stored.
	 * @param type the file type.
	 */
	public void putFile (File file, String type, int key, String filename, boolean inPlaceUpdate) throws ComoException {
		try {
			try (InputStream stream = new FileInputStream(file)) {
				verify(this.client.putFile(
						stream,
						(int)file.length(),
						type,
						key,
						filename,
						inPlaceUpdate));
			}
		} catch (Exception e) {
			// Every failure, including the LFS error thrown by verify, is rewrapped as UNDEFINED,
			// so the LFS code survives only as the cause.
			throw new ComoException(ErrorType.UNDEFINED, e);
		}
	}

	/**
	 * Put a file into LFS. If an error occurs, an exception will be thrown.  
	 * @param fileStream the content to be stored.
	 * @param type the file type.
	 */
	public void putFile (InputStream fileStream, String type, int key, String filename, boolean inPlaceUpdate) throws ComoException {
	    // Passes -1 as the length, unlike the overloads that know the size.
	    verify(this.client.putFile(
				fileStream,
				-1,
				type,
				key,
				filename,
				inPlaceUpdate));
	}

	/**
	 * Put a file into LFS. If an error occurs, an exception will be thrown.  
	 * @param fileStream the content to be stored.
	 * @param length the length of the content.
	 * @param type the file type.
	 */
	public void putFile (InputStream fileStream, int length, String type, int key, String filename, boolean inPlaceUpdate) throws ComoException {
	    verify(this.client.putFile(
				fileStream,
				length,
				type,
				key,
				filename,
				inPlaceUpdate));
	}

	/**
	 * Determine, if a certain file exists inside LFS or not.
	 * @param key the id objects in lsd involved in this operation
	 * @param type the file type.
	 */
	public boolean exists (int key, String type) throws ComoException {
		int rc = this.client.exist(key, type, false, new int[1]);
		boolean bExists = true;
		// Code 4 is answered with false; any other nonzero code throws.
		if (rc == 4) // file does not exist
			bExists = false;
		else
			verify(rc);

		return bExists;
	}

	/**
	 * Copy a file from source to target. If an error occurs, an exception will be
	 * thrown.  
	 * @param sourceKey the id objects in lsd involved in this operation
	 * @param sourceType the source file type.
	 * @param targetType the target file type.
	 */
	public void copy (int sourceKey, String sourceType, int targetKey, String targetType) throws ComoException {
		verify (this.client.copy(sourceKey,  sourceType, targetKey, targetType));
	}

    /**
     * Copy a file from source to target. If an error occurs, an exception will be
     * thrown after some repetitions.
     */
    public void copyWithTryout(int sourceKey, String sourceType, int targetKey, String targetType) throws ComoException {
    	// Waits 5 s after the first failure and 10 s after the second; nothing follows the third
    	// try.
    	long waitTime = 5000L; // 5 seconds
        int errorCode = 0;
    	for (int i=0; i< LFS_OPERATION_RETRY_COUNT;i++) {
			Logger.APPLICATION.trace( String.format("Try to COPY the file into LFS [sourceKey=%d, sourceType=%s, targetKey=%d, targetType=%s, tryCount=%d]" , sourceKey, sourceType, targetKey, targetType, i));
    		errorCode = this.client.copy(sourceKey,  sourceType, targetKey, targetType);
    		if (errorCode == 0) // copy was successful
    			return;

    		Logger.APPLICATION.trace( String.format("LFS error occurred on COPY the file into LFS [sourceKey=%d, sourceType=%s, targetKey=%d, targetType=%s, errorCode=%d]" , sourceKey, sourceType, targetKey, targetType, errorCode));

			try {
				if (i != LFS_OPERATION_RETRY_COUNT-1) { // not the last try? wait again...
					Thread.sleep(waitTime);
					waitTime = waitTime * 2;
				}
			} catch (Exception e) {
			}
    	}
        // Throws for the code of the last attempt only.
        verify (errorCode);
    }

	private void verify(int lfsError) throws ComoException {
		if (lfsError == 0)
			return;
			
		ComoException e;
		if (lfsError < 0) {
			// Negative codes stand for exceptions caught inside LFSClient; the stored exception
			// becomes the cause.
			e = new ComoException("Internal LFSClient error (probably communication error)", ErrorType.IO_EXCEPTION, this.client.getLastInternalException()); 
		} else {
			e = new LFSException(lfsError);
		}
		// drop this method from the stack trace
		StackTraceElement[] trace = e.getStackTrace();
		// Drops the top frame so the trace starts at the caller of verify.
		StackTraceElement[] trimmed = new StackTraceElement[trace.length-1];
		for (int i = 0; i < trimmed.length; i++)
			trimmed[i] = trace[i+1];
				
		e.setStackTrace(trimmed);
		
		throw e;
	}

}
