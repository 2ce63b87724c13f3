/*
 * Keeps one database connection of a remote-DB session, opened under a DBAlias, together with the
 * cursors run on it, keyed by the client's cursor id. Statement, procedure, fetch, end-select and
 * cancel requests go to the DBCursor for that id, which getCursor creates on first use. Each of
 * these requests stamps the activity time that getInactivity measures against. close,
 * rollbackAndClose and kill set the closed flag before they release anything, so a later call to
 * any of them does nothing. reconnect closes the session, then opens a new connection through the
 * alias on a Connector thread and waits at most 30 seconds for it.
 */
package com.drasalor.remotedb.common;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.remotedb.util.DBInputBindings;
import com.drasalor.common.tools.misc.DBSessionId;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBSession {
	/**
	 * Session number given by the caller, used in toString and debug output; unrelated to the id
	 * the database reports in _nDBSessionId.
	 */
	private int _nSessionId;
	/**
	 * Null when the alias has no login command, when that command returns no row, or when it
	 * fails; kill hands it to DBAlias.close.
	 */
	private DBSessionId _nDBSessionId; //if set, the session id is extractable from the connection
	/**
	 * Replaced by the Connector thread when reconnect succeeds.
	 */
	private Connection _aCon;
	private DBAlias _aAlias;
	private String _aLanguage;
	/**
	 * Any value of zero or less becomes 2048 in the constructor.
	 */
	private int _nMaxResultBufferSize;
	/**
	 * Keyed by cursor id; filled only by getCursor, emptied on close.
	 */
	private Map<Integer, DBCursor> _aCursors;
	/**
	 * Set to "" when the driver reports no product name; stays null if reading the metadata
	 * throws.
	 */
	private String _aVendorName;
	private String _aUserName; //the database username under which the session was opened
	/**
	 * Kept with the user name so that reconnect can log in again with the same credentials.
	 */
	private String _aPassword;
	private boolean _bClosed;
	/**
	 * Bit-coded; the mask 8 decides whether caught SQLExceptions are printed in this class, and
	 * the value is handed to every cursor.
	 */
	private int _nDebugFlags;
	/**
	 * Guarded by this object's lock in activity and getInactivity.
	 */
	private Date _aLastActivity;

	/**
	 * Runs DBAlias.connect on its own thread so that reconnect can stop waiting after a time
	 * limit; the outcome is passed back through the fields below.
	 */
	private class Connector extends Thread {
		/**
		 * After run ends, at most one of the two exceptions is set, and established is true only
		 * if the connection was stored into the session.
		 */
		SQLException _aSQLExc;
		ClassNotFoundException _aCNFExc;
		boolean established;
		@Override
		public void run() {
			try {
				Connection aCon = _aAlias.connect(_aUserName, _aPassword);
				// reconnect interrupts this thread once its wait is over, so a connection that
				// arrives after the time limit is not stored into the session.
				if (!isInterrupted()) {
					_aCon = aCon;
					_bClosed = false;
					established = true;
				}
			} catch (SQLException aSQLExc) {
				_aSQLExc = aSQLExc;
			} catch (ClassNotFoundException aCNFExc) {
				_aCNFExc = aCNFExc;
			} finally {
				// The field is cleared when the attempt ends, on success or failure. Reconnect
				// reads the exception through its own reference to this thread.
				_aConnector = null;
			}
		}

		/**
		 * Used by close while an attempt is still running: interrupt, wait up to 5000 ms for the
		 * thread to end, then stop it.
		 */
		public void shutdown() {
			interrupt();

			try {
				join(1000 * 5);
			} catch (InterruptedException aExc3) {
			}
			stop();
		}
	}

	/**
	 * Non-null while a connection attempt runs; reconnect answers "Login pending." in that state,
	 * and close shuts the thread down.
	 */
	private Connector _aConnector;

	//***********************************************************
	// NAME: ~
	//---------------------------------------------------------‥‥‥
	public DBSession(int nSessionId, String aUserName, String aPassword, Connection aCon, String aLanguage, int nMaxResultBufferSize, int nDebugFlags, DBAlias aAlias) {
		_aLastActivity = new Date();
		_aCursors = new HashMap<Integer, DBCursor>();

		_aCon = aCon;
		_aAlias = aAlias;
		_aLanguage = aLanguage;
		_aUserName = aUserName;
		_aPassword = aPassword;
		_nDebugFlags = nDebugFlags;

		_nMaxResultBufferSize = nMaxResultBufferSize;
		// Example: 0 or -1 is replaced by 2048.
		if (_nMaxResultBufferSize <= 0) {
			_nMaxResultBufferSize = 2048;
		}

		_nSessionId = nSessionId;
		_bClosed = false;
		// Only the metadata calls can throw here, because determineDBSessionId catches its own
		// SQLExceptions; a failure is printed and the session is still built.
		try {
			DatabaseMetaData aMetaData = _aCon.getMetaData();

			_aVendorName = aMetaData.getDatabaseProductName();
			if (_aVendorName == null) {
				_aVendorName = "";
			}

			// Must come after _aCon is set and _bClosed is false, because the lookup does nothing
			// on a closed session or a null connection.
			determineDBSessionId();
		} catch (SQLException e) {
			Debug.print(e);
		}
	}

	//***********************************************************
	// NAME: toString
	//---------------------------------------------------------‥‥‥
	@Override
	public String toString() {
		// Example: session 7 opened by dbuser gives "Session: 7(dbuser)".
		return "Session: " + _nSessionId + '(' + _aUserName + ')';
	}

	//***********************************************************
	// NAME: finalize
	//---------------------------------------------------------‥‥‥
	@Override
	protected void finalize() {
		// Runs close when the object is reclaimed by the garbage collector; close does nothing if
		// the session was already closed.
		try {
			Debug.println("=>session::finalize");
			close();
		} catch (SQLException aSQLExc) {
			// bit 8: report server errors
			if ((_nDebugFlags & 8) != 0) {
				Debug.println("session::finalize can't close DB connection");
				Debug.print(aSQLExc);
			}
		}
		Debug.println("<=session::finalize");
	}

	//***********************************************************
	// NAME: activity
	//---------------------------------------------------------‥‥‥
	public synchronized void activity() {
		_aLastActivity = new Date();
	}

	//***********************************************************
	// NAME: getInactivity
	//---------------------------------------------------------‥‥‥
	public synchronized long getInactivity() {
		// Milliseconds since the last activity; example: last activity at 1000 ms and now 31500 ms
		// gives 30500.
		return (new Date()).getTime() - _aLastActivity.getTime();
	}

	//===========================================================
	//* NAME: getLastActivity
	/**
	 * @return date of last activity
	 */
	//-----------------------------------------------------------
	public Date getLastActivity() {
		return _aLastActivity;
	}

	//***********************************************************
	// NAME: getSessionId
	//---------------------------------------------------------‥‥‥
	public int getSessionId() {
		return _nSessionId;
	}

	//***********************************************************
	// NAME: getUserName
	//---------------------------------------------------------‥‥‥
	public String getUserName() {
		return _aUserName;
	}

	//===========================================================
	//* NAME: getDBAliasName
	/**
	 * Returns the alias name under which the session was opened.
	 */
	//-----------------------------------------------------------
	public String getDBAliasName() {
		return _aAlias.getAliasName();
	}

	//===========================================================
	//* NAME: getVendorName
	/**
	 * Returns the DBMS vendor name.
	 */
	//-----------------------------------------------------------
	public String getVendorName() {
		return _aVendorName;
	}

	//***********************************************************
	// NAME: getConnection
	//---------------------------------------------------------‥‥‥
	public Connection getConnection() {
		return _aCon;
	}

	//***********************************************************
	// NAME: getMaxResultBufferSize
	//---------------------------------------------------------‥‥‥
	public int getMaxResultBufferSize() {
		return _nMaxResultBufferSize;
	}

	//***********************************************************
	// NAME: getLanguage
	//---------------------------------------------------------‥‥‥
	public String getLanguage() {
		return _aLanguage;
	}

	//***********************************************************
	// NAME: getCursors
	//---------------------------------------------------------‥‥‥
	public List<DBCursor> getCursors() {
		// A copy of the map's values, so loops that close cursors or set flags do not iterate the
		// map itself.
		return new ArrayList<DBCursor>(_aCursors.values());
	}

	//===========================================================
	//* NAME: setDebugFlags
	/**
	 * Sets the flags for this and all enclosed DBCursor objects.
	 * @param    nDebugFlags    bit coded flags
	 */
	//-----------------------------------------------------------
	public void setDebugFlags(int nDebugFlags) {
		_nDebugFlags = nDebugFlags;
		// Reaches only the cursors that exist now; cursors created later get the stored flags
		// through getCursor.
		for (DBCursor cursor : getCursors()) {
			cursor.setDebugFlags(nDebugFlags);
		}
	}
	public DBAlias getAlias() {
		return _aAlias;
	}

	public boolean hasCursors() {
		return (_aCursors.size() > 0);
	}

	public boolean isSybaseStrings() {
		return _aAlias.isSybaseStrings();
	}

	//***********************************************************
	// NAME: rollbackAndClose
	//---------------------------------------------------------‥‥‥
	public void rollbackAndClose() throws SQLException {
		// Does nothing on a closed session; kill calls the Impl variant directly because it has
		// already set the flag.
		if (!_bClosed) {
			rollbackAndCloseImpl();
		}
	}

	//***********************************************************
	// NAME: rollbackAndCloseImpl
	//---------------------------------------------------------‥‥‥
	private void rollbackAndCloseImpl() throws SQLException {
		// The flag is set first, and a failed rollback is only logged, so the cursors and the
		// connection are still closed; an exception from the connection close propagates.
		_bClosed = true;

		try {
			rollback();
		} catch (SQLException aSQLExc) {
			Debug.println("Rollback failed");
			if ((_nDebugFlags & 8) != 0) {
				Debug.print(aSQLExc);
			}
		}

		for (DBCursor cursor : getCursors()) {
			cursor.close();
		}

		_aCursors.clear();
		_aCon.close();
	}

	//***********************************************************
	// NAME: close
	//---------------------------------------------------------‥‥‥
	public void close() throws SQLException {
		if (!_bClosed) {
			Debug.println("session::close (closing...");
			// Marked closed before any cursor is closed; reconnect relies on this call and lets
			// the Connector set the flag back to false.
			_bClosed = true;
			for (DBCursor cursor : getCursors()) {
				cursor.close();
			}

			_aCursors.clear();
			_aCon.close();

			// A connection attempt still in progress is ended so that it cannot install a
			// connection into the closed session.
			if (_aConnector != null) {
				_aConnector.shutdown();
				_aConnector = null;
			}
		} else {
			Debug.println("session::close (is already closed)");
		}
	}

	//***********************************************************
	// NAME: isClosed
	//---------------------------------------------------------‥‥‥
	public boolean isClosed() {
		return _bClosed;
	}

	//***********************************************************
	// NAME: beginWork
	//---------------------------------------------------------‥‥‥
	public void beginWork() throws SQLException {
		activity();
		// Auto-commit stays off until commit or rollback turns it back on, so every transaction
		// has to begin here.
		_aCon.setAutoCommit(false);
	}

	//***********************************************************
	// NAME: rollback
	//---------------------------------------------------------‥‥‥
	public void rollback() throws SQLException {
		activity();
		_aCon.rollback();
		// Returns the connection to auto-commit mode, so statements after a rollback commit one by
		// one again.
		_aCon.setAutoCommit(true);
	}

	//***********************************************************
	// NAME: commit
	//---------------------------------------------------------‥‥‥
	public void commit() throws SQLException {
		activity();
		_aCon.commit();
		_aCon.setAutoCommit(true);
	}

	//***********************************************************
	// NAME: executeStmt
	//---------------------------------------------------------‥‥‥
	public void executeStmt(int nCursorId, String aSQLCmd, DBInputBindings aBindings, java.io.DataOutputStream aOut, short nFlags) throws IOException, SQLException, DBCursorException {
		activity();
		// An unknown cursor id is not an error; a new cursor is created for it.
		DBCursor aCursor = getCursor(nCursorId);
		aCursor.executeStmt(aSQLCmd, aBindings, aOut, nFlags);
	}

	//***********************************************************
	// NAME: executeProc
	//---------------------------------------------------------‥‥‥
	public void executeProc(int nCursorId, String aSQLCmd, DBInputBindings aBindings, java.io.DataOutputStream aOut, short nFlags) throws IOException, SQLException, DBCursorException {
		activity();
		DBCursor aCursor = getCursor(nCursorId);
		aCursor.executeProc(aSQLCmd, aBindings, aOut, nFlags);
	}

	//***********************************************************
	// NAME: executeProcInOut
	//---------------------------------------------------------‥‥‥
	public void executeProcInOut(int nCursorId, String aSQLCmd, DBInputBindings aBindings, java.io.DataOutputStream aOut, short nFlags) throws IOException, SQLException, DBCursorException {
		activity();
		DBCursor aCursor = getCursor(nCursorId);
		aCursor.executeProcInOut(aSQLCmd, aBindings, aOut, nFlags);
	}

	//===========================================================
	//* NAME: fetch
	/**
	 * Fetches data of the given cursor into the output stream.
	 */
	//-----------------------------------------------------------
	public void fetch(int nCursorId, RDbDataOutputStream aOut) throws IOException, SQLException, DBCursorException {
		activity();
		DBCursor aCursor = getCursor(nCursorId);
		aCursor.fetch(aOut);
	}

	//***********************************************************
	// NAME: endSelect
	//---------------------------------------------------------‥‥‥
	public void endSelect(int nCursorId) throws SQLException, DBCursorException {
		activity();
		DBCursor aCursor = getCursor(nCursorId);
		aCursor.endSelect();
	}

	//***********************************************************
	// NAME: cancel
	//---------------------------------------------------------‥‥‥
	public void cancel(int nCursorId) throws SQLException {
		activity();
		// Like the execute calls, this creates a cursor if the id is unknown.
		DBCursor aCursor = getCursor(nCursorId);
		aCursor.cancel();
	}

	//***********************************************************
	// NAME: close
	//---------------------------------------------------------‥‥‥
	public void close(int nCursorId) throws SQLException {
		// An unknown id is ignored here; unlike getCursor, no cursor is created.
		Integer aCursorKey = new Integer(nCursorId);
		DBCursor aCursor = _aCursors.get(aCursorKey);
		if (aCursor != null) {
			aCursor.close();
			_aCursors.remove(aCursorKey);
		}
	}

	//***********************************************************
	// NAME: getCursor
	//---------------------------------------------------------‥‥‥
	private DBCursor getCursor(int nCursorId) {
		// Creates the cursor lazily, so every id the client sends is accepted; the new cursor gets
		// the current debug flags.
		Integer aCursorKey = new Integer(nCursorId);

		DBCursor aCursor = _aCursors.get(aCursorKey);

		if (aCursor == null) {
			aCursor = new DBCursor(nCursorId, this, _nDebugFlags);
			_aCursors.put(aCursorKey, aCursor);
		}
		return aCursor;
	}

	//***********************************************************
	// NAME: setCursorsClosed
	//---------------------------------------------------------‥‥‥
	private synchronized void setCursorsClosed() {
		// Marks each cursor closed through setClosed instead of closing it, then empties the map.
		if (_aCursors != null) {
			for (DBCursor cursor : getCursors()) {
				cursor.setClosed();
			}

			_aCursors.clear();
		}
	}

	//***********************************************************
	// NAME: kill
	//---------------------------------------------------------‥‥‥
	public void kill() throws SQLException {
		// Acts only on an open session that has a connection. It first asks the alias to end the
		// database session with the admin account; only if that fails does it roll back and close
		// locally. An SQLException from that local close propagates.
		if (!isClosed()) {
			if (_aCon != null) {
				// Marked closed before the alias call, so a second kill or close does nothing
				// whatever the outcome.
				_bClosed = true;
				if (!_aAlias.close(_aCon, _nDBSessionId)) {
					// The log text names the likely reason: no admin credentials (the getters give
					// "" for null), a failed call with a known session id, or no session id.
					if (_aAlias.getSessionAdminUserName().length() == 0 || _aAlias.getSessionAdminPassword().length() == 0) {
						Debug.println("kill: Session administrator account with which sessions are to be killed was not specified.");
					} else if (_nDBSessionId != null) {
						Debug.println("kill: Call to stored procedure failed. Rolling back and closing session...");
					} else {
						Debug.println("kill: Cannot determine session id. Rolling back and closing session...");
					}
					Debug.println("kill: Rolling back and closing session...");
					rollbackAndCloseImpl();
					Debug.println("kill: Session rolled back and closed.");
				}
				return;
			}
		}
		return;
	}

	//***********************************************************
	// NAME: getDBSessionId
	//---------------------------------------------------------‥‥‥
	public DBSessionId getDBSessionId() {
		return _nDBSessionId;
	}

	//***********************************************************
	// NAME: determineDBSessionId
	/**
	 * Determines the database session id by executing the session login
	 * command of the alias; the first row of its result holds the id.
	 */
	//--------------------------------------------------------‥‥‥
	public void determineDBSessionId() {

		if (!isClosed()) {
			if (_aCon != null) {
				// Cleared first, so any lookup that fails or is skipped leaves null.
				_nDBSessionId = null;
				try {
					Statement stmt = _aCon.createStatement();
					if (stmt != null) {
						try {
							//execute procedure to post session id, which will be read back as a recordset
							String aCmd = _aAlias.getGetSessionLoginCommand();
							boolean bOk = false;
							// Without a login command no statement runs and the id stays null.
							if (aCmd != null) {
								// execute returns true only if the first result is a result set;
								// an update count leaves rs null.
								bOk = stmt.execute(aCmd);
							}
							ResultSet rs = null;
							if (bOk) {
								rs = stmt.getResultSet();
							}
							if (rs != null) {
								boolean bAvail = rs.next();
								if (bAvail) {
									// Only the first row is read; its first three int columns form
									// the id.
									_nDBSessionId = new DBSessionId(rs.getInt(1), rs.getInt(2), rs.getInt(3));
								}
								rs.close();
							}
						} catch (SQLException aExc1) {
							if ((_nDebugFlags & 8) != 0) {
								Debug.print(aExc1);
							}
						}
						// Reached also after a failed query, since the inner catch only logs.
						stmt.close();
					}
				} catch (SQLException aExc2) {
					if ((_nDebugFlags & 8) != 0) {
						Debug.print(aExc2);
					}
				}
				Debug.println("Database session id is " + _nDBSessionId + " (RDB session: " + _nSessionId + ", RDB user: " + _aUserName + ")");
				return;
			}
		}
		return;
	}

	//===========================================================
	//* NAME: reconnect
	//-----------------------------------------------------------
	public void reconnect() throws SQLException, DBCursorException, ClassNotFoundException {
		if (_aConnector == null) {
			// Releases the old connection and cursors before the new attempt starts; a failed
			// attempt leaves the session closed.
			close();
			Connector aConnector = new Connector();
			_aConnector = aConnector;
			// Daemon, so an attempt that hangs does not keep the JVM alive.
			aConnector.setDaemon(true);
			aConnector.start();
			try {
				// Returns as soon as connect ends, or after 30000 ms.
				aConnector.join(1000 * 30);
			} catch (InterruptedException aExc3) {
			}
			// Has no effect on a finished thread; on a thread still waiting it makes run discard
			// the late connection.
			aConnector.interrupt();
			// Priority: SQLException, then ClassNotFoundException, then "Login timeout." if
			// neither is set and no connection was stored; example: connect still blocking after
			// 30 s gives the timeout.
			if (aConnector._aSQLExc != null) {
				throw aConnector._aSQLExc;
			} else if (aConnector._aCNFExc != null) {
				throw aConnector._aCNFExc;
			} else if (!aConnector.established) {
				throw new SQLException("Login timeout.");
			}
		} else {
			// _aConnector is still set while an earlier attempt runs, including one whose wait
			// timed out.
			throw new SQLException("Login pending.");
		}
	}
};
