/*
 * Field-less DataSetKey whose methods return zero, null or an empty list, and whose assign and
 * clear do nothing.
 */
package com.drasalor.common.tools.dataset;

class DataSetKeyAdapter extends DataSetKey {
	public DataSet createReferencedDataSet() {
        return null;
    }
    
    public int[] getKeyList() {
        // With an empty key list, DataSetTools.isKeyNull never enters its loop and reports the key
        // as null.
        return new int[] { };
    }
    
	public int numFields() {
		 return 0;
	}
	
	public void assign(AbstractDataSet dataSetObj) {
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
	
	public DataSetKeyAdapter clone() {
		DataSetKeyAdapter s = new DataSetKeyAdapter();
        // Because assign does nothing, the copy carries no state from this instance.
        s.assign(this);
        return s;
    }
}
