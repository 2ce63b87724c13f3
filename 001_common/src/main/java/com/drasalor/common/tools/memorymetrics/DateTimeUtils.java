/*
 * Static helpers for elapsed-time checks, clock-time formatting in the session time zone and
 * compact duration text. Dates pass through CMDate for the default-date check and the
 * LocalDateTime conversion, and durationToString builds a space-separated day, hour, minute and
 * second string.
 */
package com.drasalor.common.tools.memorymetrics;

import com.drasalor.common.tools.misc.LagoSession;
import com.drasalor.common.tools.types.CMDate;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class DateTimeUtils {

    public static final int MILLISECONDS_PER_SECOND = 1000;

    public static final int HOURS_PER_DAY = 24;

    public static final int MINUTES_PER_HOUR = 60;

    public static final int MINUTES_PER_DAY = MINUTES_PER_HOUR * HOURS_PER_DAY;

    public static final int SECONDS_PER_MINUTE = 60;

    public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * MINUTES_PER_HOUR;

    public static final long MILLISECS_PER_DAY = (long) MILLISECONDS_PER_SECOND * (long) SECONDS_PER_HOUR * 24;

    public static final String TIME_FORMAT_PATTERN = "HH:mm:ss.SSS";

    private DateTimeUtils() {
    }

    public static boolean isDiffLess(final long timeStamp, final long delta) {
        // A timestamp in the future gives a negative difference and so returns true for any
        // positive delta.
        return (System.currentTimeMillis() - timeStamp) < delta;
    }

    public static String dateToTimeString(final long date) {
        Date d = new Date(date);
        return dateToTimeString(d);
    }

    public static String dateToTimeString(final Date date) {
        // A null date or the CMDate default date yields an empty string rather than a time.
        if(date == null || CMDate.isDefaultDate(date)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_PATTERN);
        // Time is rendered in the current session's time zone.
        sdf.setTimeZone(LagoSession.getCurrent().getTimeZone());
        return sdf.format(new Date(date.getTime()));
    }

    public static Duration durationBetween(final Date startInclusive, final Date endExclusive) {
        return Duration.between(CMDate.dateToLocalDateTime(startInclusive),
                CMDate.dateToLocalDateTime(endExclusive));
    }

    public static String durationToStr(final Duration duration) {
        // Unlike durationToString, returns an empty string for null or the Duration.ZERO instance.
        if(duration == null || duration == Duration.ZERO) {
            return "";
        }
        return durationToString(duration);
    }

    public static String durationToString(final Duration duration) {
        if(duration == null || duration == Duration.ZERO) {
            return "0S";
        } else {
            long seconds = duration.getSeconds();
            long effectiveTotalSecs = seconds;

            // Duration keeps negative values as floored seconds plus positive nanos, so -1.5s
            // arrives as -2 seconds and 500,000,000 nanos; adding one truncates toward zero to -1.
            if (seconds < 0 && duration.getNano() > 0) {
                effectiveTotalSecs ++;
            }
            // Example: 90061 seconds gives hours 25, days 1, minutes 1, secs 1, printed as "1D 1H
            // 1M 1S"; negative input gives negative parts, so -61 seconds prints "-1M -1S".
            long hours = effectiveTotalSecs / SECONDS_PER_HOUR;
            long days =  hours / HOURS_PER_DAY;
            int minutes = (int) (effectiveTotalSecs % SECONDS_PER_HOUR / SECONDS_PER_MINUTE);
            int secs = (int) (effectiveTotalSecs % SECONDS_PER_MINUTE);

            StringBuilder buf = new StringBuilder();

            boolean addSpace = false;
            if (days != 0) {
                buf.append(days).append('D');
                addSpace = true;
            }
            if (hours != 0) {
                addSpaceToBuff(buf, addSpace);
                // Only the remainder after whole days is printed here.
                buf.append(hours % HOURS_PER_DAY).append('H');
                addSpace = true;
            }
            if (minutes != 0) {
                addSpaceToBuff(buf, addSpace);
                buf.append(minutes).append('M');
                addSpace = true;
            }
            if (secs != 0) {
                addSpaceToBuff(buf, addSpace);
                buf.append(secs).append('S');
            }
            // Reached when every part is zero, such as a duration under one second.
            if (buf.isEmpty()) {
                buf.append(0).append('S');
            }
            return buf.toString();
        }
    }

    private static void addSpaceToBuff(StringBuilder buf, boolean addSpace) {
        if (addSpace) {
            buf.append(" ");
        }
    }
}
