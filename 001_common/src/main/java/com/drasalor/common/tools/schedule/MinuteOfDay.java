package com.drasalor.common.tools.schedule;

import java.util.Calendar;
import java.util.Date;

/**
 * A MinuteOfDay represents a minute within a day.
 * 
 * MinuteOfDay has a value between 0 and 1439, which is minutes since beginning of day - e.g. value <code>10</code>
 * can be transformed into <code>00:10</code>.
 */
public class MinuteOfDay implements Comparable<MinuteOfDay>{

  /**
   * Calendar is not thread-safe, so every use, here and in PointOfTime, synchronizes on this
   * instance. It works in the default time zone.
   */
  static final Calendar iCal = Calendar.getInstance();
  
  private static final int MINUTES_PER_DAY = 60 * 24;
  /**
   * One instance per minute, built once. valueOf only hands these out, so no other instances ever
   * exist.
   */
  private static final MinuteOfDay[] MINUTES = new MinuteOfDay[MINUTES_PER_DAY];

  static {
    for( int i = 0; i < MINUTES_PER_DAY; i++) {
      MINUTES[i] = new MinuteOfDay(i);
    }
  }

  /** Gets the number of minutes per day. */
  public static int getMinutesPerDay() {
    return MINUTES_PER_DAY;
  }

  /** Normalizes the given minute into a day-interval. */
  public static int normalize(int value) {
    // Java's % keeps the sign of the dividend, so negative results are shifted up: -1 gives 1439,
    // and 1500 gives 60.
    int nMinuteOfDay = value % (MINUTES_PER_DAY);
    if (nMinuteOfDay < 0) {
      nMinuteOfDay += MINUTES_PER_DAY;
    }
    return nMinuteOfDay;
  }

  /** Factory */
  public static MinuteOfDay valueOf(int minuteOfDay) {
    return MINUTES[normalize(minuteOfDay)];
  }

  public static MinuteOfDay first() {
    return valueOf(0);
  }

  public static MinuteOfDay last() {
    return valueOf(MINUTES_PER_DAY - 1);
  }

  public static MinuteOfDay valueOf(Date time) {
    synchronized(iCal) {
      iCal.setTime(time);

      int hh = iCal.get(Calendar.HOUR_OF_DAY);
      int mm = iCal.get(Calendar.MINUTE);
      return valueOf(hh * 60 + mm);
    }
  }

  private final int minute;

  /** Creates a new instance. */
  private MinuteOfDay(int minute) {
    this.minute = minute;
  }

  /** Gets the next minute of day. */
  public MinuteOfDay next() {
    return valueOf(minute + 1);
  }

  /** Finds the next minute of day following <code>this</code> having the same modulo <code>interval</code>. Basically, if
   * <code>interval</code> is a divisor of 24 * 60 (number of minutes a day) and <code>start</code> is a <b>start</b> of an
   * imperial interval passing the current time, this will find the next passing the current time.
   * 
   * <b>*NOT* safe for undeterministic results</b> */
  public MinuteOfDay getNextMinuteOfDay(MinuteOfDay start, int interval) {
    // Example: with start 00:05, this at 00:17 and interval 10, the result is 5 + 12/10*10 = 15.
    // That is below 17, so the answer is 00:25. An interval that normalizes to 0, such as 1440,
    // returns this.
    int nInterval = normalize(interval);

    if (nInterval == 0) return this;

    int next = start.minute + (minute - start.minute) / nInterval * nInterval;
    if (next < minute) next += nInterval;

    return valueOf(next % MINUTES_PER_DAY);
  }

  /** Gets the previous MinuteOfDay. */
  public MinuteOfDay prev() {
    return valueOf(minute - 1);
  }

  public boolean isBetween(MinuteOfDay start, MinuteOfDay end) {
    // Both ends are inclusive. When start is after end, the range wraps past midnight, e.g.
    // 22:00-02:00 contains 23:30 and 01:00.
    if (start.minute <= end.minute) { return start.minute <= minute && minute <= end.minute; }
    return start.minute <= minute || minute <= end.minute;
  }

  /** Adds <code>minutes</code> to the current time. For modulo 24h-task, please use integers within the range of
   * <code>0..24 * 60</code> */
  public MinuteOfDay add(int minutes) {
    return valueOf(minute + minutes);
  }

  public int intValue() {
    return minute;
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object) */
  @Override
  public int compareTo(MinuteOfDay o) {
    // Values lie in 0..1439, so the subtraction cannot overflow.
    return minute - o.minute;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode() */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + minute;
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object) */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    MinuteOfDay other = (MinuteOfDay) obj;
    if (minute != other.minute) return false;
    return true;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString() */
  @Override
  public String toString() {
    // For example, 605 gives 10:05.
    Integer hours = minute / 60;
    Integer rMins = minute - 60 * hours;
    return String.format("%02d:%02d", hours, rMins);
  }
}
