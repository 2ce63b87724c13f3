/*
 * Wraps one data source, its db access and optional LDAP element from the config XML, and answers
 * questions about credentials, URLs and names. Most getters read the db access element first and
 * fall back to the data source. getName gives the display name, with the LFS display name
 * appended, when one is set, and otherwise a slash-joined technical name; Lago4Config indexes
 * entries by both. toCMDataSourceConfiguration turns the entry into a JDBC or remote-db connection
 * configuration and can decrypt the stored passwords.
 */
package com.drasalor.common.config.lago4;

import com.drasalor.common.config.lago4.schema.Auth;
import com.drasalor.common.config.lago4.schema.Datasource;
import com.drasalor.common.config.lago4.schema.DbAccess;
import com.drasalor.common.config.lago4.schema.Ldap;
import com.drasalor.common.config.lago4.schema.LfsAccess;
import com.drasalor.common.config.lago4.schema.Link;
import com.drasalor.common.config.lago4.schema.Service;
import com.drasalor.common.config.lago4.schema.UserType;
import com.drasalor.common.tools.datasource.CMDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.RemoteDbDataSourceConfiguration;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.CMComparator;
import com.drasalor.common.tools.misc.EnvTools;
import com.drasalor.common.tools.misc.FileTools;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.types.CMLoginToken;

import java.io.File;
import java.util.Locale;

public class Lago4ConfigEntry implements Comparable<Lago4ConfigEntry> {

	/**
	 * Finds the entry named by the DbConfigName system property on the config server named by
	 * com.drasalor.config.url, going through the shared Lago4Config cache. Both properties must be
	 * non-empty, and the name may be an entry name or a technical name.
	 */
	public static Lago4ConfigEntry getDefault(final String genericUsername, final String genericPassword) {
		final String pConfigUrl = System.getProperty("com.drasalor.config.url");
		final String pConfigName = System.getProperty("DbConfigName");
		SafeGuard.notEmptyString(pConfigUrl, "com.drasalor.config.url");
		SafeGuard.notEmptyString(pConfigName, "DbConfigName");

		final Lago4Config lag4Config = Lago4Config.get(pConfigUrl, genericUsername, genericPassword);

		final Lago4ConfigEntry lago4ConfigEntry = lag4Config.getEntry(pConfigName);

		SafeGuard.notNull(lago4ConfigEntry, String.format("Configuration entry not found: %s", pConfigName));
		return lago4ConfigEntry;
	}

	private final Lago4Config lagoConfig;

	private final Datasource dataSource;

	private final DbAccess dbAccess;

	private final Ldap ldap;

	/**
	 * Defines sorting order of the entries.
	 */
	private final CMComparator sorter;

	/**
	 * Passed only to JDBC configurations. It stays 0 until setQueryTimeout is called.
	 */
	private int queryTimeout;

	protected Lago4ConfigEntry(final Lago4Config lago4Config, final Datasource dataSource,
			final DbAccess dbAccess, final Ldap ldap) {
		lagoConfig = lago4Config;
		this.dataSource = dataSource;
		this.dbAccess = dbAccess;
		// dataSource and dbAccess are required because almost every getter dereferences them; ldap
		// may be null.
		if ((this.dataSource == null) || (this.dbAccess == null)) {
			throw new NullPointerException();
		}
		this.ldap = ldap;
		sorter = new CMComparator();
	}

	public Lago4Config getLagoConfig() {
		return lagoConfig;
	}

	/**
	 * Returns the username of the db access user, or of the data source user.
	 *
	 * @return Generic or lago username.
	 */
	public String getGenericUsername() {
		final UserType user = getUser();
		return user != null ? user.getName() : null;
	}

	/**
	 * Returns the password of the db access user, or of the data source user.
	 *
	 * @return Generic or lago password.
	 */
	public String getGenericPassword() {
		final UserType user = getUser();
		return user != null ? user.getPassword() : null;
	}

	/**
	 * LFS credentials come from the LFS access element, falling back to the data source user and
	 * never to the db access user.
	 */
	private UserType getLfsUser() {
		final LfsAccess lfsAccess = dataSource.getLfsAccess();
		UserType user = null;
		if (lfsAccess != null) {
			user = lfsAccess.getUser();
		}
		if (user == null) {
			user = dataSource.getUser();
		}
		return user;
	}

