package com.drasalor.common.tools.preprocess;

/**
 * Object that splits selected entries according to a separator and create multiple outputs for each entry found
 * For instance for the string a,b,c , we obtain upon selection -> a\nb\nc 
 * If a field is empty, it is treated as a list of length 1 with an empty string
 * 
 */
public class ListFieldSplitter {
	private static final String emptyStr = "";
	private static final String[] emptyList= new String[1];
	private static final String defSepar = ",";
	private boolean start=true;
	private String separator = defSepar;
	private int maxIdx = -1;
	private int[] fields = null;
	private String[][] splitted = null;
	private int[] indexes = null;

	/**
	 * Default constructor, sets separator to the default one and empty string is the default entry to return in the absence of other
	 */

	public ListFieldSplitter() {
		// emptyList is static and shared by every instance. It stands in for every null or empty
		// field, and for one of separators only, and is never trimmed.
		emptyList[0]=emptyStr;
	}

	/**
	 * set the separator to the given string. Passing null as a parameter sets the separator to the default value
	 */
	public void setSeparator(String separator) {
		if (separator==null) {
			this.separator = defSepar;
		} else {
			this.separator=separator;
		}
	}

	/**
	 * Set the fields to selectively split. This is an arbitrary array which must not be null nor empty
	 * 
	 * @param fields an int array
	 * @throws IllegalArgumentException if the parameter is a null or empty int[]
	 */
	public void setFields(int[] fields) {
		if (fields==null || fields.length==0) {
			throw new IllegalArgumentException("fields must not be null or empty");
		}
		// Setting the fields restarts the iteration with the next call.
		start=true;
		maxIdx = -1;
		this.fields = fields.clone();
		splitted = new String[fields.length][];
		indexes = new int[fields.length];

		for (int idx = 0; idx < fields.length; idx++) {
			if (fields[idx] > maxIdx) {
				maxIdx = fields[idx];
			}
		}
	}

	/**
	 * Returns the largest field that is acted upon by this step
	 * 
	 * @return the largest field acted upon
	 */
	public int getMaxIndex() {
		return maxIdx;
	}

	/**
	 * Main process method. This method must be called repeatedly until it returns null, otherwise records will be lost
	 * It returns the data array, with the selected fields populated, in the form of the index combination:
	 * Each time it is called, it advances to the next index combination, starting at {0,...,0}. Once all
	 * combinations have been returned, null is returned.
	 */
	public String[] process(String[] data, int size) {
		if (data == null) {
			throw new IllegalArgumentException("data must not be null");
		}
		if (size < 0) {
			// A negative size means the whole array.
			size = data.length;
		}
		// A record with size <= maxIdx lacks a selected field. It is returned unchanged once, and
		// the next call returns null.
		if (size > maxIdx) {
			// only process records that contain all the selected fields
			int idx;
			
			if (!start) {
				// add 1 turn to the indexes representing the current entry
				// from right to left, bump field that has increased to next
				for (idx = fields.length - 1; idx >= 0; idx--) {
					indexes[idx]++;
					if (indexes[idx] < splitted[idx].length) {
						// doesn't need adjustment further to the right, so break;
						break;
					} else {
						indexes[idx] = 0;
						if (idx == 0) {
							// all the values increased overflowed, we're done
							// return null
							start = true;
							data=null;
						}
					}
				}
			} else {
				// in the first time around, we set the lists of parts again, and
				// starting indexes
				start = false;
				for (int idx1 = 0; idx1 < fields.length; idx1++) {
					indexes[idx1] = 0;
					// The lists are built only on the first call for a record. Later calls reuse
					// them and only write into data, whose original values have been overwritten
					// by then.
					String field = data[fields[idx1]];
					if (field == null || field.isEmpty()) {
						// one of the null case, we have to return empty string,
						// but still have a combination
						// list, of count 1, so we can have a my nested loop for
						// n-dimensions
						splitted[idx1] = emptyList;
					} else {
						// String.split takes a regular expression, so separators such as "|" or
						// "." need escaping. Trailing empty pieces are dropped: "a,b," gives [a,
						// b].
						splitted[idx1] = field.split(separator);
						for (int fIdx=0;fIdx<splitted[idx1].length;fIdx++) {
							splitted[idx1][fIdx]=splitted[idx1][fIdx].trim();
						}
						if (splitted[idx1].length == 0) {
							// only separators: one empty entry, as for an empty field
							splitted[idx1] = emptyList;
						}
					}
				}
			}
			if (data!=null) {
				// update data array in first field again. Assume that other
				// fields are unaffected
				for (idx = 0; idx < fields.length; idx++) {
					data[fields[idx]] = splitted[idx][indexes[idx]];
				}
			}
		} else {
			start = !start;
			if (start) {
				data = null;
			}
		}
		return data;
	}

}
