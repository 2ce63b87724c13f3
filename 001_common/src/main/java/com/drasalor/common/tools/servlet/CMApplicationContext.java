package com.drasalor.common.tools.servlet;

import com.drasalor.common.CMVersion;
import com.drasalor.common.debug.Debug;
import com.drasalor.common.debug.DebugPrinter;
import com.drasalor.common.nullable.NonNull;
import com.drasalor.common.tools.config.ConfigTool;
import com.drasalor.common.tools.datasource.CMDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.RemoteDbDataSourceConfiguration;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.lfs3.LfsClientConfiguration;
import com.drasalor.common.tools.lfs3.LfsServerConfiguration;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.CMComparator;
import com.drasalor.common.tools.misc.IPwCrypt;
import com.drasalor.common.tools.misc.LagoVersion;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.misc.Reflection;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

import javax.servlet.ServletContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The context of that application. Contains all properties and configurations
 * for the datasource and more.
 */
public class CMApplicationContext {

    /**
     * Up to three dot-free segments: an optional prefix, the key and an optional suffix.
     * "lago.Log.lagoapp" gives "lago", "Log", "lagoapp"; "Log" gives only the key; "lago.Log"
     * gives prefix "lago" and key "Log", because the prefix group is tried first.
     */
    public static final String INIT_PARAM_PATTERN = "^(?:([^\\.]+)\\.)?([^\\.]+)(?:\\.([^\\.]+))?$";
    /**
     * Formatted with the property key, e.g. "Lago.URL".
     */
    public final String ADD_PROPERTY_MESSAGE = "Please add the property \"%s\" to the LagoApplications.properties.";

    // init-params from context.xml at web app level!
    /**
     * Property for the application properties filename (LagoApplications.properties)
     */
    public static final String INIT_PARAM_CONFIG_FILE = "configuration";
    /**
     * Property for connection group name (DbConfigName)
     */
    public static final String INIT_PARAM_DB_CONFIG_NAME = "DbConfigName";
    /**
     * Property for application log level (LogFilterApplication)
     */
    public static final String INIT_PARAM_LOG_FILTER_APPLICATION = "LogFilterApplication";
    /**
     * Property for database log level (LogFilterDatabase)
     */
    public static final String INIT_PARAM_LOG_FILTER_DATABASE = "LogFilterDatabase";
    /**
     * Property for file log level (LogFilterFile)
     */
    public static final String INIT_PARAM_LOG_FILTER_FILE = "LogFilterFile";
    /**
     * Property for HTTP log level (LogFilterHttp)
     */
    public static final String INIT_PARAM_LOG_FILTER_HTTP = "LogFilterHttp";
    /**
     * Property for server log level (LogFilterServer)
     */
    public static final String INIT_PARAM_LOG_FILTER_SERVER = "LogFilterServer";
    /**
     * Property for performance log level (LogFilterPerformance)
     */
    public static final String INIT_PARAM_LOG_FILTER_PERFORMANCE = "LogFilterPerformance";
    /**
     * Property for logging to console (LogToConsole)
     */
    public static final String INIT_PARAM_LOG_TO_CONSOLE = "LogToConsole";
    /**
     * Property for enabling or disabling logging (Log)
     */
    public static final String INIT_PARAM_LOG = "Log";
    /**
     * Property for log file directory (LogFilesDir)
     */
    public static final String INIT_PARAM_LOG_FILES_DIR = "LogFilesDir";
    /**
     * Property for temp file directory (TempFilesDir)
     */
    public static final String INIT_PARAM_TMP_FILES_DIR = "TempFilesDir";
    /**
     * Property for product name (ProductName)
     */
    public static final String INIT_PARAM_PRODUCT_NAME = "ProductName";
    /**
     * Property for LFS connection group name (LfsConfigName)
     */
    public static final String INIT_PARAM_LFS_CONFIG_NAME = "LfsConfigName";
    /**
     * Property to show uncaught errors details in log (ShowUncaughtDetails)
     */
    public static final String INIT_PARAM_SHOW_UNCAUGHT_DETAILS = "ShowUncaughtDetails";
    /**
     * Property to enforce login for services (SecureServices)
     */
    public static final String INIT_PARAM_SECURE_SERVICES = "SecureServices";

    // properties for connections
    /**
     * Property for generic username for initially finding the configuration server (LagoGenericUser)
     * @see #LAGO_GENERIC_USER_FOR_CONFIG_SERVER
     */
    public static final String LAGO_GENERIC_USER = "LagoGenericUser";
    /**
     * Property for generic password for initially finding the configuration server (LagoGenericPassword)
     * @see #LAGO_GENERIC_PASSWORD_FOR_CONFIG_SERVER
     */
    public static final String LAGO_GENERIC_PASSWORD = "LagoGenericPassword";

    // additional properties for connections to central config file
    /**
     * Name of the global properties file. It is loaded from the resources.
     */
    public static final String GLOBAL_PROPERTIES_FILE = "LagoApplications.properties";

    /**
     * Web application context parameter name of the generic username used to
     * access the configuration server
     */
    public static final String LAGO_GENERIC_USER_FOR_CONFIG_SERVER = "LagoGenericUserForConfigServer";
    /**
     * Web application context parameter name of the generic password used to
     * access the configuration server
     */
    public static final String LAGO_GENERIC_PASSWORD_FOR_CONFIG_SERVER = "LagoGenericPasswordForConfigServer";

    public static final String ATEX_AI_SERVICE_URL = "AtexAIServiceURL";
    public static final String ATEX_AI_API_KEX = "AtexAIApiKey";
    public static final String DEEPL_API_KEY = "DeeplApiKey";

    // general global properties
    public static final String GLOBAL_CONFIG_URL = "com.drasalor.config.url";
    public static final String GLOBAL_PRIVATE_KEY = "PrivateKey";
    public static final String GLOBAL_PUPLIC_KEY = "PublicKey";

    // database global properties
    public static final String GLOBAL_DB_PREFIX = "DbConfig";
    /**
     * Keys inside a DbConfig group.
     */
    public static final String GLOBAL_DB_CONNECTION_URL = "ConnectionURL";
    public static final String GLOBAL_DB_QUERY_TIMEOUT = "QueryTimeout";
    public static final String GLOBAL_DB_CONNECTION_TIMEOUT = "ConnectionTimeout";
    public static final String GLOBAL_DB_CONNECTION_LIFE_TIME = "ConnectionLifeTime";
    public static final String GLOBAL_DB_SESSION_USERNAME = "SessionUsername";
    public static final String GLOBAL_DB_SESSION_PASSWORD = "SessionPassword";
    public static final String GLOBAL_DB_SCHEMA_OWNER_USERNAME = "SchemaOwnerUsername";
    public static final String GLOBAL_DB_SCHEMA_OWNER_PASSWORD = "SchemaOwnerPassword";
    public static final String GLOBAL_DB_WEBSERVICE_URL = "ServiceUrl";

