package com.drasalor.common.remotedb.client;

import com.drasalor.common.remotedb.communication.CursorCmdHeader;
import com.drasalor.common.remotedb.communication.DelCursorRequestHeader;
import com.drasalor.common.remotedb.communication.FetchResponseData;
import com.drasalor.common.remotedb.communication.FetchResponseHeader;
import com.drasalor.common.remotedb.communication.Header;
import com.drasalor.common.remotedb.communication.StatementBindParameters;
import com.drasalor.common.remotedb.communication.StmtLongRequestHeader;
import com.drasalor.common.remotedb.communication.StmtRequestHeader;
import com.drasalor.common.remotedb.communication.StmtResponseHeader;
import com.drasalor.common.remotedb.util.DBColumn;
import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.DbValue;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.FlagTools;
import com.drasalor.common.tools.misc.NumberTools;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Remote database cursor
 */
public final class RemoteDBCursor implements Closeable {
	private static final Logger logger = Logger.DATABASE;
	private final RemoteDBCommandExecutor remoteDb;
	private final CursorId cursorId;
	private final Map<CursorId, RemoteDBCursor> cursors;
	private final LinkedList<DbValue[]> fetchedRows;
	private String compiledStatement;
	private int count;
	
	private List<DBColumn> rowInfos;
	private DbValue[] row;
	private boolean endOfResultSet;
	private boolean storedProcedure;
	private List<Integer> bindedIndexes;
	
	/**
	 * The cursor registers itself in the shared map under the map's lock, and close() removes it
	 * under the same lock, so every access to the map must synchronize on it.
	 */
	RemoteDBCursor(RemoteDBCommandExecutor remoteDb,Map<CursorId, RemoteDBCursor> theCursors) {
		super();
		this.remoteDb = remoteDb;
		this.cursorId = new CursorId();
		this.cursors = theCursors;
		synchronized(cursors) {
		  cursors.put(this.cursorId,this);
		}
		this.fetchedRows = new LinkedList<DbValue[]>();
	}

	private RemoteDBResponse rdbCommand(short commandId,Header... headers) throws IOException {
		return remoteDb.execute(commandId,headers);
	}
	
	private RemoteDBResponse cursorCmd(short commandId) throws IOException {
		CursorCmdHeader hCursor = new CursorCmdHeader();
		hCursor.setCommandId(commandId);
		hCursor.setCursorId(cursorId.intValue());
		// Every per-cursor operation is wrapped in command 6. The actual operation travels as the
		// sub-command in the cursor header, together with this cursor's id.
		return remoteDb.execute((short) 6,hCursor);
	}
	private RemoteDBResponse cursorCmd(short commandId,Header header,Header params) throws IOException {
		CursorCmdHeader hCursor = new CursorCmdHeader();
		hCursor.setCommandId(commandId);
		hCursor.setCursorId(cursorId.intValue());
		return remoteDb.execute((short) 6,hCursor,header,params);
	}
	
	/**
	 * Check if an active transaction is open.
	 * @return True when an active transaction is opened, false otherwise. 
	 */
	public boolean isInTransaction() {
		AtomicBoolean token = remoteDb.getTransactionToken();
		synchronized(token) {
  		return token.get();
		}
	}
	
	/**
	 * Begin an active transaction on the remote database.
	 * @throws IOException In case of communication problems.
	 */
	public void beginWork() throws IOException {
		logger.trace("Transaction: begin.");
		AtomicBoolean token = remoteDb.getTransactionToken();
		synchronized(token) {
		  // The begin command is sent only on the false-to-true switch, so a second beginWork()
		  // while the flag is set sends nothing.
		  if (token.compareAndSet(false,true)) {
		    rdbCommand((short) 3);
		  }
		}
	}
	/**
	 * Commit the active transaction on the remote database.
	 * @throws IOException In case of communication problems.
	 */
	public void commit() throws IOException {
		logger.trace("Transaction: commit.");
		AtomicBoolean token = remoteDb.getTransactionToken();
		synchronized(token) {
		  // The flag is cleared before sending, so it stays false even if the commit command
		  // throws. Commit is sent whether or not the flag was set.
		  token.set(false);
		  rdbCommand((short) 4);
		}
	}
	/**
	 * Rollback the active transaction on the remote database.
	 * @throws IOException In case of communication problems.
	 */
	public void rollBack() throws IOException {
		logger.trace("Transaction: rollback.");
		AtomicBoolean token = remoteDb.getTransactionToken();
		synchronized(token) {
		  // Rollback goes to the server only when the flag was set; otherwise nothing is sent.
		  if (token.compareAndSet(true,false)) {
		    rdbCommand((short) 5);
		  }
		}

	}
	/**
	 * Compile a database command
	 * @param sqlCmd SQL command string
	 * @return Highest binding index (starting with 0) or -1 if there is none.
	 */
	public int compile(String sqlCmd) {
		storedProcedure = false;
		return doCompile(sqlCmd);
	}
	
