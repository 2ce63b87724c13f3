package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Interface for pre-processing import record field values
 *
 */
public interface ImportPreprocess {

	/**
	 * Preprocesses the import field values of a record
	 * @param rec The found import fields of the record
	 * @return The result values of preprocessing:
	 * <ul><li>the usual case: the altered fields or the input parameter,
	 *         if unchanged</li>
	 * <li>a null pointer for skipping the record</li>
	 * <li>a zero-length string array for a syntactically broken record</li>
	 * </ul>
	 * @throws ComoException Thrown for error conditions
	 */
	public String[] Preprocess(String[] rec) throws ComoException;
}
