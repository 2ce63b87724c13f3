/*
 * Executes one request command on its own thread and passes the response to waiting callers
 * through a monitor-guarded holder. run builds the response via the session manager and stores it
 * with setData. getData blocks a caller for at most the given timeout and returns null if nothing
 * has arrived yet. A debug bit inserts a random delay on every fifth run across all instances.
 */
package com.drasalor.remotedb.common;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.remotedb.communication.RequestHeader;

import java.io.DataInputStream;

/**
 * Request execution thread.
 * Executes a single request command and provides the response data to callers
 * that wait for it with a timeout.
 */
public class RequestThread extends Thread {

	/**
	 * Holder guarded by its own monitor; only one value is ever stored, and later callers get it
	 * without waiting.
	 */
	private class Data {
		private RDbDataOutputStream _aResponseDataStream = null;

		public Data() {
		}
		
		public synchronized RDbDataOutputStream getData(int nTimeoutSeconds) {
			if ((_nDebugFlags&0x100)!=0) Debug.println("RequestThread.Data.getData " + _aDebugInfo);
			if (_aResponseDataStream==null) {
				try {
					if ((_nDebugFlags&0x100)!=0) Debug.println("waiting... " + _aDebugInfo);
					// Waits once: a wake-up without data, or an interrupt, which is swallowed,
					// returns null early; a timeout of 0 means wait(0), which blocks until
					// notified.
					wait(nTimeoutSeconds * 1000); // wait for response data or timeout
				}
				catch (InterruptedException e) {
				}
			}
			return _aResponseDataStream;
		}

		public synchronized void setData(RDbDataOutputStream aData) {
			if ((_nDebugFlags&0x100)!=0) Debug.println("RequestThread.Data.setData " + _aDebugInfo);
			this._aResponseDataStream = aData;
			notifyAll(); // wake up waiting getData callers
		}
	}
    
    private RequestHeader _aRequestHeader;
    DataInputStream _aInputStream;
    DBSessionMgr _aSessionMgr;
    /**
     * Set at the start of execution, before the response exists.
     */
    private boolean _bDone = false;
    private int _nDebugFlags;
    private String _aDebugInfo;
    private Data _aData;
    private int _nTimeoutSeconds;
    
    public RequestThread(RequestHeader aRequestHeader, DataInputStream aInputStream, DBSessionMgr aSessionMgr, int nDebugFlags, int nTimeoutSeconds) {
    	this._aRequestHeader = aRequestHeader;
    	this._aInputStream = aInputStream;
    	this._aSessionMgr = aSessionMgr;
    	this._nDebugFlags = nDebugFlags;
    	this._aData = new Data();
    	this._nTimeoutSeconds = nTimeoutSeconds;
    	initDebugInfo();
		if ((_nDebugFlags&0x100)!=0) Debug.println("Thread created " + _aDebugInfo);
    }

    @Override
    protected void finalize() {
		if ((_nDebugFlags&0x100)!=0) Debug.println("Thread finalized " + _aDebugInfo);
    }
    
    private void initDebugInfo() {
    	// The label is built only when bit 0x100 is set, which is also the only case in which it
    	// is printed.
    	if ((_nDebugFlags&0x100)!=0) _aDebugInfo = "(SessionId " + _aRequestHeader.getSessionId() + " RequestId " + _aRequestHeader.getRequestId() + ")";
    }
    
    public RDbDataOutputStream getData(int nTimeoutSeconds) {
    	return _aData.getData(nTimeoutSeconds);
    }
    
    public RequestHeader getRequestHeader() {
    	return _aRequestHeader;
    }
    
    public void setDebugFlags(int nDebugFlags) {
    	this._nDebugFlags = nDebugFlags;
    	initDebugInfo();
    }
    
    public boolean isDone() {
    	return _bDone;
    }
    
    /**
     * Static, so the every-fifth count spans all request threads.
     */
    private static int _nSleepCounter = 0;
    
    @Override
    public void run() {
    	// Guards against running a second time if run is invoked again directly.
    	if (_bDone) return; // already run
		if ((_nDebugFlags&0x100)!=0) Debug.println("Thread started " + _aDebugInfo);
		_nSleepCounter++;
		// debug option: delay every fifth request by a random time
		if ((_nDebugFlags&0x8000)!=0 && _nSleepCounter%5==0) {
			double nRand = Math.random();
			// With a timeout of 10 the delay is below 11 * 1000 * 2 = 22000 ms, so it can outlast
			// a caller's wait and produce the pending reply.
			nRand = nRand * ((_nTimeoutSeconds + 1) * 1000 * 2);
			try {
				if ((_nDebugFlags&0x100)!=0) Debug.println("Sleeping: " + nRand);
				sleep((int) nRand);
			}
			catch (InterruptedException e1) {
			}
		}
    	_bDone = true;
    	RDbDataOutputStream aResponseDataStream = new RDbDataOutputStream();
		_aSessionMgr.processCommand(_aRequestHeader, _aInputStream, aResponseDataStream);
		// Publishing after processCommand returns means waiters never see a partly written
		// response.
		_aData.setData(aResponseDataStream);
		if ((_nDebugFlags&0x100)!=0) Debug.println("Thread completed " + _aDebugInfo);
    }
}
