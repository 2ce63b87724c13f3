package com.drasalor.common.tools.misc;

import com.drasalor.common.nullable.NonNullByDefault;
import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.random.CMRandom;

import jakarta.xml.bind.DatatypeConverter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * General String manipulation tools.
 *
 */
@NonNullByDefault
public final class StringTools {
    /**
     * Empty String constant.
     * 
     */
    public static final String EMPTYSTR = "";

    /**
     * Pattern of a comma delimited list of non-negative integers, as produced
     * by {@link #intArrayToString(int[])}.
     * 
     */
    private static final Pattern pattern_IntArrayDefaultDelim = Pattern
            .compile("([0-9]+(,[0-9]+)*,?)?");

    /**
     * Constant character map, which contains all NOT allowed file and folder
     * name characters of MS Windows OS.
     * <p>
     * Regular expression character map: <tt>.*["<>|:*?\ /].*</tt>
     * <p>
     * The listed characters are defined as not allowed:
     * <ul>
     * <li>{@code &#123;*&#125;} (asterisk character)</li>
     * <li>{@code &#123;"&#125;} (quotation mark)</li>
     * <li>{@code &#123;:&#125;} (colon)</li>
     * <li>{@code &#123;/&#125;} (slash)</li>
     * <li>{@code &#123;\&#125;} (backslash)</li>
     * <li>{@code &#123;?&#125;} (question mark)</li>
     * <li>{@code &#123;&lt;&#125;} (less than)</li>
     * <li>{@code &#123;&gt;&#125;} (greater than)</li>
     * <li>{@code &#123;|&#125;} (vertical bar or pipe)</li>
     * </ul>
     * <p>
     * <b>Anmerkung:</b> Einige weitere Zeichen, wie etwa leading oder trailing
     * Leerschläge, führen ebenfalls zu Problemen, dieses Pattern stellt daher
     * nur eine Näherungslösung dar.
     */
    public static final String WINDOWS_NAMING_INVALID_CHARSET = ".*[\\*\"\\\\/:<>?|].*";

    /**
     * Constant character map, which contains all NOT allowed file and folder
     * name characters of Mac OS X.
     * <p>
     * Regular expression character map: <tt>.*[:].*</tt>
     * <p>
     * The listed characters are defined as not allowed:
     * <ul>
     * <li>{@code &#123;:&#125;} (colon)</li>
     * </ul>
     */
    public static final String MAC_NAMING_INVALID_CHARSET = ".*:.*";

    /**
     * Constant character set, which contains all NOT allowed file and folder
     * name characters of Linux OS.
     * <p>
     * The listed characters are defined as not allowed:
     * <ul>
     * <li>{@code &#123;\0&#125;} (null)</li>
     * <li>{@code &#123;/&#125;} (slash)</li>
     * </ul>
     */
    public static final String LINUX_NAMING_INVALID_CHARSET = "\0/";

    /**
     * Constant character map, which allows all character in a string.
     */
    public static final String CHARSET_ALL = ".*";

    private static final String UNICODE_HEXADECIMAL_CHARACTER_SEPARATOR = "#";
    private static final String HEXADECIMAL_TWO_WIDTH_FORMAT = "%02X";

