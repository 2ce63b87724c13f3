package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.StringMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For copying table content from one DB to another.
 */
public class DataSetCopier {


	private static final String DATA_SET_MUST_NOT_BE_NULL = "DataSet must not be null";
	/**
	 * Cursor on database the table is copied from
	 */
	private SQLAccess srcSqlAcc;
	
	/**
	 * Cursor on database the table is copied to
	 */
	private SQLAccess destSqlAcc;

	/**
	 * Flags for table copy
	 */
	private int flags;
	
	/**
	 * row interval for status update
	 */
	private int notifyCount;
	
	/**
	 * When true, rows keep their source key; otherwise DataHandler.setKey assigns a key on the
	 * destination cursor before each row is inserted or collected.
	 */
	private boolean noNewKeys;
	
	/**
	 * Clear dest table before insert
	 */
	public static final int ROWCP_CLEARDEST = 0x01;	
	
	/**
	 * Do whole table copy in one transaction
	 */
	public static final int ROWCP_TRANSACTION = 0x04;	

	/**
	 * Write table copy log
	 */
	public static final int ROWCP_WRITELOG = 0x08;	

	/**
	 * Show status messages
	 */
	public static final int ROWCP_NOTIFY = 0x10;	
	
	/**
	 * Ignore read-errors
	 */
	public static final int ROWCP_IGNREADERR = 0x20;	
	
	/**
	 * Ignore write-errors
	 */
	public static final int ROWCP_IGNWRITEERR = 0x40;	

	
	/**
	 * Result of processData for one cloned row. The defaults (repeat false, insert true) insert
	 * each fetched row exactly once. Setting repeat makes the loop clone the same fetched row
	 * again and call processData again, so one source row can produce several destination rows.
	 */
	public static final class ProcessStatus{
		private boolean repeat;
		private boolean insert;
		
		/**
		 * Default constructor
		 */
		public ProcessStatus(){
			repeat = false;
			insert = true;
		}

		/**
		 * Constructor.
		 */
		public ProcessStatus(boolean repeat,boolean insert){
			this.repeat = repeat;
			this.insert = insert;
		}

		/**
		 * Return if the fetchData()/processData() loop shall be repeated.
		 */
		public boolean getRepeat(){
			return repeat;
		}

		/**
		 * Update if the fetchData()/processData() loop shall be repeated. The
		 * flag has to be set during processData().
		 */
		public void setRepeat(boolean repeat){
			this.repeat = repeat;
		}

		/**
		 * Return if the current Rowset shall be inserted into destination data set.
		 */
		public boolean getInsert(){
			return insert;
		}

		/**
		 * Indicate if the current Rowset shall be inserted into destination
		 * data set. The flag has to be set during processData().
		 */
		public void setInsert(boolean insert){
			this.insert = insert;
		}
	}
	
	/**
	 * Constructor
	 */
	public DataSetCopier(int flags){
		// By default new keys are assigned and progress is reported every 10 fetched rows.
		this.flags = flags;
		noNewKeys = false;
		notifyCount = 10;
	}
	
	/**
	 * Possibility to overwrite fetch result for changes in binary data
	 */
	protected boolean fetchData(SQLAccess srcSqlAcc, AbstractDataSet dataSet) throws ComoException {
		// Returning false means the source has no more rows, which ends the copy loop.
		return DataHandler.fetchRow(dataSet, srcSqlAcc, null);
	}

	/**
	 * Derived method to process data like eg. blob into clob conversion
	 *
	 * @param dataSet destRowSet that shall be processed.
	 *
	 * @return ProcessStatus-object
	 */
	protected ProcessStatus processData(AbstractDataSet dataSet) throws ComoException{
		return new ProcessStatus();
	}

	protected void bindData(SQLAccess destSqlAcc, AbstractDataSet destDataSet)  throws ComoException{
		DataHandler.bindAll(destDataSet, destSqlAcc, false, -1);
	}

	/**
	 * The insert overload that takes a key object is used only when the DataSet provides one.
	 */
	private int insData(SQLAccess destSqlAcc, DataSet dataSet  ) throws ComoException {
		if (!noNewKeys) {
			DataHandler.setKey(dataSet, destSqlAcc);
		}
		DataSetKey keyObj = dataSet.createKeyObj();
		if (keyObj!=null) {
			return DataSetTools.insRow(destSqlAcc, dataSet, false, false, keyObj);
		} else {
			return DataSetTools.insRow(destSqlAcc, dataSet, false);			
		}
	}
	
