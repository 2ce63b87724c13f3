/*
 * Talks to a link server over HTTP with Basic authentication to obtain and check tokens. The
 * constructor makes the base URL end with a slash, getToken sends a GET to the get path and cuts
 * the token out of the JSON reply by text search, and verifyToken sends a GET to the verify path
 * with the token appended and reports whether the status is 200. Malformed URLs and I/O errors
 * become ComoExceptions.
 */
package com.drasalor.common.tools.authentication;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.http.HttpBasicAuthentication;
import com.drasalor.common.tools.misc.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helper tool to create and verify Lago authentication tokens
 */
public class AuthTokenTool {

    private static String      PATH_GET    = "link/v2/authtoken/get";
    private static String      PATH_VERIFY = "link/v2/authtoken/verify";
    private final  URL         linkUrl;

    /** Opens an Auth Token Tool that uses a Lago Link server at the given URL. */
    public AuthTokenTool(String linkUrl) throws ComoException {
        SafeGuard.isFalse(StringTools.isEmpty(linkUrl), "Link URL must not be empty");
        try {
            StringBuilder sb = new StringBuilder(linkUrl);
            if (!linkUrl.endsWith("/")) {
                sb.append("/");
            }
            this.linkUrl = new URL(sb.toString());
        }
        catch (MalformedURLException mue) {
            throw new ComoException(ErrorType.INVALID_URL, mue);
        }
    }

    /** Generates a token by using the given credentials to authenticate at Lago Link. */
    public String getToken(String user, String password) throws ComoException {
        HttpURLConnection con = null;
        try {
            URL url = new URL(linkUrl, PATH_GET);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Authorization", HttpBasicAuthentication.getHeader(user, password));

            // getInputStream sends the request and throws IOException for an error status, which
            // the outer catch turns into IO_EXCEPTION.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                StringBuilder content = new StringBuilder();
                String inputLine;
                // readLine drops line breaks, so a multi-line reply is joined into one string.
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                con.disconnect();

                String json = content.toString();
                String pattern = "\"token\":";
                // lastIndexOf picks the last token key in the reply.
                int pos = json.lastIndexOf(pattern);
                if (pos == -1) {
                    throw new ComoException("Can't parse response from LAGO Link: unexpected format.", ErrorType.INCONSISTENT_DATA);
                }
                // Everything after the key, with all double quotes and closing braces removed,
                // becomes the token; {"token":"abc"} gives abc.
                String token = json.substring(pos + pattern.length()).replace("\"", "").replace("}", "");
                return token;
            }
        }
        catch (MalformedURLException mue) {
            throw new ComoException(ErrorType.INVALID_URL, mue);
        }
        catch (IOException ioe) {
            throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
        }
    }

    /** Verifies a token by using the given credentials to authenticate with Lago Link. */
    public boolean verifyToken(String user, String password, String token) throws ComoException {
        try {
            URL url = new URL(linkUrl, PATH_VERIFY + "/" + token);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Authorization", HttpBasicAuthentication.getHeader(user, password));
            // getResponseCode returns error statuses without throwing, so a rejected token yields
            // false instead of an exception.
            int status = con.getResponseCode();
            con.disconnect();
            return status == HttpURLConnection.HTTP_OK;
        }
        catch (MalformedURLException mue) {
            throw new ComoException(ErrorType.INVALID_URL, mue);
        }
        catch (IOException ioe) {
            throw new ComoException(ErrorType.IO_EXCEPTION, ioe);
        }
    }
}