	/**
	 * Preload a stored procedure. 
	 * @param strSQLProc The stored procedure string
	 * @return Highest binding index (starting with 0) or -1 if there is none.
	 */
	public int loadCommand(String strSQLProc) {
		storedProcedure = true;
		return doCompile(strSQLProc);
	}
	private int doCompile(String sqlCmd) {
		logger.trace("Compile: "+sqlCmd);
	    compiledStatement = sqlCmd;
	    bindedIndexes = getBindedIndexes(sqlCmd);
		// Returns the highest index, not the count. For example, ":2 and :1" gives [1, 0] and
		// returns 1, and no markers returns -1. Duplicates stay in the list.
		return bindedIndexes.stream().mapToInt(Integer::intValue).max().orElse(-1);
	}
	
	/**
	 * Get binded indexes. Every number that follows a colon is interpreted as a 1-based position and stored as an index starting with 0.
	 * @return List of binded indexes.
	 */
	public List<Integer> getBindedIndexes() {
		return bindedIndexes;
	}
	/**
	 * Scans for a colon followed by digits and stores the number minus one. For example, "a=:1 and
	 * b=:3" gives [0, 2]. Context is ignored, so a colon inside a quoted literal such as '12:30'
	 * also adds 29. A colon followed directly by a non-digit still adds an entry, parsed from an
	 * empty buffer.
	 */
	private static List<Integer> getBindedIndexes(String sqlCmd) {
		List<Integer> result = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		boolean bNumber = false;
		for (int i=0, n=sqlCmd.length();i < n;i++) {
			char c = sqlCmd.charAt(i);
			if (c == ':') {
				bNumber=true;
			}
			else if (bNumber && "0123456789".indexOf(c) > -1) {
				buf.append(c);
			}
			else { 
				if (bNumber) {
					int value = NumberTools.parseInt(buf.toString(), -1);
					result.add(value-1);
					buf.setLength(0);
				}
				bNumber = false;
			}
		}
		// Flushes a number that ends the string. A trailing lone colon adds nothing because the
		// buffer is empty.
		if (bNumber && buf.length() > 0) {
			int value = NumberTools.parseInt(buf.toString(), -1);
			result.add(value-1);
		}
		return result;
	}
	
	/**
	 * Close the database cursor
	 * @throws IOException In case of communication problems.
	 */
	@Override
	public void close() throws IOException {
		DelCursorRequestHeader hDelCursor = new DelCursorRequestHeader();
		hDelCursor.setCursorId(cursorId.intValue());
		// The server cursor is deleted first; if that throws, the cursor stays registered in the
		// map.
		rdbCommand((short) 7,hDelCursor);
		synchronized(cursors) {
		  cursors.remove(cursorId);
		}
	}
	
	/**
	 * Close the current, open result set. Fetch your data first before closing a result set. 
	 * @throws IOException In case of communication problems.
	 */
	public void endSelect() throws IOException {
		logger.trace("Select: omit pending rows.");
		// The server discards the remaining rows, and the local buffer is cleared too. From here
		// fetch() returns false until the next execute.
		cursorCmd((short) 4);
		fetchedRows.clear();
		endOfResultSet = true;
	}
	
