/*
 * Reads and writes servlet cookies whose values are stored URL-encoded as UTF-8. It also stores a
 * string map in one cookie: each key and value is Base64-encoded without padding, a key and its
 * value are joined by "=", and entries are joined by ";". addCookieMap builds that string and
 * hands it to addCookie, and getCookieMap reads it back through getCookie and splits it.
 */
package com.drasalor.common.tools.http;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UseSpecificCatch")
public class CookieUtils {

    private static final String SEPERATOR_ENTRIES = ";";
    private static final String SEPERATOR_KEY_VALUE = "=";

    public static void removeCookie(String cookieId, HttpServletResponse response) {
        // An empty value with max age zero makes the browser delete the cookie; the name must
        // match the one used when the cookie was set.
        addCookie(cookieId, "", 0, response);
    }

    /**
     * Returns the URL-decoded value of the first cookie named cookieId, or null when the request
     * has no cookies or none match. cookieId must not be null, since equals is called on it.
     */
    public static String getCookie(String cookieId, HttpServletRequest request) {
        final Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                if (cookieId.equals(cookie.getName())) {
                    try {
                        return URLDecoder.decode(cookie.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the cookie is absent. Example: the entry "a2V5=dmFs" decodes to key "key"
     * and value "val".
     */
    public static Map<String, String> getCookieMap(String cookieId, HttpServletRequest request) {
        String value = getCookie(cookieId, request);
        if (null != value) {
            final Map<String, String> values = new HashMap<>();
            final String[] entries = value.split(SEPERATOR_ENTRIES);
            for (String entry : entries) {
                final String[] key_value = entry.split(SEPERATOR_KEY_VALUE);
                // An entry with an empty value is stored as "a2V5=", which split returns as one
                // part, so that entry is left out of the map.
                if (2 == key_value.length) {
                    values.put(new String(Base64.getDecoder().decode(key_value[0])), new String(Base64.getDecoder().decode(key_value[1])));
                }
            }
            return values;
        }
        return null;
    }

    /**
     * URL encoding turns the ';' and '=' from addCookieMap into percent escapes, and getCookie
     * reverses this.
     */
    public static void addCookie(String cookieId, String value, int maxAge, HttpServletResponse response) {
        try {
            final Cookie cookie = new Cookie(cookieId, URLEncoder.encode(value, "UTF-8"));
            cookie.setMaxAge(maxAge);
            response.addCookie(cookie);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Entries are written in the order of the map's keySet.
     */
    public static void addCookieMap(String cookieId, Map<String, String> values, int maxAge, HttpServletResponse response) {
        String value = "";
        for (String key : values.keySet()) {
            if (!value.isEmpty()) {
                value += SEPERATOR_ENTRIES;
            }
            // unpadded, since '=' separates key and value
            value += Base64.getEncoder().withoutPadding().encodeToString(key.getBytes()) + SEPERATOR_KEY_VALUE
                    + Base64.getEncoder().withoutPadding().encodeToString(values.get(key).getBytes());
        }
        addCookie(cookieId, value, maxAge, response);
    }
}
