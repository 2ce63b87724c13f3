package com.drasalor.common.tools.types;

/**
 * 3-state logic for nullable boolean values (optional can be replaced by nullable)
 */
public class CMTristate {

    /**
     * Converts a tristate boolean value to an int: -1 = false, 1 = true, 0 = null
     */
    public static int boolToInt(final Boolean bool) {
        // null maps to 0 so that intToBool(boolToInt(b)) gives back b.
        if (bool == null) {
            return 0;
        }
        return bool ? 1 : -1;
    }

    public static short boolToShort(final Boolean bool) {
        return (short) boolToInt(bool);
    }

    /**
     * Converts a numer value to a tristate boolean value: 1 = true, -1 = false, otherwise null
     */
    public static Boolean intToBool(final int i) {
        // Every value other than 1 and -1, including 0, maps to null.
        if (i == 1)
            return true;
        if (i == -1)
            return false;
        return null;
    }

    /**
     * @return (b == null) ? null : {@link Boolean#toString()}
     */
    public static String boolToString(final Boolean b) {
        return (b == null) ? null : b.toString();
    }

    /**
     * @param s [null] | ""=>[null] | ~[null] => {@link Boolean#valueOf(String)}
     */
    public static Boolean stringToBool(final String s) {
        if (s == null)
            return null;
        if (s.trim().length() < 1)
            return null;

        // Only "true", in any case and without surrounding spaces, gives true. " true" and "yes"
        // give false.
        return Boolean.valueOf(s);
    }
}