	/**
	 * Execute the compiled statement with the additional parameters
	 * @param bindings Binding parameters
	 * @return true if a result set (next cursor.fetch will return a record or null) is being opened, false otherwise
	 * @throws IOException In case of communication problems.
	 */
	public boolean execute(List<DbBinding> bindings) throws IOException {
		logger.trace("Execute: "+compiledStatement);
		logger.trace("Bindings: "+bindings);
		StatementBindParameters hBindings = new StatementBindParameters(bindings);
		StmtRequestHeader hRequest;
		// Statements longer than 65535 characters need the long request header, which stored
		// procedure calls cannot use.
		if (compiledStatement.length() > 65535L) {
			if (storedProcedure) {
				throw new IOException("Long SQL not supported in stored procedure call.");
			}
			hRequest = new StmtLongRequestHeader();
		}
		else {
		  hRequest = new StmtRequestHeader();
		}
		hRequest.setSQLCmd(compiledStatement);
		hRequest.setBindCount(hBindings.getBindCount());
		
		short commandId = hRequest.getCommandId();
	    // Stored procedures override the header's command: 2 normally, or 5 as soon as any binding
	    // is an output parameter.
	    if (storedProcedure) {
		   commandId = 2;
		   for(DbBinding binding : bindings) {
			  if (binding.isOutputParameter()) {
		         commandId = 5;
		         break;
			  }
		   }
		}
		RemoteDBResponse response = cursorCmd(commandId,hRequest,hBindings);
		
		DataInputStream dIn = response.getBody();
		StmtResponseHeader hResponse = new StmtResponseHeader();
		hResponse.read(dIn);
		this.count = hResponse.getCount();
		// Metadata is reset on every run, so column info from a previous statement never survives
		// into this one.
		this.rowInfos = null;
		this.fetchedRows.clear();
		this.endOfResultSet = !hResponse.isResultSet();
		
		// When flag 1 is set, no column descriptions follow and rowInfos stays null. In that case
		// getColumnCount() is 0 and isFetchMore() is false. The descriptions must be read before
		// any inline rows, because readRow decodes with rowInfos.
		if (!FlagTools.isFlag(hResponse.getFlags(), 1)&&hResponse.isResultSet()) {
		  rowInfos = new ArrayList<DBColumn>(count);
		  for(int i=0; i < count;i++) {
		    DBColumn metaCol = new DBColumn();
		    metaCol.read(dIn);
		    rowInfos.add(metaCol);
		  }
		}
		// Flag 2 means a first batch of rows follows in the same body, right after the column
		// descriptions.
		if (FlagTools.isFlag(hResponse.getFlags(), 2)&&hResponse.isResultSet()) {
	      fetch(dIn);
		}
		// Output parameters come from the first row, which this fetch consumes.
		if (commandId == 5) {
	      if (fetch()) {
			// assign output parameters from first row.
			updateOutputParams(bindings);
	      }
		}

		if (!hResponse.isResultSet() && count >-1) {
			logger.trace("Execute: affected rows = "+count+".");
		}
		logger.trace("Execute: done.");
				   
		return hResponse.isResultSet();
	}

	/**
	 * The nth output binding takes column n. A binding of an unlisted type is skipped but still
	 * uses up its column, because the index advances before the switch.
	 */
	private void updateOutputParams(List<DbBinding> bindings) {
		int i = 0;
		for(DbBinding binding : bindings) {
		  if (binding.isOutputParameter()) {	
			DbValue value = getValue(i++);
		    switch(binding.getType()) {
		    case 1:
		    	binding.setShort(value.getShort()); break;
		    case 2:
		    	binding.setLong(value.getLong()); break;
		    case 3:
		    	binding.setFloat( value.getFloat()); break;
		    case 4:
		    	binding.setDouble( value.getDouble()); break;
		    case 5:
		    case 14:
		    	binding.setString( value.getString());break;
		    case 6:
		    	binding.setDate(value.getDate()); break;
		    case 7:
		    	binding.setTime(value.getTime());  break;
		    case 8:
		    	binding.setDateTime(value.getDateTime());  break;
		    case 9:
		    	binding.setBlob(value.getBlob()); break;
		    case 12:
		    	binding.setNumber(value.getNumber());  break;
		    case 16:
		    	binding.setLongLong(value.getLongLong());  break;
		    default:
		    	continue; 
		    }
		  }
		}
	}
	/**
	 * Reads one batch. The end-of-result flag comes from the server, not from the number of rows
	 * received.
	 */
	private void fetch(DataInputStream dIn) throws IOException {
		FetchResponseHeader hFetch = new FetchResponseHeader();
		hFetch.read(dIn);
		int n = hFetch.getRowCount();
		for(int i=0; i<n;i++) {
		  fetchedRows.add(FetchResponseData.readRow(dIn,rowInfos));
		}
		endOfResultSet = hFetch.isEndFetch();  	
	}

