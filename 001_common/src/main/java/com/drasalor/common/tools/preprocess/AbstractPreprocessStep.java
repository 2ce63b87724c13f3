/*
 * Base class for steps that rewrite one record held as a String array whose first size entries are
 * in use. Subclasses report how many fields they append through addFields.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

public abstract class AbstractPreprocessStep
{
	public int addFields()
	{
		return 0;
	}
	
	public int removeFields()
	{
		return 0;
	}

	public int adjustIndex(int idx)
	{
		return idx;
	}

	protected String[] adaptSize(String[] data, int size)
	{
		// Grows the array only when it is too short. For example, size 5, two added fields and
		// length 6 give a new array of length 7 with the first 5 entries copied.
		if (size + this.addFields() > data.length) {
			String[] newData = new String[size + this.addFields()];
			System.arraycopy(data, 0, newData, 0, size);
			data = newData;
		}
		return data;
	}
	
	public abstract int getMaxIndex();
	
	public abstract String[] process(String[] data, int size) throws ComoException;
}
