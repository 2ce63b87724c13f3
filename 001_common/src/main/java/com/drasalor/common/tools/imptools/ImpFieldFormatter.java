package com.drasalor.common.tools.imptools;

/**
 * any methods for formatting field values for the standard import
 */
public class ImpFieldFormatter {
    
    /**
     * Returned by eraseDecZerosAndComma() when stripping leaves nothing, e.g. for ".00" or an
     * empty string.
     */
    private static final String nullStr = "0";
    
    /**
     * remove leading zeros before first digit of an integer value (but leave 1 digit)
     *
     * @param number  string with number representation
     * @return string without leading zeros
     */
    public static String eraseIntegerZeros(String number) {
        
        // Null is not accepted. An empty string is returned as it is.
        int idx = 0;
        // The scan stops one character before the end, so an all-zero string keeps one digit:
        // "0000" gives "0" and "0070" gives "70".
        int length = number.length() - 1;
        while ( (idx<length) && (number.charAt(idx)=='0') ) {
            idx ++;
        }
        if ( idx > 0 ) {
            return number.substring(idx);
        } else {
            return number;
        }
        
    }
    
    /**
     * remove leading zeros before the first digit of a decimal value (but leave 1 digit before the decimal separator)
     *
     * @param number  the string with the number representation
     * @return the number string without leading zeros
     */
    public static String eraseLeadingZeros(String number) {
        
        int idx;
        int length;
        
        // A '.' wins over ','. The comma is only searched when there is no dot, so "1,000.5"
        // splits at the dot.
        if ( (idx = number.indexOf('.')) < 0 ) {
            idx = number.indexOf(',');
        }
        if ( idx >= 0 ) {
            // The scan stops one character before the separator, so one digit stays in front of
            // it: "000.50" gives "0.50". A string that starts with the separator keeps everything.
            length = idx - 1;
        } else {
            length = number.length() - 1;
        }
        for ( idx=0; ((idx<length) && (number.charAt(idx)=='0')); idx++ ) { }
        if ( idx>0 ) {
            number = number.substring(idx);
        }
        
        return number;
        
    }
    
    /**
     * remove leading zeros before the first digit of a decimal value (but leave at least 'leadingDigits' characters in the string)
     *
     * @param number  string with number representation
     * @param leadingDigits  minimum length of the resulting string
     * @return string without leading zeros
     */
    public static String eraseLeadingZeros(String number, int leadingDigits) {
       
        int idx;
        int length;
        
        if ( (idx = number.indexOf('.')) < 0 ) {
            idx = number.indexOf(',');
        }
        if ( idx >= 0 ) {
            length = idx - 1;
        } else {
            length = number.length() - 1;
        }
        // The bound is also capped so that at least leadingDigits characters remain: "00012" with
        // 3 gives "012". When leadingDigits is not below the length, nothing is removed.
        if ( (number.length() - leadingDigits) < length ) {
            length = number.length() - leadingDigits;
        }
        for ( idx=0; ((idx<length) && (number.charAt(idx)=='0')); idx++ ) { }
        if ( idx>0 ) {
            number = number.substring(idx);
        }
        
        return number;
        
    }
    
    /**
     * remove zeros after the last digit of a decimal value (but leave 1 decimal digit),
     * also remove leading zeros and thousands separators before the first digit
     *
     * @param number  string with number representation
     * @param decimalChar  decimal separator
     * @param thousands  thousands separator
     * @return string without trailing zeros
     */
    public static String eraseDecimalZeros(String number, char decimalChar, char thousands) {
        
        int idx;
        int length;
        int decIdx;
        
        if ( (decIdx = number.indexOf(decimalChar)) >= 0 ) {
            // The scan stops at the first decimal digit, so one digit always remains after the
            // separator: "12.500" gives "12.5" and "12.000" gives "12.0".
            for ( idx=number.length()-1; ( (idx>decIdx+1) && (number.charAt(idx)=='0') ); idx-- ) { }
            if ( idx < (number.length()-1) ) {
                number = number.substring(0,idx+1);
            }
            // decIdx is still valid after trimming, because only characters behind the separator
            // were removed.
            length = decIdx - 1;
        } else {
            length = number.length() - 1;
        }
        
        // Thousands separators are removed only in front of the first significant digit. With '.'
        // as decimal and ',' as thousands separator, "0,012.50" becomes "12.5", while "1,000.0"
        // keeps its separator.
        for ( idx=0; ((idx<length) && ((number.charAt(idx)=='0') || (number.charAt(idx)==thousands))); idx++ ) { }
        
        if ( idx>0 ) {
            number = number.substring(idx);
        }
        
        return number;
    
    }
    
