/*
 * Wraps one file's path for native calls on the Mac: type, creator, Finder flags and resource fork
 * access. The static initializer loads comoNativesMac through JniLibMgr when the class
 * initializes, before any native method here can run. copyTo copies the data fork through buffered
 * streams, then the resource fork in chunks onto a second MacFile for the target, then type and
 * creator.
 */
package com.drasalor.common.natives.mac;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jni.JniLibMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MacFile {
	/**
	 * Each flag is one bit of the int from getFinderFlags; combine with OR and test with AND, for
	 * example an invisible alias is 0xC000.
	 */
	public static final int FINDERFLAG_IS_ON_DESK        = 0x0001;
	/**
	 * The three color bits together form a 0 to 7 color index, read as (flags >> 1) & 7.
	 */
	public static final int FINDERFLAG_COLOR_BIT0        = 0x0002;
	public static final int FINDERFLAG_COLOR_BIT1        = 0x0004;
	public static final int FINDERFLAG_COLOR_BIT2        = 0x0008;
	public static final int FINDERFLAG_COLOR_RESERVED	 = 0x0010;
	public static final int FINDERFLAG_REQ_SWITCH_LAUNCH = 0x0020;
	public static final int FINDERFLAG_IS_SHARED 		 = 0x0040;
	public static final int FINDERFLAG_HAS_NO_INITS		 = 0x0080;
	public static final int FINDERFLAG_HAS_BEEN_INITED	 = 0x0100;
	public static final int FINDERFLAG_HAS_CUSTOM_ICON	 = 0x0400;
	public static final int FINDERFLAG_IS_STATIONARY	 = 0x0800;
	public static final int FINDERFLAG_NAME_LOCKED	 	 = 0x1000;
	public static final int FINDERFLAG_HAS_BUNDLE	 	 = 0x2000;
	public static final int FINDERFLAG_IS_INVISIBLE	 	 = 0x4000;
	public static final int FINDERFLAG_IS_ALIAS	 		 = 0x8000;

	static {
		ComoNativesMacLibLoader loader = new ComoNativesMacLibLoader();
		JniLibMgr.loadLibrary(loader);
	}

	/**
	 * Set once from the absolute path; copyTo opens the data fork by it and puts it in error
	 * messages.
	 */
	private String path = null;


	public MacFile(File file) {
		this.path = file.getAbsolutePath();
	}
	
	public native String getType() throws ComoException;
	public native void setType(String type) throws ComoException;
	public native String getCreator() throws ComoException;
	public native void setCreator(String creator) throws ComoException;
	public native int getFinderFlags() throws ComoException;
	public native void setFinderFlags(int finderFlags) throws ComoException;
	
	public native long getResourceForkSize() throws ComoException;
	
	/**
	 * Returns the byte count read; copyTo treats zero or less as no more data.
	 */
	public native int readFromResourceFork(int ofs, byte[] data, int dataOfs, int len) throws ComoException;
	public native int writeToResourceFork(int ofs, byte[] data, int dataOfs, int len) throws ComoException;
	
	
	public boolean copyTo(File target) throws ComoException {
		MacFile macTarget = new MacFile(target);
		String errMsg = ""; 

		try (FileInputStream fis = new FileInputStream(path);
			 FileOutputStream fos = new FileOutputStream(target)) {
			int b;
			errMsg = path;
			errMsg = target.getAbsolutePath();
			try (BufferedInputStream bis = new BufferedInputStream(fis);
				 BufferedOutputStream bos = new BufferedOutputStream(fos)) {
				while ( (b=bis.read())!=-1 ) {
					bos.write(b);
				}
			}
			fos.flush();
		} catch (FileNotFoundException fnfe) {
			throw new ComoException(errMsg, ErrorType.FILE_NOT_FOUND_EXCEPTION, fnfe);
		} catch (IOException ioe) {
			throw new ComoException("IOException caught while copying data fork of " +
										path + " to " + target.getAbsolutePath(), ErrorType.IO_EXCEPTION, ioe);
		}
		
		// Ressource Fork kopieren...
		long resLen = getResourceForkSize();
		
		// A target gets no resource fork writes when the source fork is empty.
		if ( resLen>0 ) {
			int bufSize = 16384;
			int bytesRead = 0;
			int readOfs = 0;
			int writeOfs = 0;
			byte[] buf = new byte[bufSize];
			
			// resLen counts the bytes still to copy. Each chunk is written at the same offset it
			// was read from, so readOfs and writeOfs stay equal. For a 40000-byte fork read in
			// full 16384-byte chunks, resLen goes 40000, 23616, 7232, 0.
			while ( resLen>0 ) {
				bytesRead = readFromResourceFork(readOfs, buf, 0, bufSize);
				
				if ( bytesRead>0 ) {
					readOfs += bytesRead;
					int bytesWritten = macTarget.writeToResourceFork(writeOfs, buf, 0, bytesRead);
					writeOfs += bytesWritten;
					// A short write stops the copy with an exception, leaving the target fork
					// partly written.
					if ( bytesWritten!=bytesRead ) {
						throw new ComoException("Error while copying resource fork of " +
									path + " to " + target.getAbsolutePath() +
									", chunk read: " + bytesRead + " bytes, chunk written: " + bytesWritten + " bytes",
									ErrorType.IO_EXCEPTION);
					}
					resLen -= bytesRead;
				} else if ( resLen>0 ) {
					// A read of zero or less while bytes remain would loop forever, so it ends the
					// copy with an error.
					Debug.println("bytesRead: " + bytesRead + ", resLen: " + resLen);
					throw new ComoException("Error while copying resource fork of " +
								path + " to " + target.getAbsolutePath() +
								", unable to read more than " + readOfs + " bytes, but fork length is " +
								resLen + " bytes", ErrorType.IO_EXCEPTION);
				}
			}
		}
		
		// Type and Creator...
		macTarget.setType(getType());
		// Type and creator are copied last, after both forks; any failure throws, so the method
		// only returns true.
		macTarget.setCreator(getCreator());
		return(true);
	}
	
	/**
	 * Read by ComoNativesMacLibLoader to check the loaded library against the required version.
	 */
	public static native int getInterfaceVersion();
	public static native int getImplementationVersion();
}
