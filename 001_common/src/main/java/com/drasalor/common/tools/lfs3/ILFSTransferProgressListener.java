package com.drasalor.common.tools.lfs3;

/**
 * LFSClient replaces a null listener with one whose setProgress returns false and whose done() is
 * empty.
 */
public interface ILFSTransferProgressListener {

	/**
	 * Reports the progress of a transfer.
	 * @param bytesTransferred bytes transferred so far
	 * @param bytesTotal total number of bytes
	 */
	boolean setProgress(long bytesTransferred, long bytesTotal, boolean serverServer);

	/**
	 * Called when the transfer has ended.
	 */
	void done();

}
