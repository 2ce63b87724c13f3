package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.misc.HashCodeUtil;

/** 
 * A simple DataSet with an integer key field and a string field.
 */
public class MyDataSet extends DataSet {

	/// The list of key-fields (indizes) ///
	private static final int[] KEYLIST = new int[] {
		0 // field01
	};

	/**
	 * Creates a key object representing an object of type 'MyDataSet'.
	 * @param keyField01 The value of field 'field01'.
	 */
	static public MyDataSetKey createKeyObj(int keyField01)
	{
		return new MyDataSetKey(keyField01);
	}
	
	/// All fields in fixed order ///

	private int field01;
	private String field02;

	/**
	 * Creates a new instance of the class 'MyDataSet'.
	 */
	public MyDataSet() {
		clear();
	}

	/**
	 * Returns a copy of this object.
	 */
	public MyDataSet clone() {
		// Strings are immutable, so copying the reference gives an independent clone.
		MyDataSet clone = new MyDataSet();
		clone.field01 = field01;
		clone.field02 = field02;
		return clone;
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 */
	public final boolean equals(Object obj) {

		/// Test the simple cases ///

		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		// Both must be of the same class (not inherited)
		if (getClass() != obj.getClass()) {
			return false;
		}

		MyDataSet other = (MyDataSet) obj;

		/// Test the standard fields ///
		return (   field01 == other.field01
				&& (field02 != null
					? field02.equals(other.field02)
					: other.field02 == null));
		}

	/**
	 * Returns a hash code value for the object. This method is supported for the benefit of hash tables
	 * such as those provided by java.util.Hashtable.
	 */
	public int hashCode() {
		int hashcode = 23;

		hashcode = HashCodeUtil.hash(hashcode, field01);
		// Hashes the same two fields that equals compares, so equal objects hash alike.
		hashcode = HashCodeUtil.hash(hashcode, field02);

		return hashcode;
	}

	/**
	 * Returns a string representation of this class.
	 */
	public String toString() {
		return writeFields(new StringBuilder("[MyDataSet: ")).append(']').toString();
	}

	/// Methods overriding the base class ///

	/**
	 * Creates a new data object of the same type as this class.
	 */
	public AbstractDataSet createDataSet() {
		return new MyDataSet();
	}


	/**
	 * Creates a new key object corresponding to this class.
	 * The key object is filled appropriately using the values of this class.
	 */
	public DataSetKey createKeyObj() {
		// Only field01 forms the key, matching KEYLIST.
		return createKeyObj(field01);
	}


	/**
	 * Gets the list of fields (their positions) constituting the key.
	 */
	public int[] getKeyList() {
		// Returns the shared static array; changing it changes the key list for every instance.
		return KEYLIST;
	}

	/**
	 * Returns the total number of fields in this DataSet.
	 */
	public int numFields() {
		// Must match the indices handled by getFieldType and getFieldName (0 and 1).
		return 2;
	}

	/**
	 * Sets all values as they are in an empty constructed object.
	 */
	public void clear() {
		field01 = 0;
		// The cleared string is empty, not null.
		field02 = "";
	}

	/**
	 * Assigns the values from the given data object to this object.
	 * It is supposed that both objects of the same type.
	 */
	public void assign(AbstractDataSet dataSetObj) {

		// Throws ClassCastException for any other data set type.
		MyDataSet other = (MyDataSet) dataSetObj;

		field01 = other.field01;
		field02 = other.field02;
	}

	/// Methods reading properties of fields ///

	/**
	 * Gets the type of the given field.
	 */
	public int getFieldType(int nIdx) {
		switch (nIdx) {
			// Type 2 makes CacheBag.createId read field01 through getLongField, and type 5 reads
			// field02 through getStringField; these indices must stay in line with those getters.
			case 0: return 2;
			case 1: return 5;
			default: throw new IndexOutOfBoundsException(String.valueOf(nIdx)); // Field access ends here
		}
	}

	/**
	 * Gets the name of the given field.
	 */
	public String getFieldName(int nIdx) {
		switch (nIdx) {
			case 0: return "field01";
			case 1: return "field02";
			default: throw new IndexOutOfBoundsException(String.valueOf(nIdx)); // Field access ends here
		}
	}

	/**
	 * Gets a long or short field (rather obsolete).
	 */
	public int getLongField(int nIdx) {
		switch (nIdx) {
			case 0: return field01;
			default: throw new IndexOutOfBoundsException(String.valueOf(nIdx)); // Field access ends here
		}
	}


	/**
	 * Gets a string field.
	 */
	public String getStringField(int nIdx) {
		switch (nIdx) {
			case 1: return field02;
			default: throw new IndexOutOfBoundsException(String.valueOf(nIdx)); // Field access ends here
		}
	}


	/**
	 * Gets the parameters and flags belonging to the given field.
	 */
	public int getFieldFlags(int nIdx) {
		switch (nIdx) {
			case 0:
				return 1;
			case 1:
				return 0;
			default: throw new IndexOutOfBoundsException(String.valueOf(nIdx)); // Field access ends here
		}
	}

	/** 
	 * Gets the table name. Returns null as this DataSet is not bound to a table.
	 */
	public String getTabName() {
		return null;
	}

	////////////////////////////
	//// Standard Getters and Setters ///
	////////////////////////////

	public int getField01() {
		return field01;
	}

	public void setField01(int value) {
		field01 = value;
	}


	public String getField02() {
		return field02;
	}

	public void setField02(String value) {
		field02 = value;
	}

}
