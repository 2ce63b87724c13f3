/*
 * Escapes and unescapes strings so they can sit inside an ampersand-and-equals key/value string.
 * escape rewrites backslash, & and = as two-character backslash sequences, and unEscape reverses
 * them. For example a=b&c becomes a\-b\+c and back.
 */
package com.drasalor.common.tools.lfs3;

public class LFSEscape {

    public static String escape(String p_pPlain) {
    	// escape a string. Adds a backslash to backslash, & and =
 
        if (p_pPlain == null) return null;

		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p_pPlain.length(); ++i) {
            if (p_pPlain.charAt(i) == '\\') sb.append("\\\\");
            else if (p_pPlain.charAt(i) == '&')  sb.append("\\+");
            else if (p_pPlain.charAt(i) == '=')  sb.append("\\-");
            else                             sb.append(p_pPlain.charAt(i));
        }
        return sb.toString();
     }
     
    public static String unEscape(String p_pEscape) {

       	// unescape a string. Removes a backslash from a backslash, & and =
 
        if (p_pEscape == null) return null;

        boolean escapeMode = false;    

		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p_pEscape.length(); i++) {
            // The character after a backslash is decoded here; any character other than +, - or
            // backslash, and a trailing lone backslash, add nothing to the output.
            if (escapeMode) {
                if (p_pEscape.charAt(i) == '+')       sb.append('&');
                else if (p_pEscape.charAt(i) == '-')  sb.append('=');
                else if (p_pEscape.charAt(i) == '\\') sb.append('\\');
                escapeMode = false;
            }

            else if (p_pEscape.charAt(i) == '\\') escapeMode = true;
            else                                  sb.append(p_pEscape.charAt(i));
        }
        return sb.toString();
    }
}
