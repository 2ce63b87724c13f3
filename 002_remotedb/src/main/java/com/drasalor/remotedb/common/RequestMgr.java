/*
 * Routes each request either straight to the session manager or, in async mode, through a
 * per-session RequestThread, and keeps the last response per session so an identical repeated
 * request is answered from the buffer without running again. Both maps are keyed by the session id
 * object, so a session has at most one buffered response and at most one pending thread.
 * processCommand checks the buffer first, then dispatches. processAsync validates the request
 * against any pending thread, starts or reuses that thread, waits up to the timeout, and then
 * either buffers the result or answers with a pending header. doHousekeeping purges entries of
 * sessions the session manager no longer reports.
 */
package com.drasalor.remotedb.common;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.remotedb.communication.RequestHeader;
import com.drasalor.common.remotedb.communication.ResponseHeader;
import com.drasalor.common.remotedb.util.RemoteDBError;
import com.drasalor.common.remotedb.util.StreamTools;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request manager.
 * The request commands are executed synchronously or asynchronously according to the given flag 'async'.
 * The responses are buffered per session and returned again when the same request is repeated.
 * In async mode a requesting thread is started on the first call of processAsync method for a command
 * and kept in the request buffer until its data is available.
 * Requests are tied with sessions, entries of sessions that no longer exist are removed by doHousekeeping method.
 */

public class RequestMgr {
	
	private DBSessionMgr _aSessionMgr;
	private RemoteDBError _aErrors;
	private int _nDebugFlags;
	private boolean _bAsyncProcessing;
	/**
	 * Last response per session, wrapped in a synchronized map so single get, put and remove calls
	 * from concurrent callers and housekeeping do not interleave.
	 */
	private Map<Integer, ResponseData> _aResponseDataBuffer;
	/**
	 * Outstanding async thread per session; an entry stays until its data is collected or
	 * housekeeping drops it.
	 */
	private Map<Integer, RequestThread> _aRequests;
	/**
	 * Passed to every RequestThread and used as the wait limit in getData, bounding how long one
	 * processAsync call blocks.
	 */
	private int _nTimeoutSeconds;
	
	/**
	 * Pairs a stored response with the full header that produced it, so a replay needs an equal
	 * header and not just the same session.
	 */
	private class ResponseData {
		private RequestHeader _aRequestHeader;
		private RDbDataOutputStream _aData;
		
		public ResponseData(RequestHeader aRequestHeader, RDbDataOutputStream aData) {
			_aRequestHeader = aRequestHeader;
			_aData = aData;
		}
		
		public RequestHeader getRequestHeader() {
			return _aRequestHeader;
		}

		public RDbDataOutputStream getData() {
			return _aData;
		}
	}


    public RequestMgr(DBSessionMgr aSessionMgr, RemoteDBError aErrors, boolean bAsyncProcessing, int nTimeoutSeconds) {
		_aSessionMgr = aSessionMgr;
		_aErrors = aErrors;
		_nDebugFlags = 0;
		_aResponseDataBuffer = Collections.synchronizedMap(new HashMap<Integer, ResponseData>());
		_bAsyncProcessing = bAsyncProcessing;
		_aRequests = Collections.synchronizedMap(new HashMap<Integer, RequestThread>());
		_nTimeoutSeconds = nTimeoutSeconds;
	}
	
    public void setDebugFlags(int nDebugFlags) {
   		_nDebugFlags = nDebugFlags;
   		// Copying through the synchronized values view takes a snapshot under the map's lock.
   		// Threads created later pick up _nDebugFlags in their constructor instead.
   		List<RequestThread> aRequests = new ArrayList<RequestThread>(_aRequests.values());
   		for (RequestThread aRequest : aRequests) {
   			aRequest.setDebugFlags(nDebugFlags);
   		}
    }

    public void doHousekeeping() {
    	List<RequestThread> aRequests = new ArrayList<RequestThread>(_aRequests.values());
		for (RequestThread aRequest : aRequests) {
			// Removal only drops the map entry; a thread already running continues to its end.
			if (!_aSessionMgr.isSession(aRequest.getRequestHeader().getSessionId(), true)) removeRequest(aRequest);
		}
    	List<ResponseData> aResponses = new ArrayList<ResponseData>(_aResponseDataBuffer.values());
    	for (ResponseData aResponse : aResponses) {
    		if (!_aSessionMgr.isSession(aResponse.getRequestHeader().getSessionId(), true)) removeBufferedResponse(aResponse.getRequestHeader());
    	}
    }

