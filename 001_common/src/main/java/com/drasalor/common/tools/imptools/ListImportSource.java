package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.csv.CsvWriter;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.types.IntArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An {@link com.drasalor.common.tools.imptools.ImportSource} based on a list of
 * records
 *
 */
public class ListImportSource extends AbstractImportSource {

	/**
	 * The row data
	 */
	private final List<List<String>> records;

	/**
	 * Name of the source
	 */
	private final String sourceName;

	/**
	 * The next row to be returned with this.readRecord
	 */
	private int nextRow;

	/**
	 * @param records The records to import
	 * @param sourceName Name of the source
	 */
	public ListImportSource(final List<List<String>> records, final String sourceName) {

		// The list is kept, not copied. setSortOrder sorts it in place, so it must be modifiable
		// and the caller sees the new order.
		this.records = records;
		this.sourceName = sourceName;
	}

	@Override
	public String getSourceName() {
		return this.sourceName;
	}

	@Override
	public List<String> readRecord() throws ComoException {

		List<String> record = null;
		// After the last record, every call returns null.
		if (nextRow < records.size()) {
			record = records.get(nextRow);
			nextRow++;
		}
		return record;
	}

	@Override
	public int getLineNumber() {

		// Count of records returned so far, which is also the number of the last returned record;
		// 0 before the first read.
		return nextRow;
	}

	@Override
	public String getLastLine() {

		// Valid only after a record has been read. Before that the index is -1 and get throws.
		return records.get(nextRow - 1).toString();
	}

	@Override
	public void setSortOrder(IntArray order) {

		// Sorting does not reset nextRow, so it belongs before the first readRecord.
		if (order != null && this.records.size() > 1) {
			final int[] nOrder = order.getArray();
			Collections.sort(records, new Comparator<List<String>>() {

				@Override
				public int compare(List<String> o1, List<String> o2) {

					// Columns are compared in the given order. null sorts after any value, and
					// values compare case-sensitively by String.compareTo. A record shorter than a
					// sort column makes get throw.
					for (final int index : nOrder) {
						final String s1 = o1.get(index);
						final String s2 = o2.get(index);
						if (s1 == null) {
							if (s2 != null)
								return 1;
						} else if (s2 == null)
							return -1;
						else {
							final int r = s1.compareTo(s2);
							if (r != 0)
								return r;
						}
					}
					return 0;
				}

			} );
		}
	}

	@Override
	public boolean hasExtraContent() {

		return false;
	}

	/**
	 * Print out all contents to a byte array as UTF-8 encoded comma separated
	 * values with escape handling.
	 *
	 * @return a byte array containing the values
	 */
	public byte[] toByteArray() {

		// On an I/O error the error is logged and the bytes written so far are returned.
		final ByteArrayOutputStream bs = new ByteArrayOutputStream();
		try (final OutputStreamWriter w = new OutputStreamWriter(bs, "UTF-8");
		     final CsvWriter cw = new CsvWriter(w)) {
			for (final List<String> rec : records) {
				cw.writeLine(rec);
			}
		} catch (IOException e) {
			Logger.APPLICATION.error("Converting to bytes failed.", e);
		}
		return bs.toByteArray();
	}

}
