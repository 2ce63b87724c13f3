package com.drasalor.common.tools.schedule;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Class that represents a week's <code>schedule</code> by having all {@link MinuteOfDay}s for all {@link DayOfWeek}s scheduled
 * or not.
 */
public class Schedule {

	/**
	 * One day's state: a flag per minute plus optional attachment sets. A minute can be flagged
	 * with no attachments, and after removeAttachment it can keep an empty set.
	 */
	private static class DayOfWeekEntry {

		private final boolean[] schedule;
		private final Map<MinuteOfDay, Set> attachments;

		public DayOfWeekEntry() {
			schedule = new boolean[MinuteOfDay.getMinutesPerDay()];
			attachments = new HashMap<MinuteOfDay, Set>();
		}

		public void add(MinuteOfDay minuteOfDay, Object attachment) {
			// The flag is set even when attachment is null, but null is never stored in a set.
			schedule[minuteOfDay.intValue()] = true;
			if (attachment != null) {
				Set list = attachments.get(minuteOfDay);
				if (list == null) {
					list = new HashSet();
					attachments.put(minuteOfDay, list);
				}
				list.add(attachment);
			}
		}

		public Set getAttachments(MinuteOfDay minuteOfDay) {
			Set list = attachments.get(minuteOfDay);
			// A read-only view of the live set, so later changes show through it.
			if (list != null) { return (Collections.unmodifiableSet(list)); }
			return (Collections.emptySet());
		}

		public void remove(MinuteOfDay minuteOfDay) {
			// Clears the flag and drops the attachments together.
			schedule[minuteOfDay.intValue()] = false;
			attachments.remove(minuteOfDay);
		}

		public void removeAttachment(MinuteOfDay minuteOfDay, Object attachment) {
			Set list = attachments.get(minuteOfDay);
			if (list != null) {
				// Leaves the minute scheduled, even when its last attachment goes.
				list.remove(attachment);
			}
		}

		public boolean isScheduled(MinuteOfDay minuteOfDay) {
			return schedule[minuteOfDay.intValue()];
		}

		public Set removeAttachments(MinuteOfDay minuteOfDay) {
			// Returns null when the minute had no attachments. The flag stays set either way.
			return attachments.remove(minuteOfDay);
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();

			boolean active = false;
			MinuteOfDay start = null;
			int i;
			// Joins runs of set minutes into ranges, e.g. "08:00 - 08:59, 12:00". A one-minute run
			// shows only its start.
			for (i = 0; i < schedule.length; i++) {
				boolean b = schedule[i];
				if (active && b) {
					continue;
				}else if (!active && b) {
					// starting event
					active = true;
					start = MinuteOfDay.valueOf(i);
				}else if (active) {
					if (buf.length() > 0) {
						buf.append(", ");
					}
					buf.append(start);
					MinuteOfDay end = MinuteOfDay.valueOf(i - 1);
					if (!end.equals(start)) {
						buf.append(" - ");
						buf.append(end);
					}
					active = false;
				}
			}
			// A run reaching 23:59 never hits the closing branch. Here i equals the array length,
			// so i - 1 is 1439.
			if (active) {
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(start);
				MinuteOfDay end = MinuteOfDay.valueOf(i - 1);
				if (!end.equals(start)) {
					buf.append(" - ");
					buf.append(end);
				}
			}
			return buf.toString();
		}

	}

	private final Map<DayOfWeek, DayOfWeekEntry> schedule = new HashMap<DayOfWeek, DayOfWeekEntry>();

	/** Creates a new instance. */
	public Schedule() {
		this(null);
	}

	/** Creates a new instance. */
	public Schedule(String encodedSchedule) {
		if (encodedSchedule != null) {
			add(encodedSchedule);
		}
	}

	/** Clears the schedule. */
	public void clear() {
		schedule.clear();
	}

	/** Checks whether this <code>Schedule</code> is empty, e.g. if no {@link MinuteOfDay} is enabled within the {@link Schedule}. */
	public boolean isEmpty() {
		// Entries stay in the map after their minutes are removed, so every flag is checked, not
		// only whether the map is empty.
		boolean empty = schedule.isEmpty();
		if (!empty) {
			// foreach day
			empty = true;
			for (DayOfWeek dayOfWeek : schedule.keySet()) {
				DayOfWeekEntry entry = schedule.get(dayOfWeek);
				// foreach minute
				for (boolean minute : entry.schedule) {
					if (minute) {
						empty = false;
						break;
					}
				}
			}
		}
		return empty;
	}