	public String getLfsGenericUsername() {
		final UserType user = getLfsUser();
		return user != null ? user.getName() : null;
	}

	public String getLfsGenericPassword() {
		final UserType user = getLfsUser();
		return user != null ? user.getPassword() : null;
	}

	/**
	 * Get technical configuration name only for lfs.
	 *
	 * @return the name, or an empty string if no LFS access is configured.
	 */
	public String getLfsConfigName() {
		final LfsAccess lfsAccess = dataSource.getLfsAccess();
		// Returns an empty string rather than null, so getLfsCachePath(String) can use it as a
		// path segment.
		return lfsAccess != null ? lfsAccess.getName() : "";
	}

	/**
	 * Get translation for LFS-name
	 *
	 * @return the display name, or {@code null} if no LFS access is configured.
	 */
	public String getLfsDisplayName() {
		final LfsAccess lfsAccess = dataSource.getLfsAccess();
		return lfsAccess != null ? lfsAccess.getDisplayName() : null;
	}

	public String getLfsCachePath() {
		final LfsAccess lfsAccess = dataSource.getLfsAccess();
		return lfsAccess != null ? lfsAccess.getCachePath() : "";
	}

	/**
	 * The cache folder is basePath, with environment references replaced, plus the configured
	 * cache path, or the LFS config name when no cache path is set. Characters that are not
	 * allowed in file names are replaced.
	 */
	public File getLfsCachePath(final String basePath) {
		String lfsCachePath = getLfsCachePath();
		if (lfsCachePath.isEmpty()) {
			lfsCachePath = getLfsConfigName();
		}
		return new File(EnvTools.replace(basePath), FileTools.replaceIllegalCharacters(lfsCachePath));
	}

	public String getAuthorization() {
		final Auth auth = getAuth();
		return auth != null ? auth.getUrl() : null;
	}

	public String getServiceUrl() {
		final Service service = dataSource.getService();
		return service != null ? service.getUrl() : null;
	}

	public String getLinkUrl() {
		final Link link = dataSource.getLink();
		return link != null ? link.getUrl() : null;

	}

	public UserType getUser() {
		UserType user = dbAccess.getUser();
		if (null == user) {
			user = dataSource.getUser();
		}
		return user;
	}

	public UserType getSchemaOwner() {
		UserType user = dbAccess.getSchemaOwner();
		if (null == user) {
			user = dataSource.getSchemaOwner();
		}
		return user;
	}

	/**
	 * Writes only the db access user, which getUser reads first, so the new user takes precedence
	 * over the data source user.
	 */
	public void setUser(final UserType newUser) {
		dbAccess.setUser(newUser);
	}

	public Auth getAuth() {
		Auth auth = dbAccess.getAuth();
		if (auth == null) {
			auth = dataSource.getAuth();
		}
		return auth;
	}

	/**
	 * Returns field value 'dataSource'
	 *
	 * @return Returns field value.
	 */
	public Datasource getDataSource() {
		return this.dataSource;
	}

	/**
	 * Returns field value 'dbAccess'
	 *
	 * @return Returns field value.
	 */
	public DbAccess getDbAccess() {
		return this.dbAccess;
	}

	/**
	 * @return This {@link #ldap} field.
	 */
	public boolean isLdapSet() {
		return ldap != null;
	}

	/**
	 * @return This {@link #ldap} field.
	 */
	public Ldap getLdap() {
		return ldap;
	}

	/**
	 * @return flag 'clientVisible', {@code true} if not set.
	 */
	public boolean isVisibleForClient() {
		final Boolean value = dbAccess.isClientVisible();
		// A missing clientVisible flag counts as visible; only an explicit false hides the entry.
		return value == null || value;
	}

	private String getUserFriendlyName() {
		String accessName = null;
		if ((null != dbAccess.getDisplayName()) && (0 < dbAccess.getDisplayName().length())) {
			accessName = dbAccess.getDisplayName();
		} else {
			accessName = dbAccess.getName();
		}

		// Example: display name "Prod" with LFS display name "Archive" gives "Prod, Archive".
		if ((null != getLfsDisplayName()) && (0 < getLfsDisplayName().length())) {

			accessName = accessName + ", " + getLfsDisplayName();
		}
		return accessName;
	}

