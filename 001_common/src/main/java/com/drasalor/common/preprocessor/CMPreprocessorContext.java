package com.drasalor.common.preprocessor;

import com.drasalor.common.config.lago4.Lago4ConfigEntry;
import com.drasalor.common.tools.datasource.CMDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.IPwCrypt;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Schema preprocessor context related to the active preprocessor utility.
 * 
 * @see CMPreprocessor
 * @see CMPreprocessorDelegate
 * 
 */
public class CMPreprocessorContext {

	/**
	 * Setting key for the parameter (absolute) path and name of the settings file.
	 */
	public static final String SETTINGS_PARAM = "Settings";

	/**
	 * Setting key for the IP or hostname of the Lago4 config server.
	 */
	public static final String CONFIG_SERVER_PARAM = "ConfigServer";

	/**
	 * Setting key for the <code>Lago4ConfigEntry.NAME</code> of the preprocessor datasource configuration.
	 */
	public static final String DB_CONFIG_NAME_PARAM = "DbConfigName";

	/**
	 * Setting key for an optional connection URL. This will overwrite session username/password and data source URL from Lago4 server configuration.
	 */
	public static final String CONNECTION_URL_PARAM = "ConnectionURL";

	/**
	 * Setting key for an optional session parameter: db-session-username.
	 */
	public static final String GLOBAL_DB_SESSION_USERNAME = "SessionUsername";

	/**
	 * Setting key for an optional session parameter: db-session-password.
	 */
	public static final String GLOBAL_DB_SESSION_PASSWORD = "SessionPassword";

	/**
	 * Setting key for the PwCrypt encoded user parameter of the Lago4 config server.
	 */
	public static final String CONFIG_SERVER_USER_PARAM = "User";

	/**
	 * Setting key for the PwCrypt encoded password parameter of the Lago4 config server.
	 */
	public static final String CONFIG_SERVER_PASSWORD_PARAM = "Password";

	/**
	 * Setting key for the PwCrypt configuration private key
	 */
	public static final String CONFIG_SERVER_PRIVATEKEY_PARAM = "PrivateKey";

	/**
	 * Setting key for the PwCrypt configuration public key
	 */
	public static final String CONFIG_SERVER_PUBLICKEY_PARAM = "PublicKey";

	/**
	 * Constant suffix for temporary files
	 */
	public static final String SUFFIX_TMP = ".tmp";

	/**
	 * Input file.
	 */
	File inputFile;

	/**
	 * The key into the Lago4 config database in order to get the datasource configuration
	 */
	Integer configKey;

	/**
	 * All preprocessor settings.
	 */
	CMProperties settings;
	
	/**
	 * The Lago4 config entry belonging to the preprocessor, if available
	 */
	Lago4ConfigEntry lago4ConfigEntry;

	/**
	 * The method returns the input file.
	 *
	 * @return the current input file
	 */
	public File getInputFile() {
		return inputFile;
	}

	/**
	 * The method returns the actual processed output file.
	 * The suffix used is the temporary file suffix.
	 *
	 * @return the actual processed output file.
	 */
	public File getOutputFile() {
		return getOutputFile(SUFFIX_TMP);
	}

	/**
	 * The method returns the actual processed output file.
	 * The given suffix is used for the output file name.
	 *
	 * @param suffix A custom suffix for the output file name.
	 *
	 * @return the actual processed output file.
	 */
	public File getOutputFile(String suffix) {
		File outputFile = null;

		if (inputFile != null) {
			// The output name is the input path plus the suffix, so /x/in.xml becomes
			// /x/in.xml.tmp. Without an input file the result is null.
			outputFile = new File(inputFile.getAbsolutePath() + suffix);
		}

		return outputFile;
	}

	/**
	 * The method returns the current config key.
	 *
	 * @return the current config key
	 */
	public Integer getConfigKey() {
		return configKey;
	}

	/**
	 * The method returns the current set of parameters.
	 *
	 * @return the current map of CMProperties (a Java Properties subclass)
	 */
	public CMProperties getSettings() {
		return settings;
	}

	public Lago4ConfigEntry getLago4ConfigEntry() {
		return lago4ConfigEntry;
	}

