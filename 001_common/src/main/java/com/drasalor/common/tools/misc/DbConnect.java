package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.remotedb.RemoteDBDb;
import com.drasalor.common.tools.types.CMProperties;

import java.util.Locale;

/** class for connecting to RemoteDB or JdbcDb. */
public class DbConnect {
	public static final String DBUSER_TAG = "DBUser"; //NON-NLS
	public static final String DBPASSWORD_TAG = "DBPassword"; //NON-NLS
	public static final String RDBURL_TAG = "RemoteDBURL"; //NON-NLS
	public static final String CONFIG_SERVER_PRIVATEKEY_PARAM = "PrivateKey"; //NON-NLS
	public static final String CONFIG_SERVER_PUBLICKEY_PARAM = "PublicKey"; //NON-NLS

	private DbConnect() {}

	/**
	 * Try to connect to the remotedb (or the jdbc database if no remotedb url is configured), if everything is ok,
	 * return the db
	 *
	 * @param properties Properties, e.g. directly from the config-file
	 * @param user the database user
	 * @param passwd the database password
	 * @return The database
	 * @throws Exception Generic exception when anything happens wrong
	 */
	@SuppressWarnings("PMD.AvoidCatchingGenericException")
	public static CMDb connectDatabase(final CMProperties properties, final String user, final String passwd)
			throws Exception {
		CMDb database = null;
		String rdbHost = properties.getProperty(RDBURL_TAG);
		// Without a RemoteDB URL a JDBC connection is used, and the properties reach login
		// unchanged.
		if (rdbHost == null) {
			database = new JdbcDb();
		} else {
			database = new RemoteDBDb();
			if (!rdbHost.startsWith("http")) { //NON-NLS
				rdbHost = "http://" + rdbHost; //NON-NLS
			}
			// The caller's properties object is changed: url is set, and defaults for P and
			// language are written into it.
			properties.setProperty("url", rdbHost); //NON-NLS
			String tstr = properties.getProperty("P"); //NON-NLS
			// Defaults are filled in only for missing or empty values; configured values win.
			if (tstr == null || tstr.isEmpty()) {
				properties.setProperty("P", "16384");
			}
			tstr = properties.getProperty("language"); //NON-NLS
			if (tstr == null || tstr.isEmpty()) {
				// The default language is the JVM default locale, e.g. "de_DE".
				properties.setProperty("language", Locale.getDefault().toString());
			}
		}

		database.login(user, passwd, properties);
		return database;
	}

	/**
	 * Try to connect to the remotedb, if everything is ok, return the db. User and password are read encrypted
	 * from the properties.
	 *
	 * @param properties Properties, e.g. directly from the config-file
	 * @return The database
	 * @throws Exception Generic exception when anything happens wrong
	 */
	@SuppressWarnings("PMD.AvoidCatchingGenericException")
	public static CMDb connectDatabase(final CMProperties properties) throws Exception {
		final String user = properties.getProperty(DBUSER_TAG);
		final String passwd = properties.getProperty(DBPASSWORD_TAG);
		String privateKey = properties.getProperty(CONFIG_SERVER_PRIVATEKEY_PARAM);
		String publicKey = properties.getProperty(CONFIG_SERVER_PUBLICKEY_PARAM);

		// Checked before decryption so that a missing entry is reported as missing rather than as
		// a bad format.
		if (user == null || user.isEmpty() || passwd == null || passwd.isEmpty()) {
			throw new ComoException("Configuration of user or password is missing",
					ErrorType.CONFIGURATION_ERROR);
		}

		String name = user;
		String password = passwd;

		try {
			// Both keys are set even when null; any failure while decrypting becomes a
			// configuration error, with the cause kept.
			PwCrypt pwCrypt = new PwCrypt();
			pwCrypt.setParameter(IPwCrypt.Param.PRIVATEKEY, privateKey);
			pwCrypt.setParameter(IPwCrypt.Param.PUBLICKEY, publicKey);
			name = pwCrypt.decrypt(user);
			password = pwCrypt.decrypt(passwd);
		} catch (Exception e) {
			throw new ComoException("Bad format of encrypted user or password", ErrorType.CONFIGURATION_ERROR,
				e);
		}

		// Delegates with the decrypted credentials; the choice between RemoteDB and JDBC follows
		// the same URL rule.
		return connectDatabase(properties, name, password);
	}
}
