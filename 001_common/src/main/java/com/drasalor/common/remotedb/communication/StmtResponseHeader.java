package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This header is the response to a SQL command
 */
 
public class StmtResponseHeader implements Header
{
	private	boolean _bIsResultSet;
	private	int 	_nCount;
	
	private short _nFlags;
	
	public StmtResponseHeader()
	{
		_bIsResultSet = false;
		_nCount = 0;
		_nFlags = 0;
	}
	
	public StmtResponseHeader(boolean	bIsResultSet, int nCount, short nFlags)
	{
		_bIsResultSet = bIsResultSet;
		_nCount = nCount;
		_nFlags = nFlags;
	}

	/**
	 * Wire order, mirrored by read: result-set flag, count, flags.
	 */
	public void write(DataOutputStream aOut) throws IOException 
	{
		// Encoded as 1 or 0; read treats any non-zero byte as true.
		byte nTinyInt = _bIsResultSet ? 
							(byte)1 : 
							(byte)0;
		DBTypes.writeRDbTinyInt(aOut, nTinyInt);
		DBTypes.writeRDbInteger(aOut, _nCount);
		DBTypes.writeRDbSmallInt(aOut, _nFlags);
	}
	
	public void read(DataInputStream aIn) throws IOException 
	{
		byte nTinyInt = DBTypes.readRDbTinyInt(aIn);
		_bIsResultSet = (nTinyInt != 0);
		_nCount = DBTypes.readRDbInteger(aIn);
		_nFlags = DBTypes.readRDbSmallInt(aIn);
	}
	
	/**
	 * Flags are not included in this text.
	 */
	public String toString()
	{
		return new String("StmtResponseHeader." + 
							" ResultSet: " + _bIsResultSet +
							" Count: " + _nCount);
	}
	
	/**
	 * @return Returns the _bIsResultSet.
	 */
	public boolean isResultSet() 
	{
		return _bIsResultSet;
	}
	
	/**
	 * @return Returns the _nCount.
	 */
	public int getCount() 
	{
		return _nCount;
	}
	
	/**
	 * @param bIsResultSet The _bIsResultSet to set.
	 */
	public void setIsResultSet(boolean bIsResultSet) 
	{
		_bIsResultSet = bIsResultSet;
	}

	/**
	 * @param nCount The _nCount to set.
	 */
	public void setCount(int nCount) 
	{
		_nCount = nCount;
	}
	
	/**
	 * @param flags The _nFlags to set.
	 */
	public void setFlags(short flags) 
	{
		_nFlags = flags;
	}
	
	/**
	 * @return Returns the _nFlags.
	 */
	public short getFlags() 
	{
		return _nFlags;
	}

	/**
	 * Same command id as StmtRequestHeader.
	 */
	public short getCommandId() {
		return 1;
	}
}
