package com.drasalor.common.tools.schedule2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * a Schedule consists of an arbitrary number of SchedulePart's
 * 
 * @see com.drasalor.common.tools.schedule2.SchedulePart
 */
public class Schedule {

	private static final String PARTS_DELIMITER = ",";

	// this is where SchedulePart's are stored
	private List<SchedulePart> parts = new ArrayList<SchedulePart>();

	/**
	 * constructor fills the internal List of SchedulePart-Objects according to the parameter
	 * settings.
	 * 
	 * @throws IllegalArgumentException if the string cant be parsed
	 * @see com.drasalor.common.tools.schedule2.SchedulePart#parse(String)
	 */
	public Schedule(String scheduleStr) {
		// StringTokenizer drops empty tokens, so "a,,b" yields two parts and an empty string
		// yields none.
		StringTokenizer partsTokenizer = new StringTokenizer(scheduleStr, PARTS_DELIMITER);
		while (partsTokenizer.hasMoreTokens()) {
			String partStr = partsTokenizer.nextToken();
			SchedulePart part = new SchedulePart(partStr);
			parts.add(part);
		}
	}

	/**
	 * check if there are valid <code>SchedulePart</code>'s in this Schedule.
	 * 
	 * @return true if at least one SchedulePart is valid.
	 * 
	 */
	public boolean isValid() {
		for (SchedulePart part : parts) {
			if (part.isValid())
				return true;
		}
		return false;
	}

	/**
	 * checks if a Date is included in this Schedule.
	 * 
	 * @return true if this Date is included
	 * @see com.drasalor.common.tools.schedule2.SchedulePart#contains(Date)
	 */
	public boolean contains(Date date) {
		for (SchedulePart part : parts) {
			if (part.contains(date))
				return true;
		}
		return false;
	}

	/**
	 * returns the smallest next execution Date according to the instances SchedulePart's and the
	 * given Date
	 * 
	 * @return next execution date or null if there are no SchedulePart's
	 * @see com.drasalor.common.tools.schedule2.SchedulePart#nextScheduledDate(Date)
	 */
	public Date nextScheduledDate(Date ref) {
		// With no parts the result is null. Every part must be valid, because an invalid one (e.g.
		// a blank token between commas) throws IllegalStateException here. On a tie the earlier
		// part's date is kept.
		Date bestCandidate = null;
		for (SchedulePart part : parts) {
			Date newCandidate = part.nextScheduledDate(ref);
			if ((bestCandidate == null) || (newCandidate.before(bestCandidate)))
				bestCandidate = newCandidate;
		}
		return bestCandidate;
	}

	/**
	 * default toString()-implementation
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (SchedulePart part : parts) {
			// A line separator follows every part, including the last.
			sb.append(part.toString()).append(System.getProperty("line.separator"));
		}
		return sb.toString();
	}
}
