/*
 * Holds one record of the adr table as typed fields and exposes them in two ways: through named
 * getters and setters, and through index-based accessors keyed by the ADR_*_IDX constants.
 * FIELDINFO supplies the per-index metadata. Every mutator calls assertIsWriteable first, so
 * whether a write succeeds depends on the inherited writeable state. Copying goes through assign,
 * which both the copy constructor and clone use. createKeyObj derives the AdrKeyObj that
 * identifies the record from adrkeyi.
 */
package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.types.CMDate;

import java.util.Date;

public final class AdrData extends DataSet implements Cloneable {

	/**
	 * Each constant serves both as the position of its FIELDINFO entry and as a case label in the
	 * typed accessors, so the two must stay in step.
	 */
	public static final int ADR_ADRKEYI_IDX = 0;
	public static final int ADR_ADRBEZC_IDX = 1;
	public static final int ADR_ADRTYPS_IDX = 2;
	public static final int ADR_ADRCONC_IDX = 3;
	public static final int ADR_ADREMAC_IDX = 4;
	public static final int ADR_ADRFAXC_IDX = 5;
	public static final int ADR_ADRPHOC_IDX = 6;
	public static final int ADR_ADRAD1C_IDX = 7;
	public static final int ADR_ADRAD2C_IDX = 8;
	public static final int ADR_DATASETMEMBER_IDX = 9;
	public static final int ADR_ADRDATASET1_IDX = 10;
	public static final int ADR_ADRDATE_IDX = 11;
    /**
     * Per-field metadata read by getFieldType, getFieldName, getFieldFlags and getFieldLen; the
     * array is indexed directly with the constants above, so entry order must match them.
     */
    private final static FieldInfo[] FIELDINFO = { 
        new FieldInfo(1, 2, "adrkeyi", 0),
        new FieldInfo(0, 14, "adrbezc", 80),
        new FieldInfo(0, 1, "adrtyps", 0),
        new FieldInfo(2, 14, "adrconc", 200),
        new FieldInfo(2, 14, "adremac", 250),
        new FieldInfo(2, 14, "adrfaxc", 40),
        new FieldInfo(2, 14, "adrphoc", 40),
        new FieldInfo(2, 14, "adrad1c", 200),
        new FieldInfo(2, 14, "adrad2c", 200),
        new FieldInfo(2, 15, "datasetMember", 0),
        new FieldInfo(2, 15, "adrDataSet1", 0),
        new FieldInfo(2, 6, "adrDate", 0)
        };
    /**
     * Only adrkeyi forms the key, matching the single field held by AdrKeyObj.
     */
    private final static int[] KEYLIST = new int[] {
    	ADR_ADRKEYI_IDX };

    /**
     * An index outside 0..11 fails on the array access with ArrayIndexOutOfBoundsException, a
     * subclass of the declared exception.
     */
    public static int getAdrFieldLength(int nIdx) throws IndexOutOfBoundsException {
    	return FIELDINFO[nIdx].getLength();
    }
	
	private int  adrkeyi;
	private String  adrbezc;
	private short  adrtyps;
	private String  adrconc;
	private String  adremac;
	private String  adrfaxc;
	private String  adrphoc;
	private String  adrad1c;
	private String  adrad2c;
    private DataSet datasetMember;
    private AdrData adrDataSet1;
	private java.util.Date adrDate;		

	public AdrData()  {
        // Leaves strings empty and the date set rather than null.
        clear();
	}

	public AdrData(AdrData dataset) {
		// Copies every field from the source; a null source throws NullPointerException from
		// assign.
		assign(dataset);
    }

    public AdrData clone() {
        // Delegates to the copy constructor, so the clone shares the source's nested datasets and
        // its Date object.
        return new AdrData(this);
    }

	public int numFields() {
		return FIELDINFO.length;
	}

	public void assign(AbstractDataSet dataSetObj) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Argument checks run before assertIsWriteable, so a bad argument is reported even on a
        // read-only instance.
        if (dataSetObj == null)
            throw new NullPointerException();
        if (!(dataSetObj instanceof AdrData))
            throw new IllegalArgumentException();

        assertIsWriteable();
        AdrData dataset = (AdrData)dataSetObj;
			
        adrkeyi = dataset.adrkeyi;
        adrbezc = dataset.adrbezc;
		adrtyps = dataset.adrtyps;
		adrconc = dataset.adrconc;
		adremac = dataset.adremac;
		adrfaxc = dataset.adrfaxc;
		adrphoc = dataset.adrphoc;
		adrad1c = dataset.adrad1c;
		adrad2c = dataset.adrad2c;
		// Reference copies: afterwards both instances share the same nested datasets and the same
		// mutable Date.
		datasetMember = dataset.datasetMember;
		adrDataSet1 = dataset.adrDataSet1;
		adrDate = dataset.adrDate;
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
	
