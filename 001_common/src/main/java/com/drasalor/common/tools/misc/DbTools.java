package com.drasalor.common.tools.misc;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Helper class for handling database stuff. */
public class DbTools {

	/** The default timestamp in the database. */
	private static final long DEFAULT_TIMESTAMP;

	/** The maximum of default timestamps values. */
	private static final long DEFAULT_TIMESTAMP_UPPER;

	/** The minimum of default timestamps values. */
	private static final long DEFAULT_TIMESTAMP_LOWER;

	static	{
		// Computed in GMT so the constants do not depend on the JVM time zone.
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone("GMT")); //NON-NLS
		// Zeroing first clears the time of day, since set(y, m, d) leaves hour, minute, second and
		// millis unchanged.
		cal.setTimeInMillis(0);
		cal.set(1900, 0, 1);
		DEFAULT_TIMESTAMP = cal.getTimeInMillis();
		cal.set(1900, 0, 2);
		// Month 0 is January and 11 is December; the window runs from midnight 31 Dec 1899 to
		// midnight 2 Jan 1900 GMT, so values within a day either side of 1 Jan 1900 also count.
		DEFAULT_TIMESTAMP_UPPER = cal.getTimeInMillis();
		cal.set(1899, 11, 31);
		DEFAULT_TIMESTAMP_LOWER = cal.getTimeInMillis();
	}

	/**
	 * Try to identify a date in text and return it.
	 *
	 * @param text Selected text.
	 * @return Date if any.
	 */
	public static Timestamp getDate(final String text) {
		return getDate(text, true);
	}

	/**
	 * Create a date from a user input string using the short date format of the default locale.
	 * @param input the user input
	 * @return Date if parsing succeeds, {@code null} otherwise.
	 */
	public static Date getSqlDate(final String input)	{
		// Short date style of the default locale, non-lenient so that e.g. month 13 is rejected
		// instead of rolled over.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		dateFormat.setLenient(false);
		try {
			return  dateFormat.parse(input);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Try to identify a date in text and return it.
	 *
	 * @param text Selected text.
	 * @param setYear Set year if missing?
	 * @return Date if any.
	 */
	public static Timestamp getDate(final String text, final boolean setYear) {
		if (text == null) {
			return null;
		}

		Date tdate;

		// Full date patterns are tried in this order, and the first that parses wins.
		if  ((tdate = checkDateFormat(text, "d.M.yy")) == null //NON-NLS
				&& (tdate = checkDateFormat(text, "d/M/yy")) == null //NON-NLS
				&& (tdate = checkDateFormat(text, "d-M-yy")) == null) { //NON-NLS
			tdate = checkDateFormat(text, "M/d/yy"); //NON-NLS
		}

		if (tdate == null)	{
			// These patterns carry no year, so the parsed date has SimpleDateFormat's default year
			// 1970, which is replaced below.
			if ((tdate = checkDateFormat(text, "d.M.")) == null //NON-NLS
					&& (tdate = checkDateFormat(text, "d.M")) == null //NON-NLS
					&& (tdate = checkDateFormat(text, "d-M")) == null) { //NON-NLS
				tdate = checkDateFormat(text, "M/d"); //NON-NLS
			}
			if (tdate != null) {
				Calendar today = Calendar.getInstance();
				Calendar mydate = Calendar.getInstance();
				mydate.setTime(tdate);

				if (setYear) {
					mydate.set(Calendar.YEAR, today.get(Calendar.YEAR));
				} else {
					mydate.set(Calendar.YEAR, 0);
				}

				tdate = mydate.getTime();
			}
		}

		if (tdate == null) {
			return null;
		}

		return new Timestamp(tdate.getTime());
	}

	/** Checks whether the timestamp is a default timestamp. */
	public static boolean isDefaultDate(final Timestamp timestamp) {
		// A null timestamp counts as a default date.
		if (timestamp == null) {
			return true;
		}
		long timeMillis = timestamp.getTime();
		// Matches the exact 1900-01-01 value or anything within the one-day window either side of
		// it.
		return timeMillis == DEFAULT_TIMESTAMP
				|| (timeMillis >= DEFAULT_TIMESTAMP_LOWER && timeMillis <= DEFAULT_TIMESTAMP_UPPER);
	}

	/**
	 * Check the format of the passed value and return a date.
	 *
	 * @param value
	 * @param format
	 * @return the parsed date, {@code null} if the value does not match the format
	 */
	private static Date checkDateFormat(final String value, final String format) {
		DateFormat formatter;
		Date date = null;
		try {
			// A new formatter on each call, since SimpleDateFormat is not thread-safe. It is
			// lenient and uses the default locale and time zone.
			formatter = new SimpleDateFormat(format);
			date = formatter.parse(value);
		} catch (ParseException e) {
			date = null;
		}

		return date;
	}
}
