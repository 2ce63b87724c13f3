package com.drasalor.common.tools.lfs3;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.net.InetAddressTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Front end over an ILFSClientImpl. It repeats code 15 ("try later") after tryLaterInterval
 * seconds, and it turns exceptions into -1 while keeping them for getLastInternalException.
 */
public class LFSClient {

    public interface ILFSClientImplFactory {
        ILFSClientImpl createInstance();
    }

	/**
	 * Static; only clients constructed after this call use the new factory.
	 */
	private static ILFSClientImplFactory implFactory; 
	public static void setImplFactory( ILFSClientImplFactory factory ) {
		implFactory = factory;
	}

	private ILFSClientImpl impl;

	private static final DummyLFSTransferProgressListener dummyProgressListener = new DummyLFSTransferProgressListener();
	
	private static class DummyLFSTransferProgressListener implements ILFSTransferProgressListener {
		@Override
		public boolean setProgress(long bytesTransferred, long bytesTotal, boolean serverServer) {
			return false;
		}
		@Override
		public void done() {
		}
	}

	/**
	 * Makes sure the implementation never receives a null listener.
	 */
	private static ILFSTransferProgressListener check(ILFSTransferProgressListener listener) {
		return listener != null ? listener : dummyProgressListener;
	}
	
	/**
	 * In milliseconds; applied only to the temporary implementation created for linked reads.
	 */
	int networkConnectionTimeout = 0;

	private String linkUrl;

	public static final String XL_DEL = "lfs.del";
	public static final String XL_COPY = "lfs.copy";
	
	/**
	 * Polls the byte counters and interrupts the transfer when progress stalls or stopAt has
	 * passed.
	 */
	private class ReaderWatchdog extends Thread {
		LFSClient client;
		long msecBetweenTests;
		long allowedTestsWithoutProgress;
		boolean stopWatching;

		long lastBytesRead;
		Date lastInspection;
		Date stopAt;
						
		public ReaderWatchdog(LFSClient client, long msecBetweenTests, long allowedTestsWithoutProgress, Date stopAt) {
			super();
			
			this.client = client;
			this.msecBetweenTests = msecBetweenTests;
			this.allowedTestsWithoutProgress = allowedTestsWithoutProgress;
			this.stopWatching = false;
			this.lastInspection = null;
			this.stopAt = stopAt;
			setName("ReaderWatchdog");
		}
		
		public void stopWatching() {
			stopWatching = true;
		}
		
		public void run() {
			while (!stopWatching) {
				try {
					Thread.sleep(msecBetweenTests);
				}
				catch (InterruptedException e) {}
				
				// A stop request that arrives during the sleep skips the check, and the loop then
				// exits.
				if (stopWatching)
					continue;
				
				long bytesRead = client.getBytesRead();
				long bytesToRead = client.getBytesToRead();
				
				if (lastInspection != null) {
					// Checks run only while the total is unknown (0) or not yet reached. After all
					// bytes are read, the watchdog idles until it is stopped.
					if ((bytesToRead == 0) || (bytesRead < bytesToRead)) {
						// check stopping
						if ((stopAt != null) && (stopAt.before(new Date()))) {
							// interrupt now
							client.interrupt();
							break;
						}
						
						if (lastBytesRead < bytesRead) {
							lastBytesRead = bytesRead;
							lastInspection = new Date();
						}
						else {
							// Example: 1000 ms between tests and 5 allowed tests interrupt after
							// more than 5000 ms without new bytes.
							if (new Date().getTime() > lastInspection.getTime() + (msecBetweenTests * allowedTestsWithoutProgress)) {
								// interrupt now
								client.interrupt();
								break;
							}
						}
					}
				}
				else {
					// The first pass only records a baseline, so stalls are measured from this
					// inspection.
					lastBytesRead = bytesRead;
					lastInspection = new Date();
				}
			}
		}
	}

    public LFSClient() {
		impl = (implFactory != null) ? implFactory.createInstance() : new DefaultLFSClientImpl(); 
		// In seconds.
		tryLaterInterval = 5;
		
		// -1 keeps the watchdog off until enableReaderWatchdog sets both values above 0.
		msecBetweenTests = -1;
		allowedTestsWithoutProgress = -1;
    }

    public String getServletUrl() {
    	return impl.getServletUrl();
    }

	public boolean isConfigured() {
    	String serviceUrl = impl.getServletUrl();
		return (serviceUrl != null
				&& !InetAddressTools.isProtocolMissing(serviceUrl));
	}

	public String getLfsUser() {
        return impl.getLfsUser();
    }

