/*
 * Logs in to a remote database service over HTTP for tests. A static block fills a shared
 * Properties object once, at class load, with alias, language and buffer size. doLogin normalizes
 * the endpoint URL, wraps it in a RemoteDBClient using the proxy that ProxyFinder picks for it,
 * and logs in with those properties. login() calls doLogin with the class's fixed endpoint and
 * credentials.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.remotedb.client.RemoteDBClient;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.net.ProxyFinder;
import com.drasalor.common.tools.remotedb.RemoteDBDb;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

public class RemoteDBTestTools {

    public static final String projectsUrl =
            "http://192.168.2.40:8300/LagoRemoteDB/LagoRemoteDB";

    public static final String dbUsername =
            "NEWBLOB";
    public static final String dbPassword =
            "<password>";

    public static final String alias = "vthin";
    public static final Locale locale = Locale.GERMAN;
    public static final int maxBufferSize = 65536;
    /**
     * Only the static block writes to this object, so every session sends the same alias, lang and
     * mbuf values.
     */
    private static Properties properties = new Properties();
    static {
        properties.setProperty("alias", alias);
        properties.setProperty("lang", locale.getLanguage());
        properties.setProperty("mbuf", Integer.toString(maxBufferSize));
    }

    public static RemoteDBDb login() throws ComoException {
        return doLogin(projectsUrl, dbUsername, dbPassword);
    }

    public static RemoteDBDb doLogin(String projectsUrl,
            String dbUsername, String dbPassword) throws ComoException {
        RemoteDBDb rdb = null;
        if (!projectsUrl.toLowerCase().startsWith("http")) {
            projectsUrl = "http://" + projectsUrl;
        }

        URL aURL;
        try {
            aURL = new URL(projectsUrl);
        } catch (MalformedURLException mue) {
            throw new ComoException("Invalid URL: " + projectsUrl, ErrorType.IO_EXCEPTION);
        }

        rdb = new RemoteDBDb(
                new RemoteDBClient(aURL, ProxyFinder.getAny(aURL)));
        rdb.login(dbUsername, dbPassword, properties);
        return rdb;
    }
}