	public CMDataSourceConfiguration getDataSourceConfiguration(PwCrypt pwCrypt) {
		// A Lago4 entry takes precedence. It is set only when ConnectionURL was empty.
		if(lago4ConfigEntry != null) {
			return lago4ConfigEntry.toCMDataSourceConfiguration(pwCrypt);
		}

		CMDataSourceConfiguration dataSourceConfiguration = null;

		try {

			// Session user and password are expected PwCrypt-encrypted in the settings.
			String username = pwCrypt.decrypt(settings.getProperty(GLOBAL_DB_SESSION_USERNAME));
			String password = pwCrypt.decrypt(settings.getProperty(GLOBAL_DB_SESSION_PASSWORD));

			CMLoginToken loginToken = new CMLoginToken(username, password);
			String connectionURL = settings.getProperty(CONNECTION_URL_PARAM);

			dataSourceConfiguration = new JdbcDataSourceConfiguration(loginToken, connectionURL);

		} catch (ComoException e) {

			// The checked ComoException is wrapped, because this method declares none; other
			// exceptions are rethrown after logging.
			Logger.APPLICATION.error(e.getMessage(), e);
			throw new ComoRuntimeException(e);

		} catch (Exception e) {

			Logger.APPLICATION.error(e.getMessage(), e);
			throw e;

		}

		return dataSourceConfiguration;
	}

	/**
	 * The method logs the given String message to the standard output stream.
	 *
	 * @param message The message to be logged
	 */
	public void log(String message) {
		log(message, null);
	}

	/**
	 * The method logs the given String message to the standard output stream
	 * and the stack trace of the given throwable to the standard error stream.
	 *
	 * @param message The message to be logged
	 * @param cause The throwable to be logged
	 */
	public void log(String message, Throwable cause) {
		// The stack trace goes to stderr and the message to stdout. With a null message, the
		// cause's message is used.
		if (cause != null) {
			PrintStream ps = System.err;
			cause.printStackTrace(ps);

			if (message == null) {
				message = cause.getMessage();
			}
		}

		if (message != null) {
			// A new formatter is created per call because SimpleDateFormat is not thread-safe.
			DateFormat fTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			System.out.println("[" + fTime.format(new Date()) + "] " + message);
		}
	}
	
	/**
	 * The method returns the web service url of the current context.
	 * 
	 * @return the web service url
	 */
	public String getWebServiceUrl() {
		// Requires a Lago4 config entry; there is none when ConnectionURL was used.
		return lago4ConfigEntry.getServiceUrl();
	}
	
	/**
	 * The method returns the rest service url of the current context.
	 * 
	 * @return the rest service url
	 */
	public String getRestServiceUrl() {
		return getWebServiceUrl().replace("/services", "/rest");
	}

	private PwCrypt pwCrypt;

	/**
	 * Created lazily. On ComoException the message is printed and null is returned; the next call
	 * tries again.
	 */
	public PwCrypt getPwCrypt() {
		try {
			if (pwCrypt == null){
				pwCrypt = getPwCrypt(this.settings);
			}	
		} catch (ComoException e) {			
			System.out.println(e.getMessage());
		}	
		return pwCrypt;
	}

	public static PwCrypt getPwCrypt(CMProperties properties) throws ComoException {
		String privateKey = properties.getRequiredProperty(CONFIG_SERVER_PRIVATEKEY_PARAM);
		String publicKey = properties.getRequiredProperty(CONFIG_SERVER_PUBLICKEY_PARAM);
		
		// Empty keys are only reported; the PwCrypt is still created with them.
		if (privateKey == null || privateKey.isEmpty()){
			System.out.println(CONFIG_SERVER_PRIVATEKEY_PARAM + " is not defined.");
		}
		
		if (publicKey == null || publicKey.isEmpty()){
			System.out.println(CONFIG_SERVER_PUBLICKEY_PARAM + " is not defined.");
		}
		
		PwCrypt pwCrypt = new PwCrypt();
		
		pwCrypt.setParameter(IPwCrypt.Param.PRIVATEKEY, privateKey);
		pwCrypt.setParameter(IPwCrypt.Param.PUBLICKEY, publicKey);

		return pwCrypt;
	}

}