	public String getLfsPassword() {
        return impl.getLfsPassword();
    }

	public int getBytesRead() {
		return impl.getBytesRead();
	}

	public int getBytesToRead() {
		return impl.getBytesToRead();
	}

    /* Default time out is 5 seconds */
	private int tryLaterInterval;
    public void setTryLaterInterval(int seconds) {
        tryLaterInterval = seconds;
    }

	public void setServlet(String lfsServlet, String user, String password) {
		impl.setServlet(lfsServlet, user, password);
		// Without a link URL, read uses impl directly.
		this.linkUrl = null;
	}

	public void setServletAndLink(String lfsServlet, String user, String password, String linkUrl) {
		impl.setServlet(lfsServlet, user, password);
		this.linkUrl = linkUrl;
	}
	
	private Exception lastInternalException;

	long msecBetweenTests;
	long allowedTestsWithoutProgress;
	Date stopAt;

	/**
	 * The watchdog starts only when both counts are positive; a null stopAt means no deadline.
	 */
	public void enableReaderWatchdog(long msecBetweenTests, long allowedTestsWithoutProgress, Date stopAt) {
		this.msecBetweenTests = msecBetweenTests;
		this.allowedTestsWithoutProgress = allowedTestsWithoutProgress;
		this.stopAt = stopAt;
	}
	
	public void disableReaderWatchdog() {
		msecBetweenTests = -1;
		allowedTestsWithoutProgress = -1;
		stopAt = null;
	}

	public void interrupt() {
		impl.interrupt();
	}
	
	
	/*
	 Description: Read a file from the LFS 
	  Returning: 0 if OK
				 LFS error code otherwise
	  Parameters:
	     key: the id objects in lsd involved in this operation
		 type: type of file to be read
		 info for all retrieved info during read call
		 mirror: flag passed on to the implementation
		 out the stream to write the file to
	*/
	public int read(int key, String type, StringBuilder info, boolean mirror, OutputStream out, ILFSTransferProgressListener transferListener) {
		ILFSClientImpl.CancelableOperationResult readResult = null;

		ReaderWatchdog watchdog = null;

		readResult = new ILFSClientImpl.CancelableOperationResult();
		
		ILFSClientImpl save = null;
		try {
			// link it?
			if (linkUrl != null) {
				// Swaps in a linked DefaultLFSClientImpl for this read only; the finally block
				// restores the original.
				save = impl;
				DefaultLFSClientImpl defImpl = new DefaultLFSClientImpl();
				defImpl.setServletAndLink(save.getServletUrl(), save.getLfsUser(), save.getLfsPassword(), linkUrl);
				defImpl.setNetworkTimeout(networkConnectionTimeout);
				impl = defImpl;
			}

			do {
				// create and start watchdog?
				if ((msecBetweenTests > 0) && (allowedTestsWithoutProgress > 0)) {
					// A fresh watchdog runs for each attempt and is stopped right after that
					// attempt's read.
					watchdog = new ReaderWatchdog(this, msecBetweenTests, allowedTestsWithoutProgress, stopAt);
					watchdog.start();
				}
				
				readResult = impl.read(key, type, info, mirror, out, check(transferListener));
				if (watchdog != null) {
					watchdog.stopWatching();
					watchdog = null;
				}
	            // Code 15 repeats the read until another code comes back or the user cancels.
	            if (readResult.lfsError == 15) { // try later
	                Thread.sleep(tryLaterInterval*1000);
	            }
	        }
	        while (readResult.lfsError == 15 && !readResult.canceledByUser);
		} catch (Exception e) {
			// This also catches InterruptedException from the sleep; the result becomes -1.
			readResult.lfsError = setLastInternalException(e);
		}
		finally {
			// Stops the watchdog if read threw before it could be stopped.
			if (watchdog != null) {
				watchdog.stopWatching();
				watchdog = null;			
			}
			if (save != null)
				impl = save;
		}
		return readResult.lfsError;
	}

	// wrapper method with no transfer listener
	public int read(int key, String type, StringBuilder info, boolean mirror, OutputStream out) {
		return read(key, type, info, mirror, out, null);
	}
	