    /**
     * remove zeros after the last digit of a decimal value; also remove the decimal character when after the decimal character there are only zeros
     *
     * @param number  the number to be handled
     * @param decimalChar the decimal separator
     * @param thousands  thousands separator
     * @return string without trailing zeros and comma
     */
    public static String eraseDecZerosAndComma(String number, char decimalChar, char thousands) {
        
        int idx;
        int length;
        int decIdx;
        
        if ( (decIdx = number.indexOf(decimalChar)) >= 0 ) {
            // Unlike eraseDecimalZeros(), this scan may also pass the separator itself: "12.500"
            // gives "12.5", "12.000" gives "12" and "0.00" gives "0".
            for ( idx=number.length()-1; ( (idx>=decIdx) && ((number.charAt(idx)=='0')||(number.charAt(idx)==decimalChar)) ); idx-- ) { }
            if ( idx < (number.length()-1) ) {
                number = number.substring(0,idx+1);
            }
            // The bound is taken from the untrimmed position. If the separator was cut off, it
            // still leaves the last integer digit: "00.0" becomes "0".
            length = decIdx - 1;
        } else {
            length = number.length() - 1;
        }
        
        for ( idx=0; ((idx<length) && ((number.charAt(idx)=='0') || (number.charAt(idx)==thousands))); idx++ ) { }
        
        if ( idx>0 ) {
            number = number.substring(idx);
        } else if ( number.isEmpty() ) {
            number = nullStr;
        }
        
        return number;
    
    }
    
    /**
     * erase trailing blanks from the string
     *
     * @param str the string
     * @return string without blanks at the end
     */
    public static String eraseTrailingBlanks(String str) {
        
        int charIdx;
        
        // Only the space character counts, so tabs and other whitespace stay. A string of blanks
        // becomes "".
        for ( charIdx=str.length()-1; (charIdx>=0) && (str.charAt(charIdx)==' ') ; charIdx-- ) { }
        
        if ( (charIdx+1) < str.length() ) {
            return str.substring(0,charIdx+1);
        } else {
            return str;
        }
    }
    
    /**
     * add blanks to the end of a string to reach the length
     *
     * @param str the string
     * @param length the length that the string will have after the execution
     * @return the string padded with blanks to the desired length
     */
    public static String addTrailingBlanks(String str, int length) {
        
        // A longer string is returned untruncated, and a length of zero or less leaves the string
        // unchanged.
        if ( (length>0) && (str.length()<length) ) {
            StringBuilder buffer = new StringBuilder(str);
            buffer.ensureCapacity(length);
            while ( buffer.length() < length ) {
                buffer.append(' ');
            }
            return buffer.toString();
        } else {
            return str;
        }    
    }
    
    /**
     * add zeros to the beginning of a string to reach the length
     *
     * @param numStr the string
     * @param length the desired length that the string will have after the execution
     * @return the string padded with zeros to the desired length
     */
    public static String insertLeadingZeros(String numStr, int length) {
        
        if ( (length>0) && (numStr.length()<length) ) {
            StringBuilder buffer = new StringBuilder(numStr);
            buffer.ensureCapacity(length);
            while ( buffer.length() < length ) {
                // Zeros go in front: "42" with length 5 gives "00042". Longer strings are not
                // truncated.
                buffer.insert(0,'0');
            }
            return buffer.toString();
        } else {
            return numStr;
        }
    }
    
    /**
     * add a decimal character to the string, will add zeros to the beginning of the string if it's too short
     *
     * @param numStr the string
     * @param decimals the desired number of decimals that the string will have after the execution
     * @param decChar the decimal separator character to put in
     * @return the string with the decimal character
     */
    public static String setDecimalChar(String numStr, int decimals, char decChar) {
        
        // A null or empty string is returned unchanged. The number of decimals must not be
        // negative.
        if ( (numStr!=null) && (numStr.length()>0) ) {
            StringBuilder buffer = new StringBuilder(numStr);
            buffer.ensureCapacity(decimals+2);
            // Pads so that at least one digit stays in front of the separator: "5" with 2 decimals
            // gives "0.05", and "1234" gives "12.34". With 0 decimals the separator is appended at
            // the end.
            while ( buffer.length() < (decimals+1) ) {
                buffer.insert(0,'0');
            }
            buffer.insert(buffer.length()-decimals,decChar);
            return buffer.toString();
        } else {
            return numStr;
        }
    }
    
}