	public AbstractDataSet createDataSet() {
		return new AdrData();
	}
	
	public String getTabName() {
		return "adr";
	}
	
	public void clear() {
        // Also reached from the no-arg constructor, so construction depends on assertIsWriteable
        // passing for a fresh instance.
        assertIsWriteable();
		adrkeyi = 0;
		adrbezc = "";
		adrtyps = 0;
		adrconc = "";
		adremac = "";
		adrfaxc = "";
		adrphoc = "";
		adrad1c = "";
		adrad2c = "";
        datasetMember = null;
        adrDataSet1 = null;
		// Wraps the default date's millisecond value in a new Date, so mutating adrDate cannot
		// alter the shared default.
		adrDate = new Date(CMDate.getDefaultDate().getTime());
	}

	/**
	 * Serves both integer-valued fields; adrtyps is widened from short, so a stored 3 comes back
	 * as int 3. Any other index throws IndexOutOfBoundsException.
	 */
	public int getNumericField(int nIdx) {
		int nValue;
		switch(nIdx) {
			case ADR_ADRKEYI_IDX:
			nValue = adrkeyi;
			break;
			
			case ADR_ADRTYPS_IDX:
			nValue = adrtyps;
			break;
			
			default:
			throw new IndexOutOfBoundsException(String.valueOf(nIdx));
		}
		return nValue;
	}

	public short getShortField(int nIdx) {
		short sValue;
		switch(nIdx) {
			case ADR_ADRTYPS_IDX:
			sValue = adrtyps;
			break;
			
			default:
			throw new IndexOutOfBoundsException(String.valueOf(nIdx));
		}
		return sValue;
	}

	/**
	 * adrtyps is the only short field; any other index throws IndexOutOfBoundsException.
	 */
	public void setShortField(int nIdx, short value) {
        assertIsWriteable();
		switch(nIdx) {
			case ADR_ADRTYPS_IDX:
			adrtyps = value;
			break;
			
			default:
			throw new IndexOutOfBoundsException(String.valueOf(nIdx));
		}
	}

	/**
	 * Despite its name, this returns an int and serves only adrkeyi.
	 */
	public int getLongField(int nIdx) {
		int nValue;
		switch(nIdx) {
			case ADR_ADRKEYI_IDX:
			nValue = adrkeyi;
			break;
			
			default:
			throw new IndexOutOfBoundsException(String.valueOf(nIdx));
		}
		return nValue;
	}

	public void setLongField(int nIdx, int value) {
        assertIsWriteable();
		switch(nIdx) {
			case ADR_ADRKEYI_IDX:
			adrkeyi = value;
			break;
			
			default:
			// The message carries both the index and the rejected value, e.g. index 5 with value 7
			// gives "5: 7".
			throw new IndexOutOfBoundsException(nIdx + ": " + value);
		}
	}

	public String getStringField(int nIdx) {
		String sValue;
		switch(nIdx) {
			case ADR_ADRBEZC_IDX:
			sValue = adrbezc;
			break;
			
			case ADR_ADRCONC_IDX:
			sValue = adrconc;
			break;
			
			case ADR_ADREMAC_IDX:
			sValue = adremac;
			break;
			
			case ADR_ADRFAXC_IDX:
			sValue = adrfaxc;
			break;
			
			case ADR_ADRPHOC_IDX:
			sValue = adrphoc;
			break;
			
			case ADR_ADRAD1C_IDX:
			sValue = adrad1c;
			break;
			
			case ADR_ADRAD2C_IDX:
			sValue = adrad2c;
			break;
			
			default:
			throw new IndexOutOfBoundsException(String.valueOf(nIdx));
		}
		return sValue;
	}

	/**
	 * Values are stored as given, with no null check and no truncation to the lengths declared in
	 * FIELDINFO.
	 */
	public void setStringField(int nIdx, String value) {
        assertIsWriteable();
		switch(nIdx) {
			case ADR_ADRBEZC_IDX:
			adrbezc = value;
			break;
			
			case ADR_ADRCONC_IDX:
			adrconc = value;
			break;
			
			case ADR_ADREMAC_IDX:
			adremac = value;
			break;
			
			case ADR_ADRFAXC_IDX:
			adrfaxc = value;
			break;
			
			case ADR_ADRPHOC_IDX:
			adrphoc = value;
			break;
			
			case ADR_ADRAD1C_IDX:
			adrad1c = value;
			break;
			
			case ADR_ADRAD2C_IDX:
			adrad2c = value;
			break;
			
			default:
			throw new IndexOutOfBoundsException(nIdx + ": " + value);
		}
	}