	/**
	 * Notify progress-events.  Is called by copyTable if flag ROWCP_NOTIFY is set.
	 * Must be implemented on-demand.
	 *
	 * @return <code>false</code> if user wants to continue, else <code>true</code>
	 */
	protected boolean notifyProgress(int rowCount) {
		return false;
	}

	/**
	 * translates the given field name (using mapper function) 
	 * to the interface of the destination table in the destination format
	 * mapping null to none or constant
	 */
	public static String mapFieldList(AbstractDataSet dataSet, StringMapper fieldMap)
	{
		StringBuilder fieldList = new StringBuilder();
		String fmap = null;
		int count = dataSet.numFields();
		
		SafeGuard.notNull(dataSet, DATA_SET_MUST_NOT_BE_NULL);
		
		// Example: fields id, name, price with a mapper that maps price to null give "id, name,
		// NULL".
		for (int idx=0; idx<count; idx++) {
			
			String fname = dataSet.getFieldName(idx);
			
			if (idx>0) {
				fieldList.append(", ");
			}
			
			if (fieldMap != null) {
				fmap = fieldMap.mapString(fname);
			} else {
				fmap = fname;
			}

			// A field that maps to null or empty becomes the literal NULL, so the column position
			// still matches the DataSet field index.
			if (fmap == null || fmap.isEmpty()) {
				fieldList.append("NULL");
			} else {
				fieldList.append(fmap);
			}
		}
		return fieldList.toString();
	}
	
	public int getFlags() {
		return flags;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;	
	}
	
	/**
	 * Must be positive when ROWCP_NOTIFY is set, because rowCount is taken modulo this value.
	 */
	public void setNotifyCount(int notifyCount) {
		this.notifyCount = notifyCount;
	}
	
	/**
	 * Both cursors must be set before copyTable or bulkCopyTable; a null cursor is rejected there.
	 */
	public void setCursors(SQLAccess srcSqlAcc, SQLAccess destSqlAcc) {
		this.srcSqlAcc = srcSqlAcc;
		this.destSqlAcc = destSqlAcc;
	}

	public void setNoNewKeys(boolean noNewKeys) {
		this.noNewKeys = noNewKeys;
	}
	
	public int copyTable( AbstractDataSet dataSet, StringMapper fieldMap,
			String fromWhere, String addFields, String hint) throws ComoException {
		return copyTable(dataSet, fieldMap, fromWhere, addFields, hint, null);
	}
	
	
	/**
	 * Bulk copy the table content. Stores data in a list and inserts all as
	 * bulk statement.
	 */
	public int bulkCopyTable( AbstractDataSet dataSet, StringMapper fieldMap,
			String fromWhere, String addFields, String hint) throws ComoException {
		return bulkCopyTable(dataSet, fieldMap, fromWhere, addFields, hint, null);
	}
	
	
	/**
	 * Copy the table content. <p>
	 *
	 * @return number of copied data objects
	 * @throws ComoException
	 * 
	 * @see DataSetCopier#bulkCopyTable(AbstractDataSet, StringMapper, String, String, String, Map)
	 */
	public int copyTable( AbstractDataSet dataSet, StringMapper fieldMap,
			String fromWhere, String addFields, String hint, Map<DataSet,DataSet> aCopyResult) throws ComoException {
	
		/**
		 * DELETE command
		 */
		String tstr;
		
		/**
		 * Number of processed rows on DB
		 */
		int rowCount = 0;
		
		/**
		 * total number of inserted rows
		 */
		int copied = 0;
		
		/**
		 * use transactions
		 */
		boolean transFlag = false;
		
		/**
		 * copy canceled by user
		 */
		boolean cancelled = false;

		/**
		 * last fetch successful (more data available)
		 */
		boolean hasData = true;
		
		SafeGuard.notNull(srcSqlAcc, "source database cursor must not be null");

		SafeGuard.notNull(destSqlAcc, "destination database cursor must not be null");
		
		SafeGuard.notNull(dataSet, DATA_SET_MUST_NOT_BE_NULL);
		
		if ((flags & ROWCP_TRANSACTION) !=0) {
			/* init transaction mode */
			transFlag = true;
		}
		
		String command = getSelectStatement(dataSet, fieldMap, fromWhere, addFields, hint);

		if (transFlag) {
			/* init transaction mode */
			destSqlAcc.beginWork();
		}
		
		// First progress call, with row count 0. Returning true skips the delete and the select,
		// and the loop does not run, so 0 is returned.
		if ((flags & ROWCP_NOTIFY) != 0) {
			cancelled = notifyProgress(rowCount);
		}
		
		if (!cancelled && transFlag) {
			destSqlAcc.beginWork();
		}
		try {
			
			// ROWCP_CLEARDEST deletes every row of the destination table before anything is
			// copied.
			if (!cancelled && (flags & ROWCP_CLEARDEST)!=0) {
				//Löschen der grunddaten der Zieltabelle
				tstr = "DELETE FROM ";
				tstr += dataSet.getTabName();

				destSqlAcc.compile(tstr);
				destSqlAcc.execute();
			}
			
			if (!cancelled) {
				srcSqlAcc.compile(command);
				srcSqlAcc.execute();
			}
			
			// The counters and flags are passed by value; only the returned copied count comes
			// back.
			copied = copyTable(dataSet, aCopyResult, rowCount, copied, cancelled,
					hasData);
			if (transFlag) {
				destSqlAcc.commit();
			}
			
		} finally {
			if (transFlag && destSqlAcc.isInTransaction()) {
				destSqlAcc.rollBack();
			}
			// The source select is ended on every exit, including when a fetch, insert or cancel
			// throws.
			srcSqlAcc.endSelect();
		}
		
		return copied;
	}

