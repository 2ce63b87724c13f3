package com.drasalor.common.tools.schedule2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

// notation of a part (tokens separated by spaces):
//
// <part> ->        <days> <timerange>* <repetition>?
// <day> ->         [0-6]            (0 = Sunday)
// <days> ->        <day> ("-" <day>)?
// <hour> ->        [0-23]
// <minute> ->      [0-59]
// <time> ->        <hour> (":" <minute>)?
// <timerange> ->   <time> ("-" <time>)?
// <repetition> ->  "/" [1-1439]
//
// a day range may wrap around the end of the week (e.g. "5-1")
// a time on the right side of a timerange may be earlier than on the left - this means the
// range ends after midnight
// if no timerange is given, whole days are matched
// if no repetition is given, every minute within the timeranges is scheduled

/**
 * a SchedulePart may consist of the following fields:
 * <p>
 * one mandatory field: <code>Days</code>
 * <p>
 * and the following optional fields: <code>Times</code><br>
 * <code>Repetition</code>
 * <p>
 * example:
 * <p>
 * "<code>0 6-23 /16</code>" means every Sunday from 6 am to 11 pm every 16 minutes
 * <p>
 * "<code>5-0</code>" means from Friday to Sunday, the whole day
 * <p>
 * <code>Times</code> on both sides of a range are inclusive (will be within a schedule)
 * <p>
 * a <code>Repetition</code> must have the form "<code>/n</code>"<br>
 * it specifies an interval in minutes starting at the beginning of each time range
 */
public class SchedulePart {
	private static final char SPACE = ' ';
	private static final char HYPHEN = '-';
	private static final char COLON = ':';
	private static final char SLASH = '/';

	// the accepted day characters
	private static final String VALID_DAYS = "0123456";

	// the following values represent absolute minimum and maximum of valid date-indices
	private static final int FIRST_MINUTE = 0;
	private static final int LAST_MINUTE_OF_HOUR = 59;
	private static final int MINUTES_PER_HOUR = LAST_MINUTE_OF_HOUR + 1;
	private static final int LAST_MINUTE_OF_DAY = MINUTES_PER_HOUR * 24 - 1;
	private static final int FIRST_HOUR = FIRST_MINUTE;
	private static final int LAST_HOUR = 23;

	// this is where internal Date-representation is stored
	private HashSet<Integer> days = new HashSet<Integer>();
	private ArrayList<Range> timeRanges = new ArrayList<Range>();
	// parts of ranges ending after midnight; matched on the day after a listed day
	private ArrayList<Range> afterMidnightRanges = new ArrayList<Range>();
	/**
	 * Minutes between scheduled steps. parse only stores values from 1 to 1439.
	 */
	private int rep = 1;

	/**
	 * inner class Range - represents a time-range on a digital clock
	 */
	private static class Range {
		/**
		 * Minutes of the day, 0 to 1439, with both ends inclusive. After parse, only an
		 * after-midnight range can have from > to, and such a range matches nothing.
		 */
		private int from, to;

		public Range(final int from, final int to) {
			this.from = from;
			this.to = to;
		}

		/**
		 * @param num
		 * @return wether given number is in [from,to]
		 */
		public boolean contains(final int num) {
			return ((from <= num) && (num <= to));
		}
	}

	/**
	 * constructor creates a SchedulePart according to the given String
	 * 
	 * @throws IllegalArgumentException if the string cant be parsed
	 * @see com.drasalor.common.tools.schedule2.SchedulePart#parse(String)
	 */
	public SchedulePart(String partStr) {
		parse(partStr);
	}

	/**
	 * check if this SchedulePart is valid.
	 * <p>
	 * this means that day-field and time-field are not empty and the repetition is in range
	 * 
	 * @return true if valid
	 */
	public boolean isValid() {
		return ((!days.isEmpty()) && (!timeRanges.isEmpty()) && ((rep >= 1) && (rep <= 1439)));
	}

