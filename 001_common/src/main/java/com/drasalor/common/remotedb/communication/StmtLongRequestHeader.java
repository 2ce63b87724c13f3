package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* 
 * Request header for SQL statements that uses a LongVarChar 
 * for the SQL command instead of a VarChar.
 */

public class StmtLongRequestHeader extends StmtRequestHeader 
{
	/* Used instead of StmtRequestHeader.MAX_STMT_LENGTH */
	public static final long MAX_STMT_LONG_LENGTH = 140735340806145L;
	
	
	public StmtLongRequestHeader()
	{
		super();
	}
	
	public StmtLongRequestHeader(String aSQLCmd, short nBindCount, short nFlags)
	{
		super(aSQLCmd, nBindCount, nFlags);
	}

	/**
	 * Only the SQL text encoding changes; bind count and flags follow exactly as in the parent
	 * write.
	 */
	protected void writeSQLCmd(DataOutputStream aOut, String aSQLCmd) throws IOException
	{
		DBTypes.writeRDbLongVarChar(aOut, aSQLCmd);
	}
	
	protected String readSQLCmd(DataInputStream aIn) throws IOException
	{
		return DBTypes.readRDbLongVarChar(aIn);
	} 

	public short getCommandId()
	{
		// Distinguishes this header from StmtRequestHeader, which uses 1.
		return 7;
	}
}
