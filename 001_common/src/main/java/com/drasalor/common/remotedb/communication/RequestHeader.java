package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is the common header for all requests
 */
 
public class RequestHeader implements Header 
{
	private int _nSessionId;
	private int _nRequestId;
	private short _nCommandId;
	/**
	 * Pre-calculated Integer object for the session id, 
	 * to keep the number of new objects we create at a minimum.
	*/
	private Integer _aSessionId; 
	/**
	 * Not part of the wire format or of equals and hashCode; it stays empty unless setCommandHash
	 * is called.
	 */
	private String commandHash = "";
	
	public RequestHeader(int nSessionId, int nRequestId, short nCommandId)
	{
		_nSessionId = nSessionId;
		_nRequestId = nRequestId;
		_nCommandId = nCommandId;
		// The boxed copy must be refreshed wherever the session id changes, so getSessionIdObj
		// never returns a stale value.
		_aSessionId = Integer.valueOf( _nSessionId );
	}
	
	// special constructor for initializing an object through DataInputStream. 
	// Initialization values have no meaning
	public RequestHeader()
	{
	}
	
	public void read(DataInputStream aIn) throws IOException 
	{
		// Field order must match write: session id, request id, then command id.
		_nSessionId = DBTypes.readRDbInteger(aIn);
		_nRequestId = DBTypes.readRDbInteger(aIn);

		_nCommandId = DBTypes.readRDbSmallInt(aIn);
		
		_aSessionId = Integer.valueOf( _nSessionId );
	}
	
	public void write(DataOutputStream aOut) throws IOException 
	{
		DBTypes.writeRDbInteger(aOut, _nSessionId);
		DBTypes.writeRDbInteger(aOut, _nRequestId);

		DBTypes.writeRDbSmallInt(aOut, _nCommandId);
	}
	
	public String toString()
	{
		return new String("RequestHeader." + 
							" SessionId: " + _nSessionId +
							" RequestId: " + _nRequestId +
							" CommandId: " + _nCommandId + "(" + 
							CommandIds.getRDbCmdText(_nCommandId) + ")");
	}

	/**
	 * Uses exactly the fields compared in equals; commandHash is ignored by both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + _nCommandId;
		result = prime * result + _nRequestId;
		result = prime * result + _nSessionId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RequestHeader other = (RequestHeader) obj;
		if (_nCommandId != other._nCommandId) {
			return false;
		}
		if (_nRequestId != other._nRequestId) {
			return false;
		}
		if (_nSessionId != other._nSessionId) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return Returns the _nSessionId.
	 */
	public int getSessionId() 
	{
		return _nSessionId;
	}

	/**
	 * Returns null for a header built with the no-arg constructor until read or setSessionId runs.
	 */
	public Integer getSessionIdObj() 
	{
		return _aSessionId;
	}
	
	/**
	 * @return Returns the _nRequestId.
	 */
	public int getRequestId() 
	{
		return _nRequestId;
	}

	/**
	 * @return Returns the _nCommandId.
	 */
	public short getCommandId() 
	{
		return _nCommandId;
	}

	/**
	 * @param nSessionId The _nSessionId to set.
	 */
	public void setSessionId(int nSessionId) 
	{
		_nSessionId = nSessionId;
		_aSessionId = Integer.valueOf( _nSessionId );
	}

	/**
	 * @param nRequestId The _nRequestId to set.
	 */
	public void setRequestId(int nRequestId) 
	{
		_nRequestId = nRequestId;
	}

	/**
	 * @param nCommandId The _nCommandId to set.
	 */
	public void setCommandId(short nCommandId) 
	{
		_nCommandId = nCommandId;
	}

	public String getCommandHash()
	{
		return commandHash;
	}
	
	public void setCommandHash(String commandHash)
	{
		this.commandHash = commandHash;
	}
}