	/*
	 	Description: Transfer a file from LFS to the given location
		Returning: 0 if OK
				 LFS error code otherwise, file will nor be transfered in case of an error
		Parameters:
		 	key: the id objects in lsd involved in this operation
		 	type: type of file to be transfered
		 	info: for retrieved info during transfer call
		 	path: path where the file is to be transfered to
			mirror: flag passed on to read()
			transferListener: receives messages about the transfer progress
	*/
	public int transferToFile(int key, String type, StringBuilder info, String path, boolean mirror, ILFSTransferProgressListener transferListener) {
		int nResult = 0;
		File target = new File(path); 
	        	
		try (FileOutputStream fos = new FileOutputStream(target)) { 
			nResult = read(key, type, info, mirror, fos, check(transferListener));
			fos.close();
			// On an LFS error the partly written file is deleted after the stream is closed.
			if (nResult != 0) {
				// delete the file if an error occurred when copying
				target.delete();
			}
		} catch (Exception e) {
			// Returns -1 and keeps the exception for getLastInternalException.
			nResult = setLastInternalException(e);
			if (!target.delete()) { // have to delete the local file, since the transfer was not successful
				Logger.FILE.error("LFSClient.transferToFile(), can't delete output file after exception:", e);
			}
		} 
		
		return nResult;
	}
	
	// wrapper method with no transfer listener
	public int transferToFile(int key, String type, StringBuilder info, String path, boolean mirror) {
		return transferToFile(key, type, info, path, mirror, null);
	}
	
	/*
		Description: delete a file from the LFS
		Returning: 0 if OK;
		           LFS error code otherwise
		Parameters:
			key: the id objects in lsd involved in this operation
			type: type of file to be deleted
	*/
	public int del(int key, String type, boolean mirror, boolean force) {
		return impl.del(key, type, mirror, force);
	}
	
	
	// simplified version (force == false)
	public int del(int key, String type, boolean mirror) {
		return del(key, type, mirror, false);
	}

	/*
		Params:
			key: the id objects in lsd involved in this operation
			type: type of file to test
			rc: if the file exists, the revision of the file
		Desch: check whether or not a file exists in the LFS
		Result:
			0 if file has been found
			LFS_NOT_EXIST if not found
	*/
	public int exist(int key, String type, boolean mirror, int[] rc) {
		return impl.exist(key, type, mirror, rc);
	}

	/* Get modification date 
	   Params:
	       key: primary key of lsd object to be checked
	       type: type of file to test
	       info: receives the information
	*/
	public int modified(int key, String type, StringBuilder info)
	{
		return impl.modified(key, type, info);
	}

	/*
	   Copy a file inside the LFS
	   Param:
		   readkey: id from the workflow/workdirt or lsd involved in this operation
		   readfiletype: see description of read()
		   writekey: id from workflow/workdirt or lsd involved in this operation 
		   writefiletype: type of the target file
	*/
	public int copy(int readkey, String readfiletype, int writekey, String writefiletype)
	{
		// Code 15 is retried with no upper limit; only the final result is returned.
		ILFSClientImpl.OperationResult operationResult = new ILFSClientImpl.OperationResult();
		try {
			do {
				operationResult = impl.copy(readkey, readfiletype, writekey, writefiletype);
				if (operationResult.lfsError == 15) { // try later
					Thread.sleep(tryLaterInterval*1000);
				} 
			} while (operationResult.lfsError == 15); 		
		}catch (Exception e) {
			operationResult.lfsError = setLastInternalException(e);
		}
		return operationResult.lfsError;
	}
	
	/*
	   Description: Export exec of an idx object (e.g. zip)
	   Returning: 
	      0 if OK; LFS error code otherwise
	   Parameters:
		    key: the id objects in lsd involved in this operation
			readfileType: forma (e.g. zip) of data
			path: path of exported file as string
	*/
	public int export(int key, String readfileType, String path)
	{
		ILFSClientImpl.OperationResult operationResult = new ILFSClientImpl.OperationResult();
		try {
			do {
				operationResult = impl.export(key, readfileType, path);
				if (operationResult.lfsError == 15) { // try later
					Thread.sleep(tryLaterInterval*1000);
				}
			} while (operationResult.lfsError == 15);
		} catch (Exception e) {
			operationResult.lfsError = setLastInternalException(e);
		}
		return operationResult.lfsError;
	}
	
	/*
	   Remove file locally (not in the master repository)
	*/
	public int remove(int key, String type)
	{
		return impl.remove(key, type);
	}
	
	private int setLastInternalException(Exception e) 
	{
		// Never reset here, so it keeps the latest caught exception across later calls.
		lastInternalException = e;
		return -1;
	}
	
	public Exception getLastInternalException() {
		// The client's own exception takes precedence over the implementation's.
		if (null != lastInternalException) {
			return lastInternalException;
		}
		return impl.getLastInternalException();
	}
	
