package com.drasalor.common.tools.preprocess;

import java.util.List;

/**
 * Configuration for the end detect preprocessing step. Containing the end mark,
 * string that indicates that the file has reached its end. Usually this string
 * is the record count or some other marker
 */
public class EndDetectStepConfig extends AbstractStepConfig {
	private String endMark = null;

	public EndDetectStepConfig() {
	}

	/**
	 * Constructor that takes the end mark string
	 * 
	 * @param endMark the string detecting the end mark
	 */
	public EndDetectStepConfig(String endMark) {
		setEndMark(endMark);
	}

	/**
	 * Set the end mark
	 * 
	 * @param endMark the string detecting the end mark
	 */
	public void setEndMark(String endMark) {
		if (endMark==null) {
			throw new IllegalArgumentException("EndMark must not be null");
		}
		this.endMark=endMark;
	}

	/**
	 * A configuration is valid if there is a end mark set
	 */
	@Override
	public boolean isValid() {
		// Only the default constructor leaves endMark null, since setEndMark rejects null.
		if (endMark != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the string with the end mark
	 * 
	 * @return the end mark
	 */
	public String getEndMark() {
		return endMark;
	}

	/**
	 * Routine that determines if the data given corresponds to an end record.
	 * The data is the complete line. It must contain exactly one entry which
	 * match the end mark
	 * 
	 * @param data the complete data line, in unprocessed form
	 * @return true if the data is the end mark
	 */
	public boolean isEnd(List<String> data) {
		if (data==null) {
			throw new IllegalArgumentException("Data must not be null");
		} else if (endMark==null) {
			throw new RuntimeException("EndMark not set");
		}

		// Only a line with exactly one entry counts, and the mark must equal that entry exactly,
		// case included. A line holding the mark plus other columns is not the end.
		if (data.size()==1 && endMark.equals(data.get(0))) {
			return true;
		} else {
			return false;
		}
	}

}
