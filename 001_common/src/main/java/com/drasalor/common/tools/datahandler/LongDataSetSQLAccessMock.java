package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

/**
 * Simulates the result of a concrete query of type {@link LongDataSetMock} retrieved with 
 * the help of {@link SQLAccessMock}
 */
public final class LongDataSetSQLAccessMock extends SQLAccessMock {
	private final int[] rows;
	/**
	 * -1 means before the first row, so fetch() must succeed before getLongValue() is used.
	 */
	private int cursor = -1;
	
	public LongDataSetSQLAccessMock() {
		this(null);
	}
	
	public LongDataSetSQLAccessMock(int[] rows) {
		this.rows = rows != null ? rows : new int[0];
	}
	
	@Override
	public boolean fetch() throws ComoException {
		// At the end the cursor is not moved, so further calls stay false and the cursor keeps the
		// last row.
		if ( rows.length == 0 || ! (cursor+1 < rows.length) ) {
			return false;
		}
		
		++cursor;
		return true;
	}
	
	@Override
	public int getLongValue(int idx) throws ComoException {
		try{
			// idx is ignored. Before the first fetch the index -1 fails, and the error is wrapped
			// in a ComoException.
			return rows[cursor];
		}catch( Exception e ) {
			throw new ComoException("Error", ErrorType.UNDEFINED, e);
		}
	}
	
	/**
	 * Moves back before the first row, so the same rows can be fetched again.
	 */
	public void resetCursor() {
		cursor = -1;
	}
}
