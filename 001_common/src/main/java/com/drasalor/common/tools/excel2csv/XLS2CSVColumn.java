/*
 * Describes one output column as a rectangle of cells on a named sheet or on the default sheet,
 * parsed from and printed as A1-style text such as "Data!B3:D". Equal corners mean a single cell;
 * otherwise the rows from upperLeft.y to lowerRight.y are read, with MAX_ROW_INDEX standing for an
 * open end.
 */
package com.drasalor.common.tools.excel2csv;

import com.drasalor.common.tools.format.NumberFormatUtils;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.misc.StringTools;

import java.awt.Point;
import java.util.List;

/**
 * Represents a cell or column range of an Excel workbook.
 */
public class XLS2CSVColumn {

	/**
	 * Zero-based largest column and row indexes of the XLSX grid; a lower right row of
	 * MAX_ROW_INDEX marks a range that runs to the end of the sheet.
	 */
	public static final int MAX_COLUMN_INDEX = 16383;
	public static final int MAX_ROW_INDEX = 1048575;

	/**
	 * isDefaultSheet compares by reference, so only this constant itself marks the default sheet,
	 * not an equal string parsed from text.
	 */
	private static final String DEFAULT_SHEET = "!default";

	/**
	 * Example: "Data!B3:D" gives sheet "Data", upperLeft (1,2) and lowerRight (3,MAX_ROW_INDEX);
	 * "B" alone gives (1,0) to (1,MAX_ROW_INDEX), a whole column; "B3" gives two equal points, a
	 * single cell.
	 */
	public static XLS2CSVColumn valueOf(String coded) {
		String sheet = DEFAULT_SHEET;
		// Splitting at the last '!' keeps a sheet name that contains '!' whole.
		int sheetIndex = coded.lastIndexOf('!');
		if (sheetIndex > -1) {
			sheet = coded.substring(0, sheetIndex);
			coded = coded.substring(sheetIndex + 1);
		}

		String strUpperLeft = coded;
		String strLowerRight = coded;

		int colonIndex = coded.indexOf(':');
		if (colonIndex > -1) {
			strUpperLeft = coded.substring(0, colonIndex);
			strLowerRight = coded.substring(colonIndex + 1);
		}

		Point upperLeft = asPoint(strUpperLeft, 0);
		Point lowerRight = asPoint(strLowerRight, MAX_ROW_INDEX);

		return new XLS2CSVColumn(sheet, upperLeft, lowerRight);
	}

	/**
	 * The letters give the one-based column and the digits the one-based row, each reduced by one;
	 * without digits the row is defaultY. Text that does not yield exactly two parts from the
	 * pattern is rejected.
	 */
	private static Point asPoint(String str, int defaultY) {
		List<String> parts = StringTools.matchAll(str, "([A-Z]+)([0-9]+)?");
		if (parts.size() != 2) {
			throw new IllegalArgumentException(
					String.format("Not a valid range: %s", str));
		}
		Point p = new Point();
		p.x = (int) NumberFormatUtils.toLong(parts.get(0)) - 1;
		p.y = defaultY;
		if (parts.get(1).length() > 0) {
			p.y = NumberTools.parseInt(parts.get(1)) - 1;
		}
		return p;
	}

	private final String sheet;

	private final Point upperLeft;
	private final Point lowerRight;

	public XLS2CSVColumn(Point upperLeft, Point lowerRight) {
		this(DEFAULT_SHEET, upperLeft, lowerRight);
	}

	public XLS2CSVColumn(String sheet, Point upperLeft, Point lowerRight) {
		this.sheet = sheet;
		this.upperLeft = upperLeft;
		this.lowerRight = lowerRight;
	}

	public boolean isDefaultSheet() {
		return sheet == DEFAULT_SHEET;
	}

	public String getSheet() {
		return sheet;
	}

	public Point getUpperLeft() {
		return upperLeft;
	}

	public Point getLowerRight() {
		return lowerRight;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (!isDefaultSheet()) {
			buf.append(sheet);
			buf.append('!');
		}
		// Column letters as in valueOf, e.g. x = 2 gives "C" and x = 27 gives "AB".
		buf.append(NumberFormatUtils.toAlphaNumber(upperLeft.x + 1));
		buf.append(upperLeft.y + 1);

		// The lower row is left out when it is the open end, so valueOf reads it back as
		// MAX_ROW_INDEX: (0,1) to (0,MAX_ROW_INDEX) prints as "A2:A".
		if (!upperLeft.equals(lowerRight)) {
			buf.append(':');
			buf.append(NumberFormatUtils.toAlphaNumber(lowerRight.x + 1));
			if (lowerRight.y < MAX_ROW_INDEX) {
				buf.append(lowerRight.y + 1);
			}
		}

		return buf.toString();
	}

}