    // LFS global properties
    public static final String GLOBAL_LFS_PREFIX = "LfsConfig";
    /**
     * Keys inside an LfsConfig group.
     */
    public static final String GLOBAL_LFS_NAME = "Name";
    public static final String GLOBAL_LFS_URL = "URL";
    public static final String GLOBAL_LFS_USERNAME = "Username";
    public static final String GLOBAL_LFS_PASSWORD = "Password";
    public static final String GLOBAL_LFS_CACHE_PATH = "CachePath";

    // remotedb global properties
    public static final String GLOBAL_REMOTEDB_URL = "LagoRemoteDB.URL";

    // maintenance global properties
    public static final String GLOBAL_MAINTENANCE_URL = "LagoMaintenance.URL";

    // message bus
    public static final String GLOBAL_MESSAGEBUS_URL = "LagoMessagebus.URL";

    //Maintenance Properties (use it for web service authentication)
    public static final String GLOBAL_MAINTENANCE_USERNAME = "MaintenanceUsername";
    /**
     * Both maintenance keys are read from inside an LfsConfig group by the LFS server
     * configuration methods.
     */
    public static final String GLOBAL_MAINTENANCE_PASSWORD = "MaintenancePassword";

    // other settings
    public static final String GLOBAL_HAS_STATUS_PAGE = "com.drasalor.servlets.statuspage";
    public static final String GLOBAL_SSO_URL = "com.drasalor.sso.url";
    public static final String GLOBAL_LINK_URL = "LinkURL";
    public static final String GLOBAL_CORS_ALLOW_ORIGINS = "CorsAllowOrigins";

    // Lago global properties
    public static final String GLOBAL_LAGO_URL = "Lago.URL";

    private PwCrypt pwCrypt;

    private final CMServletApplication application;
    private CMApplicationState state;
    private String initErrorMessage;
    private Exception initError;
    private CMProperties globalProperties;
    private CMProperties applicationProperties;
    private String instanceName;