    /**
     * Checks if the string is <code>null</code> or empty String
     * ({@code str.length() <= 0}).
     *
     * @param str
     *            String to check (may be <code>null</code>)
     * @return <code>true</code> if string is <code>null</code> or empty
     */
    public static boolean isEmpty(@Nullable String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * Transforms a String array into a String. The ',' character will be used
     * as separation character. Returns an empty string, if called with an empty
     * array.
     *
     * @param strings
     * @return delimited String
     * @see #stringArrayToString(String[], String, String)
     */
    public static String stringArrayToString(String[] strings) {
        String result = EMPTYSTR;
        if (strings.length == 0) {
            return result;
        }
        for (int i = 0; i < strings.length; i++) {
            result += strings[i] + ",";
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Transforms a String array into a single String. An apostrophe and a
     * delimiter will be used as separation character set for the String array
     * build.
     *
     * Returns an empty string, if called with an empty array.
     *
     * @param strings
     *            to concatenate as an single String
     * @param apostrophe
     *            to enclose each String in the array. If none is needed, use an
     *            empty String; never use {@code null}
     * @param delimiter
     *            is used as glue, to bind Strings together. Will be used as
     *            printed. If {@code null} or an empty String is provided, the
     *            default delimiter "," will be used.
     * @return A String, containing all Strings of the provided String array
     *         separated by the given delimiter set
     */
    public static String stringArrayToString(String[] strings, String apostrophe, String delimiter) {
        String result = EMPTYSTR;
        if (strings.length == 0) {
            return result;
        }
        delimiter = delimiter == null || delimiter.isEmpty() ? "," : delimiter;
        for (int i = 0; i < strings.length; i++) {
            result += apostrophe + strings[i] + apostrophe + delimiter;
        }
        return result.substring(0, result.length() - delimiter.length());
    }

    /**
     * Transforms a String into a String array. Default is ',' as delimiter
     *
     * @param s
     * @return Array Elements
     * @see #stringToArray(String, String)
     */
    public static String[] stringToArray(String s) {
        return stringToArray(s, ",");
    }

    /**
     * Transforms a String into a String array using a specific delimiter
     * character.
     *
     * @param s
     *            the String
     * @param delimiter
     *            delimiter
     * @return Array Elements
     */
    public static String[] stringToArray(String s, String delimiter) {
        try {
            StringTokenizer tokenizer = new StringTokenizer(s, delimiter);
            int elementCount = tokenizer.countTokens();
            String elements[] = new String[elementCount];

            for (int i = 0; i < elementCount; i++) {
                elements[i] = tokenizer.nextToken();
            }
            return elements;
        } catch (Exception e) {
            Logger.APPLICATION.error(e.getMessage());
            return new String[0];
        }
    }

    /**
     * Turn a String into a map.
     * 
     */
    public static Map<String, String> stringToMap(String s) {
        Map<String, String> map = new HashMap<String, String>();

        String[] arr = stringToArray(s);
        for (int i = 1; i < arr.length; i += 2) {
            map.put(arr[i - 1], arr[i]);
        }
        return map;
    }

    /**
     * Split String in Key-Value pairs.
     * 
     * @param s
     *            String of key value pairs
     * @param pairDelimiter
     *            delimiter that separates key-value pairs from each other
     * @param assignmentDelimiter
     *            delimiter that separates key and value from another
     * @param stripTokens
     *            remove leading and traling spaces (use {@link String#trim()})
     * 
     * @return <code>List</code> containing key-value pairs (not null even if s is
     *         null!)
     */
    public static List<List<String>> stringToKeyValuePairs(String s, String pairDelimiter,
            String assignmentDelimiter, boolean stripTokens) {
        List<List<String>> ret = new java.util.ArrayList<List<String>>();

        if (s != null) {
            int delimiterLength = assignmentDelimiter.length();
            String[] pairs = s.split(Pattern.quote(pairDelimiter));
            for (String pair : pairs) {
                int posOfDelimiter = pair.indexOf(assignmentDelimiter);
                if (posOfDelimiter >= 0) {
                    String key = pair.substring(0, posOfDelimiter);
                    String value = pair.substring(posOfDelimiter + delimiterLength);
                    if (stripTokens) {
                        key = key.trim();
                        value = value.trim();
                    }

                    if (!isEmpty(key)) {
                        ret.add(Arrays.asList(key, value));
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Transforms an int array into a String. Default delimiter is ',' .<br>
     * Method {@link #stringToIntArray(String)} may be used to reconstitute the
     * String.
     *
     * @param ints
     *            array to transform into a delimited String
     * @return The IntArray, as a String value
     * */
    public static String intArrayToString(int[] ints) {
        String result = EMPTYSTR;
        if (ints.length == 0) {
            return result;
        }

        for (int i = 0; i < ints.length; i++) {
            result += ints[i] + ",";
        }

        return result.substring(0, result.length() - 1);
    }

    /**
     * Checks if a given string is a valid IntArray, like it is formed by using
     * {@link #intArrayToString(int[])} before.
     * 
     * @param string
     *            string to check (may be <code>null</code>)
     * @return <code>true</code> if string is a comma delimited list of
     *         non-negative integers or an empty string, <code>false</code>
     *         otherwise or if string is <code>null</code>
     */
    public static boolean isIntArray(@Nullable String string) {
        if (null == string) {
            return false;
        }
        Matcher m = pattern_IntArrayDefaultDelim.matcher(string);
        return m.matches();
    }

    /**
     * Transforms a String into an int array using {@link StringTools#stringToArray(String)}.<br>
     * Default delimiter is ',' .
     *
     * @param s
     *            String to parse
     * @return the converted int[] array or an empty array
     * @see #stringToArray(String, String)
     */
    public static int[] stringToIntArray(String s) {
        String[] strs = stringToArray(s);

        int[] res = new int[strs.length];
        for (int i = 0; i < res.length; i++) {
            try {
                res[i] = Integer.parseInt(strs[i]);
            } catch (NumberFormatException e) {
                res[i] = 0;
            }
        }
        return res;
    }

    /**
     * Transforms an boolean array into a String. Default delimiter is ',' .<br>
     * Method {@link #stringToBoolArray(String)} may be used to reconstitute the
     * String.
     *
     * @param bools
     *            array to transform into a delimited String
     * @return a delimited String containing each boolean value as '0' or '1'
     */
    public static String boolArrayToString(boolean[] bools) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bools.length; i++) {
            if (0 != i) {
                result.append(',');
            }
            if (bools[i]) {
                result.append('1');
            } else {
                result.append('0');
            }
        }

        return result.toString();
    }

    /**
     * Transforms a String into a boolean array.
     *
     * @param s
     *            delimited String, different values for each entry are '0' for
     *            <code>false</code> and '1' for <code>true</code>
     * @return a boolean array representing the contained bit values
     * @see #stringToArray(String)
     */
    public static boolean[] stringToBoolArray(String s) {
        String[] strs = stringToArray(s);
        boolean[] bools = new boolean[strs.length];
        for (int i = 0; i < bools.length; i++) {
            if (strs[i].equals("1")) {
                bools[i] = true;
            } else {
                bools[i] = false;
            }
        }
        return bools;
    }

    /**
     * Increment the numeric part of a name.<br>
     * This is useful for generating unique names based on a common basename, if
     * a certain name already exists.<br>
     * If the name has no numeric part, "#1" is appended before the extension.
     *
     * @param filename
     *            the filename to increment the numeric part of (e.g.
     *            <i>Test#9.xsl</i>)
     * @return the name with incremented numeric part (e.g. <i>Test#10.xsl</i>)
     */
    public static String incrementFileName(final String filename) {
        // Seperate NONE-EXT-Part from EXT-Part
        int pointIndex = filename.indexOf(".");
        if (pointIndex == -1) {
            pointIndex = filename.length();
        }
        String name = filename.substring(0, pointIndex);
        String extension = filename.substring(pointIndex);

        // find the number position
        int numberPos = name.lastIndexOf("#");

        if (numberPos == -1) {
            name += "#1";
        } else {
            String number = name.substring(numberPos + 1);
            name = name.substring(0, numberPos);
            int n;
            try {
                n = (number.isEmpty()) ? 0 : Integer.valueOf(number);
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 0) {
                n = 0;
            }
            n++;

            name += "#" + n;
        }
        return name + extension;
    }

    /**
     * Replacement for search and replace.
     *
     * @param s
     *            String to search in
     * @param what
     *            String to search for
     * @param by
     *            String to replace with
     * @return new String
     */
    public static String searchAndReplace(@Nullable String s, String what, String by) {
        return searchAndReplace(s, what, by, true);
    }

    /**
     * Replacement for search and replace. Same as
     * {@link #searchAndReplace(String, String, String)}, but operates on
     * StringBuilder.
     *
     * @param buf
     *            StringBuilder to search in
     * @param what
     *            String to search for
     * @param by
     *            String to replace with
     * @return new String
     * @see #searchAndReplace(String, String, String)
     */
    public static StringBuilder searchAndReplace(StringBuilder buf, String what, String by) {
        return searchAndReplace(buf, what, by, true);
    }

    /**
     * Search and replace.
     *
     * @param s
     *            String to search in
     * @param what
     *            String to search for
     * @param by
     *            String to replace with
     * @param all
     *            true if all occurrences should be replaced
     * @return String with replaced value or a non-null empty string, if a
     *         <code>null</code> or empty string is given
     */
    public static String searchAndReplace(@Nullable String s, String what, String by, boolean all) {
        if (s == null || s.isEmpty()) {
            return EMPTYSTR;
        }

        StringBuilder buf = new StringBuilder(s);

        buf = searchAndReplace(buf, what, by, all);
        return buf.toString();
    }

    /**
     * Search and Replace a String into another String. Same as
     * {@link #searchAndReplace(String, String, String, boolean)}, but operates
     * on StringBuilder.
     *
     * @param originalString
     *            String to be replaced in
     * @param what
     *            String to search for
     * @param by
     *            String to replace with
     * @param all
     *            true if all occurrences should be replaced
     * @return String with replaced values
     * @see #searchAndReplace(String, String, String, boolean)
     * @see #searchAndReplace(String, String, String)
     */
    public static StringBuilder searchAndReplace(StringBuilder originalString, String what,
            String by, boolean all) {
        StringBuilder buf = new StringBuilder(originalString);

        // search first occurrence from begin
        int index = buf.indexOf(what);
        while (index != -1) {
            buf.replace(index, index + what.length(), by);
            index = index + by.length();
            if (all) {
                index = buf.indexOf(what, index);
            } else {
                index = -1;
            }
        }
        return buf;
    }

    /**
     * Comparator to sort a set of String objects in descending length order.
     * 
     */
    private static final Comparator<String> lengthComparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            return rhs.length() - lhs.length();
        }
    };

    /**
     * Replace a set of tokens in a String.
     * 
     * @param s
     *            String to search in, may be <code>null</code>
     * @param tokens
     *            map containing token/value pairs; if <code>null</code> or
     *            empty the original string is returned
     */
    public static String replaceAll(@Nullable String s, @Nullable Map<String, String> tokens) {
        if (s == null || s.isEmpty()) {
            return EMPTYSTR;
        }

        if (tokens == null || tokens.isEmpty()) {
            return s;
        }

        // collect all keys and order them in descending length order
        List<String> keySet = new ArrayList<String>(tokens.keySet());
        Collections.sort(keySet, lengthComparator);

        String keys[] = keySet.toArray(new String[keySet.size()]);
        int keylengths[] = new int[keys.length];
        String values[] = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            keylengths[i] = keys[i].length();
            values[i] = tokens.get(keys[i]);
        }

        int windowsize = keys[0].length();
        int sourcelength = s.length();
        String window;

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < sourcelength; i++) {
            window = s.substring(i,
                    (windowsize + i) < s.length() ? (windowsize + i) : sourcelength);
            int windowlength = window.length();
            int pos = i;
            for (int k = 0; k < keys.length; k++) {
                if (keylengths[k] <= windowlength && window.startsWith(keys[k])) {
                    pos += keylengths[k];
                    buf.append(values[k]);
                    break;
                }
            }
            if (pos != i) {
                i = (pos - 1);
            } else {
                buf.append(s.charAt(i));
            }
        }

        return buf.toString();
    }

    /**
     * Encode all control characters and quotes. The implementation uses
     * {@link #searchAndReplace(String, String, String)}. For reverse operation
     * see {@link #dequote(String)}
     * <p>
     * The following table shows the substition:
     * <ul>
     * <li>; => \s</li>
     * <li>, => \c</li>
     * <li>" => \g</li>
     * <li>&lt; => \(</li>
     * <li>&gt; => \)</li>
     * <li>' => \h</li>
     * <li>\ => \/</li>
     * <li>& => \a</li>
     * </ul>
     *
     * @param s
     *            String to quote
     * @return converted string
     */
    public static String enquote(String s) {
        String result = s;
        result = searchAndReplace(result, "\\", "\\/");
        result = searchAndReplace(result, ";", "\\s");
        result = searchAndReplace(result, ",", "\\c");
        result = searchAndReplace(result, "\"", "\\g");
        result = searchAndReplace(result, "'", "\\h");
        result = searchAndReplace(result, "<", "\\(");
        result = searchAndReplace(result, ">", "\\)");
        result = searchAndReplace(result, "&", "\\a");
        return result;
    }

    /**
     * Expands quoted string back to normal strings. The implementation uses
     * {@link #searchAndReplace(String, String, String)}.
     * <p>
     * The following table shows the substition:
     * <ul>
     * <li>\s => ;</li>
     * <li>\c => ,</li>
     * <li>\g => "</li>
     * <li>\( => &lt;</li>
     * <li>\) => &gt;</li>
     * <li>\h => '</li>
     * <li>\/ => \</li>
     * <li>\a => &</li>
     * </ul>
     *
     * @param s
     *            String to dequote
     * @return converted string
     */
    public static String dequote(String s) {
        String result = s;
        result = searchAndReplace(result, "\\a", "&");
        result = searchAndReplace(result, "\\)", ">");
        result = searchAndReplace(result, "\\(", "<");
        result = searchAndReplace(result, "\\h", "'");
        result = searchAndReplace(result, "\\g", "\"");
        result = searchAndReplace(result, "\\c", ",");
        result = searchAndReplace(result, "\\s", ";");
        result = searchAndReplace(result, "\\/", "\\");
        return result;
    }

    /**
     * Expands XML entities back to normal strings. The implementation uses
     * {@link #searchAndReplace(String, String, String)}.
     * <p>
     * The following table shows the substition:
     * <ul>
     * <li>&amp;amp; =&gt; &amp;</li>
     * <li>&amp;lt; =&gt; &lt;</li>
     * <li>&amp;gt; =&gt; &gt;</li>
     * <li>&amp;quot; =&gt; "</li>
     * <li>&amp;apos; =&gt; '</li>
     * </ul>
     *
     * @param s
     *            String to dequote
     * @return converted string
     */
    @Deprecated
    public static String dequoteFromXML(String s) {
        String result = s;
        result = searchAndReplace(result, "&lt;", "<");
        result = searchAndReplace(result, "&gt;", ">");
        result = searchAndReplace(result, "&quot;", "\"");
        result = searchAndReplace(result, "&apos;", "\'");
        result = searchAndReplace(result, "&amp;", "&");
        return result;
    }

    /**
     * Convert Locale to String.
     *
     * @param l
     *            the Locale to convert (may be <code>null</code> -- causes
     *            <code>Locale.getDefault()</code> to be used as Locale)
     * @return String representation of the Locale
     * @see #decodeLocale(String)
     */
    public static String encodeLocale(@Nullable Locale l) {
        if (null == l) {
            l = Locale.getDefault();
        }
        return l.toString();
    }

    /**
     * Decode a Locale previously converted to a string using
     * <code>{@link #encodeLocale(Locale)}</code>.
     *
     * @param locale
     *            the String to convert (may be <code>null</code>)
     * @return the Locale represented by the string ( uses
     *         <code>Locale.getDefault()</code> if locale was <code>null</code>
     *         or empty)
     * @see #encodeLocale(Locale)
     */
    public static Locale decodeLocale(@Nullable String locale) {
        if (null == locale || 0 == locale.length()) {
            return Locale.getDefault();
        }

        // find length of all components
        String lcv[] = locale.split("_");

        if (null == lcv) {
            return Locale.getDefault();
        }
        String l = (lcv.length >= 1 && null != lcv[0]) ? lcv[0] : "";
        String c = (lcv.length >= 2 && null != lcv[1]) ? lcv[1] : "";
        String v = (lcv.length >= 3 && null != lcv[2]) ? lcv[2] : "";

        return new Locale(l, c, v);
    }

    /**
     * Searches for substrings within another string.
     *
     * @param s
     *            String to search in
     * @param what
     *            String to search for
     * @return zero, if nothing was found. Positive number, if found
     */
    public static int frequency(String s, String what) {
        int index, count = 0;

        index = 0;
        while ((index = s.indexOf(what, index)) > -1) {
            count++;
            index += what.length();
        }
        return count;
    }

    /**
     * Removes all blank characters (' ') at the end of a String.
     *
     * @param str
     *            original string (may be <code>null</code>)
     * @return the argument if it was <code>null</code> or empty, otherwise a
     *         non-null String without trailing blanks
     */
    @Nullable
    public static String trimTrailing(@Nullable String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        String v = str;
        int length = v.length() - 1;
        int index = length;
        while (index >= 0) {
            if (v.charAt(index) != ' ') {
                break;
            }
            index--;
        }
        if (index != length) {
            if (index < 0) {
                // set v to an empty string
                v = EMPTYSTR;
            } else {
                // set v to substring upto non-blank character index
                v = v.substring(0, index + 1);
            }
        }
        return v;
    }

    /**
     * Create a string of <code>length</code> random base-36 characters
     * (digits and lower case letters).
     *
     * @return a string with random characters, empty if <code>length</code>
     *         is not positive
     */
    public static String randomString(int length) {
        StringBuilder buf = new StringBuilder();
        Random random = CMRandom.get();
        do {
            long l = Math.abs(random.nextLong());
            buf.append(Long.toString(l, 36));
        } while (buf.length() < length);
        buf.setLength(Math.max(0, length));
        return buf.toString();
    }

    /**
     * Crypt the given text with the defined secret.<br>
     * Cryption algorithm of this method is RC4 (Rivest Encryption Algorithm).
     * <p>
     * The returned crypted text converts each Byte to a two figures Hexadecimal
     * String.
     *
     * @param plain
     *            text to crypt
     * @param coder
     *            RC4 instance for crypt
     * @return crypted text
     */
    public static String cryptText(String plain, RC4 coder) {
        String aPlain = Normalizer.normalize(plain, Normalizer.Form.NFC);
        byte[] bytes = null;
        try {
            bytes = aPlain.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException uee) {
            bytes = aPlain.getBytes();
        }
        short[] in = new short[bytes.length];
        int i = 0;
        for (i = 0; i < in.length; i++) {
            in[i] = (short) (bytes[i] & 0xff);
        }

        coder.reset();
        short[] out = coder.crypt(in);

        StringBuilder hex = new StringBuilder(out.length * 2);
        for (i = 0; i < out.length; i++) {
            short nVal = (short) (out[i] / 16);
            if (nVal >= 0 && nVal <= 9) {
                hex.append(nVal);
            } else {
                hex.append((char) ((nVal - 10) + 'A'));
            }
            nVal = (short) (out[i] % 16);
            if (nVal >= 0 && nVal <= 9) {
                hex.append(nVal);
            } else {
                hex.append((char) ((nVal - 10) + 'A'));
            }
        }
        return new String(hex);
    }

    /**
     * Removes all occurrences of a char c from a string.<br>
     * If the char c can't be found, the non-modificated string is returned.
     *
     * @param s
     *            String containing the char
     * @param c
     *            the char to remove
     * @return the String with no char c or the original String, if c can't be
     *         found
     */
    @Nullable
    public static String remove(@Nullable String s, char c) {
        if (s != null && s.length() > 0) {
            StringBuilder buf = new StringBuilder();
            int lastIdx = 0;
            int idx;

            while ((idx = s.indexOf(c, lastIdx)) > -1) {
                buf.append(s, lastIdx, idx);
                lastIdx = idx + 1;
            }

            if (lastIdx > 0) {
                buf.append(s, lastIdx, s.length());
                s = buf.toString();
            }
        }
        return s;
    }

    /**
     * Check, if a string contains any character of another string.
     *
     * @param s
     *            the string to check
     * @param further
     *            another string. One character is sufficient to return true
     * @return <code>true</code> if any character is contained, or
     *         <code>false</code> if {@code s} or {@code further} is
     *         {@code null}
     */
    public static boolean containsAnyOf(@Nullable String s, @Nullable String further) {
        boolean contains = false;
        if (s != null && further != null) {
            for (int i = 0; i < further.length() && !contains; i++) {
                contains = s.indexOf(further.charAt(i)) > -1;
            }
        }
        return contains;
    }

    /**
     * Check, if String {@code toCheck} contains all String contained in {@code containments} array.
     * @param toCheck String to test for containments
     * @param containments List of Strings which should be contained in {@code toCheck}
     * @return true if {@code toCheck} is not blank and contains all String of containments List.
     */
    public static boolean containsAll(String toCheck, List<String> containments) {
        boolean contains = StringUtils.isNotBlank(toCheck) && containments != null && !containments.isEmpty();
        if (contains) {
                for (String part : containments) {
                    contains &= toCheck.contains(part);
                    // a part is missing, no need to check the rest
                    if(!contains) {
                        break;
                    }
                }
        }
        
        return contains;
    }
    
    /**
     * Test, if a an array contains a String.
     * 
     * @return <code>true</code> if <code>str</code> is contained in array
     *         <code>arr</code>
     */
    public static boolean contains(String[] arr, @Nullable String str) {
        SafeGuard.notNull(arr, "String array must not be null");
        for (String test : arr) {
            if (test == null) {
                if (str == null) {
                    return true;
                }
            } else if (test.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits a string into several strings with a certain length each.<br>
     * As a special rule, if the string is shorter or equal to len (i.e.
     * {@code str.length() <= len}), a list with a single element (the input
     * string) is returned. If len is smaller than 1, a one-element list of
     * input string is returned.
     * 
     * @see String#length()
     * 
     * @param str
     *            the string to split
     * @param len
     *            desired length of each piece
     * @return non-zero-length array of splited pieces
     */
    public static String[] split(String str, int len) {
        if (len >= str.length() || len < 1) {
            return new String[] { str };
        }

        List<String> list = new ArrayList<String>();
        int beginIndex = 0;
        int endIndex = len;
        while (beginIndex < str.length()) {
            list.add(str.substring(beginIndex, endIndex));
            beginIndex = endIndex;
            endIndex = Math.min(endIndex + len, str.length());
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * Encode the given string in UTF-8 bytes.
     * 
     * @see StandardCharsets#UTF_8
     * 
     * @param str
     * @return UTF-8 encoded bytes of the given string
     * @throws NullPointerException
     *             if the given string is null
     */
    public static byte[] toBytes(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Decode the given bytes in UTF-8 bytes.
     * 
     * @see StandardCharsets#UTF_8
     * 
     * @param utf8Bytes
     * @return a new string composed from UTF-8 encoded bytes
     * @throws NullPointerException
     *             if the given byte array is null
     */
    public static String toString(byte[] utf8Bytes) {
        return new String(utf8Bytes, StandardCharsets.UTF_8);
    }

    /**
     * Get Lorem Ipsum dummy text with the requested length.
     * 
     * @param length
     * @param lineBreaks
     * @return Lorem Ipsum dummy text
     */
    public static String getDummyText(int length, boolean lineBreaks) {
        String[] arr = {
                "Lorem ipsum dolor sit amet, consectetuer adipiscing elit.",
                "Aenean commodo ligula eget dolor. Aenean massa.",
                "Cum sociis natoque penatibus et magnis dis parturient montes, nascetur ridiculus mus.",
                "Donec quam felis, ultricies nec, pellentesque eu, pretium quis, sem.",
                "Nulla consequat massa quis enim.",
                "Donec pede justo, fringilla vel, aliquet nec, vulputate eget, arcu.",
                "In enim justo, rhoncus ut, imperdiet a, venenatis vitae, justo.",
                "Nullam dictum felis eu pede mollis pretium.",
                "Integer tincidunt. Cras dapibus.",
                "Vivamus elementum semper nisi.",
                "Aenean vulputate eleifend tellus.",
                "Aenean leo ligula, porttitor eu, consequat vitae, eleifend ac, enim.",
                "Aliquam lorem ante, dapibus in, viverra quis, feugiat a, tellus.",
                "Phasellus viverra nulla ut metus varius laoreet.",
                "Quisque rutrum. Aenean imperdiet.",
                "Etiam ultricies nisi vel augue.",
                "Curabitur ullamcorper ultricies nisi.",
                "Nam eget dui. Etiam rhoncus.",
                "Maecenas tempus, tellus eget condimentum rhoncus, sem quam semper libero, sit amet adipiscing sem neque sed ipsum.",
                "Nam quam nunc, blandit vel, luctus pulvinar, hendrerit id, lorem.",
                "Maecenas nec odio et ante tincidunt tempus.",
                "Donec vitae sapien ut libero venenatis faucibus.",
                "Nullam quis ante.",
                "Etiam sit amet orci eget eros faucibus tincidunt.",
                "Duis leo. Sed fringilla mauris sit amet nibh.",
                "Donec sodales sagittis magna.",
                "Sed consequat, leo eget bibendum sodales, augue velit cursus nunc, quis gravida magna mi a libero.",
                "Fusce vulputate eleifend sapien.",
                "Vestibulum purus quam, scelerisque ut, mollis sed, nonummy id, metus.",
                "Nullam accumsan lorem in dui.",
                "Cras ultricies mi eu turpis hendrerit fringilla.",
                "Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; In ac dui quis mi consectetuer lacinia.",
                "Nam pretium turpis et arcu.",
                "Duis arcu tortor, suscipit eget, imperdiet nec, imperdiet iaculis, ipsum.",
                "Sed aliquam ultrices mauris.",
                "Integer ante arcu, accumsan a, consectetuer eget, posuere ut, mauris.",
                "Praesent adipiscing.",
                "Phasellus ullamcorper ipsum rutrum nunc.", "Nunc nonummy metus." };

        Random rnd = CMRandom.get();
        String dummy = arr[rnd.nextInt(arr.length)];
        while (length > dummy.length()) {
            if (lineBreaks) {
                dummy = dummy + "\n\n";
            } else {
                dummy = dummy + " ";
            }
            dummy = dummy + arr[rnd.nextInt(arr.length)];
        }
        return dummy.substring(0, length);
    }

    /**
     * Compare two string objects consequently considering null objects as empty strings.
     * 
     * @see String#compareTo(String)
     * 
     * @param str1
     * @param str2
     * @return the result of {@link String#compareTo(String)}
     */
    public static int compare(String str1, String str2) {
        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        return str1.compareTo(str2);
    }

    /**
     * Check two string objects for equality consequently by considering null objects as empty strings.
     * 
     * @see String#equals(Object)
     * 
     * @param str1
     * @param str2
     * @return <code>true</code> if both strings are equal
     */
    public static boolean equals(String str1, String str2) {
        return compare(str1, str2) == 0;
    }

    /**
     * Cut a string on a max length if the origin string is longer.
     * 
     * @param str   the string to cut
     * @param maxLength
     * @return  the string with a max length of maxLength
     */
    public static String limit(String str, int maxLength) {
        if (str.length() >= maxLength)
            return str.substring(0, maxLength);
        else
            return str;
    }

    /**
     * Creates an abbreviated string of a string argument.<br>
     * If the length of a given text does not exceed the given maximum size, the
     * text is returned as is. If it does not, it is cut to the maximum size and
     * a suffix of <tt>...</tt> is appended to it.
     * 
     * @param txt
     *            string to abbreviate
     * @param maxLength
     * @return a non-null string
     * @throws IllegalArgumentException
     *             if argument <tt>txt</tt> is <code>null</code>
     * @throws IllegalArgumentException
     *             if argument <tt>maxLength</tt> is less than <tt>1</tt>
     */
    public static String abbreviate(String txt, int maxLength) {
        SafeGuard.notNull(txt);
        SafeGuard.greaterThan(maxLength, 0L);
        if (txt.length() > maxLength) {
            return txt.substring(0, maxLength) + "...";
        }
        return txt;
    }

    /**
     * Creates a string representation for a list of objects. The separator is
     * fixed to ', ' (comma-space).
     * 
     * Alternative: Google Guava <i>Joiner.on(...).join(...)</i>
     * 
     * @param fields
     *            list of objects, where {@link Object#toString()} gets
     *            evaluated to obtain the actual name
     * @return non-null string representing a complete list of all objects
     * @see #listToString(List, String)
     * @see #join(Iterable, String)
     */
    public static <T> String listToString(List<T> fields) {
        return listToString(fields, ", ");
    }

    /**
     * Creates a string representation for a list of objects.<br>
     * The original Java implementation {@link Arrays#toString(Object[])} uses a
     * ',' (comma) and a ' ' (space) (however, no way to change it).
     * 
     * Alternative: Google Guava <i>Joiner.on(...).join(...)</i>
     * 
     * @param fields
     *            list of objects, where {@link Object#toString()} gets
     *            evaluated to obtain the actual name
     * @param separator
     *            the separator to delimit each object representation
     * @return non-null string representing a complete list of all objects
     * @see #join(Iterable, String)
     */
    public static <T> String listToString(List<T> fields, String separator) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0, n = fields.size(); i < n; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(fields.get(i));
        }
        return buf.toString();
    }

    /**
     * Joins any items into a string by their string representation. All items
     * separated by the given separator string.
     * 
     * Alternative: Google Guava <i>Joiner.on(...).join(...)</i>
     * 
     * @param items
     *            an {@link Iterable} of non-null items
     * @param separator
     *            the separator in between the item elements
     * @return a non-null string with all items separated by the given separator
     *         string
     * @see #listToString(List)
     * @see #listToString(List, String)
     */
    public static <T> String join(Iterable<T> items, String separator) {
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (T item : items) {
            if (!first) {
                buf.append(separator);
            }
            first = false;
            buf.append(item.toString());
        }
        return buf.toString();
    }

    /**
     * Matches any occurence of a given regex-based extraction string in a regex
     * string, given by GROUPS.
     * 
     * @param str
     *            String which shall be inspected to match the given regex
     *            pattern
     * @param regex
     *            regex pattern that shall be regarded
     * @return list of all matching sub-parts of the pattern
     */
    public static List<String> matchAll(String str, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        List<String> groups = new ArrayList<String>();

        if (matcher.matches()) {
            int n = matcher.groupCount();
            for (int i = 0; i < n; i++) {
                String group = matcher.group(i + 1);
                if (group == null) {
                    group = EMPTYSTR;
                }
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Reduces the size of the formated message string by cutting out overfull
     * characters from first argument of the provided argument list.
     * 
     * @param format
     * @param maxLength
     *            the maximal length of returned string.
     * @param args
     *            the arguments to be inserted into the format string.
     * @return the concatenated instance of given {@code format} string and
     *         arguments in limited length. See {@code maxLength}.
     */
    public static String squeeze(String format, int maxLength, Object... args) {
        String text = String.format(format, args);
        int overlap = maxLength - text.length();
        if (overlap < 0) {
            String firstArg = String.format("%s", args[0]);
            int endIndex = Math.max(0, firstArg.length() + overlap);
            args = Arrays.copyOf(args, args.length);
            args[0] = firstArg.substring(0, endIndex);
            text = String.format(format, args);
        }
        return text;
    }

    /**
     * Returns the string representation of the given object.
     * <p>
     * If the given object is not null the the {@link Object#toString()} method
     * is invoked otherwise an empty string is returned.
     * 
     * @param object
     * @return an non-null instance of {@link String}
     */
    public static String valueOf(Object object) {
        return (object != null ? object.toString() : EMPTYSTR);
    }

    /**
     * Get sorted list of object names for the given object identifiers.
     * 
     * @param filter
     *            the object identifiers
     * @param nameMap
     *            the object names associated to the given identifiers
     * @param locale
     *            the preferred locale for sorting the names
     * @return the sorted names separated by ', ', or an empty string if the
     *         filter is empty
     */
    public static String getFilteredString(Collection<Integer> filter, Map<Integer, String> nameMap,
            Locale locale) {
        List<String> names = new ArrayList<String>();
        if (!filter.isEmpty()) {
            for (Integer id : filter) {
                names.add(nameMap.get(id));
            }

            Collections.sort(names, new CMComparator(locale));

        }

        return StringTools.listToString(names, ", ");
    }

    /**
     * Replaces every character that is not an ASCII letter or digit.
     * 
     * @param str
     * @param replacement
     * @return the string with all non-alphanumeric characters replaced
     * @see String#replaceAll(String, String)
     */
    public static String retainAlphanumericOnly(String str, String replacement) {
        return str.replaceAll("[^a-zA-Z0-9]", replacement);
    }

    /**
     * Replaces all Tabulator characters with the blank space ' ', for an
     * appropriate log4j log entry.
     * 
     * @param text
     * @return the text with replaced Tabs to Blanks
     */
    public static String replaceNonprintableChars(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('\t', ' ');
    }

    /**
     * Replaces all Tabulator and Newline characters with the blank space ' '
     * and collapses whitespace sequences into a single blank.
     * 
     * @param text
     * @return the text with replaced Tabs & Newlines to Blanks
     */
    public static String replaceNonprintableCharsForJunit(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('\t', ' ').replace('\n', ' ').replaceAll("\\s+", " ");
    }

    /**
     * Removes control characters but not extended characters.
     * 
     * @param input
     * @return a string void of control characters, so that ASCII and any
     *         extended characters (256 on) remain intact.
     * @see String#replaceAll
     */
    public static String removeControlCharacters(String input) {
        return replaceControlCharacters(input, "");
    }

    /**
     * Replaces control characters, such as STX, ETX and EOT with a provided
     * String.
     * 
     * @param input
     *            String containing control characters
     * @param replacement
     *            String to replace the control characters
     * @return a string void of control characters, so that ASCII and any
     *         extended characters (256 on) remain intact.
     * @see String#replaceAll
     */
    public static String replaceControlCharacters(String input, String replacement) {
        return input.replace("\u0002", replacement).replace("\u0003", replacement)
                .replace("\u0004", replacement).replaceAll("\\p{Cntrl}", replacement);
    }

    /**
     * This method takes a <tt>String</tt> and processes it to prepare it for
     * the usage in the database. If <tt>str</tt> is <tt>null</tt>, the
     * <tt>defValue</tt> is used. If <tt>maxLength</tt> is positive and the
     * value is longer, it is truncated and an ellipsis is appended, so that the
     * result has <tt>maxLength</tt> characters.
     * 
     * @param str
     *            the String to get processed to fit to the rules of the
     *            database interface
     * @param defValue
     *            the default value, if str is <tt>null</tt>
     * @param maxLength
     *            the maximum length of the String to get processed. If it is
     *            not positive, no truncation is performed.
     */
    public static String convertToDbString(String str, String defValue, int maxLength) {

        String retValue = (str != null) ? str : defValue;

        if (maxLength > 0 && retValue != null && retValue.length() > maxLength) {
            retValue = retValue.substring(0, maxLength - 1) + "\u2026";
        }

        return retValue;
    }

    /**
     * Checks the given string, if it contains invalid character(s), while that
     * the clients OS system property is used for invalid characterset
     * definition/identification. Invalid charactersets are provided by this
     * class.
     * <p>
     * <i>See also</i> {@link #containsInvalidCharacters(String, OS)}
     * 
     * @return <code>true</code> if strValue is <code>null</code> or contains
     *         any of the invalid characters of the clients OS or
     *         <code>false</code> if strValue doesn't contain any invalid
     *         character.
     */
    public static boolean containsInvalidCharacters(String strValue) {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("windows")) {
            return containsInvalidCharacters(strValue, OS.WINDOWS);
        } else if (os.contains("linux")) {
            return containsInvalidCharacters(strValue, OS.LINUX);
        } else if (os.contains("mac")) {
            return containsInvalidCharacters(strValue, OS.MAC_OS_X);
        } else {
            return containsInvalidCharacters(strValue, OS.UNKNOWN);
        }
    }

    /**
     * Checks the given string, if it contains invalid character(s), depending
     * on the given clientMachineOS. Invalid charactersets are provided by this
     * class.
     * <p>
     * A NullPointerException is thrown, if the given platform is null and an
     * IllegalArgumentException, if the provided platform isn't supported yet.
     * 
     * @return <code>true</code> if strValue is <code>null</code> or empty or
     *         contains any of the invalid characters of the clients OS
     *         (defined with {@link OS#WINDOWS}, {@link OS#LINUX},
     *         {@link OS#MAC_OS_X}) or <code>false</code> if strValue doesn't
     *         contain any invalid character.
     */
    public static boolean containsInvalidCharacters(String strValue, OS clientPlatform)
            throws NullPointerException, IllegalArgumentException {

        if (strValue == null || strValue.isEmpty()) {
            return true;
        }

        if (clientPlatform != null) {
            switch (clientPlatform) {
            case WINDOWS:
                return strValue.matches(WINDOWS_NAMING_INVALID_CHARSET);
            case LINUX:
                return strValue.matches(".*[" + LINUX_NAMING_INVALID_CHARSET + "].*");
            case MAC_OS_X:
                return strValue.matches(MAC_NAMING_INVALID_CHARSET);
            default:
                throw new IllegalArgumentException(
                        "Given client platform isn't accepted by now.");
            }
        } else {
            throw new NullPointerException(
                    "Provided client platform is null! Please provide a client platform, e.g. WINDOS, LINUX etc., for which the validation of invalid charactersets could be done.");
        }

    }

    /**
     * Convert CM hexadecimal UTF-8 codes (e.g. #e4#eb#ec#fc) into a plain
     * {@code String}.<br>
     * <i>As a pre-condition, the length of hexadecimal UTF-8 encoded characters
     * &ndash; inclusive separator &ndash; and the provided {@code String} must
     * be a valid multiple, which can be determined or treated with {@code
     * length<i>mod</i>(2+1)}. A wrong encoded string may end up as undefined
     * output character.</i>
     *
     * @param hexUtf8
     *            the hexadecimal code characters with UTF-8 encoding each
     * @return the resolved plain text as UTF-8 encoded {@code String}
     */
    public static String hexUtf82Plain(String hexUtf8) {
        String[] hexCodes = hexUtf8.split(UNICODE_HEXADECIMAL_CHARACTER_SEPARATOR);
        ByteBuffer utf8buffer = ByteBuffer.allocate(hexCodes.length - 1);

        for (int i = 0; i < hexCodes.length; i++) {
            if (!hexCodes[i].isEmpty()) {
                DatatypeConverter.parseString(hexCodes[i]);
                utf8buffer.put(DatatypeConverter.parseHexBinary(hexCodes[i]));
            }
        }

        // reset buffer position for decoding
        utf8buffer.position(0);
        return StandardCharsets.UTF_8.decode(utf8buffer).toString();
    }

    /**
     * Convert plain string into a String containing CM hexadecimal UTF-8 codes
     * (e.g. #E4#EB#EC#FC).<br>
     * This function is able to convert charactersets of any language. The
     * output string consists of double-digit hexadecimal UTF-8 codes.
     *
     * @param plainString
     *            the String to be converted
     * @return the plain text as UTF-8 hex string
     */
    public static String plainString2HexUtf8(String plainString) {
        StringBuilder strBuilder = new StringBuilder();
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(plainString);
        byte[] utf8bytes = new byte[buffer.limit()];

        // get bytes
        buffer.get(utf8bytes);

        // convert bytes to hex with delimiter
        for (int i = 0; i < utf8bytes.length; i++) {
            String format = String.format(HEXADECIMAL_TWO_WIDTH_FORMAT, utf8bytes[i]);
            strBuilder.append(UNICODE_HEXADECIMAL_CHARACTER_SEPARATOR);
            strBuilder.append(format);
        }

        return strBuilder.toString();
    }

    /**
     * Convert plain string into an UTF-8 URL encoded CM hexadecimal string
     * (e.g. %E4%EB%EC%FC).<br>
     * The output string consists of double-digit hexadecimal UTF-8 codes.<br>
     * This function is able to handle any language charactersets.
     *
     * @param plainString
     *            the string to be translated
     * @return the plain text as url encoded UTF-8 String
     */
    public static String plainString2UrlHexUtf8(String plainString) {
        StringBuilder strBuilder = new StringBuilder();
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(plainString);
        byte[] utf8bytes = new byte[buffer.limit()];

        // get bytes
        buffer.get(utf8bytes);

        // convert bytes to an url hex string with delimiter
        for (int i = 0; i < utf8bytes.length; i++) {
            String format = String.format(HEXADECIMAL_TWO_WIDTH_FORMAT, utf8bytes[i]);
            strBuilder.append("%");
            strBuilder.append(format);
        }

        return strBuilder.toString();
    }

    /**
     * Translates a <code>DataSetKey</code> into a <code>String</code>.
     * 
     * @param key
     *            DataSetKey to convert
     * @return <code>String</code> in the form "009,500,002"
     */
    public static String keyToString(DataSetKey key) {
        String ret = "0,0,0";
        if (key != null && key.getKeyList().length > 0) {
            List<String> keyParts = Arrays.stream(key.getKeyList())
                    .mapToObj(key::getStringField)
                    .toList();
            ret = String.join(",", keyParts);
        }
        return ret;
    }
}