	/** gets the {@link DayOfWeekEntry}. */
	private DayOfWeekEntry getEntry(DayOfWeek dayOfWeek) {
		// Only write paths create entries. Reads use schedule.get, so a query never adds a day.
		DayOfWeekEntry entry = schedule.get(dayOfWeek);
		if (entry == null) {
			entry = new DayOfWeekEntry();
			schedule.put(dayOfWeek, entry);
		}
		return entry;
	}

	/** Adds a <code>schedule</code> from its {@link String}-encoded representation. */
	public void add(String encodedSchedule) {
		List<TimeSpan> theSchedule = TimeSpan.decode(encodedSchedule);
		for (TimeSpan timeSpan : theSchedule) {
			// add interval to schedule
			add(timeSpan);
			// setInterval thins everything added so far, including spans from earlier in this
			// string.
			if (timeSpan.getInterval() > 0) {
				setInterval(timeSpan.getInterval());
			}
		}
	}

	/** Adds a <code>schedule</code> from its {@link String}-encoded representation and an <code>interval</code>. */
	public void add(String encodedSchedule, int interval) {
		add(encodedSchedule);
		setInterval(interval);
	}

	/**
	 * Sets an <code>interval</code> to the current schedule, disabling all minutes of day not passing a regular interval starting with 0:00.
	 */
	public void setInterval(int interval) {
		DayOfWeek day = DayOfWeek.MONDAY;
		do {
			DayOfWeekEntry entry = schedule.get(day);
			if (entry != null) {
				// foreach minute
				for (int i = 0; i < entry.schedule.length; i++) {
					// interval must be positive, since 0 throws ArithmeticException. Only minutes
					// divisible by interval are kept, e.g. 15 keeps 00:00, 00:15, 00:30. This
					// never sets a flag.
					if (i % interval != 0) {
						entry.schedule[i] = false;
					}
				}
			}
			// Relies on next() coming back round to MONDAY, so each day is visited once.
			day = day.next();
		} while (day != DayOfWeek.MONDAY);
	}

	/** Adds a {@link TimeSpan} to this <code>Schedule</code>. */
	public void add(TimeSpan timeSpan) {
		add(timeSpan, null);
	}

	/**
	 * Adds a {@link TimeSpan} to this <code>Schedule</code>. The <code>attachment</code> will be attached to all the
	 * {@link PointOfTime}s within the timeSpan.
	 */
	public void add(TimeSpan timeSpan, Object attachment) {
		PointOfTime end = timeSpan.getEnd();
		// Start and end are both inclusive, and next() crosses midnight and the end of the week. A
		// start after end therefore wraps through the week's end. The remove and attachment
		// methods use the same walk.
		for (PointOfTime current = timeSpan.getStart(); !end.equals(current); current = current.next()) {
			add(current, attachment);
		}
		add(end, attachment);
	}

	/** Adds the given {@link PointOfTime} to this <code>Schedule</code>. */
	public void add(PointOfTime pointOfTime, Object attachment) {
		DayOfWeekEntry entry = getEntry(pointOfTime.getDayOfWeek());
		entry.add(pointOfTime.getMinuteOfDay(), attachment);
	}

	/** Adds the given {@link PointOfTime} to this <code>Schedule</code>. */
	public void add(PointOfTime pointOfTime) {
		add(pointOfTime, null);
	}

	/** Removes a {@link TimeSpan} from this <code>Schedule</code>. */
	public void remove(TimeSpan timeSpan) {
		PointOfTime end = timeSpan.getEnd();
		for (PointOfTime current = timeSpan.getStart(); !end.equals(current); current = current.next()) {
			remove(current);
		}
		remove(end);
	}

	/** Removes the <code>attachment</code> from a {@link TimeSpan} from this <code>Schedule</code>. */
	public void removeAttachment(TimeSpan timeSpan, Object attachment) {
		PointOfTime end = timeSpan.getEnd();
		for (PointOfTime current = timeSpan.getStart(); !end.equals(current); current = current.next()) {
			removeAttachment(current, attachment);
		}
		removeAttachment(end, attachment);
	}

