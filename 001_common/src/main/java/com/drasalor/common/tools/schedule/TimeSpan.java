/*
 * Decodes a comma-separated schedule string into a flat list of TimeSpan values, each a start and
 * end PointOfTime plus a repeat interval. decode splits every token into a day range, optional
 * time ranges and an optional trailing "/n" interval. It then emits one span per listed day and
 * per time range, using getDayOfWeek and getMinuteOfDay for the fields. Tokens whose day part is
 * not a number are skipped.
 */
package com.drasalor.common.tools.schedule;

import com.drasalor.common.tools.misc.NumberTools;

import java.util.ArrayList;
import java.util.List;

public class TimeSpan {
    private final PointOfTime start;
    private final PointOfTime end;
    private final int interval;
    
    /**
     * Token example: "1-5 8-12 13:30-17 /15" gives five days times two ranges, which is ten spans,
     * each with interval 15. A span with no "/n" keeps interval 0.
     */
    public static List<TimeSpan> decode ( String encoded ) {
        List<TimeSpan> result = new ArrayList<TimeSpan>();
        for ( String token : encoded.split(",") ) {
            String[] parts = token.trim().split(" ");
            for ( int i=0; i<parts.length; ++i ) {
                parts[i] = parts[i].trim();
            }
            if ( parts.length > 0 ) {
                int interval = 0;
                // A single day such as "3" sets start and end to the same day, so only that day is
                // produced.
                String[] dayRange = parts[0].split("-");                
                DayOfWeek dayStart = DayOfWeek.SUNDAY;
                DayOfWeek dayEnd = DayOfWeek.SATURDAY;
                if ( dayRange.length >  0 ) {
                    dayStart = getDayOfWeek(dayRange[0]);  
                    dayEnd = dayStart;
                }
                if ( dayRange.length > 1 ) {
                    dayEnd = getDayOfWeek(dayRange[1]); 
                }
                // getDayOfWeek returns null for a non-numeric day, and the whole token is then
                // dropped without any error.
                if ( dayStart == null || dayEnd == null ) {
                    continue;
                }
                
                MinuteOfDay[] minuteStart;
                MinuteOfDay[] minuteEnd;
                
                int idx = parts.length-1;
                // The idx > 0 check keeps a token that holds only a day part from having that part
                // read as an interval. After this step idx counts the time-range parts between the
                // day part and the interval.
                if ( (idx>0) && parts[idx].startsWith("/")) {
                    String part = parts[idx];
                    interval = NumberTools.parseInt(part.substring(1));
                    idx--;
                }
                
                if ( idx > 0 ) {
                    minuteStart = new MinuteOfDay[idx];
                    minuteEnd = new MinuteOfDay[idx];     
                    for ( int i=0; i<idx; ++i ) {
                        // A part without a hyphen gives a range that starts and ends at the same
                        // minute.
                        String[] minuteRange = parts[i+1].split("-");                        
                        if ( minuteRange.length > 0) {
                            minuteStart[i] = getMinuteOfDay(minuteRange[0]);
                            minuteEnd[i] = minuteStart[i];
                        }
                        if ( minuteRange.length > 1) {
                            minuteEnd[i] = getMinuteOfDay(minuteRange[1]);
                        }
                    }
                }
                else {
                    // With no time parts, each day is covered from its first to its last minute.
                    minuteStart = new MinuteOfDay[] { MinuteOfDay.first() };
                    minuteEnd = new MinuteOfDay[] { MinuteOfDay.last() };     
                }
                
                DayOfWeek day = dayStart;         
                // Moving dayEnd one day past the last listed day makes the do-while include that
                // day. When start and end are equal, the loop body runs exactly once.
                dayEnd = dayEnd.next();
                do {
                    for ( int i=0; i<minuteStart.length; ++i ) {
                        // A range whose end is before its start ends after midnight, on the next day.
                        DayOfWeek endDay = minuteEnd[i].intValue() < minuteStart[i].intValue() ? day.next() : day;
                        result.add(new TimeSpan(PointOfTime.valueOf(day, minuteStart[i]), PointOfTime.valueOf(endDay, minuteEnd[i]), interval));
                    }
                    day = day.next();
                } while ( day != dayEnd );
            }
        }
        return result;
    }
    
    private static DayOfWeek getDayOfWeek(String day) {
        DayOfWeek dow = null; 
        // The day number counts steps from SUNDAY, so "0" is Sunday and "2" is two next() calls
        // on. Any number below 0 leaves the result null.
        int nDay = NumberTools.parseInt(day.trim(), -1);
        if ( nDay > -1 ) {
            dow = DayOfWeek.SUNDAY;
            for ( int i=0; i<nDay; ++i ) {
                dow = dow.next();
            }
        }    
        
        return dow;
    }
    
    private static MinuteOfDay getMinuteOfDay(String minute) {
        int nHour = 0;
        int nMinute = 0;
        String[] parts = minute.split(":");
        if ( parts.length > 0 ) {
            nHour = NumberTools.parseInt(parts[0].trim());
        }
        if ( parts.length > 1 ) {
            nMinute = NumberTools.parseInt(parts[1].trim());
        }
        // For "7:30" the result is 7*60+30 = 450, and "7" alone gives 420 because the minute
        // defaults to 0.
        return MinuteOfDay.valueOf(nHour*60+nMinute);
    }
    
    public TimeSpan(final PointOfTime start, final PointOfTime end, final int interval) {
        this.start = start;
        this.end = end;
        this.interval = interval;
    }
    
    public PointOfTime getStart() {
        return start;
    }
    
    public PointOfTime getEnd() {
        return end;
    }
    
    public int getInterval() {
        return interval;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        result = prime * result + interval;
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimeSpan other = (TimeSpan) obj;
        if (end == null) {
            if (other.end != null) {
                return false;
            }
        } else if (!end.equals(other.end)) {
            return false;
        }
        if (interval != other.interval) {
            return false;
        }
        if (start == null) {
            if (other.start != null) {
                return false;
            }
        } else if (!start.equals(other.start)) {
            return false;
        }
        return true;
    }      
    
    @Override
    public String toString() {
        return start + " - " + end + " /" + interval ;
    }        
}
