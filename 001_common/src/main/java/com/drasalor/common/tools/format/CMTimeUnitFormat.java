/*
 * Renders a duration as readable text such as "2 hours, 5 minutes and 3 seconds" in English,
 * German or French. getInstance picks one of three tables of unit factors and plural and singular
 * names, plus separators. format converts the input to milliseconds and splits off units from
 * smallest to largest, prepending each part so the biggest unit comes first.
 */
package com.drasalor.common.tools.format;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CMTimeUnitFormat {

	
	public static CMTimeUnitFormat getInstance() {
		return getInstance(Locale.getDefault());
	}
	
	/**
	 * Only the language part of the locale is compared, and any language other than German or
	 * French gets the English table.
	 */
	public static CMTimeUnitFormat getInstance(Locale locale) {
		Object[][] hrTimeUnitTable = HR_TIME_UNIT_TABLE_EN;
		String hrSeparator = HR_SEPARATOR_EN;
		String hrLastSeparator = HR_LAST_SEPARATOR_EN;
		if(locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
			hrTimeUnitTable = HR_TIME_UNIT_TABLE_DE;
			hrSeparator = HR_SEPARATOR_DE;
			hrLastSeparator = HR_LAST_SEPARATOR_DE;
		} else if(locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
			hrTimeUnitTable = HR_TIME_UNIT_TABLE_FR;
			hrSeparator = HR_SEPARATOR_FR;
			hrLastSeparator = HR_LAST_SEPARATOR_FR;
		}
		return new CMTimeUnitFormat(hrTimeUnitTable, hrSeparator, hrLastSeparator);
	}
	
	/** {unit multiplicator, unit name (n != 1) , unit name (n == 1)} */
	private static final Object[][] HR_TIME_UNIT_TABLE_EN = {
		{1, " milliseconds", "one millisecond"},
		{1000, " seconds", "one second"},
		{60, " minutes", "one minute"},
		{60, " hours", "one hour"},
		{24, " days", "one day"}
	};
	private static final String HR_SEPARATOR_EN = ", ";
	private static final String HR_LAST_SEPARATOR_EN = " and ";
	
	/** {unit multiplicator, unit name (n != 1) , unit name (n == 1)} */
	private static final Object[][] HR_TIME_UNIT_TABLE_DE = {
		{1, " Millisekunden", "eine Millisekunde"},
		{1000, " Sekunden", "eine Sekunde"},
		{60, " Minuten", "eine Minute"},
		{60, " Stunden", "eine Stunde"},
		{24, " Tage", "ein Tag"}
	};
	private static final String HR_SEPARATOR_DE = ", ";
	private static final String HR_LAST_SEPARATOR_DE = " und ";
	
	/** {unit multiplicator, unit name (n != 1) , unit name (n == 1)} */
	private static final Object[][] HR_TIME_UNIT_TABLE_FR = {
		{1, " millisecondes", "un milliseconde"},
		{1000, " secondes", "un seconde"},
		{60, " minutes", "un minute"},
		{60, " heures", "un heure"},
		{24, " jours", "un jour"}
	};
	private static final String HR_SEPARATOR_FR = ", ";
	private static final String HR_LAST_SEPARATOR_FR = " et ";
	
	private final Object[][] hrTimeUnitTable;
	private final int hrTimeUnitMax;
	private final String hrSeparator;
	private final String hrLastSeparator;

	//==========================================================================

	public CMTimeUnitFormat(Object[][] hrTimeUnitTable, String hrSeparator, String hrLastSeparator) {
		this.hrTimeUnitTable = hrTimeUnitTable;
		// format always reads row 0, so the table needs at least one row.
		this.hrTimeUnitMax = hrTimeUnitTable.length - 1;
		this.hrSeparator = hrSeparator;
		this.hrLastSeparator = hrLastSeparator;
	}
	
	public String format(long duration, TimeUnit unit) {
		/* special case */
		if(duration == 0) return "-";
		
		// Input below one millisecond truncates to 0 here, so 500 microseconds prints "0
		// milliseconds", not the "-" kept for an exact zero.
		long units = TimeUnit.MILLISECONDS.convert(duration, unit);
		
		StringBuilder buf = new StringBuilder();
		boolean negative = false;
		
		if(units < 0) {
			negative = true;
			units = -units;
		}
		
		// Parts are prepended, so the first separator placed is the last one in reading order;
		// after it is used, the plain separator takes over.
		String separator = hrLastSeparator;
		for(int i = 0; true; i++) {
			Object[] row = hrTimeUnitTable[i]; // {unit multiplicator, unit name (plural), unit name (singular)}
			int j = i + 1;
			// The last row has no larger unit, so j == i marks it and ends the loop; days are
			// never folded further, giving for example "400 days".
			if(j > hrTimeUnitMax)
				j = i;
			Object[] nextRow = hrTimeUnitTable[j];
			// A row's factor is how many units of the previous row make one of its own, so row 0's
			// factor is never used to divide.
			int factor = (Integer)nextRow[0];
			// Trace 3661001 ms: the remainders 1 ms, 1 s and 1 min are prepended, then 1 is below
			// 24, so "one hour" is added here, giving "one hour, one minute, one second and one
			// millisecond".
			if(units < factor || j == i) {
				/* append last (and biggest) unit */
				if(buf.length() > 0)
					buf.insert(0, separator);
				if(units == 1)
					buf.insert(0, row[2]);
				else {
					buf.insert(0, row[1]);
					buf.insert(0, units);
				}
				break;
			}
			long tempUnits = units / factor;
			long r = units - tempUnits * factor; // = units % factor
			// Zero remainders are skipped, so 60000 ms yields just "one minute".
			if(r > 0) {
				if(buf.length() > 0) {
					buf.insert(0, separator);
					separator = hrSeparator;
				}
				if(r == 1)
					buf.insert(0, row[2]);
				else {
					buf.insert(0, row[1]);
					buf.insert(0, r);
				}
			}
			units = tempUnits;
		}
		
		if(negative)
			buf.insert(0, '-');
		
		return buf.toString();
	}
	
}
