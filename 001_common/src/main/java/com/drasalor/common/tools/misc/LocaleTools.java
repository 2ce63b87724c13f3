package com.drasalor.common.tools.misc;

import com.drasalor.common.nullable.NonNullByDefault;
import com.drasalor.common.nullable.Nullable;

import java.util.Collection;
import java.util.Locale;

@NonNullByDefault
public class LocaleTools {

    /**
     * Treated like null or empty input and gives an empty locale.
     */
    private static final String NONE = "none";

    /**
     * Converts a string (ISO code) to locale object. For compatibility to old
     * config files also old locale notation is supported (locale string could be
     * passed without country code and variant or with country code only).
     * If the passed locale string is <code>null</code>, empty or "none", a locale with empty
     * language, country and variant will be returned.
     * @param string the ISO locale string, e.g. "de_DE_userLocale"
     * @return the generated locale
     */
    public static Locale parseLocale(@Nullable String string) {
        String isoCode = "";
        String country = "";
        String variant = "";
        if (string != null && string.length() > 0 && !(NONE.equals(string))) {
            // The first two characters become the lower-cased language, e.g. "DE" gives "de".
            if (string.length() > 1) {
                isoCode = string.substring(0, 2).toLowerCase();
            }
            int offset = 0;
            // A '_' or '-' after the language shifts the country by one; "deDE" and "de_DE" both
            // give country "DE".
            if (string.length() > 3) {
                char delim = string.charAt(2);
                if (delim == '_' || delim == '-') {
                    offset = 1;
                    if (string.length() > 4) {
                        country = string.substring(3, 5);
                    }
                } else {
                    country = string.substring(2, 4);
                }
            }
            // The variant starts after language and country: index 4 without a delimiter, 5 with
            // one.
            int fromIndex = 4 + offset;
            // A tail containing a comma is not taken as a variant, so the variant stays empty.
            if (string.length() > fromIndex &&
                !string.substring(fromIndex).contains(",")) {
                // skip an optional delimiter in front of the variant
                char delim = string.charAt(fromIndex);
                if (delim == '_' || delim == '-' || delim == '@' || delim == '.') {
                    // "de_DE_userLocale" gives language "de", country "DE", variant "userLocale".
                    variant = string.substring(fromIndex + 1);
                } else {
                    variant = string.substring(fromIndex);
                }
            }
        }
        return new Locale(isoCode, country, variant);
    }

    /**
     * Returns the display name of language code (e.g. "de_DE") as user readable string, like "Deutsch (Deutschland)".
     * @param language language code of format <language>_<country>_<variant>
     * @param locale optional locale to define the output language (e.g. "de_DE")
     * @return localized name of language
     */
    public static String getDisplayName(String language, @Nullable Locale locale) {
        Locale languageLocale = parseLocale(language);
        if (locale == null) {
            // Without an output locale, the language is named in its own language.
            locale = languageLocale;
        }
        return languageLocale.getDisplayName(locale);
    }

    /**
     * Returns the list of the display name of language codes (see {@link #getDisplayName(String, java.util.Locale)}).
     * @param languages collection of language codes (e.g. ["de_DE"]
     * @param locale optional locale to define the output language (e.g. "de_DE")
     * @return a comma separated list of localized names of the languages
     */
    public static String getDisplayNameList(Collection<String> languages, Locale locale) {
        StringBuilder buf = new StringBuilder();
        for (String lang : languages) {
            // Separates entries with ", "; an empty collection gives an empty string.
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(getDisplayName(lang, locale));
        }
        return buf.toString();
    }
}
