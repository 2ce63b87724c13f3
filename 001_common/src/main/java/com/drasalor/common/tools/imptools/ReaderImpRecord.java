/*
 * Orders import records for sorting: compareTo hands both field lists to the StringArrComparator
 * and, on a tie, compares line numbers. Records with equal sort fields therefore keep their source
 * order, and only records with the same line number compare as equal.
 */
package com.drasalor.common.tools.imptools;

import java.util.List;

/**
 * CLASS ReaderImpRecord - One record of a ReaderImportSource: the parsed fields, the source line
 * and its line number. Records sort by the sort fields of the comparator, then by line number.
 */
class ReaderImpRecord implements Comparable<ReaderImpRecord> {

	// Comparator on the sort fields.
	private final StringArrComparator comparator;

	// Parsed fields of the record.
	List<String> fields = null;

	// Source line of the record.
	String line = null;

	// Line number in the source.
	int lineNo = 0;

	/**
	 * Create an empty record.
	 * 
	 * @param comparator comparator on the sort fields
	 */

	ReaderImpRecord(StringArrComparator comparator) {
		this.comparator = comparator;
	}

	/**
	 * Create a record.
	 * 
	 * @param comparator comparator on the sort fields
	 * @param lineNo line number in the source
	 * @param line source line
	 * @param fields parsed fields
	 */

	ReaderImpRecord(StringArrComparator comparator, int lineNo, String line, List<String> fields) {
		this(comparator);
		this.lineNo = lineNo;
		this.line = line;
		this.fields = fields;
	}

	@Override
	public int compareTo(ReaderImpRecord o) {
		int ret = comparator.compare(fields, o.fields);
		return ret != 0 ? ret : Integer.compare(lineNo, o.lineNo);
	}

} // class ReaderImpRecord