	/**
	 * Fetches, processes and inserts the rows one by one.
	 */
	private int copyTable(AbstractDataSet dataSet, Map<DataSet,DataSet> aCopyResult,
			int rowCount, int copied, boolean cancelled, boolean hasData)
			throws ComoException {
		while(!cancelled && hasData) {
			hasData = fetchData(srcSqlAcc, dataSet);
			if (hasData) {
				rowCount++;
				ProcessStatus processStatus;
				do {
					// Each pass works on a fresh clone of the fetched row, so processData never
					// edits the row that the next fetch fills.
					DataSet cloneSet = (DataSet) dataSet.clone();
					processStatus = processData(cloneSet);
					if (processStatus.getInsert() ) {
						copied += insData(destSqlAcc, cloneSet);
						if (aCopyResult!=null ) {
							// The key is the fetched source row and the value is the row as
							// inserted; each is cloned again before being stored.
							aCopyResult.put((DataSet) dataSet.clone(), (DataSet) cloneSet.clone());
						}
					}
				} while(processStatus.getRepeat());
			}
			
			if ((flags & ROWCP_NOTIFY)!=0){
				// Notifies every notifyCount fetched rows and once more after the last fetch. For
				// example, with notifyCount 10 and 25 rows it reports at 10, 20 and 25.
				if (rowCount % notifyCount ==0 || !hasData) {
					cancelled = notifyProgress(rowCount);
					if (cancelled) {
						// A cancel during the loop ends in a ComoException, unlike the initial
						// check, which just returns 0.
						throw new ComoException("DataSetCopier cancelled", ErrorType.DATABASE_CANCELLED_BY_USER);
					}
				}
			}
		}
		return copied;
	}