	/** Removes all attachments from {@link PointOfTime}s from a {@link TimeSpan} from this <code>Schedule</code>. */
	public void removeAttachments(TimeSpan timeSpan) {
		PointOfTime end = timeSpan.getEnd();
		for (PointOfTime current = timeSpan.getStart(); !end.equals(current); current = current.next()) {
			removeAttachments(current);
		}
		removeAttachments(end);
	}

	/** Removes a {@link PointOfTime} from this <code>Schedule</code>. */
	public void remove(PointOfTime pointOfTime) {
		DayOfWeekEntry entry = schedule.get(pointOfTime.getDayOfWeek());
		if (entry != null) {
			entry.remove(pointOfTime.getMinuteOfDay());
		}
	}

	/** Removes the <code>attachment</code> from a {@link PointOfTime} from this <code>Schedule</code>. */
	public void removeAttachment(PointOfTime pointOfTime, Object attachment) {
		DayOfWeekEntry entry = schedule.get(pointOfTime.getDayOfWeek());
		if (entry != null) {
			entry.removeAttachment(pointOfTime.getMinuteOfDay(), attachment);
		}
	}

	/** Removes all attachments from a {@link PointOfTime} from this <code>Schedule</code>. */
	public Set removeAttachments(PointOfTime pointOfTime) {
		DayOfWeekEntry entry = schedule.get(pointOfTime.getDayOfWeek());
		if (entry != null) { return entry.removeAttachments(pointOfTime.getMinuteOfDay()); }
		return null;
	}

	/** Checks whether a given timeSpan is scheduled or not. This includes all pointsOfTime within the timeSpan. */
	public boolean isScheduled(TimeSpan timeSpan) {
		PointOfTime end = timeSpan.getEnd();
		PointOfTime current=timeSpan.getStart();
		boolean allScheduled=true;
		for (; !end.equals(current); current = current.next()) {
			if (!isScheduled(current)) {
				allScheduled=false;
				break;
			}
		}
		// The loop stops before end, so end is checked on its own.
		if(!isScheduled(end)) allScheduled=false; 
		return allScheduled;
	}

	/** Checks whether a given pointOfTime is scheduled or not. */
	public boolean isScheduled(PointOfTime pointOfTime) {
		DayOfWeekEntry entry = schedule.get(pointOfTime.getDayOfWeek());
		if (entry != null) { return entry.isScheduled(pointOfTime.getMinuteOfDay()); }
		return false;
	}

	/**
	 * Gets the next scheduled {@link PointOfTime} in the Schedule, starting at a given <code>pointOfTime</code>. Returns
	 * <code>null</code> if the <code>schedule</code> is completely without scheduled {@link PointOfTime}s.
	 */
	public PointOfTime getNextScheduledPointOfTime(PointOfTime pointOfTime) {
		PointOfTime next = pointOfTime;
		// pointOfTime itself counts. After one full pass round the week, null is returned.
		while (!isScheduled(next)) {
			next = next.next();
			if (next.equals(pointOfTime)) {
				next = null;
				break;
			}
		}
		return next;
	}

	/** Get all Attachments of a given {@link PointOfTime}. */
	public Set getAttachments(PointOfTime pointOfTime) {
		DayOfWeekEntry entry = schedule.get(pointOfTime.getDayOfWeek());
		if (entry != null) { return entry.getAttachments(pointOfTime.getMinuteOfDay()); }
		return Collections.emptySet();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String newLine = System.getProperty("line.separator");
		StringBuilder buf = new StringBuilder();

		int nBlanks = 0;
		for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
			// Day names are padded to the longest name plus one blank, then cut to that width.
			if (dayOfWeek.toString().length() > nBlanks) {
				nBlanks = dayOfWeek.toString().length();
			}
		}
		nBlanks++;
		String blanks = "";
		for (int i = 0; i < nBlanks; i++) {
			blanks = blanks + " ";
		}

		for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
			DayOfWeekEntry entry = schedule.get(dayOfWeek);

			buf.append((dayOfWeek + blanks).substring(0, blanks.length()));
			buf.append(": ");
			if (entry != null) {
				buf.append(entry);
			}
			buf.append(newLine);
		}

		return buf.toString();

	}

}
