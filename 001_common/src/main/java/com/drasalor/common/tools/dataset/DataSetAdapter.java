/*
 * Minimal DataSet without fields: each method returns zero or null, and assign and clear do
 * nothing.
 */
package com.drasalor.common.tools.dataset;

class DataSetAdapter extends DataSet {
	public DataSetKey createKeyObj() {
		return null;
	}
	
	public int numFields() {
		 return 0;
	}
	
	public void assign(AbstractDataSet dataSetObj)
	{
		// nop stub
	}
	
	public int getFieldType(int nIdx) {
		return 0;
	}
	
	public String getFieldName(int nIdx) {
		return null;
	}
	
	public AbstractDataSet createDataSet() {
		return null;
    }
    
    public void clear() {
        // nop stub
    }

	public int getFieldFlags(int nIdx) {
		return 0;
	}
	
	public String getTabName() {
		return null;
	}
	
	public DataSetAdapter clone() {
		DataSetAdapter s = new DataSetAdapter();
        // Because assign does nothing, the copy carries no state from this instance.
        s.assign(this);
        return s;
    }
}
