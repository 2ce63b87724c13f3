package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

/**
 * implements methods for translating a string with a special character or escape sequence into the corresponding character and vice versa
 *
 * the possible formats of the String
 *   - empty string or only 1 character
 *   - String with the format ^<letter> for a control character
 *   - String starting with "\" for an escape sequence (\n, \r, \t, \x followed by the hexadecimal character code, or \<char>)
 *   - String "||" for the character '|'
 */

public class ImpSpecialChar {

    /**
     * Converts the notation described above into one character, and null or "" gives character 0.
     * "^A" or "^a" gives 1, up to "^Z" giving 26, and "\x41" gives 0x41. Any text left over after
     * the notation is rejected, e.g. "ab" or "^AB".
     */
    public static char stringToChar(String specialString) throws ComoException {
        char result = 0;
        int idx;
        char curChr;
 
        if ( (specialString != null) && (specialString.length()>0) ) {
            idx = 0;
            // Checked first, since "||" would otherwise be rejected as two ordinary characters.
            if ( specialString.equals("||") ) {
                result = '|';
            } else {
                curChr = specialString.charAt(idx++);
                // A lone "^" or "\" has nothing after it and is taken as the ordinary character
                // itself.
                if ( (curChr == '^') && (idx < specialString.length()) ) {
                // a control char is stored
                    curChr = specialString.charAt(idx++);
                    if ( (curChr >= 'A') && (curChr <= 'Z') ) {
                        result = (char) (curChr + 1 - 'A');
                    } else if ( (curChr >= 'a') && (curChr <= 'z') ) {
                        result = (char) (curChr + 1 - 'a');
                    } else {
                        throw new ComoException("Invalid special character format: " + specialString, ErrorType.IMPORT_CONFIGINVALID);
                    }
                } else if ( (curChr == '\\') && (idx < specialString.length()) ) {
                // the character can be represented as a special character sequence, e.g. \n
                    curChr = specialString.charAt(idx++);
                    // "\x" without digits is taken as the letter 'x'.
                    if ( (curChr == 'x') && (idx < specialString.length()) ) {
                    // hexadecimal number
                        int intResult = 0;
                        while ( idx < specialString.length() ) {
                            intResult *= 16;
                            // Checked before adding the next digit, so at most four significant
                            // hex digits fit: "\xFFFF" passes and "\x10000" throws. Leading zeros
                            // do not count.
                            if ( intResult > 0xFFFF ) {
                                throw new ComoException("Invalid special character format: " + specialString, ErrorType.IMPORT_CONFIGINVALID);
                            }
                            curChr = specialString.charAt(idx++);
                            if ( (curChr >= '0') && (curChr <= '9') ) {
                               intResult += curChr - '0';
                            } else if ( (curChr >= 'A') && (curChr <= 'F') ) {
                               intResult += 10 + curChr - 'A';
                            } else if ( (curChr >= 'a') && (curChr <= 'f') ) {
                               intResult += 10 + curChr - 'a';
                            } else {
                               throw new ComoException("Invalid special character format: " + specialString, ErrorType.IMPORT_CONFIGINVALID);
                            }
                        }
                        result = (char) intResult;
                    } else if ( curChr == 'n' ) {
                        result = '\n';
                    } else if ( curChr == 'r' ) {
                        result = '\r';
                    } else if ( curChr == 't' ) {
                        result = '\t';
                    } else {
                    // any other escaped character stands for itself
                        result = curChr;
                    }
                } else {
                    result = curChr;   // an ordinary character
                }
                // The "\x" branch consumes everything, so this only rejects leftovers after the
                // other forms.
                if ( idx < specialString.length() ) {
                    throw new ComoException("Invalid special character format: " + specialString, ErrorType.IMPORT_CONFIGINVALID);
                }
            }
        }
        return result;
    }

    /**
     * returns the string representation for a special character
     *
     * @param specialChar  the special character
     *
     * @return the string representation for the special character
     */
    public static String charToString(char specialChar) {
        
        // Character 0 maps back to "", matching stringToChar().
        if ( specialChar == 0 ) {
            return "";
        }
        
        StringBuilder strBuffer = new StringBuilder();

        // control characters from 1 up to 31 (0x1F) are written as escape sequences
        if ( (specialChar > 0) && (specialChar < 32) ) {
        // handle as special characters
            if ( specialChar == '\n' ) {
                strBuffer.append("\\n");
            } else if ( specialChar == '\r' ) {
                strBuffer.append("\\r");
            } else if ( specialChar == '\t' ) {
                strBuffer.append("\\t");
            } else {
                // Only 1 to 31 arrive here, so the high digit is 0 or 1: 27 gives "\x1B". These
                // strings read back to the same character through stringToChar().
                int charCode = specialChar,
                    first    = charCode / 16,  // get the higher hex digit
                    second   = charCode % 16;  // get the lower hex digit
                strBuffer.append("\\x");
                if ( first > 9 ) {
                    strBuffer.append((char)('A' + first - 10));
                } else
                    strBuffer.append((char)('0' + first));
                if ( second > 9 ) {
                    strBuffer.append((char)('A' + second - 10));
                } else
                    strBuffer.append((char)('0' + second));
            }
        } else {
            // Everything from the space upwards, including '|', '^' and '\', is written as itself.
            // As a single character, stringToChar() reads it back unchanged.
            strBuffer.append(specialChar);
        }
        
        return strBuffer.toString();
    }

}