	/**
	 * Builds the technical name from type, name, version, access name and LDAP name.
	 *
	 * @return the technical name, parts separated by '/'.
	 */
	String getDefaultName() {

		// Joins the non-empty parts in a fixed order. Example: type "oracle", name "crm", no
		// version, access "main" and no LDAP give "oracle/crm/main".
		final StringBuilder buf = new StringBuilder();
		for (final String token : new String[]
			{ dataSource.getType(), //
					dataSource.getName(), //
					dataSource.getVersion(), //
					dbAccess.getName(), //
					ldap != null ? ldap.getName() : null }) {
			if (token != null && !token.isEmpty()) {
				if (buf.length() > 0) {
					buf.append('/');
				}
				buf.append(token);
			}
		}
		return buf.toString();
	}

	/**
	 * The user friendly name if a display name is set, otherwise the default name.
	 */
	public String getName() {
		String name;
		// Only a non-empty display name switches to the friendly name; an empty string falls back
		// to the technical name.
		if ((null != dbAccess.getDisplayName()) && (0 < dbAccess.getDisplayName().length())) {
			name = this.getUserFriendlyName();
		} else {
			name = this.getDefaultName();
		}
		return name;
	}

	@Override
	public int compareTo(final Lago4ConfigEntry that) {
		// Sorts by getName using CMComparator, the same comparator Lago4Config uses for its entry
		// names.
		return this.sorter.compare(this.toString(), that.toString());
	}

	@Override
	public String toString() {
		return this.getName();
	}

	public CMDataSourceConfiguration toCMDataSourceConfiguration(final PwCrypt pwCrypt) {
		return toCMDataSourceConfiguration(null, pwCrypt);
	}

	public CMDataSourceConfiguration toCMDataSourceConfiguration(final CMLoginToken lagoUser,
			final PwCrypt pwCrypt) {
		try {
			// Credential source: the configured user, with the password decrypted if pwCrypt is
			// given; else the passed Lago user; else a token with null username and password.
			final UserType user = getUser();
			String username = null;
			String password = null;
			if (user != null) {
				username = user.getName();
				password = pwCrypt != null ? pwCrypt.decrypt(user.getPassword()) : user.getPassword();
			} else if (lagoUser != null) {
				username = lagoUser.getPlainUsername();
				password = lagoUser.getPlainPassword();
			}

			final CMLoginToken loginToken = new CMLoginToken(username, password);

			CMDataSourceConfiguration dsConfig;

			switch (dbAccess.getType()) {
			case JDBC:
				dsConfig = new JdbcDataSourceConfiguration(loginToken, this.dbAccess.getUrl(), queryTimeout);
				break;
			case RDB:
				// Remote-db configurations take the driver and the language of the default locale,
				// but not queryTimeout.
				dsConfig = new RemoteDbDataSourceConfiguration(loginToken, dbAccess.getUrl(), dbAccess.getDriver(),
						Locale.getDefault().getLanguage());
				break;
			default:
				throw new IllegalArgumentException(dbAccess.getType() + " not supported.");
			}

			// pass the schema owner credentials as connection properties
			final UserType schemaOwner = getSchemaOwner();
			// Schema owner credentials are passed as connection properties, with the same
			// decryption as the user password.
			if (null != schemaOwner) {
				dsConfig.getConnectionProperties().setProperty("SchemaOwnerUsername", schemaOwner.getName());

				dsConfig.getConnectionProperties().setProperty("SchemaOwnerPassword",
						pwCrypt != null ? pwCrypt.decrypt(schemaOwner.getPassword()) : schemaOwner.getPassword());
			}

			return dsConfig;
		} catch (final ComoException e) {
			Logger.APPLICATION.error(e.getMessage(), e);
			throw new ComoRuntimeException(e);
		} catch (final Exception e) {
			Logger.APPLICATION.error(e.getMessage(), e);
			throw e;
		}
	}

	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}
}
