package com.drasalor.common.tools.schedule;

import java.util.Calendar;
import java.util.Date;

/**
 * A PointOfTime represents a minute within a week that can be scheduled.
 * 
 * PointOfTime has a dayOfWeek on the one hand and a minuteOfDay on the other hand.
 */
public class PointOfTime implements Comparable<PointOfTime> {

  /**
   * Indexed by day ordinal, then by minute. valueOf only returns these, so there is one instance
   * per day and minute.
   */
  private static final PointOfTime[][] instances = new PointOfTime[DayOfWeek.values().length][];

  static {

    // create instances for all PointOfTimes
    for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
      PointOfTime[] dayInstances = new PointOfTime[MinuteOfDay.getMinutesPerDay()];
      for (int i = 0; i < dayInstances.length; i++) {
        MinuteOfDay minuteOfDay = MinuteOfDay.valueOf(i);
        dayInstances[i] = new PointOfTime(dayOfWeek, minuteOfDay);
      }
      instances[dayOfWeek.ordinal()] = dayInstances;
    }
  }

  /** Factory */
  public static PointOfTime valueOf(Date time) {
    // Holds the shared calendar lock across both reads so day and minute come from the same
    // setTime. MinuteOfDay.valueOf takes the lock again, which is allowed because the monitor is
    // reentrant.
    synchronized (MinuteOfDay.iCal) {
      MinuteOfDay.iCal.setTime(time);
      DayOfWeek dayOfWeek = DayOfWeek.fromCalendar(MinuteOfDay.iCal.get(Calendar.DAY_OF_WEEK));
      return valueOf(dayOfWeek, MinuteOfDay.valueOf(time));
    }
  }

  /** Factory */
  public static PointOfTime valueOf(DayOfWeek day, MinuteOfDay minute) {
    return instances[day.ordinal()][minute.intValue()];
  }

  private final DayOfWeek dayOfWeek;
  private final MinuteOfDay minuteOfDay;

  /** Creates a new instance. */
  private PointOfTime(DayOfWeek dayOfWeek, MinuteOfDay minuteOfDay) {
    this.dayOfWeek = dayOfWeek;
    this.minuteOfDay = minuteOfDay;
  }

  public DayOfWeek getDayOfWeek() {
    return dayOfWeek;
  }

  public MinuteOfDay getMinuteOfDay() {
    return minuteOfDay;
  }

  // ////////////////////////////////////////////////////////////
  // NAVIGATION
  // ////////////////////////////////////////////////////////////

  /** Gets the next {@link PointOfTime}. */
  public PointOfTime next() {
    DayOfWeek nDayOfWeek = this.dayOfWeek;
    MinuteOfDay nMinuteOfDay = this.minuteOfDay.next();
    // Wrapping from 23:59 to 00:00 moves to the next day.
    if (nMinuteOfDay.intValue() == 0) {
      nDayOfWeek = nDayOfWeek.next();
    }
    return PointOfTime.valueOf(nDayOfWeek,nMinuteOfDay);
  }

  /** Gets the previous {@link PointOfTime}. */
  public PointOfTime prev() {
    DayOfWeek nDayOfWeek = this.dayOfWeek;
    MinuteOfDay nMinuteOfDay = this.minuteOfDay.prev();
    // Wrapping from 00:00 to 23:59 moves to the previous day.
    if (nMinuteOfDay.intValue() == MinuteOfDay.last().intValue()) {
      nDayOfWeek = nDayOfWeek.prev();
    }
    return PointOfTime.valueOf(nDayOfWeek,nMinuteOfDay);
  }

  /** Gets the distance between this and a given <code>that</code>. <code>distance</code> is defined as the minutes
   * <code>that</code> lies after <code>this</code>. */
  public int distance(PointOfTime that) {
    // Steps day by day with next() until that's day is reached with a non-negative difference.
    // Example: Monday 23:00 to Tuesday 01:00 gives 60 - 1380 = -1320, plus 1440 is 120. An earlier
    // minute on the same day needs the days to come round again, so it counts as nearly a week
    // ahead. Equal points give 0.
    int d = that.minuteOfDay.intValue() - this.minuteOfDay.intValue();
    DayOfWeek day = this.dayOfWeek;
    do {
      if( day == that.dayOfWeek && d >= 0) break;
      day = day.next();
      d += MinuteOfDay.getMinutesPerDay();
    } while (true);
    return d;
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object) */
  @Override
  public int compareTo(PointOfTime o) {
    // Orders by the day's enum declaration order, then by minute.
    int c = dayOfWeek.compareTo(o.dayOfWeek);
    if (c == 0) {
      c = minuteOfDay.compareTo(o.minuteOfDay);
    }
    return c;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode() */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((dayOfWeek == null) ? 0 : dayOfWeek.hashCode());
    result = prime * result + ((minuteOfDay == null) ? 0 : minuteOfDay.hashCode());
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
    PointOfTime other = (PointOfTime) obj;
    if (dayOfWeek == null) {
      if (other.dayOfWeek != null) return false;
    } else if (!dayOfWeek.equals(other.dayOfWeek)) return false;
    if (minuteOfDay == null) {
      if (other.minuteOfDay != null) return false;
    } else if (!minuteOfDay.equals(other.minuteOfDay)) return false;
    return true;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString() */
  @Override
  public String toString() {
    return dayOfWeek+" "+minuteOfDay;
  }

}
