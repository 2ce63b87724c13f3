/*
 * Keeps the weekdays in Calendar order, so ordinal arithmetic maps directly onto
 * Calendar.DAY_OF_WEEK values.
 */
package com.drasalor.common.tools.schedule;

import java.util.Calendar;

/**
 * The days of the week, starting with SUNDAY as {@link Calendar} does; {@link #next()} and
 * {@link #prev()} wrap around the week.
 */
public enum DayOfWeek {
  SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

  /**
   * values() copies the array on every call; caching it once keeps next, prev and fromCalendar
   * free of allocation.
   */
  private static final DayOfWeek[] DAYS = values();

  public DayOfWeek next() {
    return DAYS[(ordinal() + 1) % DAYS.length];
  }

  public DayOfWeek prev() {
    // Adding the length before subtracting keeps the operand non-negative. For SUNDAY: (0 + 7 - 1)
    // % 7 = 6, which is SATURDAY.
    return DAYS[(ordinal() + DAYS.length - 1) % DAYS.length];
  }

  /**
   * @param calendarDay a {@link Calendar#DAY_OF_WEEK} value ({@link Calendar#SUNDAY} = 1)
   */
  public static DayOfWeek fromCalendar(int calendarDay) {
    // Calendar.SATURDAY (7) minus 1 gives index 6. Values outside 1..7 throw
    // ArrayIndexOutOfBoundsException.
    return DAYS[calendarDay - Calendar.SUNDAY];
  }
}