	/**
	 * checks if the given Date is included in this SchedulePart.
	 * 
	 * @return true if this Date is included
	 */
	public boolean contains(final Date d) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0 = Sunday
		// day index.
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (!days.contains(day) && !days.contains((day + 6) % 7))
			return false;
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int minutes = hour * MINUTES_PER_HOUR + minute;
		// Repetition is not applied here: any minute inside a range matches.
		for (Range r : timeRanges) {
			if (days.contains(day) && r.contains(minutes))
				return true;
		}
		for (Range r : afterMidnightRanges) {
			if (days.contains((day + 6) % 7) && r.contains(minutes))
				return true;
		}
		return false;
	}

	/**
	 * returns the next scheduled minute at or after ref on the given day, taking after-midnight
	 * ranges of the previous day into account
	 * 
	 * @return -1 if no next scheduled hour:minute exists on that day
	 */
	private int nextScheduledMinuteOn(final int ref, final int day) {
		int next = days.contains(day) ? nextScheduledMinute(ref) : -1;
		if (days.contains((day + 6) % 7)) {
			for (Range r : afterMidnightRanges) {
				for (int test = r.from; r.contains(test); test += rep) {
					if (test >= ref) {
						if ((next == -1) || (test < next))
							next = test;
						break;
					}
				}
			}
		}
		return next;
	}

	/**
	 * returns the next scheduled minute of the day starting from the numeric representation of
	 * hour:minute ("_* 60 + _")
	 * 
	 * @return -1 if no next scheduled hour:minute exists
	 */
	private int nextScheduledMinute(final int ref) {
		// 1440 marks "nothing found" and becomes -1 below. Steps count from each range's start,
		// not from ref, so with 360-1380 /16 and ref 370 the result is 376.
		int next = LAST_MINUTE_OF_DAY + 1;
		// for each range...
		for (Range r : timeRanges) {
			int test = r.from;
			while (r.contains(test)) {
				// first in range and after ref?
				if ((test >= ref) && (test < next))
					next = test;
				// repetition? (else move directly to end of current range)
				if (rep > 0)
					test += rep;
				else
					test = (r.to) + 1;
			}
		}
		if (next > LAST_MINUTE_OF_DAY)
			next = -1;
		return next;
	}

	/**
	 * returns the next scheduled date starting from the given date 'ref'
	 * 
	 * @throws IllegalStateException if schedule is invalid
	 */
	public Date nextScheduledDate(final Date ref) throws IllegalStateException {
		if (!isValid())
			throw new IllegalStateException("schedule part is invalid: " + this.toString());

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(ref);

		// first check if the days-set contains the reference date
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// The reference minute itself counts. If it is scheduled, the result is that minute with
		// seconds cut to 0, which can lie slightly before ref.
		int minutes = hour * MINUTES_PER_HOUR + minute;

		int next = -1;

		next = nextScheduledMinuteOn(minutes, day);
		if (next == -1) {
			// The day index and the calendar advance together until a day with a scheduled
			// minute. When only today is listed, this wraps a full week. isValid ensures days is
			// not empty, so the loop ends within seven steps.
			do {
				// go to next valid day and try again
				// (means there are no more scheduled minutes within the current day)
				day = nextDay(day);
				cal.add(Calendar.DAY_OF_YEAR, 1); // go to next day
				next = nextScheduledMinuteOn(FIRST_MINUTE, day);
			} while (next == -1);
		}
		// decode
		hour = next / MINUTES_PER_HOUR;
		minute = next % MINUTES_PER_HOUR;
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * check if given char is a valid day-index
	 * 
	 * @return true if given char is a valid day-index
	 */
	private boolean isDay(final char c) {
		return (VALID_DAYS.indexOf((int) c) > -1);
	}

	/**
	 * compute the next day after given
	 * 
	 * @param day
	 * @return next day
	 */
	private int nextDay(final int day) {
		if (day == 6)
			return 0;
		return day + 1;
	}

	/**
	 * get string and parse it as one or more day-representation(s)
	 * 
	 * @throws IllegalArgumentException if the string cant be parsed
	 */
	private void parseDays(final String d) throws IllegalArgumentException {

		// single char:
		if ((d.length() == 1) && (isDay(d.charAt(0)))) {
			// Only "d" or "d-d" with digits 0-6 is accepted. Anything else leaves days empty and
			// triggers the exception below; this relies on parse having cleared days.
			days.add(Integer.parseInt(d));
		}

		// exactly 3 chars:
		else if ((d.length() == 3) && (isDay(d.charAt(0))) && (d.charAt(1) == HYPHEN)
				&& (isDay(d.charAt(2)))) {

			int from = Integer.parseInt(d.substring(0, 1));
			int to = Integer.parseInt(d.substring(2, 3));

			// from == to?
			if (from == to) {
				days.add(from);
			}
			// else: range!
			else {
				// The range wraps past Saturday, e.g. "5-1" gives 5, 6, 0, 1 and "3-2" gives all
				// seven days. The check inside the loop adds the end day, which the loop condition
				// alone would skip.
				int day = from;
				do {
					days.add(day);
					day = nextDay(day);
					if (day == to)
						days.add(day);
				} while (day != to);
			}
		}
		// else: invalid input

		if (days.isEmpty())
			throw new IllegalArgumentException("input string " + d + " is not a valid day setting");
	}

	/**
	 * get string and parse it as one encoded time
	 * 
	 * @return "integer" representation of encoded time
	 * @throws IllegalArgumentException if the string cant be parsed
	 */
	private static int parseTime(final String t) throws IllegalArgumentException {

		int hour = -1;
		int min = -1;

		// A colon at the start or end falls to the single-number branch. There parsing fails and
		// the -1 values cause the exception. "6" gives 360 and "6:30" gives 390.
		int pos = t.indexOf(COLON);
		if ((pos > 0) && (pos < t.length() - 1)) {

			// (if string is defective we'll see later)

			String h = t.substring(0, pos);
			String m = t.substring(pos + 1);

			try {
				hour = Integer.parseInt(h);
				min = Integer.parseInt(m);
			} catch (NumberFormatException e) {
				// parsing failed
				// invalid values are checked at the end
			}
		}
		else {
			try {
				hour = Integer.parseInt(t);
				min = 0;	//makes only sense if colon is not present
			} catch (NumberFormatException e) {
				// parsing failed
				// invalid values are checked at the end
			}
		}

		// now check the values
		if ((FIRST_HOUR <= hour) && (hour <= LAST_HOUR) && (FIRST_MINUTE <= min)
				&& (min <= LAST_MINUTE_OF_HOUR))
			return (hour * MINUTES_PER_HOUR + min);

		// if the values were invalid exception is thrown
		throw new IllegalArgumentException("input string " + t + " is not a valid time");
	}

	/**
	 * get string and parse it as one encoded time-range
	 * 
	 * @return Range object representing the timerange
	 * @throws IllegalArgumentException if the string cant be parsed
	 * @see com.drasalor.common.tools.schedule2.SchedulePart.Range
	 */
	private static Range parseTimeRange(final String tr) throws IllegalArgumentException {
		Range result = null;

		// The range is split at the first hyphen. A hyphen at the start or end is handled as a
		// single time and fails there. A range ending before it starts is kept for parse to split.
		int pos = tr.indexOf(HYPHEN);

		if ((pos > 0) && (pos < tr.length() - 1)) {
			String t1 = tr.substring(0, pos);
			String t2 = tr.substring(pos + 1);
			int from = parseTime(t1);
			int to = parseTime(t2);
			result = new Range(from, to);
		}
		else {
			// single time
			int at = parseTime(tr);
			if (at != -1)
				result = new Range(at, at);
		}

		if (result == null)
			throw new IllegalArgumentException("input string " + tr + " is not a valid time range");

		return result;
	}

	/**
	 * get string and parse it as one encoded repetition
	 * 
	 * @return internal representation of repetition
	 * @throws IllegalArgumentException if the string cant be parsed
	 * @see com.drasalor.common.tools.schedule2.SchedulePart#rep
	 */
	private static int parseRepetition(final String r) throws IllegalArgumentException {
		int result = -1;

		// "/" alone, or a value outside 1 to 1439, throws.
		if ((r.length() > 1) && (r.charAt(0) == SLASH)) {
			try {
				int test = Integer.parseInt(r.substring(1));
				if ((test >= 1) && (test <= LAST_MINUTE_OF_DAY))
					result = test;
			} catch (NumberFormatException e) {
				// parsing failed
				// invalid values are checked at the end
			}
		}

		if (result == -1)
			throw new IllegalArgumentException(
					"repetition interval must be in the range of 1 to 1439");

		return result;
	}

	/**
	 * get string and parse it as one encoded Part
	 * 
	 * no return - all parameters are stored internally
	 * 
	 * @throws IllegalArgumentException if the string cant be parsed
	 */
	public void parse(final String partStr) throws IllegalArgumentException {
		// Clearing first lets parse be called again on the same object and lets parseDays detect
		// an empty day set.
		days.clear();
		timeRanges.clear();
		afterMidnightRanges.clear();
		// default repetition: every minute
		rep = 1;

		// split input
		StringTokenizer t = new StringTokenizer(partStr, Character.toString(SPACE));

		boolean first = true;

		while (t.hasMoreTokens()) {
			String tok = t.nextToken();

			// the first token is always a day-expression
			if (first) {
				first = false;
				parseDays(tok);
				continue;
			}

			// check if this token encodes a repetition
			if (tok.charAt(0) == SLASH) {
				rep = parseRepetition(tok);
				continue;
			}

			// else assume it's a time
			Range r = parseTimeRange(tok);
			if (r != null) {
				timeRanges.add(r);
			}
		}

		// Splitting waits until all tokens are read, so it uses the final rep wherever the
		// repetition token stood.
		if (timeRanges.isEmpty())
			timeRanges.add(new Range(FIRST_MINUTE, LAST_MINUTE_OF_DAY));
		else {
			// split each range ending before it starts into 2 ranges, one before and one after
			// midnight:
			// (from - to) -> (from - 1439)(n - to) where n is the first repetition after 0:00

			for (int idx = timeRanges.size() - 1; idx >= 0; idx--) {
				// Walking backwards keeps the insertions below from shifting ranges not yet
				// visited.
				Range r = timeRanges.get(idx);
				if (r.to < r.from) {
					// range 1
					Range beforeMidnight = new Range(r.from, LAST_MINUTE_OF_DAY);

					// get the value of the first repetition after 0:00
					int start = FIRST_MINUTE;
					// start continues the step sequence across midnight. For 22:00-2:00 /50 the
					// steps are 1320, 1370, 1420, 1470, and 1470-1440 = 30, so the after-midnight
					// range is 30-120 (0:30, 1:20). With rep 1 it starts at 0.
					if (rep > 1) {
						start = r.from;
						do {
							start += rep;
						} while (start <= LAST_MINUTE_OF_DAY);

						start -= MINUTES_PER_HOUR * 24;
					}

					// range 2
					Range afterMidnight = new Range(start, r.to);

					// replace the invalid range
					timeRanges.remove(idx);
					timeRanges.add(idx, beforeMidnight);
					afterMidnightRanges.add(afterMidnight);
				}

			}

		}

	}

	/**
	 * default toString()-implementation
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("DAYS:");
		// Day order follows the HashSet, not the week.
		Iterator<Integer> iter = days.iterator();
		while (iter.hasNext())
			sb.append(SPACE).append(iter.next());
		sb.append("  ").append("TIMERANGES:");
		for (Range r : timeRanges) {
			sb.append(SPACE).append(r.from);
			if (r.from != r.to)
				sb.append(HYPHEN).append(r.to);
		}
		for (Range r : afterMidnightRanges) {
			sb.append(SPACE).append(r.from);
			if (r.from != r.to)
				sb.append(HYPHEN).append(r.to);
		}
		sb.append("  ").append("REPETITION:");
		sb.append(' ').append(rep);
		return sb.toString();
	}
}
