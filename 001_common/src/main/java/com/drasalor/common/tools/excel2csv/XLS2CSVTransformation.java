/*
 * Holds the mapping from CSV output indexes to XLS2CSVColumn ranges, together with the locale and
 * the date, integer and float formats that XLS2CSV uses to turn cells into text. load and store
 * convert it from and to Properties with the keys Locale, DateFormat, IntegerFormat, FloatFormat
 * and ColN, where N is the output index and the value is the column's A1-style text. Columns are
 * kept in a map keyed by output index, and a sorted list of those keys is cached until the next
 * add.
 */
package com.drasalor.common.tools.excel2csv;

import com.drasalor.common.tools.misc.LagoSession;
import com.drasalor.common.tools.misc.LocaleTools;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.misc.StringTools;

import java.awt.Point;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Transformation configuration to regroup a Excel workbook to a CSV output.
 */
public class XLS2CSVTransformation {

	public static XLS2CSVTransformation load(Properties p) {
		// Locale is read before the loop because property order is unspecified and the formats
		// below, like the default formats of the constructor, depend on it.
		String value = p.getProperty("Locale");
		XLS2CSVTransformation t = value != null ? new XLS2CSVTransformation(LocaleTools.parseLocale(value))
				: new XLS2CSVTransformation();

		// Format keys replace the defaults with patterns read in the transformation's locale; keys
		// matching ColN add a column at output index N, and any other key is ignored.
		for (@SuppressWarnings("unchecked")
		Enumeration<String> iter = (Enumeration<String>) p.propertyNames(); iter
				.hasMoreElements();) {
			String key = iter.nextElement();
			value = p.getProperty(key);
			switch (key) {
			case "Locale":
				continue;
			case "DateFormat":
				t.dateFormat = new SimpleDateFormat(value, t.locale);
				continue;
			case "IntegerFormat":
				t.integerFormat = new DecimalFormat(value,
						DecimalFormatSymbols.getInstance(t.locale));
				continue;
			case "FloatFormat":
				t.floatFormat = new DecimalFormat(value,
						DecimalFormatSymbols.getInstance(t.locale));
				continue;
			}
			List<String> parts = StringTools.matchAll(key, "Col(\\d+)");
			if (parts.size() > 0) {
				int index = NumberTools.parseInt(parts.get(0));
				// A value that the range parser rejects throws IllegalArgumentException out of
				// load.
				XLS2CSVColumn column = XLS2CSVColumn.valueOf(value);
				t.add(index, column);
				continue;
			}
		}
		return t;
	}

	/**
	 * Writes the keys that load reads. A format that is not a SimpleDateFormat or DecimalFormat
	 * has no pattern to write and is left out, so load would use the default for it.
	 */
	public static void store(XLS2CSVTransformation t, Properties p) {
		// Stored in Locale.toString form, for example de_DE.
		p.setProperty("Locale", t.locale.toString());

		if (t.dateFormat instanceof SimpleDateFormat) {
			String pattern = ((SimpleDateFormat) t.dateFormat).toPattern();
			p.setProperty("DateFormat", pattern);
		}
		if (t.integerFormat instanceof DecimalFormat) {
			String pattern = ((DecimalFormat) t.integerFormat).toPattern();
			p.setProperty("IntegerFormat", pattern);
		}
		if (t.floatFormat instanceof DecimalFormat) {
			String pattern = ((DecimalFormat) t.floatFormat).toPattern();
			p.setProperty("FloatFormat", pattern);
		}

		for (Integer index : t.getOutputIndexes()) {
			XLS2CSVColumn column = t.columns.get(index);
			p.setProperty("Col" + index, column.toString());
		}
	}

	/**
	 * Output index to column; the indexes may have gaps, which XLS2CSV fills with empty fields.
	 */
	private final Map<Integer, XLS2CSVColumn> columns = new HashMap<Integer, XLS2CSVColumn>();
	/**
	 * Sorted, unmodifiable cache of the map's keys; null means it must be rebuilt, and each add
	 * resets it.
	 */
	private List<Integer> indexes;
	private Locale locale;
	private DateFormat dateFormat;
	private NumberFormat integerFormat;
	private NumberFormat floatFormat;

	/**
	 * The formats therefore depend on the session that is current when the object is built.
	 */
	public XLS2CSVTransformation() {
		this(LagoSession.getCurrent().getLocale());
	}

	public XLS2CSVTransformation(Locale locale) {
		this.locale = locale;
		// Defaults are a fixed date-time pattern and integers without fraction digits. Neither
		// number format uses grouping, so 12345 prints as "12345" with no separator.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", this.locale);
		integerFormat = NumberFormat.getNumberInstance(this.locale);
		integerFormat.setMaximumFractionDigits(0);
		integerFormat.setGroupingUsed(false);
		floatFormat = NumberFormat.getNumberInstance(this.locale);
		floatFormat.setGroupingUsed(false);
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public NumberFormat getIntegerFormat() {
		return integerFormat;
	}

	public void setIntegerFormat(NumberFormat integerFormat) {
		this.integerFormat = integerFormat;
	}

	public NumberFormat getFloatFormat() {
		return floatFormat;
	}

	public void setFloatFormat(NumberFormat floatFormat) {
		this.floatFormat = floatFormat;
	}

	/**
	 * A single-cell column repeats the cell's value in every record.
	 */
	public void addCell(int columnIndex, int rowIndex) {
		Point cell = new Point(columnIndex, rowIndex);
		add(new XLS2CSVColumn(cell, cell));
	}

	public void addColumn(int columnIndex) {
		addColumn(columnIndex, 0);
	}

	/**
	 * The end row MAX_ROW_INDEX leaves the range open, so it is read until the sheet's last row.
	 */
	public void addColumn(int columnIndex, int startRowIndex) {
		addColumn(columnIndex, startRowIndex, XLS2CSVColumn.MAX_ROW_INDEX);
	}

	public void addColumn(int columnIndex, int startRowIndex, int endRowIndex) {
		Point upperLeft = new Point(columnIndex, startRowIndex);
		Point lowerRight = new Point(columnIndex, endRowIndex);
		add(new XLS2CSVColumn(upperLeft, lowerRight));
	}

	public void add(XLS2CSVColumn column) {
		// The new index is one past the largest index in use: with keys {0, 5} it is 6, and with
		// none it is 0.
		int outputIndex = columns.size();
		if (outputIndex > 0) {
			outputIndex = getOutputIndexes().get(outputIndex - 1) + 1;
		}
		add(outputIndex, column);
	}

	/**
	 * An existing column at the same index is replaced.
	 */
	public void add(int outputIndex, XLS2CSVColumn column) {
		columns.put(outputIndex, column);
		indexes = null;
	}

	/**
	 * Ascending order sets the field order of each CSV record and of store's output.
	 */
	public List<Integer> getOutputIndexes() {
		if (indexes == null) {
			indexes = new ArrayList<Integer>(columns.keySet());
			Collections.sort(indexes);
			indexes = Collections.unmodifiableList(indexes);
		}
		return indexes;
	}

	/**
	 * Returns null when no column is mapped to the index.
	 */
	public XLS2CSVColumn getColumn(int outputIndex) {
		return columns.get(outputIndex);
	}

	@Override
	public String toString() {
		return columns.toString();
	}

}