	public int bulkCopyTable( AbstractDataSet dataSet, StringMapper fieldMap,
			String fromWhere, String addFields, String hint, Map<DataSet,DataSet> aCopyResult) throws ComoException {
	
		/**
		 * DELETE command
		 */
		String tstr;
		
		/**
		 * Number of processed rows on DB
		 */
		int rowCount = 0;
		
		/**
		 * total number of inserted rows
		 */
		int copied = 0;
		
		/**
		 * use transactions
		 */
		boolean transFlag = false;
		
		/**
		 * copy canceled by user
		 */
		boolean cancelled = false;

		/**
		 * last fetch successful (more data available)
		 */
		boolean hasData = true;
		
		SafeGuard.notNull(srcSqlAcc, "source database cursor must not be null");

		SafeGuard.notNull(destSqlAcc, "destination database cursor must not be null");
		
		SafeGuard.notNull(dataSet, DATA_SET_MUST_NOT_BE_NULL);
		
		if ((flags & ROWCP_TRANSACTION) !=0) {
			/* init transaction mode */
			transFlag = true;
		}
		
		String command = getSelectStatement(dataSet, fieldMap, fromWhere, addFields, hint);

		if (transFlag) {
			/* init transaction mode */
			destSqlAcc.beginWork();
		}
		
		if ((flags & ROWCP_NOTIFY) != 0) {
			cancelled = notifyProgress(rowCount);
		}
		
		if (!cancelled && transFlag) {
			destSqlAcc.beginWork();
		}
		try {
			
			if (!cancelled && (flags & ROWCP_CLEARDEST)!=0) {
				//Löschen der grunddaten der Zieltabelle
				tstr = "DELETE FROM ";
				tstr += dataSet.getTabName();

				destSqlAcc.compile(tstr);
				destSqlAcc.execute();
			}
			
			if (!cancelled) {
				srcSqlAcc.compile(command);
				srcSqlAcc.execute();
			}
			copied = bulkCopyTable(dataSet, aCopyResult, rowCount, copied, cancelled,
					hasData);
			if (transFlag) {
				destSqlAcc.commit();
			}
			
		} finally {
			if (transFlag && destSqlAcc.isInTransaction()) {
				destSqlAcc.rollBack();
			}
			srcSqlAcc.endSelect();
		}
		
		return copied;
	}

	/**
	 * bulk copy version. Uses bulk insert statement instead of single inserts.
	 * 
	 */
	private int bulkCopyTable(AbstractDataSet dataSet,
			Map<DataSet, DataSet> aCopyResult, int rowCount, int copied,
			boolean cancelled, boolean hasData) throws ComoException {
		// Rows are collected in memory and written by one insRows call after the last fetch. A
		// cancel exception therefore leaves the collected rows uninserted, while copied and
		// aCopyResult already count them.
		List<DataSet> newItems = new ArrayList<DataSet>();
		while(!cancelled && hasData) {
			hasData = fetchData(srcSqlAcc, dataSet);
			if (hasData) {
				rowCount++;
				ProcessStatus processStatus;
				do {
					DataSet cloneSet = (DataSet) dataSet.clone();
					processStatus = processData(cloneSet);
					if (processStatus.getInsert() ) {
						if (!noNewKeys) {
							// Keys are assigned while collecting, so every row has its key before
							// the batch insert.
							DataHandler.setKey(cloneSet, destSqlAcc);
						}
						newItems.add(cloneSet);
						copied++;
						if (aCopyResult!=null ) {
							aCopyResult.put((DataSet) dataSet.clone(), (DataSet) cloneSet.clone());
						}
					}
				} while(processStatus.getRepeat());
			}
			
			if ((flags & ROWCP_NOTIFY)!=0){
				if (rowCount % notifyCount ==0 || !hasData) {
					cancelled = notifyProgress(rowCount);
					if (cancelled) {
						throw new ComoException("DataSetCopier cancelled", ErrorType.DATABASE_CANCELLED_BY_USER);
					}
				}
			}
		}
		DataSetTools.insRows(destSqlAcc, newItems);
		return copied;
	}	
	
	/**
	 * Example: no hint, no fieldMap, addFields "x" and no fromWhere give "SELECT %I , x FROM %T"
	 * before parsing. A non-empty fromWhere replaces "FROM %T", so it must contain its own FROM
	 * clause.
	 */
	private String getSelectStatement(AbstractDataSet dataSet,
			StringMapper fieldMap, String fromWhere, String addFields,
			String hint) throws ComoException {
		String command = "SELECT ";
		
		if (hint != null && !hint.isEmpty()) {
			command += hint;
			command += " ";
		}
		
		if (fieldMap!=null){
			command += mapFieldList(dataSet, fieldMap);
			command += " ";
		} else {
			command += "%I ";
		}
		if (addFields!=null && !addFields.isEmpty()){
			command += ", ";
			command += addFields;
			command += " ";
		}
		
		if (fromWhere!=null && !fromWhere.isEmpty()) {
			command += fromWhere;
		} else {
			command += "FROM %T";
		}
		
		// Placeholders are resolved by DataHandler.parseSQL against this dataSet.
		command = DataHandler.parseSQL(dataSet, command, null, null, false);
		return command;
	}
	
}
