/*
 * A one-column data set holding a single int, read and written through getLongField/setLongField
 * or getFieldValue/setFieldValue, with the table name "Long"; clone, assign, createDataSet and
 * clear create, copy or reset that value. Every field-index argument is ignored, so index 0 and
 * index 5 reach the same value.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.debug.Assert;

public final class LongDataSetMock extends DataSet implements Cloneable{
	private int intField = 0;
	
	public LongDataSetMock() {}

	@Override
	public LongDataSetMock clone(){
		LongDataSetMock ds = new LongDataSetMock();
		ds.intField = intField;
		return ds;
	}
	
	@Override
	public int numFields() {
		return 1;
	}

	/**
	 * Casts directly without checks, so an argument of any other class throws ClassCastException
	 * and a null argument throws NullPointerException.
	 */
	public void assign(DataSet dataSetObj) {
		intField = ((LongDataSetMock) dataSetObj).intField;
	}

	@Override
	public int getFieldType(int nIdx) {
		return 2;
	}

	@Override
	public String getFieldName(int nIdx) {
		return "intField";
	}

	@Override
	public AbstractDataSet createDataSet() {
		return new LongDataSetMock();
	}

	@Override
	public void clear() {
		intField = 0;
	}

	@Override
	public int getFieldFlags(int nIdx) {
		return 0;
	}

	@Override
	public int getLongField(int nIdx) {
		return getFieldValue();
	}

	@Override
	public void setLongField(int nIdx, int value) {
		setFieldValue(value);		
	}
	
	public int getFieldValue() {
		return intField;
	}

	public void setFieldValue( int value ) {
		this.intField=value;		
	}

	@Override
	public DataSetKey createKeyObj() {
		return null;
	}

	@Override
	public void assign( AbstractDataSet dataSetObj ) {
		Assert.isNotNull( dataSetObj, "DataSet to be assigned from is null" ) ;
		// Unlike assign(DataSet), both the null check and the exact-class check go through Assert
		// before the cast.
		Assert.isTrue( dataSetObj.getClass() == getClass(), "DataSet to be assigned from has illegal class: " + dataSetObj.getClass().getName() );
		LongDataSetMock other = (LongDataSetMock) dataSetObj;
		this.intField = other.intField;
	}

	@Override
	public String getTabName() {
		return "Long";
	}

}
