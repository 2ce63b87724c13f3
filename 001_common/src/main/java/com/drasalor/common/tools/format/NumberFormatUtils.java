package com.drasalor.common.tools.format;

public final class NumberFormatUtils {

	/** alphabet to use to convert long to alpha string (default) */
    public static final String DEFAULT_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    //==========================================================================
    
    private NumberFormatUtils() {
        /* no instances */
    }
    
    // ==========================================================================
    
    /**
     * Converts a positive long to a string representing n in a chosen numeral system.
     * Uses DEFAULT_ALPHABET to map positive values to characters and back.
     * @param n
     * @return
     */
    public static String toAlphaNumber(long n) {
        return toAlphaNumber(n, DEFAULT_ALPHABET);
    }
    
    /**
     * Converts a positive long to a string representing n in a chosen numeral system.
     * 
     * @param n
     * @param alphabet
     * @return
     */
    public static String toAlphaNumber(long n, String alphabet) {
        // Bijective base-k numeration with no zero digit: 1 gives "A", 26 gives "Z", 27 gives
        // "AA", 28 gives "AB". Zero or negative input gives an empty string.
        StringBuilder buf = new StringBuilder();
        long rest = n;
        while (rest >= 1) {
            // Shifting by one maps the digits 1..k onto alphabet indices 0..k-1.
            rest -= 1;
            int index = (int)(rest % alphabet.length());
            buf.append(alphabet.charAt(index));
            rest = rest / (long)alphabet.length();
        }
        return buf.reverse().toString();
    }
    
    /**
     * Converts an alphanumber back into a long.
     * Uses DEFAULT_ALPHABET to map positive values to characters and back.
     * @see NumberFormatUtils#toAlphaNumber(long)
     * @param alpha
     * @return
     */
    public static long toLong(String alpha) {
        return toLong(alpha, DEFAULT_ALPHABET);
    }
    
    /**
     * Converts an alphanumber back into a long.
     * @see NumberFormatUtils#toAlphaNumber(long, String)
     * @param alpha
     * @param alphabet
     * @return
     */
    public static long toLong(String alpha, String alphabet) {
        // Inverse of toAlphaNumber. "AA" gives (0+1)*26 + (0+1) = 27, and an empty string gives 0.
        long result = 0;
        for(int i = 0; i < alpha.length(); i++) {
            result *= alphabet.length();
            result += alphabet.indexOf(alpha.charAt(i));
            result += + 1;
        }
        return result;
    }
    
}
