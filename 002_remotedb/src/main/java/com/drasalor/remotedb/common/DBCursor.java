package com.drasalor.remotedb.common;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.remotedb.communication.FetchResponseHeader;
import com.drasalor.common.remotedb.communication.StmtRequestHeader;
import com.drasalor.common.remotedb.communication.StmtResponseHeader;
import com.drasalor.common.remotedb.util.DBColumn;
import com.drasalor.common.remotedb.util.DBInputBindings;
import com.drasalor.common.remotedb.util.RemoteDBError;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * One cursor of a session: runs statements and procedures on the session's connection and writes
 * their results in the RemoteDB format. Execute writes a StmtResponseHeader followed by the column
 * descriptions of a result set; fetch writes a FetchResponseHeader followed by as many rows as fit
 * into the session's result buffer size. Output parameters of a procedure are fetched as one row.
 */
public class DBCursor {
	private final int _nCursorId;
	private final DBSession _aSession;
	private int _nDebugFlags;
	private String _aSQLCmd;
	private PreparedStatement _aStmt;
	private ResultSet _aResultSet;
	private Vector<DBColumn> _aColumns = new Vector<DBColumn>();
	private boolean _bOutputRow;
	private boolean _bClosed;

	public DBCursor(int nCursorId, DBSession aSession, int nDebugFlags) {
		_nCursorId = nCursorId;
		_aSession = aSession;
		_nDebugFlags = nDebugFlags;
	}

	public void setDebugFlags(int nDebugFlags) {
		_nDebugFlags = nDebugFlags;
	}

	public int getCursorId() {
		return _nCursorId;
	}

	public String getSQLCmd() {
		return _aSQLCmd;
	}

	public void executeStmt(String aSQLCmd, DBInputBindings aBindings, DataOutputStream aOut, short nFlags) throws IOException, SQLException, DBCursorException {
		long nTime = System.currentTimeMillis();
		Vector<Short> aBindTable = prepare(aSQLCmd);
		_aStmt = _aSession.getConnection().prepareStatement(DBCursorTools.parseBindings(aSQLCmd, aBindTable, _nDebugFlags));
		execute(aBindings, aBindTable, aOut, nFlags);
		profile(1, nTime);
	}

	public void executeProc(String aSQLCmd, DBInputBindings aBindings, DataOutputStream aOut, short nFlags) throws IOException, SQLException, DBCursorException {
		long nTime = System.currentTimeMillis();
		Vector<Short> aBindTable = prepare(aSQLCmd);
		_aStmt = _aSession.getConnection().prepareCall(DBCursorTools.parseBindings(aSQLCmd, aBindTable, _nDebugFlags));
		execute(aBindings, aBindTable, aOut, nFlags);
		profile(2, nTime);
	}

	public void executeProcInOut(String aSQLCmd, DBInputBindings aBindings, DataOutputStream aOut, short nFlags) throws IOException, SQLException, DBCursorException {
		long nTime = System.currentTimeMillis();
		Vector<Short> aBindTable = prepare(aSQLCmd);
		CallableStatement aStmt = _aSession.getConnection().prepareCall(DBCursorTools.parseBindings(aSQLCmd, aBindTable, _nDebugFlags));
		_aStmt = aStmt;
		DBCursorTools.bind(aStmt, aBindings, aBindTable, _nDebugFlags);
		aStmt.execute();
		byte[] aColumnBytes = DBCursorTools.getColumnTypes(aBindings, aBindTable, _aColumns, _nDebugFlags);
		_bOutputRow = true;
		writeStmtResponse(new StmtResponseHeader(true, _aColumns.size(), (short) (nFlags & StmtRequestHeader.SKIP_COLUMN_DESCRIPTION)), aColumnBytes, aOut);
		profile(3, nTime);
	}

	/**
	 * Closes what the last command left open and checks the cursor can be used.
	 */
	private Vector<Short> prepare(String aSQLCmd) throws SQLException, DBCursorException {
		if (_bClosed) {
			throw new DBCursorException(RemoteDBError.INTERNAL_SERVER_ERROR, "Cursor " + _nCursorId + " is closed");
		}
		closeStatement();
		_aSQLCmd = aSQLCmd;
		if ((_nDebugFlags & 16) != 0) {
			Debug.println("Cursor " + _nCursorId + ": " + aSQLCmd);
		}
		return new Vector<Short>();
	}

