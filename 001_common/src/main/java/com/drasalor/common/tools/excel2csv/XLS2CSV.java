/*
 * Builds CSV records from a workbook according to an XLS2CSVTransformation, with one field per
 * output index. A single-cell column repeats the same value in every record, while a range column
 * contributes one sheet row per record. Records are produced until no range column has a row left.
 */
package com.drasalor.common.tools.excel2csv;

import com.drasalor.common.tools.csv.CsvOutput;
import com.drasalor.common.tools.excel.CMSheet;
import com.drasalor.common.tools.excel.CMSheetCell;
import com.drasalor.common.tools.excel.CMWorkbook;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Converter for data in an Excel workbook to CSV.
 */
public class XLS2CSV {

	private final XLS2CSVTransformation t;

	public XLS2CSV(XLS2CSVTransformation t) {
		this.t = t;
	}

	public void convert(CMWorkbook workbook, CsvOutput output)
			throws IOException {
		// Offset of the current record within every range column, counted from that range's first
		// row.
		int rowNumber = 0;
		while (true) {
			List<String> record = new ArrayList<String>();
			// Stays true only if no range column yields a row in this pass, which ends the output.
			boolean exit = true;
			for (Integer index : t.getOutputIndexes()) {
				XLS2CSVColumn c = t.getColumn(index);

				CMSheet sheet;
				if (c.isDefaultSheet()) {
					sheet = workbook.getSheet(0);
				}
				else {
					sheet = workbook.getSheet(c.getSheet());
				}

				// Pads with null so that output indexes left unused in a gap, for example between
				// Col0 and Col3, become empty fields.
				while (index >= record.size()) {
					record.add(null);
				}

				Point upperLeft = c.getUpperLeft();
				Point lowerRight = c.getLowerRight();
				String value = null;

				if (upperLeft.equals(lowerRight)) {
					value = asText(sheet.getCell(upperLeft.x, upperLeft.y));
				}
				else {
					// Example: for A2:A on a sheet with four rows, passes 0 to 2 read rows 1 to 3,
					// and pass 3 gives rowIndex 4, which the row count stops. Cells across the
					// range's columns are concatenated without a separator.
					int rowIndex = upperLeft.y + rowNumber;
					if (rowIndex <= lowerRight.y && sheet.getRowCount() > rowIndex) {
						StringBuilder buf = new StringBuilder();
						for (int x = upperLeft.x; x <= lowerRight.x; x++) {
							CMSheetCell cell = sheet.getCell(x, rowIndex);
							String text = asText(cell);
							if (text != null) {
								buf.append(text);
							}
						}
						value = buf.toString();
						exit = false;
					}
				}
				record.set(index, value);
			}

			// The record of the final pass is discarded, except in the first pass, where it can
			// only hold single-cell values.
			if (exit) {
				if (rowNumber == 0) {
					// no range rows, write the single cell values if any
					for (String value : record) {
						if (value != null) {
							output.writeLine(record);
							break;
						}
					}
				}
				break;
			}

			output.writeLine(record);
			rowNumber++;
		}
	}

	/**
	 * Uses the transformation's format for the cell's type; any other type yields null, which
	 * leaves the field null or, inside a range, adds nothing.
	 */
	private String asText(CMSheetCell cell) {
		switch (cell.getType()) {
		case TEXT:
			return cell.getTextValue();
		case DATE:
			return t.getDateFormat().format(cell.getDateValue());
		case FLOAT:
			return t.getFloatFormat().format(cell.getFloatValue());
		case INTEGER:
			return t.getIntegerFormat().format(cell.getIntegerValue());
		default:
			return null;
		}
	}

}
