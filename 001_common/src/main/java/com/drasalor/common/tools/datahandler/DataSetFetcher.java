/*
 * Reads rows from an SQLAccess whose select has already been executed, turning each row into a
 * data set object through DataHandler.fetchRow, limited to the given field indexes when fields is
 * not null. The fetchRows methods build a list of new instances and end the select in a finally
 * block once reading has started. fetchRow(AbstractDataSet) fills the caller's object one row at a
 * time and ends the select itself when no row is left, so endFetch only ends it if that has not
 * happened.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;

import java.util.ArrayList;
import java.util.List;

public class DataSetFetcher implements IDataSetFetcher{
	
	final SQLAccess sqlAcc;
	/**
	 * Set once fetchRow(AbstractDataSet) has ended the select, so that endFetch does not end it a
	 * second time.
	 */
	boolean endSelect = false;
	final int[] fields;
	
	public DataSetFetcher(SQLAccess sqlAcc) {
		this(sqlAcc, null);
	}
	
	public DataSetFetcher(SQLAccess sqlAcc, int[] fields) {
		SafeGuard.notNull(sqlAcc, "sqlAcc must be not null.");
		this.sqlAcc = sqlAcc;
		this.fields = fields;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends AbstractDataSet> List<T> fetchRows(Class<T> cls) throws ComoException {
		return fetchRows(cls,-1);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends AbstractDataSet> List<T> fetchRows(Class<T> cls, int limitCount) throws ComoException {
		T dataSet = null;
		List<T> result = new ArrayList<T>();
		
		try {
			dataSet = cls.newInstance();
		} catch (Exception t) {
			throw new ComoException("DataSet tools failed.", ErrorType.UNDEFINED, t);
		}
		
		try {
			// A prototype instance is cloned for each row so every list entry is a separate
			// object; the clone prepared after the last row is never added.
			T newDataSet = (T)dataSet.clone();
			// A negative limitCount never reaches 0 and means no limit; with 2 the count drops to
			// 0 after two rows and the loop stops before a third fetch.
			while (limitCount!=0 && DataHandler.fetchRow(newDataSet, sqlAcc, fields)) {
				result.add(newDataSet);
				newDataSet = (T)dataSet.clone();
				if (limitCount>0) {
					limitCount--;
				}
			}
		} catch (ComoException e) {
			throw e;
		} catch (Exception t) {
			throw new ComoException("DataSet tools failed.", ErrorType.UNDEFINED, t);
		} finally {
			sqlAcc.endSelect();
		}
		return result;
	}
	
	@Override
	public <T extends AbstractDataSet> T fetchRow(Class<T> cls) throws ComoException {
		// Asks for at most one row; because fetchRows ends the select, any further rows are not
		// read.
		List<T> result = fetchRows(cls,1);
		if (result != null && result.size()>0) {
			return result.get(0);
		} else { 
			return null;
		}
	}
	
	@Override
	public boolean fetchRow(AbstractDataSet dataSet) throws ComoException {
		SafeGuard.notNull(dataSet, "dataSet must be not null.");
		boolean result = DataHandler.fetchRow(dataSet, sqlAcc, fields);
		if (!result) {
			sqlAcc.endSelect();
			endSelect = true;
		}
		return result;
	}
	
	@Override
	public void endFetch() throws ComoException {
		if (!endSelect) {
			sqlAcc.endSelect();
		}
	}
}
