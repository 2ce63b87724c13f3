/*
 * Validates a flat Properties configuration and collects readable error messages instead of
 * throwing. check() runs a fixed sequence. Whitespace and basic checks come first, and they also
 * build the PwCrypt used to decrypt credential properties. Then one routine runs per application
 * prefix whose keys are present. Each routine reads its mandatory keys through readProperty,
 * follows its DbConfigName and LfsConfigName references into shared DbConfig[...] and
 * LfsConfig[...] blocks, and checks logging, temp directory and configuration file settings.
 * Directory tests and connection attempts go through the data provider, and all findings land in
 * one list that getCheckErrorMessages copies out.
 */
package com.drasalor.common.appsconfig;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.lfs3.LFSClient;
import com.drasalor.common.tools.misc.IPwCrypt;
import com.drasalor.common.tools.misc.PwCrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LagoAppPropsChecker {

	/**
	 * Prefixes are matched case-sensitively with a dot appended, so "LAGO" selects keys beginning
	 * "LAGO." but not those beginning "LAGOT.". This keeps the LAGO and LAGOT checks apart.
	 */
	private static final String LINK_PROPERTY_PREFIX                  = "Link";
	private static final String LAGOFS_PROPERTY_PREFIX                = "LagoFS";
	private static final String REMOTEDB_PROPERTY_PREFIX              = "LagoRemoteDB";
	private static final String LAGO_WEB_SERVICES_PROPERTY_PREFIX     = "LagoWebServices";
	private static final String LAGOT_PROPERTY_PREFIX                 = "LAGOT";
	private static final String LAGO_MESSAGE_BUS_PROPERTY_PREFIX      = "LagoMessageBus";
	private static final String LAGO_MAINTENANCE_PROPERTY_PREFIX      = "LagoMaintenance";
	private static final String LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX = "LagoAssetProcessor";
	private static final String LAGO_PROPERTY_PREFIX                  = "LAGO";

	/**
	 * Held by reference, so check() sees any properties changed between construction and the call.
	 * Lookups use propertyNames(), which also yields keys from any defaults table.
	 */
	private final Properties                        allProperties;
	private final ILagoAppPropsCheckerDataProvider dp;

	/**
	 * Grows across every check step and is never cleared, so calling check() twice on one instance
	 * appends new findings to the earlier ones.
	 */
	private List<String> errorMessages = new ArrayList<String>();
	
	/**
	 * Stays null unless checkBasicProperties finds both keys non-blank and PwCrypt accepts them.
	 * decryptProperty relies on it and turns any failure, including a null field, into a
	 * cannot-decrypt message.
	 */
	private PwCrypt pwcrypt;
	
	/**
	 * Names of DbConfig blocks already examined, so a block shared by several applications is
	 * validated and connected only once. Its unknown-configuration message names the referring key
	 * of the first application that used it.
	 */
	private Set<String> checkedDatabaseConfigurations = new HashSet<String>();
	
	/**
	 * Same role as the database set, for LfsConfig blocks.
	 */
	private Set<String> checkedLfsConfigurations = new HashSet<String>();

	/**
	 * Pairs a requested property name with the value found. name is the requested name, not the
	 * key that actually matched, so messages built from it show the name the checker asked for.
	 */
	private final class Entry {
		
		public final String name;
		public final String value;

		public Entry(String propertyName, String propertyValue) {
			this.name = propertyName;
			this.value = propertyValue;
		}
		
	}
	
	/**
	 * Constructor.
	 * 
	 * @param allProperties
	 * @param dataProvider
	 */
	public LagoAppPropsChecker(Properties allProperties, ILagoAppPropsCheckerDataProvider dataProvider) {
		super();
		this.allProperties = allProperties;
		this.dp = dataProvider;
	}
	
	/**
	 * Checks the configuration properties.
	 * 
	 * @return true if no errors were detected
	 */
	public boolean check() {

		// Runs first and walks sorted keys, so whitespace messages head the list in alphabetical
		// key order.
		checkSpaces();
		
		// Must come before every step that calls decryptProperty, because it creates pwcrypt. If
		// it ran later, every encrypted value read before it would be reported as undecryptable.
		checkBasicProperties();
		
		checkDeprecatedStrings();
		
		// Each application routine returns at once when no key carries its prefix, so only
		// applications present in the configuration are checked.
		checkLagoLinkProperties();
		checkLagoFSProperties();
		checkRemoteDBProperties();
		checkWebServicesProperties();
		
		checkLagoTProperties();
		checkLagoMessageBusProperties();
		checkLagoMaintenanceProperties();
		checkLagoAssetProcessorProperties();
		
		checkLagoProperties();
		
		// Any recorded message makes this false; the messages themselves are fetched with
		// getCheckErrorMessages.
		return errorMessages.isEmpty();
	}
	
	
	private void checkDeprecatedStrings() {

		// Substring match anywhere in a key, case-sensitive, so keys such as
		// "LagoFS.DriverClassName" and "DbConfig[x].DriverClass" lead to the same single message.
		if(hasPropertyWithNameContaining("DriverClass"))
			errorMessages.add(deprectatedPropertyDetectedErrorMessage("DriverClass"));
		
	}
	
	private void checkSpaces() {
		
		// stringPropertyNames returns only entries whose key and value are both strings, so
		// getProperty below yields a string to test.
		final ArrayList<String> sortedKeys = new ArrayList<String>(allProperties.stringPropertyNames());
		
		Collections.sort(sortedKeys);
		
		for(String key: sortedKeys) {
			final String value = allProperties.getProperty(key);
			if(value.startsWith(" ") || value.endsWith(" "))
				errorMessages.add(spacesErrorMessage(key, value));
		}
	}
	
	/**
	 * Checks the Link configuration properties.
	 */
	private void checkLagoLinkProperties() {

		// A lone key such as "Link.URL" does not start these checks, because hasPropertyWithPrefix
		// ignores names ending in ".URL".
		if(!hasPropertyWithPrefix(LINK_PROPERTY_PREFIX))
			return;

		// Both references are mandatory, so a missing one gives a not-specified message and the
		// null test below skips that block. A present but blank value is not null and is still
		// followed, which then reports the block as unknown.
		final String dbConfigName  = readProperty(createPropertyNameForDbConfigName(LINK_PROPERTY_PREFIX), true).value;
		final String lfsConfigName = readProperty(createPropertyNameForLfsConfigName(LINK_PROPERTY_PREFIX), true).value;
		
		if(dbConfigName != null)
			checkDatabaseConfiguration(LINK_PROPERTY_PREFIX, dbConfigName);
		
		if(lfsConfigName != null)
			checkLfsConfiguration(LINK_PROPERTY_PREFIX, lfsConfigName);
		
		// Link checks logging but has no temp directory or configuration file check.
		checkLoggingConfiguration(LINK_PROPERTY_PREFIX);
	}
	

	/**
	 * Checks the LagoFS configuration properties.
	 */
	private void checkLagoFSProperties() {
		
		if(!hasPropertyWithPrefix(LAGOFS_PROPERTY_PREFIX))
			return;
		
		// LagoFS reads no LFS reference and has no temp directory or configuration file check.
		final String dbConfigName = readProperty(createPropertyNameForDbConfigName(LAGOFS_PROPERTY_PREFIX), true).value;
			
		if(dbConfigName != null)
			checkDatabaseConfiguration(LAGOFS_PROPERTY_PREFIX, dbConfigName);
		
		checkLoggingConfiguration(LAGOFS_PROPERTY_PREFIX);
	}
		

	/**
	 * Checks the LagoRemoteDB configuration properties.
	 */
	private void checkRemoteDBProperties() {
		
		if(!hasPropertyWithPrefix(REMOTEDB_PROPERTY_PREFIX))
			return;
		
		final String dbConfigName        = readProperty(createPropertyNameForDbConfigName(REMOTEDB_PROPERTY_PREFIX), true).value;
		// If this key is missing, the readProperty call reports it, and checkConfigurationFile
		// later adds a second message showing [null].
		final String configuraionFile    = readProperty(createPropertyNameForConfiguratione(REMOTEDB_PROPERTY_PREFIX), true).value;

		if(dbConfigName != null)
			checkDatabaseConfiguration(REMOTEDB_PROPERTY_PREFIX, dbConfigName);
		
		checkLoggingConfiguration(REMOTEDB_PROPERTY_PREFIX);
		
		checkTempDirectory(REMOTEDB_PROPERTY_PREFIX);

		checkConfigurationFile(REMOTEDB_PROPERTY_PREFIX, configuraionFile);
	}
		

	/**
	 * Checks the LagoWebServices configuration properties.
	 */
	private void checkWebServicesProperties() {
		
		if(!hasPropertyWithPrefix(LAGO_WEB_SERVICES_PROPERTY_PREFIX))
			return;
		
		final String dbConfigName          = readProperty(createPropertyNameForDbConfigName(LAGO_WEB_SERVICES_PROPERTY_PREFIX), true).value;
		final String lfsConfigName            = readProperty(createPropertyNameForLfsConfigName(LAGO_WEB_SERVICES_PROPERTY_PREFIX), true).value;
		final String configurationFile   = readProperty(createPropertyNameForConfiguratione(LAGO_WEB_SERVICES_PROPERTY_PREFIX), true).value;

		if(dbConfigName != null)
			checkDatabaseConfiguration(LAGO_WEB_SERVICES_PROPERTY_PREFIX, dbConfigName);
		
		if(lfsConfigName != null)
			checkLfsConfiguration(LAGO_WEB_SERVICES_PROPERTY_PREFIX, lfsConfigName);
		
		checkLoggingConfiguration(LAGO_WEB_SERVICES_PROPERTY_PREFIX);
		
		checkTempDirectory(LAGO_WEB_SERVICES_PROPERTY_PREFIX);
		
		// The generic user and password are only proven decryptable; their decrypted values are
		// discarded.
		decryptProperty(String.format("%s.LagoGenericUser", LAGO_WEB_SERVICES_PROPERTY_PREFIX), true);
		decryptProperty(String.format("%s.LagoGenericPassword", LAGO_WEB_SERVICES_PROPERTY_PREFIX), true);
		
		checkConfigurationFile(LAGO_WEB_SERVICES_PROPERTY_PREFIX, configurationFile);
	}
	
	
	/**
	 * Checks the LagoT configuration properties.
	 */
	private void checkLagoTProperties() {
		
		if(!hasPropertyWithPrefix(LAGOT_PROPERTY_PREFIX))
			return;
		
		final String dbConfigName        = readProperty(createPropertyNameForDbConfigName(LAGOT_PROPERTY_PREFIX), true).value;
		final String lfsConfigName       = readProperty(createPropertyNameForLfsConfigName(LAGOT_PROPERTY_PREFIX), true).value;
		final String configurationFile   = readProperty(createPropertyNameForConfiguratione(LAGOT_PROPERTY_PREFIX), true).value;

		if(dbConfigName != null)
			checkDatabaseConfiguration(LAGOT_PROPERTY_PREFIX, dbConfigName);
		
		if(lfsConfigName != null)
			checkLfsConfiguration(LAGOT_PROPERTY_PREFIX, lfsConfigName);
		
		checkLoggingConfiguration(LAGOT_PROPERTY_PREFIX);
		
		checkTempDirectory(LAGOT_PROPERTY_PREFIX);
		
		decryptProperty(String.format("%s.LagoGenericUser", LAGOT_PROPERTY_PREFIX), true);
		decryptProperty(String.format("%s.LagoGenericPassword", LAGOT_PROPERTY_PREFIX), true);
		
		checkConfigurationFile(LAGOT_PROPERTY_PREFIX, configurationFile);
	}


	/**
	 * Same sequence as LagoWebServices, minus the generic credentials.
	 */
	private void checkLagoMessageBusProperties() {
		
		if(!hasPropertyWithPrefix(LAGO_MESSAGE_BUS_PROPERTY_PREFIX))
			return;

		final String dbConfigName        = readProperty(createPropertyNameForDbConfigName(LAGO_MESSAGE_BUS_PROPERTY_PREFIX), true).value;
		final String lfsConfigName       = readProperty(createPropertyNameForLfsConfigName(LAGO_MESSAGE_BUS_PROPERTY_PREFIX), true).value;
		final String configurationFile   = readProperty(createPropertyNameForConfiguratione(LAGO_MESSAGE_BUS_PROPERTY_PREFIX), true).value;

		if(dbConfigName != null)
			checkDatabaseConfiguration(LAGO_MESSAGE_BUS_PROPERTY_PREFIX, dbConfigName);
		
		if(lfsConfigName != null)
			checkLfsConfiguration(LAGO_MESSAGE_BUS_PROPERTY_PREFIX, lfsConfigName);
		
		checkLoggingConfiguration(LAGO_MESSAGE_BUS_PROPERTY_PREFIX);
		
		checkTempDirectory(LAGO_MESSAGE_BUS_PROPERTY_PREFIX);
		
		checkConfigurationFile(LAGO_MESSAGE_BUS_PROPERTY_PREFIX, configurationFile);
	}
	
	/**
	 * LagoMaintenance checks no logging settings and no configuration file.
	 */
	private void checkLagoMaintenanceProperties() {
		
		if(!hasPropertyWithPrefix(LAGO_MAINTENANCE_PROPERTY_PREFIX))
			return;
		
		final String dbConfigName          = readProperty(createPropertyNameForDbConfigName(LAGO_MAINTENANCE_PROPERTY_PREFIX), true).value;
		final String lfsConfigName         = readProperty(createPropertyNameForLfsConfigName(LAGO_MAINTENANCE_PROPERTY_PREFIX), true).value;
		
		if(dbConfigName != null)
			checkDatabaseConfiguration(LAGO_MAINTENANCE_PROPERTY_PREFIX, dbConfigName);
		
		if(lfsConfigName != null)
			checkLfsConfiguration(LAGO_MAINTENANCE_PROPERTY_PREFIX, lfsConfigName);

		checkTempDirectory(LAGO_MAINTENANCE_PROPERTY_PREFIX);
	}
	
	
	private void checkLagoAssetProcessorProperties() {
		
		if(!hasPropertyWithPrefix(LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX))
			return;

		final String dbConfigName         = readProperty(createPropertyNameForDbConfigName(LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX), true).value;
		final String lfsConfigName        = readProperty(createPropertyNameForLfsConfigName(LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX), true).value;

		if(dbConfigName != null)
			checkDatabaseConfiguration(LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX, dbConfigName);
		
		if(lfsConfigName != null)
			checkLfsConfiguration(LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX, lfsConfigName);
		
		checkLoggingConfiguration(LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX);
		
		checkTempDirectory(LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX);
		
		// Only presence is required; the value is not used further.
		readProperty(String.format("%s.ProcessorName", LAGO_ASSET_PROCESSOR_PROPERTY_PREFIX), true);
	}
	
	
	/**
	 * Checks the LAGO configuration properties.
	 */
	private void checkLagoProperties() {
		
		// Runs last. Since "LAGO." does not match keys beginning "LAGOT.", this block runs only
		// when keys with the LAGO. prefix itself exist.
		if(!hasPropertyWithPrefix(LAGO_PROPERTY_PREFIX))
			return;
		
		final String dbConfigName = readProperty(createPropertyNameForDbConfigName(LAGO_PROPERTY_PREFIX), true).value;
		final String lfsConfigName = readProperty(createPropertyNameForLfsConfigName(LAGO_PROPERTY_PREFIX), true).value;
		
		if(dbConfigName != null)
			checkDatabaseConfiguration(LAGO_PROPERTY_PREFIX, dbConfigName);
		
		if(lfsConfigName != null)
			checkLfsConfiguration(LAGO_PROPERTY_PREFIX, lfsConfigName);
		
		checkLoggingConfiguration(LAGO_PROPERTY_PREFIX);
		
		checkTempDirectory(LAGO_PROPERTY_PREFIX);
		
	}
	
	

	/**
	 * Check a database configuration with the given name.
	 * @param dbConfigName
	 */
	private void checkDatabaseConfiguration(String appNamePrefix, String dbConfigName) {
		
		// The name is recorded before validation, so even an unknown block is reported only once,
		// under the first application that names it.
		if(checkedDatabaseConfigurations.contains(dbConfigName))
			return;
		
		checkedDatabaseConfigurations.add(dbConfigName);
		
		final String prefix  = String.format("DbConfig[%s]", dbConfigName);
		
		// Requires at least one key starting "DbConfig[name]." to exist. The bracketed name is
		// used as written, so a reference that differs in case or spacing counts as unknown.
		if(!hasPropertyWithPrefix(prefix)) {
			errorMessages.add(unknownDatabaseConfigurationErrorMessage(createPropertyNameForDbConfigName(appNamePrefix), dbConfigName));
			return;
		}
		
		final String connectionUrl            = readProperty(String.format("%s.ConnectionURL", prefix), true).value;
		// Session credentials are mandatory and decrypted. Schema owner credentials are optional
		// but still decrypted when present, so a malformed optional value also yields a
		// cannot-decrypt message.
		final String sessionUsername          = decryptProperty(String.format("%s.SessionUsername", prefix), true);
		final String sessionPassword          = decryptProperty(String.format("%s.SessionPassword", prefix), true);
		final String schemaOwnerUsername      = decryptProperty(String.format("%s.SchemaOwnerUsername", prefix), false);
		final String schemaOwnerPassword      = decryptProperty(String.format("%s.SchemaOwnerPassword", prefix), false);  
		final Entry  serviceUrl               = readProperty(String.format("%s.ServiceUrl", prefix), true);
		
		if(serviceUrl.value != null && serviceUrl.value.endsWith("/"))
			errorMessages.add(urlWithSlashErrorMessage(serviceUrl.name, serviceUrl.value));
		
		if(serviceUrl.value != null && !serviceUrl.value.endsWith("services"))
			errorMessages.add(wrongWebServiceUrlErrorMessage(serviceUrl.name, serviceUrl.value));

		// The connection is tried only when the URL and both decrypted session values are
		// non-blank. A failed decryption returns null, so the attempt is skipped.
		if(StringUtils.isNoneBlank(connectionUrl, sessionUsername, sessionPassword))
			checkDatabaseConnection(dbConfigName, connectionUrl, sessionUsername, sessionPassword, schemaOwnerUsername, schemaOwnerPassword);
	}


	/**
	 * Check a LFS configuration with the given name.
	 * @param lfsConfigName
	 */
	private void checkLfsConfiguration(String appNamePrefix, String lfsConfigName) {
		
		if(checkedLfsConfigurations.contains(lfsConfigName))
			return;
		
		checkedLfsConfigurations.add(lfsConfigName);
		
		final String prefix  = String.format("LfsConfig[%s]", lfsConfigName);
		
		// An LFS block whose only key is "LfsConfig[name].URL" is reported as unknown, since
		// hasPropertyWithPrefix skips names ending in ".URL".
		if(!hasPropertyWithPrefix(prefix)) {
			errorMessages.add(unknownLfsConfigurationErrorMessage(createPropertyNameForLfsConfigName(appNamePrefix), lfsConfigName));
			return;
		}
		
		// Name is required, but its value is not used further.
		readProperty(String.format("%s.Name", prefix), true);
		final String sessionUsername     = decryptProperty(String.format("%s.Username", prefix), true);
		final String sessionPassword     = decryptProperty(String.format("%s.Password", prefix), true);
		final Entry  url                 = readProperty(String.format("%s.URL", prefix), true);
		
		if(url.value != null && url.value.endsWith("/"))
			errorMessages.add(urlWithSlashErrorMessage(url.name, url.value));

		// Connects only when the URL and both decrypted credentials are non-blank, as for database
		// blocks.
		if(StringUtils.isNoneBlank(url.value, sessionUsername, sessionPassword))
			checkLfsConnection(lfsConfigName, url.value, sessionUsername, sessionPassword);
	}
	

	/**
	 * Checks if a configuration file exists with the given name.
	 * @param configurationFile
	 */
	private void checkConfigurationFile(String appNamePrefix, String configurationFile) {
		
		// Uses java.io.File directly rather than the data provider, so a relative path resolves
		// against the process working directory. A null value, from a missing key, also lands
		// here.
		if(configurationFile == null || !new File(configurationFile).exists())
			errorMessages.add(unknownConfigurationFileErrorMessage(createPropertyNameForConfiguratione(appNamePrefix), configurationFile));
	}


	/**
	 * Checks logging configuration.
	 * 
	 * @param appName
	 *            the application name e.g. "Link", "LagoFS", ...
	 */
	private void checkLoggingConfiguration(String appName) {

		// The log directory is mandatory. The Log switch and filters are read as optional, so a
		// missing one gives only its own check's result.
		final String logFilesDirPropertyName = String.format("%s.LogFilesDir", appName);
		final String logFilesDir = readProperty(logFilesDirPropertyName, true).value;
		// "X.Log" does not pick up "X.LogFilesDir" or "X.LogFilter..." in readProperty, because
		// the next character there is a letter, not a dot or space.
		checkIsLoggingActive(String.format("%s.Log", appName));
		checkLogFilter(String.format("%s.LogFilterApplication", appName));
		checkLogFilter(String.format("%s.LogFilterDatabase", appName));
		checkLogFilter(String.format("%s.LogFilterFile", appName));
		checkLogFilter(String.format("%s.LogFilterHttp", appName));
		checkLogFilter(String.format("%s.LogFilterServer", appName));
		checkLogFilter(String.format("%s.LogFilterPerformance", appName));
		// Existence is asked of the data provider only for a non-blank value; a blank value has
		// already produced a mandatory message.
		if (StringUtils.isNotBlank(logFilesDir) && !dp.directoryExist(logFilesDir))
			errorMessages.add(logDirectoryDoesNotExistErrorMessage(logFilesDirPropertyName, logFilesDir));
	}
	
	
	private void checkTempDirectory(String appName) {
		
		final String tempFilesDirPropertyName = String.format("%s.TempFilesDir", appName);
		final String tempFilesDir = readProperty(tempFilesDirPropertyName, true).value;
		// Mandatory like the log directory; existence is tested through the data provider only for
		// non-blank values.
		if (StringUtils.isNotBlank(tempFilesDir) && !dp.directoryExist(tempFilesDir))
			errorMessages.add(tempDirectoryDoesNotExistErrorMessage(tempFilesDirPropertyName, tempFilesDir));
	}


	/**
	 * Checks that a set log filter names a known log level.
	 * 
	 * @param logFilterPropertyName
	 */
	private void checkLogFilter(String logFilterPropertyName) {

    // An absent filter is accepted; only a present value must name a Debug.Level constant.
    final String filterValue = readProperty(logFilterPropertyName, false).value;

		try {
			// valueOf on the upper-cased text throws IllegalArgumentException for an unknown name,
			// which the catch turns into a message. A lower-case spelling of an existing level
			// therefore passes.
			if (filterValue != null)
				Debug.Level.valueOf(filterValue.toUpperCase());
		} catch (IllegalArgumentException e) {
			errorMessages.add(unknownLogFilterErrorMessage(logFilterPropertyName, filterValue));
		}
	}


	/**
	 * Checks whether log is turned on.
	 * 
	 * @param loggingPropertyName
	 */
	private void checkIsLoggingActive(String loggingPropertyName) {

		// Optional read, so a missing key adds no not-specified message. Both a missing key and
		// any value other than ON, in any case, count as deactivated.
		final String value = readProperty(loggingPropertyName, false).value;

		if (value != null) {
			if (!"ON".equalsIgnoreCase(value))
				errorMessages.add(loggingDeactivatedErrorMessage(loggingPropertyName));
		} else {
			errorMessages.add(loggingDeactivatedErrorMessage(loggingPropertyName));
		}
	}
	

	/**
	 * Checks basic properties.
	 */
	private void checkBasicProperties() {
		
		// Both URLs are mandatory and are later tested only for a trailing slash.
		final Entry  linkUrl          = readProperty("LinkURL", true);
		final Entry  configServerUrl  = readProperty("com.drasalor.config.url", true);
		
		final String privateKey       = readProperty("PrivateKey", true).value;
		final String publicKey        = readProperty("PublicKey", true).value;
		
		if(linkUrl.value != null && linkUrl.value.endsWith("/"))
			errorMessages.add(urlWithSlashErrorMessage(linkUrl.name, linkUrl.value));
		
		if(configServerUrl.value != null && configServerUrl.value.endsWith("/"))
			errorMessages.add(urlWithSlashErrorMessage(configServerUrl.name, configServerUrl.value));
		
		// PwCrypt is built only when both keys are non-blank. If either is missing, pwcrypt stays
		// null, the round-trip test is skipped, and every later non-blank encrypted value is
		// reported as undecryptable.
		if(StringUtils.isNoneBlank(privateKey, publicKey)) {
			try {
				pwcrypt = new PwCrypt();
				pwcrypt.setParameter(IPwCrypt.Param.PRIVATEKEY, privateKey);
				pwcrypt.setParameter(IPwCrypt.Param.PUBLICKEY, publicKey);
			} catch (ComoException e) {
				pwcrypt = null;
				// The exception text is kept in the message so the cause of the setup failure is
				// visible.
				errorMessages.add(String.format("Error during init PwCrypt - %s", e.getMessage()));
			}
		}

		// Decrypted only to prove the values can be decrypted; the results are discarded.
		decryptProperty("LagoGenericUserForConfigServer", true);
		decryptProperty("LagoGenericPasswordForConfigServer", true);
		
		// Runs after the decrypt calls above and only has an effect when pwcrypt was built.
		checkPublicPrivateKey();
	}
	
	
	/**
	 * Read a property.
	 * <p/>
	 * If the property doesn't exists or isn't valid the it reports an error.
	 * 
	 * @param propertyName the name of the property
	 * @param mandatory set to true if the property is mandatory
	 * @return the property
	 */
	private Entry readProperty(String propertyName, boolean mandatory) {

		// value stays null when no key matches; the mandatory test treats null and blank alike.
		String value = null;
		
		// The propertyNames() enumeration follows hash table order, so when several keys match,
		// which one supplies the value is not fixed.
		final Enumeration<?> e = allProperties.propertyNames();

		while (e.hasMoreElements()) {
			
			final String name = (String) e.nextElement();
			
			// A key matches when it equals the requested name or continues it with a dot or space.
			// For "LAGO.TempFilesDir", the key "LAGO.TempFilesDir.extra" matches, while
			// "LAGO.TempFilesDirs" does not.
			if(name.startsWith(propertyName)) {
				boolean doIt = false;
				if(name.length() > propertyName.length()) {
					final char nextCharAfterName = name.charAt(propertyName.length());
					if(nextCharAfterName == '.' || nextCharAfterName == ' ')
							doIt = true;
				}else {
					doIt = true;
				}
				if(doIt) {
					value = allProperties.getProperty(name);
					break;
				}				
			}
		}

		if (mandatory && StringUtils.isBlank(value))
			errorMessages.add(mandatoryPropertyNotFoundErrorMessage(propertyName));
		
		// Always returns an Entry, so callers read .value directly. The value may be null or blank
		// even for a mandatory property, after the message has been added.
		return new Entry(propertyName, value);
	}

	
	/**
	 * Test if a properties with the given prefix exist.
	 * 
	 * @param propertyPrefix
	 *            the property prefix without the trailing dot e.g. "Link"
	 * @return true if at least one property with the given prefix exists
	 */
	private boolean hasPropertyWithPrefix(String propertyPrefix) {

		// Appending the dot keeps "Link" from matching keys like "LinkURL", so the top-level
		// LinkURL alone does not start the Link checks.
		propertyPrefix = propertyPrefix + ".";
		
		final Enumeration<?> e = allProperties.propertyNames();
		
		while (e.hasMoreElements()) {
			final String name = (String) e.nextElement();
			// A key ending ".URL" never counts as evidence for a prefix, whatever precedes it.
			if(name.startsWith(propertyPrefix) && !name.endsWith(".URL"))
				return true;
		}
		
		return false;
	}
	
	private boolean hasPropertyWithNameContaining(String text) {
		
		final Enumeration<?> e = allProperties.propertyNames();
		
		while (e.hasMoreElements()) {
			final String name = (String) e.nextElement();
			if(name.contains(text))
				return true;
		}
		
		return false;
	}
	

	/**
	 * Checks if the private/public keys are correct.
	 * <p/>
	 * If any Exception occurrs then it reports an error.
	 */
	private void checkPublicPrivateKey() {
		
		try {
			
			// Missing keys or a failed PwCrypt setup skip the round trip; both cases were already
			// reported in checkBasicProperties.
			if(pwcrypt == null)
				return;
			
			// A fixed plain text is encrypted and then decrypted. Any difference or any exception
			// means the key pair is reported as faulty.
			final String value = "testValue";
			
			final String encryptedValue = pwcrypt.crypt(value);
			
			final String decryptedValue = pwcrypt.decrypt(encryptedValue);
						
			if(!value.equals(decryptedValue))
				errorMessages.add(privatePublicKeysWithErrors());
		
		} catch(Exception e) {
			errorMessages.add(privatePublicKeysWithErrors());
		}
	}
	
	
	private String decryptProperty(String propertyName, boolean mandatory) {
		
		try {
			final String value = readProperty(propertyName, mandatory).value;
			
			// A blank or missing value returns null without decrypting, so a missing mandatory
			// value yields only the not-specified message.
			if(!StringUtils.isNotBlank(value))
				return null;
			
			// With pwcrypt null this call throws, and the catch below reports it like any other
			// decryption failure.
			return pwcrypt.decrypt(value);
		}catch(Exception e) {
			// Every failure in reading or decrypting ends here with the same message and a null
			// result.
			errorMessages.add(cantDecryptErrorMessage(propertyName));
			return null;
		}
	}
	
	
	/**
	 * Checks a database connection.
	 * @param dbConfigName
	 * @param connectionUrl
	 * @param sessionUsername
	 * @param sessionPassword
	 * @param schemaOwnerUsername
	 * @param schemaOwnerPassword
	 * @return
	 */
	private boolean checkDatabaseConnection(String dbConfigName, String connectionUrl, String sessionUsername, String sessionPassword, String schemaOwnerUsername, String schemaOwnerPassword) {
		
		try {
			// Only an exception from the provider is recorded. A false result is returned without
			// adding a message.
			return dp.connect(connectionUrl, sessionUsername, sessionPassword, schemaOwnerUsername, schemaOwnerPassword);
		}catch (Exception e) {
			errorMessages.add(dbConnectionFailedErrorMessage(dbConfigName));
			return false;
		}
		
	}
	
	/**
	 * Checks a LFS connection.
	 * @param lfsConfigName
	 * @param url
	 * @param username
	 * @param password
	 */
	private void checkLfsConnection(String lfsConfigName, String url, String username, String password) {
		
		// A fresh client per check, given the URL, the decrypted credentials and a network timeout
		// of 2000 before the provider connects it.
		final LFSClient client = new LFSClient();
		client.setServlet(url, username, password);
		client.setNetworkTimeout(2000);
		
		// The provider reports the outcome as an integer code rather than throwing.
		int error = dp.connect(client);
		
		// only these two LFS error codes count as a failed connection
		if (error == 8 || error == -1) {
			errorMessages.add(lfsConnectionFailedErrorMessage(lfsConfigName));
		}
	}
	
	/**
	 * Gets all error messages.
	 * 
	 * @return
	 */
	public List<String> getCheckErrorMessages() {
		// Returns a copy, so callers can keep or change the list without affecting the checker's
		// own findings.
		return new ArrayList<String>(errorMessages);
	}
	
	
	/**
	 * Builds, for example, "LagoFS.DbConfigName" from "LagoFS". The same name labels the referring
	 * key in unknown-configuration messages.
	 */
	private final static String createPropertyNameForDbConfigName(String appName) {
		return String.format("%s.DbConfigName", appName);
	}
	
	private final static String createPropertyNameForLfsConfigName(String appName) {
		return String.format("%s.LfsConfigName", appName);
	}
	
	/**
	 * The suffix is lower-case "configuration", as in "LAGOT.configuration", and readProperty
	 * matches it case-sensitively.
	 */
	private final static String createPropertyNameForConfiguratione(String appName) {
		return String.format("%s.configuration", appName);
	}
	
	
	/*******************************
	 * Error messages
	 */
	
	public final static String urlWithSlashErrorMessage(String propertyName, String propertyValue) {
		// The message builders are public and static, so code outside the class can produce the
		// exact text that check() records.
		return String.format("The [%s] property is a URL ending with a slash [%s]", propertyName, propertyValue);
	}
	
	public final static String wrongWebServiceUrlErrorMessage(String propertyName, String propertyValue) {
		// Also emitted for a value with a trailing slash, since such a value does not end in
		// "services".
		return String.format("The [%s] property has an incorrect URL [%s] (should be e.g. LagoWebServices/services)", propertyName, propertyValue);
	}
	
	public final static String spacesErrorMessage(String propertyName, String propertyValue) {
		return String.format("The [%s] property contains leading or trailing spaces [%s].", propertyName, propertyValue);
	}
	
	public final static String unknownLogFilterErrorMessage(String propertyName, String filterValue) {
		return String.format("Unknown specified log filter for property [%s] - [%s]", propertyName, filterValue);
	}
	
	public final static String logDirectoryDoesNotExistErrorMessage(String propertyName, String logFilesDir) {
		return String.format("Specified log directory for property [%s] doesn't exists [%s]", propertyName, logFilesDir);
	}
	
	public final static String tempDirectoryDoesNotExistErrorMessage(String propertyName, String tempFilesDir) {
		return String.format("Specified temp directory for property [%s] doesn't exists [%s]", propertyName, tempFilesDir);
	}
	
	public final static String loggingDeactivatedErrorMessage(String propertyName) {
		return String.format("Logging deactivated [%s]", propertyName);
	}
	
	public final static String mandatoryPropertyNotFoundErrorMessage(String propertyName) {
		return String.format("Required configuration property not specified [%s]", propertyName);
	}
	
	public final static String cantDecryptErrorMessage(String propertyName) {
		return String.format("The [%s] property value cannot be decrypted.", propertyName);
	}
	
	public final static String privatePublicKeysWithErrors() {
		return "The private/public keys contain errors.";
	}
	
	public final static String dbConnectionFailedErrorMessage(String dbConfigName) {
		return String.format("The database connection for configuration [%s] failed.", dbConfigName);
	}
	
	public final static String lfsConnectionFailedErrorMessage(String lfsConfigName) {
		return String.format("The LFS connection for configuration [%s] failed.", lfsConfigName);
	}
	
	public final static String deprectatedPropertyDetectedErrorMessage(String propertyName) {
		return String.format("Deprecated property [%s] detected.", propertyName);
	}
	
	public final static String unknownDatabaseConfigurationErrorMessage(String propertyName, String dbConfigName) {
		// propertyName is the referring key of the first application that named the block, such as
		// "Link.DbConfigName".
		return String.format("Specified database configuration for property [%s] doesn't exists [%s]", propertyName, dbConfigName);
	}
	
	public final static String unknownLfsConfigurationErrorMessage(String propertyName, String lfsConfigName) {
		return String.format("Specified LFS configuration for property [%s] doesn't exists [%s]", propertyName, lfsConfigName);
	}
	
	public final static String unknownConfigurationFileErrorMessage(String propertyName, String configurationFile) {
		// configurationFile may be null, and %s then prints [null].
		return String.format("Specified configuration file for property [%s] doesn't exists [%s]", propertyName, configurationFile);
	}
}
