/*
 * Formats resource texts with MessageFormat in the current session's locale, and builds and
 * recognizes the "{name}" placeholder that stands for a text that was not found. A placeholder is
 * the name wrapped in braces, and the check only tests the first and last characters.
 */
package com.drasalor.common.resource;

import com.drasalor.common.tools.misc.LagoSession;

import java.text.MessageFormat;
import java.util.Locale;

/** MessageFormat fails in certain situations. The following class meets the need to deal with those. */
public class CMResourceFormat {

    private static final char MISS_PREFIX = '{';
    private static final char MISS_SUFFIX = '}';

    public static String bind(String text, Object... bindings) {
        // With null or no bindings the text is returned as is, so its apostrophes and braces are
        // never parsed.
        if ((bindings != null) && (bindings.length > 0)) {
            for (int i = 0; i < bindings.length; i++) {
                // Null arguments become empty strings in the caller's own array, so they print as
                // nothing rather than "null".
                if (bindings[i] == null) {
                    bindings[i] = "";
                }
            }
            Locale locale = LagoSession.getCurrent().getLocale();

            // Doubling each apostrophe makes it print literally instead of starting a quoted
            // section; for example "don't {0}" with "go" gives "don't go".
            MessageFormat mf = new MessageFormat(text.replace("'", "''"), locale); // ' is control character.
            text = mf.format(bindings);
        }
        return text;
    }

    public static String getMissingValue(String name) {
        return MISS_PREFIX + name + MISS_SUFFIX;
    }

    public static boolean isMissingValue(String value) {
        // Null or empty counts as missing. "{" alone is not missing, because its last character is
        // not the closing brace.
        if ((value == null) || value.isEmpty()) return true;
        if (value.charAt(0) != MISS_PREFIX) return false;
        if (value.charAt(value.length() - 1) != MISS_SUFFIX) return false;
        return true;
    }

    private CMResourceFormat() {
    }

}
