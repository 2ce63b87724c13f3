/*
 * Bit masks for debug options shared by client and server; each constant owns its own bit, so
 * several options can be ORed into one int and tested with a bitwise AND.
 */
package com.drasalor.common.remotedb.util;

/**
 * Debug flags for client and server
 */

public class DBDebugFlags
{
	public static final int LogRequestHeaders = 0x02;
	public static final int LogResponseHeaders = 0x04;
	public static final int LogExceptions = 0x08;
	public static final int LogSQL = 0x10;
	public static final int LogResultSetMetaData = 0x20;
	public static final int LogInputBindings = 0x40;
	public static final int LogResultData = 0x80;
	public static final int LogThreadingInfo = 0x100;	
	public static final int SlowDown = 0x8000;
	
	private DBDebugFlags( )
	{
		
	}
	
}
