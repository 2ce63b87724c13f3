package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This header is for sending a SQL command to be evaluated/executed
 */
 public class StmtRequestHeader implements Header
{
	/** This statement will not return a results set, therefore skip reading 
	 *  the column description from the server. */
	public static final short SKIP_COLUMN_DESCRIPTION	= 0x0001;

	/** send the full row as one big packet after executing the statement */
	public static final short DIRECT_FETCH				= 0x0002;
	
	public static final long MAX_STMT_LENGTH = 65535L;
	
	private	String	_aSQLCmd;
	private	short	_nBindCount;
	/**
	 * Bit set built from the constants above, e.g. SKIP_COLUMN_DESCRIPTION | DIRECT_FETCH gives
	 * 0x0003.
	 */
	private	short	_nFlags;
	
	public StmtRequestHeader()
	{
		_aSQLCmd = "";
		_nBindCount = 0;
		_nFlags= 0;
	}
	
	/**
	 * Stored as given; only the no-arg constructor guarantees a non-null command.
	 */
	public StmtRequestHeader(String aSQLCmd, short nBindCount, short nFlags)
	{
		_aSQLCmd = aSQLCmd;
		_nBindCount = nBindCount;
		_nFlags = nFlags;
	}

	/**
	 * Wire order, mirrored by read: SQL text, bind count, flags. The SQL encoding goes through
	 * writeSQLCmd/readSQLCmd so a subclass can change that field alone.
	 */
	public void write(DataOutputStream aOut) throws IOException 
	{
		writeSQLCmd(aOut, _aSQLCmd);
		DBTypes.writeRDbSmallInt(aOut, _nBindCount);
		DBTypes.writeRDbSmallInt(aOut, _nFlags);
	}
	
	protected void writeSQLCmd(DataOutputStream aOut, String aSQLCmd) throws IOException
	{
		DBTypes.writeRDbVarChar(aOut, aSQLCmd);
	}
	
	public void read(DataInputStream aIn) throws IOException 
	{
		_aSQLCmd = readSQLCmd(aIn);
		_nBindCount = DBTypes.readRDbSmallInt(aIn);
		_nFlags = DBTypes.readRDbSmallInt(aIn);
	}
	
	protected String readSQLCmd(DataInputStream aIn) throws IOException
	{
		return DBTypes.readRDbVarChar(aIn);
	}
	
	public String toString()
	{
		return this.getClass().getSimpleName() +
							". SQLCmd: "       + _aSQLCmd +
							" BindCount: "	+ _nBindCount +
							" Flags: "  + _nFlags;
	}
	
	/**
	 * @return Returns the _aSQLCmd.
	 */
	public String getSQLCmd()
	{
		return _aSQLCmd;
	}
	public short getBindCount() 
	{
		return _nBindCount;
	}
	
	public short getFlags() 
	{
		return _nFlags;
	}
	
	/**
	 * @param aSQLCmd The _aSQLCmd to set.
	 */
	public void setSQLCmd(String aSQLCmd) 
	{
		_aSQLCmd = aSQLCmd;
	}

	/**
	 * @param nBindCount The _nBindCount to set.
	 */
	public void setBindCount(short nBindCount) 
	{
		_nBindCount = nBindCount;
	}
	
	public void setFlags(short nFlags) 
	{
		_nFlags = nFlags;
	}

	/**
	 * StmtLongRequestHeader overrides this with 7.
	 */
	public short getCommandId() {
		return 1;
	}
}
