/*
 * A no-op SQLAccess whose commands, transaction calls and closing do nothing and whose queries
 * yield no rows, so code that needs an SQLAccess instance can run without a database. Subclasses
 * such as LongDataSetSQLAccessMock override fetch and the value getters to supply rows; everything
 * else keeps these neutral results.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Dummy class that does nothing. Required to obtain an instance of {@link SQLAccess}, which is an abstract class.
 */
public class SQLAccessMock extends SQLAccess {

	/**
	 * Each mock passes its own new CMDbMock to the SQLAccess constructor, so no instance shares
	 * that object with another.
	 */
	public SQLAccessMock() {
		super(new CMDbMock() );
	}
	
	@Override
	public void compile(String command) throws ComoException {
	}

	@Override
	public void beginWork() throws ComoException {

	}

	@Override
	public void commit() throws ComoException {
	}

	@Override
	public void rollBack() throws ComoException {
	}

	/**
	 * No state is kept, so this stays false even between beginWork and commit.
	 */
	@Override
	public boolean isInTransaction() {
		return false;
	}

	@Override
	public void doClose() {
	}

	@Override
	public void changePassword(String aPassword) throws ComoException {
	}

	@Override
	public void loadCommand(String command) throws ComoException {
	}

	@Override
	public int getCount() {
		return 0;
	}

	/**
	 * Returning false means a while(fetch()) loop runs zero times; the getters below still answer
	 * 0 or null if they are called anyway.
	 */
	@Override
	public boolean fetch() throws ComoException {
		return false;
	}

	@Override
	public void endSelect() throws ComoException {
	}

	@Override
	public boolean isNull(int idx) throws ComoException {
		return false;
	}

	@Override
	public short getShortValue(int idx) throws ComoException {
		return 0;
	}

	@Override
	public int getLongValue(int idx) throws ComoException {
		return 0;
	}

	@Override
	public float getFloatValue(int idx) throws ComoException {
		return 0;
	}

	@Override
	public double getDoubleValue(int idx) throws ComoException {
		return 0;
	}

	@Override
	public String getStringValue(int idx) throws ComoException {
		// Object-valued getters return null rather than empty values, so callers that read them
		// must handle null.
		return null;
	}

	@Override
	public Date getDateValue(int idx) throws ComoException {
		return null;
	}

	@Override
	public BigDecimal getNumberValue(int idx) throws ComoException {
		return null;
	}

	@Override
	public byte[] getBlobValue(int idx) throws ComoException {
		return null;
	}

	@Override
	public int getColumnCount() throws ComoException {
		return 0;
	}

	@Override
	public String getColumnName(int idx) throws ComoException {
		return null;
	}

	@Override
	public int getColumnType(int idx) throws ComoException {
		return 0;
	}

	@Override
	public int getColumnPrecision(int idx) throws ComoException {
		return 0;
	}

	@Override
	protected void doExecute() throws ComoException {
	}

	@Override
	public void doCancel() throws ComoException {
	}

	@Override
	public int getCursorId() {
		return 0;
	}
}
