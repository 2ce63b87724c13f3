/*
 * Static helpers for lenient number parsing, tolerance-based double comparison, splitting integers
 * into high and low halves, and merging int arrays. Every parser returns a default instead of
 * throwing. The narrower parsers reuse parseLong or parseDouble and cast the result down.
 */
package com.drasalor.common.tools.misc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class NumberTools {
    public static byte parseByte(String value, byte defaultValue) {
        // Parses as a long and casts, so out-of-range text wraps rather than falling back: "300"
        // yields 44.
        return (byte) parseLong(value, (long) defaultValue);
    }

    public static byte parseByte(String value) {
        return parseByte(value, (byte) 0);
    }

    public static short parseShort(String value, short defaultValue) {
        return (short) parseLong(value, (long) defaultValue);
    }

    public static short parseShort(String value) {
        return parseShort(value, (short) 0);
    }

    public static int parseInt(String value, int defaultValue) {
        return (int) parseLong(value, (long) defaultValue);
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static long parseLong(String value, long defaultValue) {
        // Null and empty text skip parsing. Long.parseLong does not trim, so " 5" also yields the
        // default.
        if (value != null && !value.isEmpty()) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static long parseLong(String value) {
        return parseLong(value, 0L);
    }

    public static float parseFloat(String value, float defaultValue) {
        return (float) parseDouble(value, (double) defaultValue);
    }

    public static float parseFloat(String value) {
        return parseFloat(value, 0.0F);
    }

    public static double parseDouble(String value, double defaultValue) {
        // Double.parseDouble accepts surrounding whitespace, exponents, NaN and Infinity, so these
        // parse rather than falling back.
        if (value != null && !value.isEmpty()) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static double parseDouble(String value) {
        return parseDouble(value, 0.0D);
    }

    public static BigDecimal parseNumber(String value, BigDecimal defaultValue) {
        // Only null is checked up front; an empty string makes the BigDecimal constructor throw
        // and lands on the default.
        if (value == null) {
            return defaultValue;
        } else {
            try {
                return new BigDecimal(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static BigDecimal parseNumber(String value) {
        return parseNumber(value, BigDecimal.ZERO);
    }

    public static boolean lt(double lhs, double rhs, int precision) {
        // True only when lhs is smaller and the gap is at least the tolerance: lt(1.0, 1.004, 2)
        // is false because 0.004 < 0.01.
        return lhs < rhs && !equalsDoubles(lhs, rhs, precision);
    }

    public static boolean gt(double lhs, double rhs, int precision) {
        return lhs > rhs && !equalsDoubles(lhs, rhs, precision);
    }

    public static boolean equalsDoubles(final double lhs, final double rhs, int precision) {
        // The tolerance is 10 to the minus precision. Precision 2 gives 0.01, so 1.004 and 1.0
        // count as equal while 1.02 and 1.0 do not.
        double e = Math.pow(10, -precision);
        double delta = Math.abs(lhs - rhs);
        return delta < e;

    }

    public static boolean isOdd(long value) {
        // Compares against zero rather than one because the remainder of a negative odd number is
        // -1.
        return value % 2 != 0;
    }

    public static byte hi(short value) {
        // Returns bits 8 to 15: 0x1234 gives 0x12, and lo gives 0x34.
        return (byte) (value >> 8 & 255);
    }

    public static boolean isNumeric(String strNum) {
        if (strNum == null) return false;
        try {
            // Called only for its exception; the parsed value is discarded, so NaN, Infinity and
            // padded numbers count as numeric.
            Double.parseDouble(strNum);
        } catch (final NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static byte lo(short value) {
        return (byte) (value & 255);
    }

    public static short hi(int value) {
        return (short) (value >> 16 & '\uffff');
    }

    public static short lo(int value) {
        return (short) (value & '\uffff');
    }

    public static int hi(long value) {
        // The mask keeps the upper 32 bits after the shift, so sign extension from a negative long
        // is dropped before the cast.
        return (int) (value >> 32 & 4294967295L);
    }

    public static int lo(long value) {
        return (int) (value & 4294967295L);
    }

    /**
     * Concatenates the arrays in argument order. With filterDuplicates, only the first occurrence
     * of each value is kept, even within one array, using a linear contains check. Example: {3,1}
     * and {1,2} give {3,1,2}, or {1,2,3} when sorted.
     */
    public static int[] unionOfArrays(boolean isSort, boolean filterDuplicates, final int[]... arrays) {
        List<Integer> union = new ArrayList<>();
        for (int[] arr : arrays) {
            for (int num : arr) {
                if (!filterDuplicates) {
                    union.add(num);
                } else {
                    if (!union.contains(num)) {
                        union.add(num);
                    }
                }
            }
        }

        return isSort ? union.stream().mapToInt(i -> i).sorted().toArray() : union.stream().mapToInt(i -> i).toArray();
    }

    /**
     * forbid instantiation.
     */
    private NumberTools() {
    }
}
