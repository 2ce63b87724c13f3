package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.scripting.IVariableResolver;

/**
 * Variable resolver that contains a few functions that help resolve the data
 * fields if the data it will get is an array of strings. Field extraction is
 * performed by the string at the position in the array denoted by its index,
 * minus 1, so <code>f1</code> (or <code>F1</code>) points to the
 * <code>data[0]</code>, etc.
 */
public class PreprocVariableResolver implements IVariableResolver {
	/** Denotes how many possible fields there are. If negative, indicates that
	 * no end to the number of fields is defined. Defaults to -1
	 * to indicate that no specific number of fields should be enforced */
	private int fieldCount = -1;
	/** How many fields there are before the start of the actual data */
	private int offset = 0;
	/** The data being processed. It is a reference to the array, not a copy */
	private String[] data = null;

	/** Static method that returns which index in the data array to go to.
	 * The index is the number following the <code>f</code> or <code>F</code>
	 * in the variable name. If the variable name is not recognized as being
	 * a possibly valid index name (ie matching "[fF][0-9]+"), then a negative
	 * index is indicated.
	 * Fields are indexed starting from 1, so "f1" means <code>data[0]</code>,
	 * "f04" is equivalent to "f4", ie <code>data[3]</code>
	 * 
	 * @param varName the variable name
	 * @return the index it represents
	 */
	public static int getVarIdx(String varName) {
		int idx = -1;
		// support "pure" fields, ie only something like f23 is valid. More complex expressions
		// will evaluated as an expression
		if (varName.charAt(0) == 'f' || varName.charAt(0) == 'F') {
			try {
				// "f1" gives 0 and "f04" gives 3. "f0" gives -1, and a name that does not parse,
				// such as "f" or "fx", also gives -1. Integer.valueOf accepts a sign, so "f+3"
				// gives 2.
				idx = Integer.valueOf(varName.substring(1)).intValue() - 1;
			} catch (Exception e) {
				// if the number cannot be parsed, then it's not a field valid
				idx = -1;
			}
		}
		return idx;
	}
	
	@Override
	/** validates the given variable name according to whether it is a field specification
	 * and whether it fits within the set number of fields. The number of fields is the supporting number,
	 * and does not take the number of actual fields into account.
	 */
	public boolean validVariable(String varName) {
		int idx = getVarIdx(varName);
		// if the index is >= 0 then it is a valid field. If it exceeds the
		// field count, it means it is outside of the expected fields
		if (idx >= 0 && (fieldCount < 0 || idx < fieldCount+offset)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	/** Return the data value for the field. The data value must be populated elsewhere.
	 * This is the raw data, no translation of any kind is made.
	 */
	public String getVariableValue(String varName) throws ComoException {
		if (data != null) {
			int idx = getVarIdx(varName);
			// Returns null when no data is set or the name is not a field below fieldCount+offset
			// (below the data length when fieldCount is negative).
			if (idx >= 0 && (fieldCount < 0 ? idx < data.length : idx < fieldCount+offset)) {
				return data[idx];
			}
		}
		return null;
	}
	
	/**
	 * Sets the maximum number of fields for which to create variables
	 * 
	 * @param fieldCount the number of fields
	 */
	public void setFieldCount(int fieldCount) {
		this.fieldCount = fieldCount;
	}

	/**
	 * Sets an offset for the data array. This is because in certain occasions,
	 * some fields get added at the end of the line, and a temporary offset will
	 * help access the field data.
	 * 
	 * @param offset the number of additional fields that may be accessed
	 */
	public void setOffset(int offset) {
		// offset is added to fieldCount in both checks, widening the range of accepted fields by
		// that many.
		this.offset = offset;
	}

	/**
	 * Sets the data to see which is obviously specific to a data record. A copy
	 * is not made of this array, it is taken by reference.
	 * 
	 * @param data the data record
	 */
	public void setData(String[] data) {
		this.data = data;
	}
}