	public RDbDataOutputStream processCommand(RequestHeader aRequestHeader, DataInputStream aInputStream) {
		RDbDataOutputStream aResponseDataStream = null;
		
		ResponseData aResponseData = getBufferedResponse(aRequestHeader);
		// The buffer is keyed by session only, so equals on the whole header decides whether this
		// is a repeat; a different request from the same session falls through.
		if (aResponseData!=null && aResponseData.getRequestHeader().equals(aRequestHeader)) {
			aResponseDataStream = aResponseData.getData();
		}
		if (aResponseDataStream==null) {
			// Drops the non-matching entry, so the session has no buffered response until this
			// request's result is added, which never happens if async returns a pending header.
			removeBufferedResponse(aRequestHeader);
			aResponseData = null;
			// command 1 is always processed synchronously
			if (_bAsyncProcessing && aRequestHeader.getCommandId()!=1) {
				aResponseDataStream = processAsync(aRequestHeader, aInputStream);
			}
			else {
				aResponseDataStream = processSync(aRequestHeader, aInputStream);
			}
		}	
		return aResponseDataStream;	
	}
	
	private RDbDataOutputStream processSync(RequestHeader aRequestHeader, DataInputStream aInputStream) {
		RDbDataOutputStream aResponseDataStream = new RDbDataOutputStream();
		
		_aSessionMgr.processCommand(aRequestHeader, aInputStream, aResponseDataStream);
		// Command 1 responses are not buffered, so repeating command 1 executes it again.
		if (aRequestHeader.getCommandId()!=1) addBufferedResponse(aRequestHeader, aResponseDataStream);
		return aResponseDataStream;
	}
	
	private RDbDataOutputStream processAsync(RequestHeader aRequestHeader, DataInputStream aInputStream) {
		RDbDataOutputStream aResponseDataStream = null;
		RequestThread aPendingRequest = findRequest(aRequestHeader);
		
		// A non-null result here is an error header that ends the call; no thread is started or
		// waited on.
		aResponseDataStream = checkRequest(aRequestHeader, aPendingRequest);
		if (aResponseDataStream==null) {
			if (aPendingRequest==null) {
				DataInputStream aCopiedInputStream = null;
				try {
					// The thread reads its input after this method may have returned, so it gets
					// the stream from copyStream instead of the caller's.
					aCopiedInputStream = StreamTools.copyStream(aInputStream);
				} catch (IOException e) {
					if ((_nDebugFlags&8)!=0) Debug.print(e);
					aResponseDataStream = new RDbDataOutputStream();
					// If the copy fails, the reply carries code 9 and no thread is created, so the
					// next attempt starts over.
					ResponseHeader aResponseHeader = new ResponseHeader(aRequestHeader.getRequestId(), aRequestHeader.getCommandId(), 9, 0, _aErrors.getErrorText(9));
					try {
						aResponseHeader.write(aResponseDataStream);
					} catch (Exception e1) {
						if ((_nDebugFlags&8)!=0) Debug.print(e1);
					}
					if ((_nDebugFlags&4)!=0) Debug.println(aResponseHeader.toString());
				}
				if (aCopiedInputStream!=null) {
					aPendingRequest = new RequestThread(aRequestHeader, aCopiedInputStream, _aSessionMgr, _nDebugFlags, _nTimeoutSeconds);
					// Registered before start, so a repeat of this request arriving from another
					// caller finds the thread instead of starting a second one.
					addRequest(aPendingRequest);
					aPendingRequest.start();
					
					aResponseDataStream = getData(aPendingRequest);
					if (aResponseDataStream!=null) {
						// Buffering and then unregistering means a later identical request is
						// replayed by processCommand, while a new request for the session is no
						// longer checked against this thread.
						addBufferedResponse(aPendingRequest.getRequestHeader(), aResponseDataStream);	
						removeRequest(aPendingRequest);
					}	
					else aResponseDataStream = getPendingStream(aPendingRequest);
				}
			}
			else {
				// Repeat of a pending request: reports activity for it to the session manager,
				// then waits again for the same thread.
				_aSessionMgr.activity(aRequestHeader);
				aResponseDataStream = getData(aPendingRequest);
				if (aResponseDataStream!=null) {
					addBufferedResponse(aPendingRequest.getRequestHeader(), aResponseDataStream);	
					removeRequest(aPendingRequest);
				}	
				else aResponseDataStream = getPendingStream(aPendingRequest);
			}
		}
		return aResponseDataStream;
	}
	
