package com.drasalor.common.tools.http;

import com.drasalor.common.tools.misc.CMBase64;
import com.drasalor.common.tools.types.CMLoginToken;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * This class provides the user credentials encoded for HTTP basic authentication.
 */
public class HttpBasicAuthentication {

    /**
     * The header key when using basic authentication over HTTP
     */
    public static final String HTTP_AUTHORIZATION = "Authorization";

    /**
     * Get the header for the given credentials
     *
     * @param credentials the credentials
     * @return the header
     */
    public static String getHeader(CMLoginToken credentials) {
        // Uses the plain, not the stored form, of the user name and password.
        return getHeader(credentials.getPlainUsername(), credentials.getPlainPassword());
    }

    /**
     * Gets the header for a http connection
     *
     * @return the header
     */
    public static String getHeader(String username, String password) {
        // For "user" and "pw" this encodes "user:pw" and adds the "Basic " prefix. The bytes are
        // always UTF-8.
        final String token = username + ":" + password;
        String encoded = CMBase64.encode(token.getBytes(StandardCharsets.UTF_8));
        return "Basic " + encoded;
    }

    /**
     * sets the header on a http connection
     *
     * @param httpCon the connection for which login data is to be set
     * @param username the username to be set
     * @param password the password to be set
     */
    public static void setHeader(HttpURLConnection httpCon, String username, String password) {
        String value = getHeader(username, password);
        // addRequestProperty appends and does not replace, so calling this twice sends two
        // Authorization values. It must run before the connection is opened.
        httpCon.addRequestProperty(HTTP_AUTHORIZATION, value);
    }
}