	private void execute(DBInputBindings aBindings, Vector<Short> aBindTable, DataOutputStream aOut, short nFlags) throws IOException, SQLException {
		DBCursorTools.bind(_aStmt, aBindings, aBindTable, _nDebugFlags);
		if (_aStmt.execute()) {
			_aResultSet = _aStmt.getResultSet();
			byte[] aColumnBytes = DBCursorTools.getColumnTypes(_aResultSet.getMetaData(), _aColumns, _nDebugFlags);
			short nResponseFlags = (short) (nFlags & (StmtRequestHeader.SKIP_COLUMN_DESCRIPTION | StmtRequestHeader.DIRECT_FETCH));
			writeStmtResponse(new StmtResponseHeader(true, _aColumns.size(), nResponseFlags), aColumnBytes, aOut);
		} else {
			writeStmtResponse(new StmtResponseHeader(false, _aStmt.getUpdateCount(), (short) 0), null, aOut);
			closeStatement();
		}
	}

	private void writeStmtResponse(StmtResponseHeader aHeader, byte[] aColumnBytes, DataOutputStream aOut) throws IOException {
		if ((_nDebugFlags & 32) != 0) {
			Debug.println(aHeader.toString());
		}
		aHeader.write(aOut);
		if (aColumnBytes != null && (aHeader.getFlags() & StmtRequestHeader.SKIP_COLUMN_DESCRIPTION) == 0) {
			aOut.write(aColumnBytes);
		}
	}

	/**
	 * Writes the next rows; a command without an open result gives an empty, ended fetch.
	 */
	public void fetch(RDbDataOutputStream aOut) throws IOException, SQLException, DBCursorException {
		if (_bClosed) {
			throw new DBCursorException(RemoteDBError.INTERNAL_SERVER_ERROR, "Cursor " + _nCursorId + " is closed");
		}
		long nTime = System.currentTimeMillis();
		int nHeaderPos = aOut.getPos();
		FetchResponseHeader aHeader = new FetchResponseHeader(0, true);
		aHeader.write(aOut);
		boolean bSybaseStrings = _aSession.isSybaseStrings();
		if (_bOutputRow) {
			CallableStatement aStmt = (CallableStatement) _aStmt;
			for (DBColumn aColumn : _aColumns) {
				DBCursorTools.getResultColumn(aStmt, aColumn.getOutParamJdbcIndex(), aColumn, aOut, _nDebugFlags, bSybaseStrings);
			}
			aHeader.setRowCount(1);
			closeStatement();
		} else if (_aResultSet != null) {
			int nRows = 0;
			boolean bEnd = false;
			while (aOut.getPos() - nHeaderPos < _aSession.getMaxResultBufferSize()) {
				if (!_aResultSet.next()) {
					bEnd = true;
					break;
				}
				for (int i = 0; i < _aColumns.size(); i++) {
					DBCursorTools.getResultColumn(_aResultSet, i + 1, _aColumns.elementAt(i), aOut, _nDebugFlags, bSybaseStrings);
				}
				nRows++;
			}
			aHeader.setRowCount(nRows);
			aHeader.setIsEndFetch(bEnd);
			if (bEnd) {
				closeStatement();
			}
		}
		int nEndPos = aOut.getPos();
		aOut.seek(nHeaderPos);
		aHeader.write(aOut);
		aOut.seek(nEndPos);
		if ((_nDebugFlags & 32) != 0) {
			Debug.println(aHeader.toString());
		}
		profile(4, nTime);
	}

	public void endSelect() throws SQLException, DBCursorException {
		long nTime = System.currentTimeMillis();
		closeStatement();
		profile(5, nTime);
	}

	public void cancel() throws SQLException {
		long nTime = System.currentTimeMillis();
		if (_aStmt != null) {
			_aStmt.cancel();
		}
		profile(6, nTime);
	}

	public void close() throws SQLException {
		closeStatement();
		_bClosed = true;
	}

	/**
	 * Marks the cursor closed without touching its statement, whose connection is gone.
	 */
	public void setClosed() {
		_aResultSet = null;
		_aStmt = null;
		_bOutputRow = false;
		_bClosed = true;
	}

	private void closeStatement() throws SQLException {
		_bOutputRow = false;
		if (_aResultSet != null) {
			ResultSet aResultSet = _aResultSet;
			_aResultSet = null;
			aResultSet.close();
		}
		if (_aStmt != null) {
			PreparedStatement aStmt = _aStmt;
			_aStmt = null;
			aStmt.close();
		}
	}

	private static void profile(int nCategory, long nStart) {
		if (DBProfiler.isActive()) {
			DBProfiler.add(nCategory, System.currentTimeMillis() - nStart);
		}
	}
}
