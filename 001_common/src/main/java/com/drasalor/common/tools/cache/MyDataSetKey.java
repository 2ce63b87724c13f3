/*
 * Defines a key holding one int, field01, for the generic data set framework: it creates blank
 * keys of its own type and new MyDataSet instances, and reports its single field by index through
 * the field accessor methods. Equality uses the exact class and field01, and the hash uses
 * field01, so keys with the same value match in hashed collections.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.misc.HashCodeUtil;

public class MyDataSetKey extends DataSetKey {
    int field01;

    public MyDataSetKey() {
	super();
	clear();
    }

    public MyDataSetKey(int field01) {
	super();
	this.field01 = field01;
    }

    @Override
    public AbstractDataSet createDataSet() {
	// Returns a blank key of this type, since the no-arg constructor clears field01 to 0.
	return new MyDataSetKey();
    }

    @Override
    public DataSet createReferencedDataSet() {
	return new MyDataSet();
    }

    @Override
    public MyDataSetKey clone() {
	return new MyDataSetKey(field01);
    }

    @Override
    public final boolean equals(Object obj) {
	if (obj == null) {
	    return false;
	}
	if (obj == this) {
	    return true;
	}
	// Comparing exact classes rather than using instanceof means a subclass instance never equals
	// this key, even with the same field01.
	if (getClass() != obj.getClass()) {
	    return false;
	}

	MyDataSetKey other = (MyDataSetKey) obj;
	if (this.field01 == other.field01) {
	    return true;
	}
	return false;

    }

    @Override
    public int hashCode() {
	// Seeded with 23 and built from field01 alone, so equal keys always hash alike.
	return HashCodeUtil.hash(23, field01);
    }

    @Override
    public String toString() {
	return this.writeKeyFields(
		new StringBuilder("[MyDataSetKey: ")).append(']').toString();
    }

    @Override
    public int numFields() {
	return 1;
    }

    @Override
    public int[] getKeyList() {
	return new int[1];
    }

    @Override
    public void assign(AbstractDataSet dataSetObj) {
	// Throws ClassCastException when given any AbstractDataSet that is not a MyDataSetKey.
	MyDataSetKey other = ((MyDataSetKey) dataSetObj);

	this.field01 = other.field01;
    }

    @Override
    public void clear() {
	this.field01 = 0;
    }

    @Override
    public String getTabName() {
	return null;
    }

    @Override
    public int getFieldType(int nIdx) {
	// Index 0 is the only valid field, matching numFields; any other index throws with the index
	// as its message.
	switch (nIdx) {
	case 0:
	    return 2;
	default:
	    throw new IndexOutOfBoundsException(String.valueOf(nIdx));
	}
    }

    @Override
    public String getFieldName(int nIdx) {
	switch (nIdx) {
	case 0:
	    return "field01";
	default:
	    throw new IndexOutOfBoundsException(String.valueOf(nIdx));
	}
    }

    @Override
    public int getFieldFlags(int nIdx) {
	switch (nIdx) {
	case 0:
	    return 1;
	default:
	    throw new IndexOutOfBoundsException(String.valueOf(nIdx));
	}
    }

    @Override
    public int getLongField(int nIdx) {
	switch (nIdx) {
	case 0:
	    return field01;
	default:
	    throw new IndexOutOfBoundsException(String.valueOf(nIdx));
	}
    }

    public int getField01() {
	return field01;
    }

    public void setField01(int field01) {
	this.field01 = field01;
    }

}
