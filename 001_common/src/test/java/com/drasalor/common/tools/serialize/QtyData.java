/*
 * A minimal DataSet with two fields for the serialization tests: index 0 is the 64-bit qty and any
 * other index is the string name. The typed accessors ignore the index, so only the type code from
 * getFieldType tells a binary which accessor to call. It has no key object and reports qty as its
 * table name.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;

/**
 * Test data set: an INT64 field "qty" and a WSTRING field "name", for the data set binaries.
 */
public final class QtyData extends DataSet {
	public long qty;
	/**
	 * name starts empty rather than null, and clear resets it to empty.
	 */
	public String name = "";

	public QtyData() {}

	QtyData(long qty, String name) {
		this.qty = qty;
		this.name = name;
	}

	@Override
	public QtyData clone() {
		return new QtyData(qty, name);
	}

	@Override
	public int numFields() {
		return 2;
	}

	@Override
	public void assign(AbstractDataSet dataSetObj) {
		// Casting any other data set type throws ClassCastException.
		QtyData other = (QtyData) dataSetObj;
		qty = other.qty;
		name = other.name;
	}

	@Override
	public int getFieldType(int nIdx) {
		// Index 0 gets code 16 and every other index gets 14; there is no range check, so an index
		// past 1 reads as the name field.
		return nIdx == 0 ? 16 : 14;
	}

	@Override
	public String getFieldName(int nIdx) {
		return nIdx == 0 ? "qty" : "name";
	}

	@Override
	public AbstractDataSet createDataSet() {
		return new QtyData();
	}

	@Override
	public void clear() {
		qty = 0;
		name = "";
	}

	@Override
	public int getFieldFlags(int nIdx) {
		return 0;
	}

	@Override
	public long getLongLongField(int nIdx) {
		return qty;
	}

	@Override
	public void setLongLongField(int nIdx, long value) {
		qty = value;
	}

	@Override
	public String getStringField(int nIdx) {
		return name;
	}

	@Override
	public void setStringField(int nIdx, String value) {
		name = value;
	}

	@Override
	public DataSetKey createKeyObj() {
		return null;
	}

	@Override
	public String getTabName() {
		return "qty";
	}
}