	 /**
     * Fetch the next row of the result set.
     * @return True if a row could be fetched, false if no more rows are present.
	 * @throws IOException thrown in case of a database error. 
     */
    public boolean fetch() throws IOException {
    	// The server is asked only when the buffer is empty and it has not signalled the end, so
    	// buffered rows are always returned first.
    	if (fetchedRows.isEmpty() && !endOfResultSet) {
    		RemoteDBResponse response = cursorCmd((short) 3);
    		fetch(response.getBody());
    	}
    	row = null;
        if (!fetchedRows.isEmpty()) {
        	row = fetchedRows.removeFirst();
        }
        return row != null;
    }

    /**
     * Cancel pending commands for this cursor on the remote database.
     * @throws IOException In case of communication problems.
     */
    public void cancel() throws IOException {
    	cursorCmd((short) 6);
    }
    
    /**
     * Is the result set still open and more rows can be fetched with {@link #fetch()}
     * @return true if the result set is open.
     */
    public boolean isFetchMore() {
    	// Needs column metadata, plus either rows still on the server or rows left in the buffer.
    	return rowInfos != null && (!endOfResultSet || !fetchedRows.isEmpty());
    }

	/**
	 * Get number of returned columns of the last run.
	 * @return The number of columns returned.
	 */
	public int getColumnCount() {
		return rowInfos != null?rowInfos.size():0;
	}
	private DBColumn getMetaColumn(int idx) {
		DBColumn metaCol = null;
		// Negative or out-of-range indexes, and a missing result set, give null; the public
		// getters turn that into "" or 0.
		if (rowInfos != null && rowInfos.size() > idx && idx > -1) {
			metaCol = rowInfos.get(idx);
		}
		return metaCol;
	}  
	/**
	 * Get name of column
	 * @param idx The index of the column (starting with 0)
	 * @return The name of the column at idx or an empty string if out of bounds.
	 */
	public String getColumnName(int idx) {
		DBColumn metaCol =  getMetaColumn(idx);
		return metaCol != null?metaCol.getName():"";
	}
	
	/**
	 * Get precision of column
	 * @param idx The index of the column (starting with 0)
	 * @return The precision of the column at idx or 0 if out of bounds.
	 */
	public short getColumnPrecision(int idx) {
		DBColumn metaCol =  getMetaColumn(idx);
		return metaCol != null?metaCol.getPrecision():0;
	} 
	
	/**
	 * Get scale of column
	 * @param idx The index of the column (starting with 0)
	 * @return The scale of the column at idx or 0 if out of bounds.
	 */
	public short getColumnScale(int idx) {
		DBColumn metaCol =  getMetaColumn(idx);
		return metaCol != null?metaCol.getScale():0;
	} 
	
	/**
	 * Get type of column
	 * @param idx The index of the column (starting with 0)
	 * @return The type of the column at idx or 0 if out of bounds.
	 */
	public short getColumnType(int idx) {
		DBColumn metaCol =  getMetaColumn(idx);
		return metaCol != null?metaCol.getType():0;
	}
	
	/**
	 * Get affected rows in case of an Insert/Delete/Update.
	 * @return Affected rows or a negative number if not applicable.
	 */
	public	int getCount() {
		return count;
	}

	/**
	 * Return the value of the column at idx.
	 * @param idx The index of the column (starting with 0)
	 * @return The value of the column at idx.
	 */
	public DbValue getValue(int idx) {
		// Valid only after fetch() returned true; after a false fetch the row is null.
		return row[idx];
	}
	/**
	 * Get cursor id of the remote database server.
	 * @return The id of the remote database cursor.
	 */
	public int getCursorId() {
		return cursorId.intValue();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+"["+compiledStatement+"]";
	}

	/**
	 * Get the compiled statement
	 * @return The compiled statement or null if no statement has been compiled and assigned.
	 */
	public String getCompiledStatement() {
		return compiledStatement;
	}
}