	/**
	 * Example with a pending thread for command 5, request 7: command 5 request 8 gives 10,
	 * command 3 gives 10, command 9 gives 0 so the caller waits on the thread, and command 5
	 * request 7 gives 0 to keep waiting. Same command 9 and same id gives 1 with the fixed text.
	 * Without a pending thread only command 9 is rejected, with 11.
	 */
	private RDbDataOutputStream checkRequest(RequestHeader aNewRequestHeader, RequestThread aPendingRequest) {
		int nError = 0;
		short nCmdId = aNewRequestHeader.getCommandId();
		int nReqId = aNewRequestHeader.getRequestId();
		int nThreadCmdId;
		int nThreadReqId;
		boolean bIsSameReqId;
		String aErrorText = null;
		if (aPendingRequest==null) {
			if (nCmdId==9) nError = 11;
		}
		else {
			nThreadCmdId = aPendingRequest.getRequestHeader().getCommandId();
			nThreadReqId = aPendingRequest.getRequestHeader().getRequestId();
			bIsSameReqId = nReqId==nThreadReqId;
			if (nThreadCmdId!=nCmdId) {
				if (nCmdId!=9) nError = 10;
			}
			else {
				if (!bIsSameReqId) nError = 10;
				else {
					if (nCmdId==9) {
						nError = 1;
						aErrorText = "Continue or cancel in request thread";
					}
				}
			}
		}

		RDbDataOutputStream aResponseDataStream = null;
		if (nError!=0) {
			aResponseDataStream = new RDbDataOutputStream();
			if (aErrorText==null) aErrorText = _aErrors.getErrorText(nError);
			ResponseHeader aResponseHeader = new ResponseHeader(nReqId, nCmdId, nError, 0, aErrorText);
			try {
				aResponseHeader.write(aResponseDataStream);
			} catch (Exception e1) {
				if ((_nDebugFlags&8)!=0) Debug.print(e1);
			}
			if ((_nDebugFlags&4)!=0) Debug.println(aResponseHeader.toString());
		}
		return aResponseDataStream;
	}
	
	/**
	 * Returns null if the thread has not set its data within _nTimeoutSeconds.
	 */
	private RDbDataOutputStream getData(RequestThread aRequest) {
		RDbDataOutputStream aResponseDataStream = aRequest.getData(_nTimeoutSeconds);
		return aResponseDataStream;
	}
	
	private RDbDataOutputStream getPendingStream(RequestThread aRequest) {
		RDbDataOutputStream aResponseDataStream = new RDbDataOutputStream();
		int nError = 12;
		// Echoes the thread's own request and command ids with code 12 and no payload.
		ResponseHeader aResponseHeader = new ResponseHeader(aRequest.getRequestHeader().getRequestId(), aRequest.getRequestHeader().getCommandId(), nError, 0, _aErrors.getErrorText(nError));
		try {
			aResponseHeader.write(aResponseDataStream);
		} catch (Exception e) {
			if ((_nDebugFlags&8)!=0) Debug.print(e);
		}
		if ((_nDebugFlags&4)!=0) Debug.println(aResponseHeader.toString());
		return aResponseDataStream;
	}
	
	private RequestThread findRequest(RequestHeader aRequestHeader) {
		RequestThread aRequest = _aRequests.get(aRequestHeader.getSessionIdObj());
		return aRequest;
	}
	
	private void addRequest(RequestThread aRequest) {
		// put replaces any thread already stored for the session; processAsync only calls this
		// after findRequest returned null.
		_aRequests.put(aRequest.getRequestHeader().getSessionIdObj(), aRequest);
	}
	
	private void removeRequest(RequestThread aRequest) {
		_aRequests.remove(aRequest.getRequestHeader().getSessionIdObj());
	}
	
	private ResponseData getBufferedResponse(RequestHeader aRequestHeader) {
		ResponseData aResponseData = _aResponseDataBuffer.get(aRequestHeader.getSessionIdObj());
		return aResponseData;
	}

	private void addBufferedResponse(RequestHeader aRequestHeader, RDbDataOutputStream aData) {
		ResponseData aResponseData = new ResponseData(aRequestHeader, aData);
		_aResponseDataBuffer.put(aRequestHeader.getSessionIdObj(), aResponseData);
	}

	private void removeBufferedResponse(RequestHeader aRequestHeader) {
		_aResponseDataBuffer.remove(aRequestHeader.getSessionIdObj());
	}
	
    public String[] printState() {
    	List<String> aStrArr = new ArrayList<String>();
    	String aStatusRunning = "Running";
    	String aStatusCompleted = "Completed";
    	if (_aRequests.size()==0) aStrArr.add("Pending commands: none");
    	else {
    		aStrArr.add("Pending commands:");
    		aStrArr.add("SessionId RequestId Status");
    		List<RequestThread> aRequests = new ArrayList<RequestThread>(_aRequests.values());
    		for (RequestThread aRequest: aRequests) {
    			RequestHeader aHeader = aRequest.getRequestHeader();
    			StringBuilder aLine = new StringBuilder();
    			aLine.append(aHeader.getSessionId() + " ");
    			aLine.append(aHeader.getRequestId() + " ");
    			// isDone turns true when the thread begins executing the command, not when its
    			// data is set, so "Completed" can appear while the command still runs.
    			if (aRequest.isDone()) aLine.append(aStatusCompleted);
    			else aLine.append(aStatusRunning);
    			aStrArr.add(aLine.toString());
    		}
    	}
    	return aStrArr.toArray(new String[aStrArr.size()]);
    }
}
