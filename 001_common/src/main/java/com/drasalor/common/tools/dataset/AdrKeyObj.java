/*
 * Identifies one adr record by its integer adrkeyi, offering the same index-based field interface
 * as AdrData but with a single field at index 0. Equality and hash code rest on adrkeyi alone, so
 * instances can serve as map keys. createReferencedDataSet returns an empty AdrData for the same
 * table. Unlike AdrData, neither assign nor the setters perform a writeable check.
 */
package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.exceptions.ErrorType;

public final class AdrKeyObj extends DataSetKey implements Cloneable {

	public static final int ADR_ADRKEYI_IDX = 0;
    private final static FieldInfo[] FIELDINFO = { 
        new FieldInfo(1, 2, "adrkeyi", 0)
        };
    private final static int[]       KEYLIST   = new int[] {
    	ADR_ADRKEYI_IDX };
	private static final long serialVersionUID = 2960167481340554525L;

    public static int getAdrFieldLength(int nIdx) {
    	return FIELDINFO[nIdx].getLength();
    }
	
	private int  adrkeyi;

	public AdrKeyObj()  {
        clear();
	}

	/**
	 * Sets the key directly without calling clear.
	 */
	public AdrKeyObj(int adrkeyi)  {
		this.adrkeyi = adrkeyi;
	}

	public AdrKeyObj(AdrKeyObj dataset) {
		assign(dataset);
    }

    /**
     * Uses the key value as the hash, so equal keys always give equal hashes, consistent with
     * equals.
     */
    public int hashCode() {
        return adrkeyi;
    }

    public final boolean equals(Object refObj) {
        if (refObj == this)
            return true;
        if (refObj == null)
            return false;
        // Compares exact classes, so a subclass instance never compares equal and equals stays
        // symmetric.
        if (refObj.getClass() != AdrKeyObj.class)
            return false;
        AdrKeyObj ref = (AdrKeyObj)refObj;

		if (adrkeyi != ref.adrkeyi)
			return false;
        return true;
    }

    /**
     * Returns a fresh, cleared record; this key's value is not copied into it.
     */
    public AdrData createReferencedDataSet() {
        return new AdrData();
    }

    public AdrKeyObj clone() {
        return new AdrKeyObj(this);
    }

	public int numFields() {
		return FIELDINFO.length;
	}

	public void assign(AbstractDataSet dataSetObj) {
        if (dataSetObj == null)
            throw new NullPointerException("DataKey object to assign missing");
        if (!(dataSetObj instanceof AdrKeyObj))
            throw new IllegalArgumentException("Illegal parameter type " + 
                    "(found/expected: " + dataSetObj.getClass().getName() + 
                    '/' + "AdrKeyObj" + ").");

        AdrKeyObj dataset = (AdrKeyObj)dataSetObj;
			
        adrkeyi = dataset.adrkeyi;
	}
	
	public int getFieldType(int nIdx) {
		return FIELDINFO[nIdx].getType();
	}

	public String getFieldName(int nIdx) {
		return FIELDINFO[nIdx].getField();
	}
	
	public int getFieldFlags(int nIdx) {
		return FIELDINFO[nIdx].getFlags();
	}
	
	public int getFieldLen(int nIdx) {
		return FIELDINFO[nIdx].getLength();
	}
	
	public AdrKeyObj createDataSet() {
		return new AdrKeyObj();
	}
	
	public String getTabName() {
		return "adr";
	}
	
	public void clear() {
		adrkeyi = 0;
	}

	public int getNumericField(int nIdx) {
		int nValue;
		switch(nIdx) {
			case ADR_ADRKEYI_IDX:
			nValue = adrkeyi;
			break;
			
			// Any index other than 0 throws IllegalArgumentException carrying the
			// DATASET_TYPE_MISMATCH text, not the IndexOutOfBoundsException used by AdrData.
			default:
			throw new IllegalArgumentException(
                    ErrorType.DATASET_TYPE_MISMATCH.toString());
		}
		return nValue;
	}

	public int getLongField(int nIdx) {
		int nValue;
		switch(nIdx) {
			case ADR_ADRKEYI_IDX:
			nValue = adrkeyi;
			break;
			
			default:
			throw new IllegalArgumentException(
                    ErrorType.DATASET_TYPE_MISMATCH.toString());
		}
		return nValue;
	}

	public void setLongField(int nIdx, int value) {
		switch(nIdx) {
			case ADR_ADRKEYI_IDX:
			adrkeyi = value;
			break;
			
			default:
			throw new IllegalArgumentException(
                    ErrorType.DATASET_TYPE_MISMATCH.toString());
		}
	}

	public int[] getKeyList() {
		return KEYLIST;
	}
	
	public void setAdrkeyi(int value) {
		adrkeyi = value;
	}

	public int getAdrkeyi() {
		return adrkeyi;
	}

}
