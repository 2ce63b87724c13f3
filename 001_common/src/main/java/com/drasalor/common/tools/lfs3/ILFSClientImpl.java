/*
 * Declares the backend contract that LFSClient delegates to: servlet address and credentials, byte
 * counters for a running read, and keyed LFS operations. Most operations return an int error code,
 * while copy, export, read and master wrap it in a result object.
 */
package com.drasalor.common.tools.lfs3;

import java.io.InputStream;
import java.io.OutputStream;

public interface ILFSClientImpl {
	static class OperationResult {
		public int lfsError;
		/**
		 * lfsError 0 is the success code that callers such as LFSBridge.verify accept.
		 */
		public static OperationResult createdDefault() {
			OperationResult instanace = new OperationResult();
			instanace.lfsError = 0;
			return instanace;
		}
	}
	static class CancelableOperationResult extends OperationResult {
		/**
		 * When set, LFSClient stops retrying on error 15.
		 */
		public boolean canceledByUser = false;
	}
	public String getServletUrl();
	public String getLfsUser();
	public String getLfsPassword();
	/**
	 * Polled from the reader watchdog thread while a read runs.
	 */
	public int getBytesRead();
	public int getBytesToRead();
	public void setServlet(String lfsServlet, String user, String password);
	/**
	 * The default ignores the timeout.
	 */
	public default void setNetworkTimeout(int timeoutInMilis) {};
	public CancelableOperationResult read(int key, String type, StringBuilder info, boolean mirror, OutputStream out, ILFSTransferProgressListener transferListener);
	public CancelableOperationResult read(int key, String type, StringBuilder info, boolean mirror, OutputStream out);
	public int write(int key, String type, String info, InputStream in, int length);
	public int del(int key, String type, boolean mirror, boolean delete);
	public int exist(int key, String type, boolean mirror, int[] errorcode);
	public int modified(int key, String type, StringBuilder info);
	public OperationResult copy(int readkey, String readtype, int writekey, String writetype);
	public OperationResult export(int key, String readtype, String path);
	public int remove(int key, String type);
	Exception getLastInternalException();
	public void interrupt();
	int lock(int key, String type, boolean lock);
	CancelableOperationResult master(int key, String type, ILFSTransferProgressListener transferListener);
	public int cleanVolumes();
}
