/*
 * Builds a Lago4Config from LAGO 4 XML fetched from a config server through ConfigClient, with an
 * optional local user file merged on top. Each XML source is unmarshalled by XmlTools into
 * LagoDbConfig, and convert then rewrites service, link and RDB access URLs in place. It then
 * flattens each datasource into entries, one per db-access and ldap pair. getConfig is the entry
 * point: it wraps doGetLago4Config, stamps the URL and logs the entry names.
 */
package com.drasalor.common.config.lago4;

import com.drasalor.common.config.ConfigClient;
import com.drasalor.common.config.lago4.schema.Datasource;
import com.drasalor.common.config.lago4.schema.DbAccess;
import com.drasalor.common.config.lago4.schema.DbAccessType;
import com.drasalor.common.config.lago4.schema.LagoDbConfig;
import com.drasalor.common.config.lago4.schema.Ldap;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.xml.XmlTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Lago4ConfigXmlReader {

    private static final Logger logger = Logger.FILE;

    /**
     * Never returns null: if the server config is missing or unreadable, it falls back to an empty
     * Lago4Config, still stamped with configUrl.
     */
    public Lago4Config getConfig(String configUrl, String configPath, String user, String password) {
        Lago4Config lagoConfig = doGetLago4Config(configUrl, configPath, user, password);
        if (lagoConfig == null) lagoConfig = new Lago4Config();
        lagoConfig.setConfigUrl(configUrl);
        var entries = lagoConfig.getEntries();
        // With two entries named a and b, the log line reads "2 configuration entries found: a,
        // b".
        StringBuilder buf = new StringBuilder(entries.length + " configuration entries found: ");
        String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++) names[i] = entries[i].getName();
        for (int i = 0; i < entries.length; i++) {
            if (i > 0) buf.append(", ");
            buf.append(names[i]);
        }
        logger.info(buf.toString());
        return lagoConfig;
    }

    // Retrieve config file from servlet, then read user config file from local dir and merge it into servlet config
    private Lago4Config doGetLago4Config(String configUrl, String configPath, String user, String password) {
        // Stays null when configUrl is null or empty, or when fetching or parsing fails. Both
        // IOException and ComoException are logged here and not rethrown.
        Lago4Config lagoConfig = null;

        // Servlet config configuration
        if ((configUrl != null) && !configUrl.isEmpty()) {
            try {
                byte[] bytes = getLagoDbConfigXml(configUrl, user, password);
                logger.info("LAGO 4 configuration retrieved.");
                try (ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes)) {
                    lagoConfig = read(inputStream);
                }
                logger.info("LAGO 4 configuration file read.");
            } catch (IOException e) {
                logger.error("Configuration server not accessible.", e);
            } catch (ComoException e) {
                logger.error("Configuration from server could not be read.", e);
            }
        }

        // User config configuration
        File lago4user = null;
        if (configPath != null)
            lago4user = new File(configPath, "lago-user-config.xml");
        // The user file is merged only into a server config. When lagoConfig is null, a local
        // lago-user-config.xml is ignored even if it exists. A user file that fails to parse is
        // logged and skipped.
        if ((lagoConfig != null) && (lago4user != null) && lago4user.isFile()) {
            Lago4Config userConfig = null;
            try {
                logger.info("LAGO 4 user configuration file found: " + lago4user);
                userConfig = read(lago4user);
                logger.info("LAGO 4 user configuration file read.");
            } catch (ComoException e) {
                logger.error(e);
            }
            if (userConfig != null) {
                lagoConfig.merge(userConfig);
                logger.info("User configuration merged with main.");
            }
        }
        return lagoConfig;
    }

    private byte[] getLagoDbConfigXml(String configUrl, String user, String password) throws IOException {
        ConfigClient client = ConfigClient.newClient(configUrl);
        logger.info("Retrieving LAGO 4 configuration from server: " + client.getServletUrl());
        // Reads the whole response into memory and closes the stream. The IOException is logged
        // here and rethrown, so doGetLago4Config logs it again.
        try (InputStream bIn = client.getLagoDbConfigXml(user, password)) {
            return StreamTools.toByteArray(bIn);
        } catch (IOException e) {
            logger.error("Configuration server not accessible.", e);
            throw e;
        }
    }

    public Lago4Config read(File file) throws ComoException {
        return convert(XmlTools.unmarshal(file, LagoDbConfig.class));
    }

    public Lago4Config read(InputStream bIn) throws ComoException {
        return convert(XmlTools.unmarshal(bIn, LagoDbConfig.class));
    }

    /**
     * Mutates the unmarshalled schema objects in place before building entries, so the entries see
     * the normalised URLs.
     */
    private Lago4Config convert(LagoDbConfig lagoDbConfig) {
        Lago4Config lago4Config = new Lago4Config();

        for (Datasource datasource : lagoDbConfig.getDatasource()) {

            // Convert relative to absolute URLs
            if (datasource.getService() != null) {
                datasource.getService().setUrl(fixHttpUrl(datasource.getService().getUrl()));
            }
            // Adds a null placeholder so the ldap loop in convertDbAccess runs once. Each
            // db-access then yields one entry with a null ldap instead of no entry at all.
            if (datasource.getLdap().isEmpty()) {
                datasource.getLdap().add(null);
            }
            if (datasource.getLink() != null) {
                datasource.getLink().setUrl(fixHttpUrl(datasource.getLink().getUrl()));
            }

            convertDbAccess(lago4Config, datasource);

        }
        return lago4Config;
    }

    /**
     * Emits one entry per db-access and ldap pair: two db-access elements and three ldap elements
     * give six entries. Only RDB access URLs are normalised.
     */
    private void convertDbAccess(Lago4Config lago4Config, Datasource datasource) {
        for (DbAccess dbAccess : datasource.getDbAccess()) {

            // Convert relative to absolute URLs
            if (DbAccessType.RDB.equals(dbAccess.getType())) {
                if (dbAccess.getUrl() != null) {
                    dbAccess.setUrl(fixHttpUrl(dbAccess.getUrl()));
                }
            }

            for (Ldap ldap : datasource.getLdap()) {
                lago4Config.addEntry(new Lago4ConfigEntry(lago4Config, datasource, dbAccess, ldap));
            }
        }
    }

    // Maps "local" to null and prefixes URLs without an http scheme with "http://"
    private static String fixHttpUrl(String url) {
        String fixed = url;
        if ("local".equals(fixed)) fixed = null;
        if ((fixed != null) && !fixed.toLowerCase().startsWith("http")) fixed = "http://" + fixed;
        return fixed;
    }

}