    /**
     * Start the application in a separate thread.
     *
     * @param app use this application as embedded app
     */
    public static void start(final CMServletApplication app) {
        // The thread is named after the application's unqualified class name plus ",Starter".
        // Exceptions from initApplication are captured in the context and do not escape the
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                CMApplicationContext.startNow(app);
            }
        }, Reflection.getUnqualifiedClassName(app) + ",Starter").start();
    }

    /**
     * Start the application with the current thread.
     *
     * @param app use this application as embedded app
     */
    public static void startNow(final CMServletApplication app) {
        // The context is initialized before the application sees it, so logging and the temp
        // directory are already set up when initApplication runs.
        CMApplicationContext context = new CMApplicationContext(app);
        context.initialize();

        try {
            app.initApplication(context);

        } catch (Exception e) {
            // Becomes the recorded init error only if initialize recorded none; it is always
            // logged.
            context.setInitError("Starting the application failed.", e);
        }
    }

    /**
     * Construct with the servlet (AKA application) this context belongs to.
     *
     * @param application use that servlet
     */
    public CMApplicationContext(final CMServletApplication application) {
        this.application = application;
        // Stays UNDEFINED until initialize. setInitError switches to ERRONEOUS from any state.
        this.state = CMApplicationState.UNDEFINED;
    }


    /**
     * Get the object that knows how to encrypt and decrypt strings. Will
     * initialize the object if it doesn't exist yet.
     *
     * @return the en/de-cryptor object
     */
    public PwCrypt getPwCrypt() {
        try {
            if (this.pwCrypt == null) {
                this.pwCrypt = new PwCrypt();
                // Keys are read without decryption and without remote lookup. The instance is
                // already cached at this point but has no keys yet, so decrypting here would use
                // it unkeyed.
                this.pwCrypt.setParameter(IPwCrypt.Param.PRIVATEKEY, getParam(GLOBAL_PRIVATE_KEY, false, false));
                this.pwCrypt.setParameter(IPwCrypt.Param.PUBLICKEY, getParam(GLOBAL_PUPLIC_KEY, false, false));
            }
        } catch (ComoException ex) {
            Logger.APPLICATION.error(ex);
        }
        return pwCrypt;
    }

    /**
     * Set the en/de-cryptor object.
     *
     * @param pwCrypt this en/de-cryptor
     */
    public void setPwCrypt(final PwCrypt pwCrypt) {
        this.pwCrypt = pwCrypt;
    }


    /**
     * Clears the loaded properties.
     */
    public void clearProperties() {
        // The next access reloads both property sets and recomputes the instance name. The PwCrypt
        // instance is kept.
        this.globalProperties = null;
        this.applicationProperties = null;
        this.instanceName = null;

    }

    /**
     * Get the given file from the resources or null if it doesn't exist.
     *
     * @param name have a look at that file
     * @return the stream of the file or null
     */
    public InputStream getResourceAsStream(final String name) {
        // try to find files in ClassPath
        ClassLoader classLoader = this.application.getClass().getClassLoader();
        // Resolved through the application class's loader, so the application's classpath is
        // searched. Returns null if the resource is not found.
        return classLoader.getResourceAsStream(name);
    }

    /**
     * Get the properties from the LagoApplications.properties. Will be loaded
     * from the resources. An empty properties object is returned if loading the
     * resource fails.
     *
     * @return a copy of the properties from LagoApplications.properties
     */
    public CMProperties getGlobalProperties() {
        // Callers get a copy; changes to it do not reach the cache.
        return new CMProperties(getGlobalPropertiesMutable());
    }

    /**
     * Get the properties from the LagoApplications.properties. Will be loaded
     * from the resources. An empty properties object is returned if loading the
     * resource fails.
     *
     * @return the actual properties from LagoApplications.properties
     */
    public CMProperties getGlobalPropertiesMutable() {
        // Loaded once and cached, even when empty.
        if (this.globalProperties == null) {
            // A missing resource gives a null stream. Try-with-resources skips closing null, and
            // loadProperties returns an empty set, so a missing file records no init error; only a
            // read failure does.
            try (InputStream is = getResourceAsStream(GLOBAL_PROPERTIES_FILE)) {
                this.globalProperties = loadProperties(is);
            } catch (IOException e) {
                this.globalProperties = new CMProperties();
                setInitError("Loading " + GLOBAL_PROPERTIES_FILE + " failed.", e);
            }
        }
        // Returns the cache itself, so changes are seen by every later lookup.
        return this.globalProperties;
    }

    /**
     * Load through the given input stream. Will not close that stream!
     *
     * @param is stream to load from
     * @return the properties loaded from the stream
     * @throws IOException in case of a loading error
     */
    public CMProperties loadProperties(final InputStream is) throws IOException {
        CMProperties properties = new CMProperties();
        // A null stream yields an empty set and no exception.
        if (is != null) {
            properties.load(is);
        }
        return properties;
    }

    /**
     * Get the cached properties of this application. Will be loaded if it
     * doesn't exist yet.
     *
     * @return the properties of this application
     */
    public Properties getApplicationProperties() {
        if (this.applicationProperties == null) {
            CMProperties temp = new CMProperties();

            // Only the non-LOCAL configuration types read the init parameters and the remote file.
            // LOCAL caches an empty set that is filled only through addApplicationProperty.
            if (this.application.getConfigurationType() != CMConfigurationType.LOCAL) {
                addLocalProperties(temp);
                // Loaded after the local parameters, so a key present in both ends up with the
                // remote file's value.
                addRemoteProperties(temp);
            }

            /*
             * We will set the local var so that we could add local properties
             * if necessary.
             */
            this.applicationProperties = temp;
        }

        /*
         * Rather than returning the local var we will copy the properties and
         * return the copy, so that the actual local var cannot be modified.
         */
        CMProperties defensiveCopy = new CMProperties();
        defensiveCopy.putAll(this.applicationProperties);

        return defensiveCopy;
    }

    /**
     * Load from remote properties file if possible and add them.
     *
     * @param temp add the remote properties to these
     */
    private void addRemoteProperties(final CMProperties temp) {
        String fileName = getApplicationPropertiesFileName();
        // No "configuration" parameter means there is no remote file, and no error is recorded.
        if (fileName != null && !fileName.isEmpty()) {
            // A relative file name resolves against the process working directory. A missing file
            // becomes an init error, and the local properties loaded so far are kept.
            try (InputStream is = getConfigFile(fileName)) {
                temp.load(is);
            } catch (IOException e) {
                setInitError("Loading remote configuration failed.", e);
            }
        }
    }

    /**
     * Add the given single property. This is used to store configurations given
     * from tools (e.g. the LocalServer).
     *
     * @param key   the key of the entry
     * @param value the value of the entry
     */
    public void addApplicationProperty(final String key, final String value) {

        // Added values go into the cached set and replace loaded values with the same key.
        // clearProperties discards them.
        if (this.applicationProperties == null) {
            // loading fills the cached application properties
            getApplicationProperties();

            if (this.applicationProperties == null) {
                this.applicationProperties = new CMProperties();
            }
        }

        this.applicationProperties.setProperty(key, value);
    }

    /**
     * Add the local properties from the context.xml. May be overwritten by the
     * specified config file.
     *
     * @param temp add all local properties to these
     */
    private void addLocalProperties(final CMProperties temp) {
        ServletContext sc = this.application.getServletContext();
        Enumeration<?> iter = sc.getInitParameterNames();
        while (iter.hasMoreElements()) {
            // Servlet init parameter names are Strings, so the cast holds.
            String name = (String) iter.nextElement();
            String value = this.application.getServletContext().getInitParameter(name);
            temp.setProperty(name, value);
        }
    }

    /**
     * Open the given file as a stream.
     *
     * @param fileName read from this file
     * @return a stream from the given file
     * @throws java.io.IOException thrown if the file does not exist or can not be opened
     */
    public static InputStream getConfigFile(final String fileName) throws IOException {
        File file = new File(fileName);
        // A directory also passes this check; opening it then throws FileNotFoundException.
        if (file.exists()) {
            return new FileInputStream(file);

        } else {
            throw new FileNotFoundException("File not found: " + fileName);
        }
    }


    /**
     * Gets the name of the remote properties file that should be loaded.
     *
     * @return the properties filename
     */
    public String getApplicationPropertiesFileName() {
        // Must read with remote set to false. This runs while the application properties are being
        // built and the cached field is still null, so a remote lookup would call
        // getApplicationProperties again and recurse without end.
        return getParam(INIT_PARAM_CONFIG_FILE, false, false);
    }

    /**
     * Gets the lago generic user aka ConfigServers user.
     *
     * @return the lago generic user
     */
    public String getLagoGenericUser() {
        // Returned as stored, without decryption and without remote lookup.
        return getParam(LAGO_GENERIC_USER, false, false);
    }

    /**
     * Gets the lago generic password aka ConfigServers password.
     *
     * @return the lago generic password
     */
    public String getLagoGenericPassword() {
        return getParam(LAGO_GENERIC_PASSWORD, false, false);
    }

    /**
     * Gets the lago generic user aka ConfigServers user.
     *
     * @param encoded is the value encrypted and has to be decrypted?
     * @return the lago generic user
     */
    public String getLagoGenericUser(final boolean encoded) {
        return getParam(LAGO_GENERIC_USER, encoded, false);
    }

    /**
     * Gets the lago generic password aka ConfigServers password.
     *
     * @param encoded is the value encrypted and has to be decrypted?
     * @return the lago generic password
     */
    public String getLagoGenericPassword(final boolean encoded) {
        return getParam(LAGO_GENERIC_PASSWORD, encoded, false);
    }

    /**
     * Get the username for the connection to the configuration server.
     * It is always encoded.
     *
     * @return the generic username for the config server
     */
    public String getLagoGenericUserForConfigServer() {
        // Always decrypted; remote properties are not consulted.
        return getParam(LAGO_GENERIC_USER_FOR_CONFIG_SERVER, true, false);
    }

    /**
     * Get the password for the connection to the configuration server.
     * It is always encoded.
     *
     * @return the generic password for the config server
     */
    public String getLagoGenericPasswordForConfigServer() {
        return getParam(LAGO_GENERIC_PASSWORD_FOR_CONFIG_SERVER, true, false);
    }

    /**
     * Get the given parameter as String from the properties. Will additionally
     * check local and global properties in case this Context doesn't has that
     * property.
     *
     * @param key get the value of this key
     * @return the value from the given key
     */
    public String getParam(final String key) {
        // The default overloads consult the application properties first.
        return getParam(key, false);
    }

    /**
     * Get the given parameter as String from the properties. Will additionally
     * check local and global properties in case this Context doesn't has that
     * property.
     *
     * @param key       get the value of this key
     * @param encrypted is this parameter encrypted?
     * @return the value from the given key
     */
    public String getParam(final String key, final boolean encrypted) {
        return getParam(key, encrypted, true);
    }

    /**
     * Get the given parameter as String from the properties. Will additionally
     * check local and global properties in case this Context doesn't has that
     * property or if remote is false.
     *
     * @param key       get the value of this key
     * @param encrypted is this parameter encrypted?
     * @param remote    lookup in remote properties?
     * @return the value for the given key
     */
    @NonNull
    public String getParam(final String key, final boolean encrypted, final boolean remote) {
        // Lookup order, where the first non-empty value wins: "prefix.key.instance" for each
        // servlet prefix, then "prefix.key" for each prefix, then "key", then "key.instance", then
        // the first global key starting with "key.". For prefix "lago", key "Log" and instance
        // "lagoapp" that is "lago.Log.lagoapp", "lago.Log", "Log", "Log.lagoapp", then any global
        // key such as "Log.other".
        String value = null;

        // 1. version with key "[servlet_prefix].key.[instance_name]"
        String instName = getInstanceName();
        for (String prefix : this.application.getServletPrefix()) {
            String vKey = prefix + '.' + key + '.' + instName;
            value = getParamNull(vKey, remote);
            if (value != null) {
                break;
            }
        }

        // 2. version with key "[servlet_prefix].key"
        if (value == null) {
            for (String prefix : this.application.getServletPrefix()) {
                String vKey = prefix + '.' + key;
                value = getParamNull(vKey, remote);
                if (value != null) {
                    break;
                }
            }
        }

        // 3. version with key "key"
        if (value == null) {
            value = getParamNull(key, remote);
        }

        // Look for key with instancename and fallback to wildcard for keys.
        if (value == null) {
            value = findByInstanceNameOrWildcard(key, remote, instName);
        }

        // avoid null
        if (value == null) {
            // Never returns null. A missing or empty parameter yields "", and "" is never passed
            // to decrypt.
            value = "";
        } else if (encrypted) {
            // If decryption fails, decrypt logs the error and returns the stored text, so the
            // caller gets the encrypted form back.
            value = decrypt(value);
        }

        return value;
    }

    /**
     * At first, try to find the given key followed by the instance name.
     * I.e. key = 'LagoRemoteDB.URL' and instance name = 'lagoapp' -> so first try
     * to find the key 'LagoRemoteDB.URL.lagoapp', afterwards use the first global
     * key that starts with 'LagoRemoteDB.URL.'.
     *
     * @param key       find the corresponding value for this key
     * @param remote    search in remote properties?
     * @param instName  the instance name of this application (e.g. lagoapp)
     * @return the corresponding value for the given key or null if nothing was found
     */
    private String findByInstanceNameOrWildcard(final String key, final boolean remote, final String instName) {
        String vKey = key + '.' + instName;
        String value = getParamNull(vKey, remote);

        // If we still can't find an entry we take any global key with the key as prefix.
        if (value == null) {
            String vKeyPrefix = key + '.';
            // This iterates the cached field directly. It is non-null here because the
            // getParamNull call above has already loaded the global properties. When several keys
            // share the prefix, which one comes first depends on the map's iteration order.
            for (Map.Entry<Object, Object> entry : this.globalProperties.entrySet()) {
                String entryKey = (String) entry.getKey();
                if (entryKey.startsWith(vKeyPrefix)) {
                    vKeyPrefix = entryKey;
                    break;
                }
            }

            // When no global key matched, this looks up the bare "key." string itself. The matched
            // name goes through getParamNull, so with remote set, an application property of the
            // same name wins over the global value.
            value = getParamNull(vKeyPrefix, remote);
        }

        return value;
    }

    /**
     * Get the given key from the application properties (if remote), the global
     * properties or the servlet context init parameters, in this order. This
     * method returns null if the parameter was not found at all or is empty.
     *
     * @param key    get the value of this key
     * @param remote lookup in remote properties?
     * @return the value from the given key
     */
    private String getParamNull(final String key, final boolean remote) {
        // Sources are probed in this order: application properties (only if remote), global
        // properties, servlet init parameters. Both property getters return a full copy on every
        // call, so each probe copies a whole set.
        String param = null;

        if (remote) {
            param = getApplicationProperties().getProperty(key);
        }

        if (param == null) {
            param = getGlobalProperties().getProperty(key);
        }

        if (param == null && application.getServletContext() != null) {
            param = application.getServletContext().getInitParameter(key);
        }

        // An empty value counts as absent. So an empty entry in a higher-priority source, or under
        // a more specific key, does not hide a value found later.
        if (param != null && param.isEmpty()) {
            param = null;
        }

        return param;
    }

    /**
     * Decrypt the given text with the predefined keys.
     *
     * @param crypted the crypted text to decrypt
     * @return the cleartext or, in case of error, the crypted text
     */
    public String decrypt(final String crypted) {
        try {
            // On failure this logs and returns the input unchanged, so the result alone does not
            // show whether decryption happened.
            return getPwCrypt().decrypt(crypted);
        } catch (Exception ex) {
            Logger.APPLICATION.error("Not able to decrypt.", ex);
            return crypted;
        }
    }

    /**
     * Encrypt the given text with the predefined keys.
     *
     * @param decrypted the cleartext to encrypt
     * @return the encrypted text or, in case of error, the cleartext
     */
    public String encrypt(final String decrypted) {
        try {
            // On failure this logs and returns the cleartext unchanged.
            return getPwCrypt().crypt(decrypted);
        } catch (Exception ex) {
            Logger.APPLICATION.error("Not able to encrypt.", ex);
            return decrypted;
        }
    }

    /**
     * Initialize the context and configure the debug functionality.
     */
    public void initialize() {

        // let the application know its name
        LagoVersion version = CMVersion.getAppVersion();
        // Fills in the application name only when none is set; an existing name is kept.
        if (version.application == null) {
            version.application = this.application.getApplicationId();
        }

        // Logging is configured first, so errors recorded by the later steps reach the configured
        // printers.
        if (this.application.isDefaultLogging()) {
            initDefaultLogging();
        }

        initTempFiles();


        // Promoted only when no error was recorded. An ERRONEOUS state from logging or
        // temp-directory setup is kept.
        if (this.state == CMApplicationState.UNDEFINED) {
            this.state = CMApplicationState.INITIALIZED;
        }

        Debug.printlnTyped(getInstanceName() + " finished with status: " + this.state, "SERVER", 3, "TRC");
    }

    /**
     * Start logging to a file using a DebugPrinter.
     */
    private void initDefaultLogging() {

        // Output is off while filters are applied. It is switched on again only if the Log
        // parameter is enabled; otherwise logging stays off.
        Debug.off();
        setFilter(INIT_PARAM_LOG_FILTER_APPLICATION, "APPLICATION");
        setFilter(INIT_PARAM_LOG_FILTER_DATABASE, "DATABASE");
        setFilter(INIT_PARAM_LOG_FILTER_FILE, "FILE");
        setFilter(INIT_PARAM_LOG_FILTER_HTTP, "HTTP");
        setFilter(INIT_PARAM_LOG_FILTER_SERVER, "SERVER");
        setFilter(INIT_PARAM_LOG_FILTER_PERFORMANCE, "PERFORMANCE");

        // Unless LogToConsole is enabled, every printer registered so far is dropped, not only the
        // console.
        if (!isEnabled(getParam(INIT_PARAM_LOG_TO_CONSOLE))) {
            Debug.removeAllDebugPrinters();
        }
        if (isEnabled(getParam(INIT_PARAM_SHOW_UNCAUGHT_DETAILS))) {
            Debug.setShowUncaughtDetails();
        }
        if (isEnabled(getParam(INIT_PARAM_LOG))) {
            Debug.on();
        }

        // Written before the file printer below is added, so it reaches only the printers that
        // remain.
        Debug.printlnTyped("Starting application: " + getInstanceName(), "SERVER", 3, "TRC");

        String logFilesDir = getParam(INIT_PARAM_LOG_FILES_DIR);
        File path = new File(logFilesDir);
        // An unset or non-existent log directory records an init error, and no file printer is
        // added.
        if (!StringTools.isEmpty(logFilesDir) && path.isDirectory()) {
            String name = getInstanceName();
            String product = getParam(INIT_PARAM_PRODUCT_NAME);
            if (product != null && !product.isEmpty()) {
                // For example, instance "lago" and product "Editor" give the printer name
                // "lago.Editor".
                name = name + '.' + product;
            }

            // Remove old printer with same name to avoid conflicts.
            Debug.removeDebugPrinter(name);
            try {
                // The pattern puts the date into the file name with a ".log" suffix.
                Debug.addDebugPrinter(new DebugPrinter(name, path, "yyyy-MM-dd'.log'"));
            } catch (FileNotFoundException e) {
                setInitError("Log file not found.", e);
            }

        } else {
            // Also reached when the parameter is unset; the message then shows an empty path.
            setInitError("Log folder not found: " + path);
        }
    }

    /**
     * Check the temp files directory.
     * If required but missing or can not be created, set context error.
     */
    private void initTempFiles() {
        // Nothing is checked or created unless the application requires a temp directory.
        if (this.application.isTempDirRequired()) {
            String tmpFilesDir = getParam(INIT_PARAM_TMP_FILES_DIR);
            File tmpPath = new File(tmpFilesDir);
            if (StringTools.isEmpty(tmpFilesDir)) {
                setInitError("Definition of temp directory was not found: " + INIT_PARAM_TMP_FILES_DIR);

            } else if (!tmpPath.exists()) {
                // mkdirs also creates missing parent directories; false means the directory could
                // not be created.
                if (!tmpPath.mkdirs()) {
                    setInitError("Can not create temp directory: " + tmpPath);
                }
            } else if (!tmpPath.isDirectory()) {
                // An existing path that is a plain file is reported, not replaced.
                setInitError("Temp directory not found: " + tmpPath);
            }
        }
    }

    /**
     * Is the given string "on" or any String that equals a boolean true
     * via {@link ConfigTool#readBool(String, boolean)}.
     *
     * @param param check this String
     * @return is the given string representing a positive answer?
     */
    private boolean isEnabled(final String param) {
        // True for "ON" in any case, or for anything ConfigTool.readBool accepts as true; false is
        // the fallback it is given.
        return "ON".equalsIgnoreCase(param) || ConfigTool.readBool(param, false);
    }

    /**
     * Set the logging level for the given key.
     *
     * @param key get the log level of this key
     * @param filter set this log filter
     */
    private void setFilter(final String key, final String filter) {
        String strLevel = getParam(key);
        // An unset level leaves that filter unchanged.
        if (!strLevel.isEmpty()) {
            try {
                // The level name is matched in upper case against the Debug.Level constants, so
                // "medium" selects MEDIUM. An unknown name records an init error and leaves the
                // filter unchanged.
                Debug.Level level = Debug.Level.valueOf(strLevel.toUpperCase());
                Debug.setFilter(filter, level.value);
            } catch (IllegalArgumentException e) {
                setInitError("Unknown filter level: " + filter + '=' + strLevel, e);
            }
        }
    }

    /**
     * Get the absolute path to this servlet, e.g.
     * {@code /opt/tomcat/servlet/lago/}.
     *
     * @return the absolute path to this servlet
     */
    public String getServletHome() {
        return this.application.getServletContext().getRealPath("/");
    }

    /**
     * Get the name of the servlet. This is the name of directory this servlet
     * is located in, e.g. {@code C:/tomcat6.0/webapps/lago/} -> "lago".
     *
     * @return the instance name of this servlet
     */
    public String getInstanceName() {
        // Cached once computed, including an empty result. Without a servlet context nothing is
        // computed, and the field is returned as it is, null unless it was set.
        if (this.instanceName == null && this.application.getServletContext() != null) {
            // Example: real path "/opt/tomcat/webapps/lago/" loses its trailing separator and
            // gives "lago".
            String result = this.application.getServletContext().getRealPath("/");
            if (result == null) {
                // Fallback when the container gives no real path. The context path uses "/", so it
                // splits only where File.separator is "/": "/lago" gives "lago", and the root
                // context "" gives "".
                result = this.application.getServletContext().getContextPath();
            }

            if (result != null) {
                String fs = File.separator;
                if (result.endsWith(fs)) {
                    result = result.substring(0, result.length() - fs.length());
                }
                int index = result.lastIndexOf(fs);
                if (index > -1) {
                    result = result.substring(index + 1);
                } else {
                    // A path without any separator yields the empty name.
                    result = null;
                }
            }

            if (result == null) {
                result = "";
            }

            this.instanceName = result;
        }

        return this.instanceName;
    }


    /**
     * Manually set an instance name that will be returned
     * by the getInstanceName method.
     *
     * @param instanceName set this instance name
     */
    public void setInstanceName(final String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * Gets the config server url from property "com.drasalor.config.url".
     *
     * @return the config server url
     */
    public String getConfigServerUrl() {
        return getParam(GLOBAL_CONFIG_URL, false, false);
    }

    /**
     * Gets the url of the default LFS client configuration.
     *
     * @return the LFS url or an empty string if there is no configuration
     */
    public String getLFSUrl() {
        LfsClientConfiguration lfsConfig = getDefaultLfsClientConfiguration();
        // "" when there is no default LFS group.
        return lfsConfig != null ? lfsConfig.getLfsUrl() : "";
    }

    /**
     * Gets the maintenance url.
     *
     * @return the maintenance url
     */
    public String getMaintenanceUrl() {
        String returnValue = getParam(GLOBAL_MAINTENANCE_URL, false, false);
        // When unset, this returns the hint text instead of "", so callers cannot detect absence
        // with isEmpty. Example: "Please add the property "LagoMaintenance.URL" to the
        // LagoApplications.properties."
        if (returnValue.isEmpty()) {
            returnValue = String.format(ADD_PROPERTY_MESSAGE, GLOBAL_MAINTENANCE_URL);
        }
        return returnValue;
    }

    /**
     * Get Remote DB Server Url from LagoApplications.Properties.
     *
     * @return Remote DB Server Url
     */
    public String getRemoteDBUrl() {
        String returnValue = getParam(GLOBAL_REMOTEDB_URL, false, false);
        // Same rule: a missing value comes back as the hint message naming the key.
        if (returnValue.isEmpty()) {
            returnValue = String.format(ADD_PROPERTY_MESSAGE, GLOBAL_REMOTEDB_URL);
        }
        return returnValue;
    }

    /**
     * Get Messaging Server Url from LagoApplications.Properties.
     *
     * @return Messaging Server Url
     */
    public String getMessageBusUrl() {
        String returnValue = getParam(GLOBAL_MESSAGEBUS_URL, false, false);
        // Same rule: a missing value comes back as the hint message naming the key.
        if (returnValue.isEmpty()) {
            returnValue = String.format(ADD_PROPERTY_MESSAGE, GLOBAL_MESSAGEBUS_URL);
        }
        return returnValue;
    }

    /**
     * Get Lago Url from LagoApplications.Properties.
     *
     * @return Lago Url
     */
    public String getLagoUrl() {
        String returnValue = getParam(GLOBAL_LAGO_URL, false, false);
        // Same rule: a missing value comes back as the hint message naming the key.
        if (returnValue.isEmpty()) {
            returnValue = String.format(ADD_PROPERTY_MESSAGE, GLOBAL_LAGO_URL);
        }
        return returnValue;
    }

    /**
     * Get Deepl Api Key from LagoApplications.Properties.
     *
     * @return DeepL API key
     */
    public String getDeeplApiKey() {
        String returnValue = getParam(DEEPL_API_KEY, false, false);
        // Same rule: a missing value comes back as the hint message naming the key.
        if (returnValue.isEmpty()) {
            returnValue = String.format(ADD_PROPERTY_MESSAGE, DEEPL_API_KEY);
        }
        return returnValue;
    }

    /**
     * Get Atex AI Service Url from LagoApplications.Properties.
     *
     * @return Atex AI Service Url
     */
    public String getAtexAiServiceUrl() {
        String returnValue = getParam(ATEX_AI_SERVICE_URL, false, false);
        // Same rule: a missing value comes back as the hint message naming the key.
        if (returnValue.isEmpty()) {
            returnValue = String.format(ADD_PROPERTY_MESSAGE, ATEX_AI_SERVICE_URL);
        }
        return returnValue;
    }

    /**
     * Get Atex AI Api Key from LagoApplications.Properties.
     *
     * @return Atex AI API key
     */
    public String getAtexAiApiKey() {
        String returnValue = getParam(ATEX_AI_API_KEX, false, false);
        // Same rule: a missing value comes back as the hint message naming the key.
        if (returnValue.isEmpty()) {
            returnValue = String.format(ADD_PROPERTY_MESSAGE, ATEX_AI_API_KEX);
        }
        return returnValue;
    }

    /**
     * Get the current state of the context. Can be CMApplicationState.ERRONEOUS
     * if an error occurred, otherwise returns CMApplicationState.INITIALIZED
     *
     * @return the current state of the context
     * @see #getInitErrorMessage()
     */
    public CMApplicationState getState() {
        return this.state;
    }

    /**
     * Returns the message of the erroneous state from the state if that state
     * is erroneous. Is null if there was no error. May be an empty String if
     * a setInitError with a empty message String was executed!
     *
     * @return the message or null if there was no error
     */
    public String getInitErrorMessage() {
        return this.initErrorMessage;
    }

    /**
     * Returns the Exception from the erroneous state if that erroneous state was
     * set with an Exception. Is null if there was no error, if the error did not
     * contain an Exception.
     *
     * @return the exception or null if there was no error
     */
    public Exception getInitError() {
        return this.initError;
    }

    /**
     * Set a initialization error without an Exception. Only the first error
     * is kept; later errors are only logged. The state will be set to
     * CMApplicationState.ERRONEOUS and the message will be accessible via
     * the getInitErrorMessage() method.
     *
     * @param message the message of the error
     */
    public void setInitError(final String message) {
        setInitError(message, null);
    }

    /**
     * Set a initialization error with an Exception. Only the first error
     * is kept; later errors are only logged. The state will be set to
     * CMApplicationState.ERRONEOUS and the message will be accessible via
     * the getInitErrorMessage() method.
     *
     * @param message the message of the error
     * @param e       the occurred exception
     */
    public void setInitError(final String message, final Exception e) {
        // The first error wins. Later calls keep the first message and exception but are still
        // logged.
        if (this.state != CMApplicationState.ERRONEOUS) {
            this.state = CMApplicationState.ERRONEOUS;
            this.initErrorMessage = message;
            this.initError = e;
        }

        // Every call is logged at level 1, whether or not it was stored.
        Debug.printlnTyped(message, "SERVER", 1, "ERR");
        if (e != null) {
            Debug.printTyped(e, "SERVER", "ERR");
        }
    }

    /**
     * Get the complete property-list of that instance as String. Will
     * also list the Global Properties.
     *
     * @return the complete property list
     */
    public String getPropertiesInfo() {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        pw.println("Global properties (" + GLOBAL_PROPERTIES_FILE + "):");
        // Reads the fields without loading them. Before the first load, or after clearProperties,
        // the section shows "Not available."
        if (this.globalProperties != null) {

            for (Map.Entry<String, String> entry : getSortedKeysForInfo(this.globalProperties.keys())) {
                pw.println('\t' + entry.getKey() + '=' + this.globalProperties.get(entry.getValue()));
            }
        } else {
            pw.println("Not available.");
        }
        pw.println();

        pw.println("Context properties (e.g. context.xml):");
        ServletContext context = this.application.getServletContext();

        for (Map.Entry<String, String> entry : getSortedKeysForInfo(context.getInitParameterNames())) {
            pw.println('\t' + entry.getKey() + '=' + context.getInitParameter(entry.getValue()));
        }
        pw.println();

        // Application properties are listed only for non-LOCAL configuration types.
        if (this.application.getConfigurationType() != CMConfigurationType.LOCAL) {
            pw.println("Application properties (" + getApplicationPropertiesFileName() + "):");
            if (this.applicationProperties != null) {
                for (Map.Entry<String, String> entry : getSortedKeysForInfo(this.applicationProperties.keys())) {
                    pw.println('\t' + entry.getKey() + '=' + this.applicationProperties.get(entry.getValue()));
                }
            } else {
                pw.println("Not available.");
            }
        }

        pw.close();
        return sw.toString();
    }

    /**
     * Select proper Strings of the given Enumeration iter and return them as
     * sorted List.
     *
     * @param iter get the keys from this iterator
     * @return the sorted list of keys as shown, each with the key it was read as
     */
    private List<Map.Entry<String, String>> getSortedKeysForInfo(final Enumeration<?> iter) {
        List<Map.Entry<String, String>> keys = new ArrayList<>();

        while (iter.hasMoreElements()) {
            String original = iter.nextElement().toString();
            String key = original;

            // check prefix
            int prefixIdx = key.indexOf('.');
            // A dotted key is kept only if its first segment is a servlet prefix, and that prefix
            // is stripped: with prefix "lago", "lago.Log" becomes "Log", while "LagoRemoteDB.URL"
            // is skipped.
            if (prefixIdx > -1) {
                String prefix = key.substring(0, prefixIdx);
                if (!this.application.getServletPrefix().contains(prefix)) {
                    continue;
                }
                key = key.substring(prefixIdx + 1);
            }

            // check suffix, filter all param.*.lagoapp except lagoapp is same than instance name
            int suffixIdx = key.lastIndexOf('.');
            // A remaining last segment must equal the instance name and is stripped: with instance
            // "lagoapp", "lago.Log.lagoapp" becomes "Log", and "lago.Log.other" is skipped.
            if (suffixIdx > -1) {
                String suffix = key.substring(suffixIdx + 1);
                if (!getInstanceName().equals(suffix)) {
                    continue;
                }
                key = key.substring(0, suffixIdx);
            }

            keys.add(Map.entry(key, original));
        }

        // remove sensitive entries for database connection
        keys.removeIf(e -> e.getKey().equals("ConnectionURL"));
        // Together with ConnectionURL above, these database credential names are left out of the
        // listing.
        keys.removeIf(e -> e.getKey().equals("SessionUsername"));
        keys.removeIf(e -> e.getKey().equals("SessionPassword"));
        keys.removeIf(e -> e.getKey().equals("SchemaOwnerUsername"));
        keys.removeIf(e -> e.getKey().equals("SchemaOwnerPassword"));
        // The private key, generic passwords and API keys are left out of the listing as well.
        keys.removeIf(e -> e.getKey().equals(GLOBAL_PRIVATE_KEY));
        keys.removeIf(e -> e.getKey().equals(LAGO_GENERIC_PASSWORD));
        keys.removeIf(e -> e.getKey().equals(LAGO_GENERIC_PASSWORD_FOR_CONFIG_SERVER));
        keys.removeIf(e -> e.getKey().equals(DEEPL_API_KEY));
        keys.removeIf(e -> e.getKey().equals(ATEX_AI_API_KEX));

        // Sorted with CMComparator for display.
        Collections.sort(keys, Map.Entry.comparingByKey(new CMComparator()));
        return keys;
    }


    /**
     * Get the url of the default web service from the global properties, that
     * will be related to the {@link #INIT_PARAM_DB_CONFIG_NAME} or will return null
     * if there is no entry in the global properties with that matching name.
     *
     * @return the url or null
     */
    public String getDefaultWebSerivceUrl() {
        String name = getParam(INIT_PARAM_DB_CONFIG_NAME);
        return getGlobalWebServiceUrl(name);
    }

    /**
     * Get the service url from the given group of global properties.
     *
     * @param name the name of the property group
     * @return the url
     */
    private String getGlobalWebServiceUrl(final String name) {
        String webserviceUrl = null;

        // Null when the group is missing or has no ServiceUrl entry.
        CMProperties p = getGlobalProperties().getGroup(GLOBAL_DB_PREFIX, name);
        if (p != null) {
            webserviceUrl = p.getProperty(GLOBAL_DB_WEBSERVICE_URL);
        }

        return webserviceUrl;
    }

    /**
     * Get the url of the web service from the global properties, that
     * will be related to the {@link #INIT_PARAM_DB_CONFIG_NAME} (not looked up
     * in remote properties) or will return null if there is no entry in the
     * global properties with that matching name.
     *
     * @return the url or null
     */
    public String getGlobalWebServiceUrl() {
        // The config name comes without remote lookup; the URL always comes from the global
        // properties.
        String name = getParam(INIT_PARAM_DB_CONFIG_NAME, false, false);
        return getGlobalWebServiceUrl(name);
    }

    /**
     * Get the dbconfig directly from the global properties. Will return the
     * config from the global properties related to the
     * {@link #INIT_PARAM_DB_CONFIG_NAME} or will return null
     * if there is no entry in the global properties with that matching name.
     *
     * @return the database connection configuration of the default db group
     */
    public CMDataSourceConfiguration getDefaultDataSourceConfiguration() {
        // The group name is looked up with remote properties. getGlobalDataSourceConfiguration()
        // skips them, but both read the group itself only from the global properties.
        String name = getParam(INIT_PARAM_DB_CONFIG_NAME);
        return getGlobalDataSourceConfiguration(name);
    }

    /**
     * Only gets DataSourceConfiguration from global properties.
     *
     * @return the global data source configuration
     */
    public CMDataSourceConfiguration getGlobalDataSourceConfiguration() {
        String name = getParam(INIT_PARAM_DB_CONFIG_NAME, false, false);
        return getGlobalDataSourceConfiguration(name);
    }

    /**
     * Gets the global data source configuration.
     *
     * @param name Name of the project in the LagoApplications.properties
     * @return the global data source configuration
     */
    public CMDataSourceConfiguration getGlobalDataSourceConfiguration(final String name) {
        CMDataSourceConfiguration dbConfig = null;
        // Null when the global properties have no DbConfig group for this name.
        CMProperties p = getGlobalProperties().getGroup(GLOBAL_DB_PREFIX, name);

        if (p != null) {
            String username = p.getProperty(GLOBAL_DB_SESSION_USERNAME);
            String password = p.getProperty(GLOBAL_DB_SESSION_PASSWORD);
            String url = p.getProperty(GLOBAL_DB_CONNECTION_URL);

            // JDBC urls get a direct JDBC configuration, all others use RemoteDB
            if (JdbcDb.isJdbc(url)) {
                // Session credentials are decrypted through CMLoginToken.decrypt with this
                // context's PwCrypt.
                JdbcDataSourceConfiguration jdbcConfig = new JdbcDataSourceConfiguration(new CMLoginToken(
                        CMLoginToken.decrypt(username, CMLoginToken.What.USERNAME, getPwCrypt()),
                        CMLoginToken.decrypt(password, CMLoginToken.What.PASSWORD, getPwCrypt())), url);

                jdbcConfig.setQueryTimeout(p.getInt(GLOBAL_DB_QUERY_TIMEOUT));
                // The connection timeout and, below, the connection lifetime default to 30 when
                // unset; the query timeout has no default here.
                jdbcConfig.setConnectionTimeout(p.getInt(GLOBAL_DB_CONNECTION_TIMEOUT, 30));

                // The name variables are reused for the schema owner only after the session token
                // is built. The RemoteDB branch therefore still uses the session credentials.
                username = p.getProperty(GLOBAL_DB_SCHEMA_OWNER_USERNAME);
                password = p.getProperty(GLOBAL_DB_SCHEMA_OWNER_PASSWORD);
                jdbcConfig.setSchemaOwner(new CMLoginToken(
                        CMLoginToken.decrypt(username, CMLoginToken.What.USERNAME, getPwCrypt()),
                        CMLoginToken.decrypt(password, CMLoginToken.What.PASSWORD, getPwCrypt())));
                jdbcConfig.setConnectionLifeTime(p.getInt(GLOBAL_DB_CONNECTION_LIFE_TIME, 30));
                dbConfig = jdbcConfig;

            } else {//RemoteDB is by default Locale ENGLISH
                // RemoteDB gets the language code of Locale.ENGLISH ("en") and the group name as
                // its configuration name.
                dbConfig = new RemoteDbDataSourceConfiguration(new CMLoginToken(
                        CMLoginToken.decrypt(username, CMLoginToken.What.USERNAME, getPwCrypt()),
                        CMLoginToken.decrypt(password, CMLoginToken.What.PASSWORD, getPwCrypt())), url, name, Locale.ENGLISH.getLanguage());

            }
        }

        return dbConfig;
    }

    /**
     * The Lfs is configured by the LagoApplications configuration. You have
     * to provide a config name that matches one config environment
     * group named like: LfsConfig.[Lfs-Config-Name].
     * <p>
     * <table class="optionsTable">
     * <tr>
     * <td>LfsConfig.XXX.Name</td>
     * <td>Display name of the connection / environment</td>
     * </tr>
     * <tr>
     * <td>LfsConfig.XXX.Username</td>
     * <td>User id for the file server</td>
     * </tr>
     * <tr>
     * <td>LfsConfig.XXX.Password</td>
     * <td>Password for the file server</td>
     * </tr>
     * <tr>
     * <td>LfsConfig.XXX.URL</td>
     * <td>File server url</td>
     * </tr>
     * <tr>
     * <td>LfsConfig.XXX.CachePath</td>
     * <td>Optional: Path to a cache directory</td>
     * </tr>
     * </table>
     *
     * @return get the default client configuration
     */
    public LfsClientConfiguration getDefaultLfsClientConfiguration() {
        String name = getParam(INIT_PARAM_LFS_CONFIG_NAME);
        return getLfsClientConfiguration(name);


    }

    /**
     * Loads the connection configuration for an LfsClient.
     *
     * @param name the configuration name
     * @return the config.
     */
    public LfsClientConfiguration getLfsClientConfiguration(final String name) {
        LfsClientConfiguration lfsConfig = null;

        CMProperties p = getGlobalProperties().getGroup(GLOBAL_LFS_PREFIX, name);
        if (p != null) {
            lfsConfig = new LfsClientConfiguration(p.getProperty(GLOBAL_LFS_NAME), p
                    .getProperty(GLOBAL_LFS_URL), decrypt(p.getProperty(GLOBAL_LFS_USERNAME)), decrypt(p
                    .getProperty(GLOBAL_LFS_PASSWORD)), p.getProperty(GLOBAL_LFS_CACHE_PATH));
        }

        return lfsConfig;
    }

    /**
     * Loads the connection configuration for an entry in {@link CMProperties} by Lfs ServerName.
     *
     * @param name the server name
     * @return the config.
     */
    public LfsClientConfiguration getLfsClientConfigurationByLfsName(final String name) {

        // Matches on the Name entry inside each LfsConfig group, not on the group name. The first
        // match in iteration order wins, and null is returned when none matches. name must not be
        // null.
        for (Map.Entry<String, CMProperties> entry : getGlobalProperties().getGroups(GLOBAL_LFS_PREFIX).entrySet()) {
            CMProperties p = entry.getValue();

            String lfsName = entry.getValue().getProperty(GLOBAL_LFS_NAME);

            if (name.equals(lfsName)) {
                return new LfsClientConfiguration(p.getProperty(GLOBAL_LFS_NAME), p
                        .getProperty(GLOBAL_LFS_URL), decrypt(p.getProperty(GLOBAL_LFS_USERNAME)), decrypt(p
                        .getProperty(GLOBAL_LFS_PASSWORD)), p.getProperty(GLOBAL_LFS_CACHE_PATH));
            }
        }
        return null;
    }


    /**
     * Loads the connection configuration for a LfsServer.
     *
     * @return the config.
     */
    public LfsServerConfiguration getDefaultLfsServerConfiguration() {
        String name = getParam(INIT_PARAM_LFS_CONFIG_NAME);
        return getLfsServerConfiguration(name);

    }

    /**
     * Loads the connection configuration for an entry in  {@link CMProperties} by name.
     *
     * @param name the lfs name
     * @return the config.
     */
    public LfsServerConfiguration getLfsServerConfigurationByLfsName(final String name) {

        for (Map.Entry<String, CMProperties> entry : getGlobalProperties().getGroups(GLOBAL_LFS_PREFIX).entrySet()) {
            CMProperties p = entry.getValue();

            String lfsName = entry.getValue().getProperty(GLOBAL_LFS_NAME);

            if (name.equals(lfsName)) {

                // Built the same way as in getLfsServerConfiguration, but for the group whose Name
                // entry matches.
                return new LfsServerConfiguration.Builder(p.getProperty(GLOBAL_LFS_NAME),
                        p.getProperty(GLOBAL_LFS_URL),
                        new CMLoginToken(decrypt(p.getProperty(GLOBAL_LFS_USERNAME)), decrypt(p
                                .getProperty(GLOBAL_LFS_PASSWORD))))
                                        .cachePath(p.getProperty(GLOBAL_LFS_CACHE_PATH))
                                        .logFilesDir(getParam(INIT_PARAM_LOG_FILES_DIR))
                                        .logLevel(getLFSLogLevel(getParam(INIT_PARAM_LOG_FILTER_APPLICATION)))
                                        .linkUrl(getLinkURL())
                                        .maintenanceUser(new CMLoginToken(decrypt(p.getProperty(GLOBAL_MAINTENANCE_USERNAME)),
                                                decrypt(p.getProperty(GLOBAL_MAINTENANCE_PASSWORD)))).build();
            }
        }

        return null;
    }

    /**
     * Loads the connection configuration for a LfsServer using the Entry-Name in {@link CMProperties}.
     *
     * @param name the lfs name
     * @return the config.
     */
    public LfsServerConfiguration getLfsServerConfiguration(final String name) {
        LfsServerConfiguration lfsConfig = null;

        CMProperties p = getGlobalProperties().getGroup(GLOBAL_LFS_PREFIX, name);
        if (p != null) {
            // The maintenance credentials come from the same LfsConfig group. The log directory
            // and the application log filter come from the application parameters, the filter
            // mapped through getLFSLogLevel.
            lfsConfig = new LfsServerConfiguration.Builder(p.getProperty(GLOBAL_LFS_NAME),
                    p.getProperty(GLOBAL_LFS_URL),
                    new CMLoginToken(decrypt(p.getProperty(GLOBAL_LFS_USERNAME)), decrypt(p
                            .getProperty(GLOBAL_LFS_PASSWORD))))
                                    .cachePath(p.getProperty(GLOBAL_LFS_CACHE_PATH))
                                    .logFilesDir(getParam(INIT_PARAM_LOG_FILES_DIR))
                                    .logLevel(getLFSLogLevel(getParam(INIT_PARAM_LOG_FILTER_APPLICATION)))
                                    .linkUrl(getLinkURL())
                                    .maintenanceUser(new CMLoginToken(decrypt(p.getProperty(GLOBAL_MAINTENANCE_USERNAME)),
                                            decrypt(p.getProperty(GLOBAL_MAINTENANCE_PASSWORD)))).build();
        }

        return lfsConfig;
    }

    /**
     * Gets lfs log level from application level.
     * OFF maps to 0, HIGH to 1, MEDIUM to 2, LOW to 3; anything else to 0.
     *
     * @param level the level from the application logging level
     * @return the LFS log level
     */
    public static int getLFSLogLevel(final String level) {
        // Case-insensitive. Null and unknown names give 0, the same as OFF.
        if ("OFF".equalsIgnoreCase(level))
         {
            return 0;
        }
        else if ("HIGH".equalsIgnoreCase(level))
         {
            return 1;
        }
        else if ("MEDIUM".equalsIgnoreCase(level))
         {
            return 2;
        }
        else if ("LOW".equalsIgnoreCase(level))
         {
            return 3;
        } else
         {
            return 0;
        }
    }

    /**
     * Gets link url from application level.
     *
     * @return the link url
     */
    public String getLinkURL() {
        return getParam(GLOBAL_LINK_URL);
    }

    /**
     * Get the URL of the sso service. Read from local or global parameter.
     * (param key = com.drasalor.sso.url)
     *
     * @return the URL of the sso service
     */
    public String getSSOURL() {
        return getParam(GLOBAL_SSO_URL);
    }

    /**
     * Indicate whether status information is available in the servlet.
     * (param key = com.drasalor.servlets.statuspage)
     *
     * @return {@code true} if available; {@code false} otherwise
     */
    public boolean hasStatusPage() {
        // true is the fallback passed to ConfigTool.readBool.
        return ConfigTool.readBool(getParam(GLOBAL_HAS_STATUS_PAGE), true);
    }

    /**
     * Get the allowed origins for CORS filter.
     *
     * @return the allowed origins
     */
    public String getCorsAllowOrigins() {
        return getParam(GLOBAL_CORS_ALLOW_ORIGINS);
    }

    /**
     * Should the community services be secured?
     *
     * @return becomes true if login authentication should be used for community services
     */
    public boolean isSecureServices() {
        return isEnabled(getParam(INIT_PARAM_SECURE_SERVICES));
    }
}
