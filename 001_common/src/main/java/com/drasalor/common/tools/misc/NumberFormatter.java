/*
 * Turns raw numbers into display text. formatBytesSize scales a non-negative byte count by the
 * largest fitting power of 1024 from unitMap and renders it with at most one fraction digit in a
 * chosen locale. formatFraction swaps a few fraction strings for their single-character Unicode
 * forms. Both methods are static and share only the constant unit table.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {

    /**
     * Rows run from the largest boundary down to 1, so the first row whose boundary the size
     * reaches gives the right unit; the row with boundary 1 catches every positive size.
     */
    private static final Object[][] unitMap = {
            {(long) Math.pow(1024, 5), " PT"},
            {(long) Math.pow(1024, 4), " TB"},
            {(long) Math.pow(1024, 3), " GB"},
            {(long) Math.pow(1024, 2), " MB"},
            {(long) 1024, " KB"},
            {(long) 1, " Bytes"}
    };

    /**
     * Formats the given byte size, according to the default locale. For unit,
     * see {@link NumberFormatter#unitMap}.<br>
     * This method may return values as "123.4 KB" or "7 MB" etc.  <br>
     *
     * @param byteSize the byte size. Must not be negative.
     * @return the formatted byte size, using the default locale.
     */
    public static String formatBytesSize(long byteSize) {

        return formatBytesSize(byteSize, Locale.getDefault());
    }

    /**
     * Formats the given byte size, according to the given locale. For units,
     * see {@link NumberFormatter#unitMap}.<br>
     * This method will return values as "123.3 KB", or "7 MB" etc.<br>
     *
     * @param byteSize byte size. Must not be negative.
     * @param locale   Display language. If null the German locale is used.
     * @return the formatted byte size, using the given locale.
     */
    public static String formatBytesSize(long byteSize, Locale locale) {

        SafeGuard.isTrue(byteSize >= 0, "Byte size must not be negative");
        // Needed because zero reaches no boundary in the loop, so unit would otherwise stay null.
        if (byteSize == 0)
            return "0" + unitMap[unitMap.length - 1][1];

        double value = 0;
        String unit = null;
        // The loop stops as soon as unit is set. Example: 1536 fails every row down to 1024,
        // giving value 1.5 and unit " KB".
        for (int i = 0; unit == null && i < unitMap.length; i++) {
            Object[] unitMapping = unitMap[i];
            // Entries are boxed Long values because the table is an Object array.
            long unitBoundary = (Long) unitMapping[0];
            if (byteSize >= unitBoundary) {
                value = (double) byteSize / unitBoundary;
                unit = (String) unitMapping[1];
            }
        }
        // A null locale falls back to German, where 1536 bytes prints as "1,5 KB".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(locale != null ? locale : Locale.GERMAN);
        // Minimum fraction digits stay at zero, so whole values print without a decimal, as in "7
        // MB".
        formatter.setMaximumFractionDigits(1);
        return formatter.format(value) + unit;
    }

    /**
     * Inputs not in the switch, including other fractions, come back unchanged; a null input
     * throws from the string switch.
     */
    public static String formatFraction(final String frac) {

        switch (frac) {
            case "1/4":
                return "\u00BC";
            case "1/2":
                return "\u00BD";
            case "3/4":
                return "\u00BE";
            case "1/3":
                return "\u2153";
            case "2/3":
                return "\u2154";
            case "1/5":
                return "\u2155";
            case "2/5":
                return "\u2156";
            case "3/5":
                return "\u2157";
            case "4/5":
                return "\u2158";
            case "1/6":
                return "\u2159";
            case "5/6":
                return "\u215A";
            case "1/8":
                return "\u215B";
            case "3/8":
                return "\u215C";
            case "5/8":
                return "\u215D";
            case "7/8":
                return "\u215E";
            default:
                return frac;
        }
    }

}