	public int putFile(File file, String type, int key, String filename) 
	{
		try {
			try (InputStream stream = new FileInputStream(file)) {
				return this.putFile(stream, (int)file.length(), type, key, filename);
			}
		} catch (Exception e) {
			return setLastInternalException(e);
		}
	}

	public int putFile(File file, String type, int key, String filename, boolean inPlaceUpdate) 
	{
		try {
			try (InputStream stream = new FileInputStream(file)) {
				return this.putFile(stream, (int)file.length(), type, key, filename, inPlaceUpdate);
			}
		} catch (Exception e) {
			return setLastInternalException(e);
		}
	}
	
	public int putFile(InputStream stream, int length, String type, int key, String filename) 
	{

		// if file was not existing then putFile() is executed in non-update mode.
		Boolean exist = null;
		// APPLICATION logging is silenced during the probe, because a missing file is an expected
		// result; the previous level is restored.
		int appLogLevel = Debug.getFilterLevel("APPLICATION");
		Debug.setFilter ("APPLICATION", 0);
		int lfsErrCode = this.exist(key, type, false, new int[1]);
		Debug.setFilter ("APPLICATION", appLogLevel);
		// Code 0 selects an in-place update with locking and code 4 selects a new file; any other
		// code is returned without writing.
		if (lfsErrCode == 0) 
			exist = true;
		else if (lfsErrCode == 4) // file does not exist
			exist = false;

		if (exist == null)
			return lfsErrCode;

		return this.putFile(stream, length, type, key, filename, exist.booleanValue());
	}

	public int putFile(InputStream stream, int length, String type, int key, String filename, boolean inPlaceUpdate) 
	{

		ILFSClientImpl.CancelableOperationResult operationResult = new ILFSClientImpl.CancelableOperationResult();
		try {
			// no need to lock file while not existing
			if (inPlaceUpdate) {
				// try to lock the specified file
				operationResult.lfsError = this.lock(key, type, true);
				
				// we encountered a lock error
				if (operationResult.lfsError != 0)
					return operationResult.lfsError;
			}
			
			// write content to LFS
			operationResult.lfsError = impl.write(key, type, filename, stream, length);
			// check, if write went fine
			if (operationResult.lfsError != 0)
				// no -> no use proceeding
				return operationResult.lfsError;
			// Mastering runs only after a successful write and is retried while the server answers
			// 15.
			do {
				operationResult = impl.master( key, type, check(null));
				if (operationResult.lfsError == 15) { // try later
					Thread.sleep(tryLaterInterval*1000);
				} 
			} while (operationResult.lfsError == 15 && !operationResult.canceledByUser); 
		} catch (Exception e) {
			operationResult.lfsError = setLastInternalException(e);
		}
		finally {
			
			// Unlocking runs on every exit once inPlaceUpdate is set, and its code replaces only
			// a successful earlier result.
			if (inPlaceUpdate) {
				// unlock the file again
				int unlockError = this.lock(key, type, false);
				if (operationResult.lfsError == 0)
					operationResult.lfsError = unlockError;
			}
		}
		return operationResult.lfsError;
	}
	
	/*
	   Lock or unlock a certain file
	*/
	public int lock(int key, String type, boolean lock) {
		return impl.lock(key, type, lock);
	}

	
	/*
 	Description: cleans volumes from "unmirrorable" file types. Use only for cleanup purposes!
	Returning: 0 if OK
	*/	
	public 	int cleanVolumes() 
	{
		return impl.cleanVolumes();
	}
	
	/*
		Description: 	Does the parts of a putFile() operation that runs on a master repository after the app server has already
			               written the actual LFS file to the volume.
		Returning: 		0 if OK
		Parameter:       key : key of associated data
						        type : type of data
	*/	
	public 	int master(int key, String type, ILFSTransferProgressListener transferListener) 
	{
		// Same try-later loop as putFile, but with the caller's listener.
		ILFSClientImpl.CancelableOperationResult operationResult = new ILFSClientImpl.CancelableOperationResult();
		try {
			do {
				operationResult = impl.master(key, type, check(transferListener));
				if (operationResult.lfsError == 15) { // try later
					Thread.sleep(tryLaterInterval*1000);
				} 
			} while (operationResult.lfsError == 15 && !operationResult.canceledByUser); 
		} catch (Exception e) {
			operationResult.lfsError = setLastInternalException(e);
		}
		return operationResult.lfsError;
	}

	/**
	 * In milliseconds; read passes it only to the linked implementation.
	 */
	public void setNetworkTimeout(int timeoutInMilis) {
		this.networkConnectionTimeout = timeoutInMilis;
	}
}
