package com.drasalor.common.tools.misc;

import java.util.function.IntSupplier;

public class TimeTools {
    
    private TimeTools() {
    }
    
    /**
     * Checks whether the current hour lies within the given time frame.
     * @param start Time for start of interval e.g. 23 hours
     * @param end time for the end of hours e.g. 7 hours
     * @param hourProvider given IntSupplier to get the current hour
     * @return true, if current hour is between given time frame (e.g. if given 23 & 7, true is returned for 2:35),
     * always false if <code>start==end</code>
     */
    public static boolean isActive(int start, int end, IntSupplier hourProvider) {
        // The supplied hour is used as given, without a range check.
        final int now = hourProvider.getAsInt();
        if (start == end) {
            return false;
        } else if (start < end) {

            // Start is inclusive and end exclusive: 8 to 17 is active for hours 8 through 16.
            return (start <= now && now < end);
        } else {
            // When start > end the frame wraps past midnight: 23 to 7 is active for hour 23 and
            // hours 0 through 6.
            return (start <= now || now < end);
        }
    }

}