	public AbstractDataSet getDataSetField(int nIdx) {
        AbstractDataSet ads;
		switch(nIdx) {
			case ADR_DATASETMEMBER_IDX:
			ads = datasetMember;
			break;

            case ADR_ADRDATASET1_IDX:
            ads = adrDataSet1;
            break;
			
			default:
			throw new IndexOutOfBoundsException(String.valueOf(nIdx));
		}
		return ads;
	}

	public void setDataSetField(int nIdx, AbstractDataSet value) {
        assertIsWriteable();
		switch(nIdx) {
			case ADR_DATASETMEMBER_IDX:
			// Null is accepted and clears the reference. A non-null value is type-checked before
			// the cast, so a wrong type raises IllegalArgumentException rather than
			// ClassCastException.
			if (value != null && !(value instanceof DataSet)) {
                throw new IllegalArgumentException(value.getClass().getName() + " found, DataSet expected");
            }
            datasetMember = (DataSet)value;
			break;
			
			case ADR_ADRDATASET1_IDX:
			if (value != null && !(value instanceof AdrData)) {
                throw new IllegalArgumentException(value.getClass().getName() + " found, AdrData expected");
            }
            adrDataSet1 = (AdrData)value;
			break;
			
			default:
			// An unknown index here raises IllegalArgumentException whose message is the value,
			// not the index.
			throw new IllegalArgumentException(String.valueOf(value));
		}
	}

	public java.util.Date getDateField(int nIdx) {
		java.util.Date sValue;
		switch(nIdx) {
			case ADR_ADRDATE_IDX:
			sValue = adrDate;
			break;
			
			default:
			throw new IndexOutOfBoundsException(String.valueOf(nIdx));
		}
		return sValue;
	}

	public void setDateField(int nIdx, Date value) {
        assertIsWriteable();
		switch(nIdx) {
			case ADR_ADRDATE_IDX:
			// Stores the caller's Date object itself, so later changes to that object show through
			// getAdrDate.
			adrDate = value;
			break;
			
			default:
			throw new IndexOutOfBoundsException(nIdx + ": " + value);
		}
	}

    public DataSetKey createKeyObj() {
		// The key captures the current adrkeyi; changing the record afterwards does not alter a
		// key already created.
		return new AdrKeyObj(adrkeyi);
	}
	
	public int[] getKeyList() {
		return KEYLIST;
	}
	
	public void setAdrkeyi(int value) {
		assertIsWriteable();
		adrkeyi = value;
	}

	public int getAdrkeyi() {
		return adrkeyi;
	}

	public void setAdrbezc(String value) {
		assertIsWriteable();
		adrbezc = value;
	}

	public String getAdrbezc() {
		return adrbezc;
	}

	public void setAdrtyps(short value) {
		assertIsWriteable();
		adrtyps = value;
	}

	public short getAdrtyps() {
		return adrtyps;
	}

	public void setAdrconc(String value) {
		assertIsWriteable();
		adrconc = value;
	}

	public String getAdrconc() {
		return adrconc;
	}

	public void setAdremac(String value) {
		assertIsWriteable();
		adremac = value;
	}

	public String getAdremac() {
		return adremac;
	}

	public void setAdrfaxc(String value) {
		assertIsWriteable();
		adrfaxc = value;
	}

	public String getAdrfaxc() {
		return adrfaxc;
	}

	public void setAdrphoc(String value) {
		assertIsWriteable();
		adrphoc = value;
	}

	public String getAdrphoc() {
		return adrphoc;
	}

	public void setAdrad1c(String value) {
		assertIsWriteable();
		adrad1c = value;
	}

	public String getAdrad1c() {
		return adrad1c;
	}

	public void setAdrad2c(String value) {
		assertIsWriteable();
		adrad2c = value;
	}

	public String getAdrad2c() {
		return adrad2c;
	}

    public AdrData getAdrDataSet1() {
        return adrDataSet1;
    }
    
    public void setAdrDataSet1(AdrData adrDataSet1) {
        assertIsWriteable();
        this.adrDataSet1 = adrDataSet1;
    }

    public DataSet getDatasetMember() {
        return datasetMember;
    }
    
    public void setDatasetMember(DataSet dataset1) {
        assertIsWriteable();
        this.datasetMember = dataset1;
    }
    
	public java.util.Date getAdrDate() {
		return adrDate;
	}

	public void setAdrDate(java.util.Date adrDate) {
		assertIsWriteable();
		this.adrDate = adrDate;
	}

}
