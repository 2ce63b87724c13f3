package com.drasalor.common.remotedb.communication;

/**
 * Defines the command identifiers for all used command headers.
 */
public class CommandIds {
	/**
	 * These strings appear only in the text returned by the two lookup methods below, so renaming
	 * one changes trace output and nothing else in this class.
	 */
	private final static String _aRDbCmdLogin = "Login";
	private final static String _aRDbCmdLogoff = "Logoff";
	private final static String _aRDbCmdBeginWork = "BeginWork";
	private final static String _aRDbCmdCommit = "Commit";
	private final static String _aRDbCmdRollback = "Rollback";
	private final static String _aRDbCmdCursorCmd = "CursorCmd";
	private final static String _aRDbCmdDelCursor = "DelCursor";
	private final static String _aRDbCmdGetPerformance = "GetPerformance";
	private final static String _aRDbCmdContinue = "Continue";
	private final static String _aCursorCmdStmt = "Statement";
	private final static String _aCursorCmdProc = "Procedure";
	private final static String _aCursorCmdFetch = "Fetch";
	private final static String _aCursorCmdEndSelect = "EndSelect";
	private final static String _aCursorCmdProcInOut = "ProcedureInOut";
	private final static String _aCursorCmdCancel = "Cancel";

	/** Login command **/
	public final static short RDbCmdLogin = 1;
	/** Logoff command **/
	public final static short RDbCmdLogoff = 2;
	/** Begin transaction command **/
	public final static short RDbCmdBeginWork = 3;
	/** Commit command **/
	public final static short RDbCmdCommit = 4;
	/** Rollback command **/
	public final static short RDbCmdRollback = 5;
	/** Create and execute command **/
	public final static short RDbCmdCursorCmd = 6;
	/** Cursor delete command **/
	public final static short RDbCmdDelCursor = 7;
	/** Get performance data command - deprecated **/
	@Deprecated
	public final static short RDbCmdGetPerformance = 8;
	/** Send additional proc parameters command **/
	public final static short RDbCmdContinue = 9;
    /** Cancel command **/
    public final static short RDbCmdCancel = 10;
    /** Token login command **/
    public final static short RDbCmdTokenLogin = 11;

    /** Create and execute command - Subcommand - standard statement **/
    public final static short CursorCmdStmt = 1;
	/** Create and execute command - Subcommand - procedure **/
	public final static short CursorCmdProc = 2;
	/** Create and execute command - Subcommand - Fetch on open cursor **/
	public final static short CursorCmdFetch = 3;
	/** Create and execute command - Subcommand - Cursor is closed **/
	public final static short CursorCmdEndSelect = 4;
	/** Create and execute command - Subcommand - procedure - IO **/
	public final static short CursorCmdProcInOut = 5;
	/** Create and execute command - Subcommand - Cancel **/
	public final static short CursorCmdCancel = 6;
	/** Create and execute command - Subcommand - standard statement - long version **/
    public final static short CursorCmdStmtLong = 7;

	/**
	 * No permission to instantiate.
	 */
	private CommandIds() {
	}

	/**
	 * Returns the text of a RemoteDB command for debugging and tracing.
	 * 
	 * @param nCmdId
	 *            RemoteDB command id
	 * @return Command text
	 */
	public static final String getRDbCmdText(short nCmdId) {
		// Each case returns directly, so no break is needed. The case labels must stay
		// compile-time constants, which is why the ids are static final primitives.
		switch(nCmdId) {
		case RDbCmdLogin: {
			return _aRDbCmdLogin;
		}
		case RDbCmdLogoff: {
			return _aRDbCmdLogoff;
		}
		case RDbCmdBeginWork: {
			return _aRDbCmdBeginWork;
		}
		case RDbCmdCommit: {
			return _aRDbCmdCommit;
		}
		case RDbCmdRollback: {
			return _aRDbCmdRollback;
		}
		case RDbCmdCursorCmd: {
			return _aRDbCmdCursorCmd;
		}
		case RDbCmdDelCursor: {
			return _aRDbCmdDelCursor;
		}
		case RDbCmdGetPerformance: {
			return _aRDbCmdGetPerformance;
		}
		case RDbCmdContinue: {
			return _aRDbCmdContinue;
		}
		// Ids without a case, including negative values, fall through to a fixed text instead of
		// throwing, so tracing does not fail on an unexpected id.
		default:
            return "unknown command id";
		}
	}

	/**
	 * Returns the text of a RemoteDB Create and execute statement subcommand  for debugging and tracing.
	 * 
	 * @param nCmdId
	 *            RemoteDB Create and execute statement subcommand  id
	 * @return Subcommand text
	 */
	public static final String getCursorCmdText(short nCmdId) {
		// Subcommand ids restart at 1 and overlap the command ids. For example, 1 reads as
		// Statement here but as Login in getRDbCmdText, so call the method that matches the field
		// the id came from.
		switch(nCmdId) {
		case CursorCmdStmt: {
			return _aCursorCmdStmt;
		}
		case CursorCmdProc: {
			return _aCursorCmdProc;
		}
		case CursorCmdFetch: {
			return _aCursorCmdFetch;
		}
		case CursorCmdEndSelect: {
			return _aCursorCmdEndSelect;
		}
		case CursorCmdProcInOut: {
			return _aCursorCmdProcInOut;
		}
		case CursorCmdCancel: {
			return _aCursorCmdCancel;
		}
		// As above, an unmatched subcommand id yields fixed text rather than an exception.
		default:
            return "unknown cursor command id";
		}
	}
}
