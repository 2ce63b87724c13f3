/*
 * Wraps another SQLAccess so that only statements starting with SELECT reach the database.
 * Transactions, fetching, column reads, cancel and close are all forwarded to the wrapped access.
 * compile sets doExec from the statement text and still compiles the statement on the wrapped
 * access. doExecute then either copies the bindings collected on this object to the wrapped one
 * and executes, or only logs that it skipped. loadCommand always marks the command as not
 * executed, and getCount reports 1 for any skipped statement.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.exceptions.ComoException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class SQLReadOnlyAccess extends SQLAccess {

	private SQLAccess intSqlAcc;
	/**
	 * Set for each command by compile or loadCommand, and read by doExecute and getCount. It
	 * starts true, so an execute before any compile is forwarded.
	 */
	boolean           doExec;
	boolean           loadCmd;
	String            sqlCmd;

	public SQLReadOnlyAccess(SQLAccess sqlAcc) {
		super(sqlAcc.getDb());
		this.intSqlAcc = sqlAcc;
		this.doExec = true;
		this.loadCmd = false;
		this.sqlCmd = "";
	}

	@Override
	public void beginWork() throws ComoException {
		this.intSqlAcc.beginWork();
	}

	@Override
	public void commit() throws ComoException {
		this.intSqlAcc.commit();
	}

	@Override
	public void rollBack() throws ComoException {
		this.intSqlAcc.rollBack();
	}

	@Override
	public boolean isInTransaction() {
		return this.intSqlAcc.isInTransaction();
	}

	@Override
	protected void doClose() {
		this.intSqlAcc.close();
	}

	@Override
	public void compile(String command) throws ComoException {
		// Trimming and uppercasing make the test ignore leading whitespace and case. "  select id
		// from t" passes, while "UPDATE t SET ..." or a statement opening with WITH is compiled
		// but never executed.
		String testCmd = command.trim().toUpperCase();

		if (testCmd.startsWith("SELECT")) {
			this.doExec = true;
		} else {
			this.doExec = false;
		}

		this.loadCmd = false;
		this.sqlCmd = command;
		this.setMaxBindingIndex(-1);
		this.intSqlAcc.compile(command);
	}

	@Override
	public void loadCommand(String command) throws ComoException {
		this.doExec = false;
		this.loadCmd = true;
		this.sqlCmd = command;
		this.setMaxBindingIndex(-1);
		this.intSqlAcc.loadCommand(command);
	}

	@Override
	protected void doExecute() throws ComoException {
		if (this.doExec) {
			// Bindings are set on this wrapper and copied position by position to the wrapped
			// access just before it runs, so index 0 here is index 0 there.
			List<DbBinding> bindList = getBindings();
			for (int idx =0; idx < bindList.size(); idx++) {
				this.intSqlAcc.setBinding(idx, bindList.get(idx));
			}
			this.intSqlAcc.execute();
		} else {
			// Statements other than SELECT end here with a log entry at level 3 under DATABASE and
			// no exception, so the call looks successful to the caller.
			Debug.println("Skip execution", "DATABASE", 3);
		}
	}

	@Override
	public int getCount() {
		if (this.doExec) {
			return this.intSqlAcc.getCount();
		} else {
			// A skipped statement reports a count of 1, so callers that expect one affected row
			// carry on as if the write had happened.
			return 1;
		}
	}

	@Override
	public boolean fetch() throws ComoException {
		return this.intSqlAcc.fetch();
	}

	@Override
	public void endSelect() throws ComoException {
		this.intSqlAcc.endSelect();
	}

	@Override
	public boolean isNull(int idx) throws ComoException {
		return this.intSqlAcc.isNull(idx);
	}

	@Override
	public short getShortValue(int idx) throws ComoException {
		return this.intSqlAcc.getShortValue(idx);
	}

	@Override
	public int getLongValue(int idx) throws ComoException {
		return this.intSqlAcc.getLongValue(idx);
	}

	@Override
	public long getLongLongValue(int idx) throws ComoException {
		return this.intSqlAcc.getLongLongValue(idx);
	}

	@Override
	public float getFloatValue(int idx) throws ComoException {
		return this.intSqlAcc.getFloatValue(idx);
	}

	@Override
	public double getDoubleValue(int idx) throws ComoException {
		return this.intSqlAcc.getDoubleValue(idx);
	}

	@Override
	public String getStringValue(int idx) throws ComoException {
		return this.intSqlAcc.getStringValue(idx);
	}

	@Override
	public Date getDateValue(int idx) throws ComoException {
		return this.intSqlAcc.getDateValue(idx);
	}

	@Override
	public BigDecimal getNumberValue(int idx) throws ComoException {
		return this.intSqlAcc.getNumberValue(idx);
	}

	@Override
	public byte[] getBlobValue(int idx) throws ComoException {
		return this.intSqlAcc.getBlobValue(idx);
	}

	@Override
	public int getColumnCount() throws ComoException {
		return this.intSqlAcc.getColumnCount();
	}

	@Override
	public String getColumnName(int idx) throws ComoException {
		return this.intSqlAcc.getColumnName(idx);
	}

	@Override
	public int getColumnType(int idx) throws ComoException {
		return this.intSqlAcc.getColumnType(idx);
	}

	@Override
	public int getColumnPrecision(int idx) throws ComoException {
		return this.intSqlAcc.getColumnPrecision(idx);
	}

	@Override
	protected void doCancel() throws ComoException {
		this.intSqlAcc.cancel();
	}

	@Override
	public int getCursorId() {
		return this.intSqlAcc.getCursorId();
	}

	@Override
	public String getCurrentCommand() {
		return this.intSqlAcc.getCurrentCommand();
	}

	@Override
	public boolean isInFetch() {
		return this.intSqlAcc.isInFetch();
	}

	@Override
	public int[] getCompiledBindingIndices() {
		return this.intSqlAcc.getCompiledBindingIndices();
	}
}
