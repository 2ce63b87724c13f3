package com.drasalor.remotedb.common;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.VendorException;
import com.drasalor.common.tools.jdbc.JdbcConnection;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.ApplicationId;
import com.drasalor.common.tools.misc.DBSessionId;
import com.drasalor.common.tools.types.CMProperties;
import com.drasalor.remotedb.VersionInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Connection settings of a database alias for remote database access.
 */
public class DBAlias {
	private String _aAliasName;
	private String _aDBDriverClass;
	private String _aDBConnectionURL;
	private boolean _bSybaseStrings;
	private String _aSessionAdminUserName;
	private String _aSessionAdminPassword;
	private String _aGetSessionLoginCommand;
	private List<String> _aPostLoginCommands;

	//━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━
	//***********************************************************
	// NAME: ~
	/**
	 * Creates an alias; driver class and connection URL are mandatory.
	 */
	//--------------------------------------------------------‥‥‥
	public DBAlias(String aAliasName, String aDriverClass, String aConnectionURL, boolean bSybaseStrings, String aSessionAdminUserName, String aSessionAdminPassword, String aGetSessionLoginCommand, List<String> aPostLoginCommands) throws DBAliasException {
		_bSybaseStrings = bSybaseStrings;
		_aSessionAdminUserName = aSessionAdminUserName;
		_aSessionAdminPassword = aSessionAdminPassword;
		_aAliasName = aAliasName;

		// Only the driver class and the URL are mandatory, and an empty string counts as missing.
		// Both checks throw before either field is set, and the message names the alias and the
		// init parameter to add.
		if (aDriverClass == null || aDriverClass.length() == 0) {
			throw new DBAliasException(aAliasName + ": init parameter \"DB-DriverClass=<value>\" is missing");
		}
		if (aConnectionURL == null || aConnectionURL.length() == 0) {
			throw new DBAliasException(aAliasName + ": init parameter \"DB-ConnectionURL=<value>\" is missing");
		}

		_aDBConnectionURL = aConnectionURL;
		_aDBDriverClass = aDriverClass;

		// An empty login command is stored as null, so getGetSessionLoginCommand returns null for
		// both "unset" and "". Callers then need to check only for null.
		if (aGetSessionLoginCommand != null && aGetSessionLoginCommand.length() > 0) {
			_aGetSessionLoginCommand = aGetSessionLoginCommand;
		}
		// The list is kept by reference as passed and may be null.
		_aPostLoginCommands = aPostLoginCommands;
	}

	//***********************************************************
	// NAME: toString
	/**
	 * The {@code toString()} methode is overridden to show the alias name.
	 *
	 * @return the alias name
	 */
	//--------------------------------------------------------‥‥‥
	@Override
	public String toString() {
		return _aAliasName;
	}

	//***********************************************************
	// NAME: getAliasName
	//--------------------------------------------------------‥‥‥
	public String getAliasName() {
		return _aAliasName;
	}
	//***********************************************************
	// NAME: getDriverClass
	//--------------------------------------------------------‥‥‥
	public String getDriverClass() {
		return _aDBDriverClass;
	}

	//***********************************************************
	// NAME: getConnectionURL
	//--------------------------------------------------------‥‥‥
	public String getConnectionURL() {
		return _aDBConnectionURL;
	}

	//===========================================================
	//* NAME: isSybaseStrings
	/**
	 * Returns indicator if backslashes have to be duplicated in strings.
	 */
	//-----------------------------------------------------------
	public boolean isSybaseStrings() {
		return _bSybaseStrings;
	}

	//***********************************************************
	// NAME: getSessionAdminUserName
	/**
	 * Returns the session administrator user name, or an empty string if none is set.
	 */
	//--------------------------------------------------------‥‥‥
	public String getSessionAdminUserName() {
		// Null maps to "", so callers such as DBSession.kill can test length() without a null
		// check.
		if (_aSessionAdminUserName != null) {
			return _aSessionAdminUserName;
		} else {
			return "";
		}
	}
	//***********************************************************
	// NAME: getSessionAdminPassword
	/**
	 * Returns the session administrator password, or an empty string if none is set.
	 */
	//--------------------------------------------------------‥‥‥
	public String getSessionAdminPassword() {
		// Null maps to "", the same as the user name.
		if (_aSessionAdminPassword != null) {
			return _aSessionAdminPassword;
		} else {
			return "";
		}
	}

	//===========================================================
	//* NAME: getGetSessionLoginCommand
	/**
	 * Returns the SQL command with which the database session id is determined.
	 *
	 * This method can return <code>null</code>.
	 */
	//-----------------------------------------------------------
	public String getGetSessionLoginCommand() {
		return _aGetSessionLoginCommand;
	}

	//===========================================================
	//* NAME: getPostLoginCommands
	/**
	 * Returns a list of SQL commands to be executed after login.
	 *
	 * This method can return <code>null</code>.
	 */
	//-----------------------------------------------------------
	public List<String> getPostLoginCommands() {
		return _aPostLoginCommands;
	}

	//***********************************************************
	// NAME: connect
	/**
	 * Connects to a database.
	 *
	 * @param aDBUser      DB User name
	 * @param aDBPassword  Password for {@code aDBUser}.
	 */
	//--------------------------------------------------------‥‥‥
	public Connection connect(String aDBUser, String aDBPassword) throws SQLException, ClassNotFoundException {
		Debug.println("ConnectionURL=" + _aDBConnectionURL);
		Connection aRet = null;
		try {
			CMProperties props = new CMProperties();

			// The connection names the client program as the application name plus the package
			// implementation version. That version may print as "null". VersionInfo throws Error
			// if no package is defined, and that Error passes through the catch below.
			props.setProperty("v$session.program", ApplicationId.REMOTE_DB.getName() + " " + new VersionInfo().getVersion());
			aRet = JdbcConnection.create(_aDBConnectionURL, aDBUser, aDBPassword, props, JdbcConnection.DefaultConnectionTimeout);
		} catch (ComoException e) {
			// The cause is unwrapped so callers see the exceptions declared by this method. Each
			// branch throws, so the chain acts as else-if. A cause of any other type, including
			// null, becomes an AssertionError that wraps the original. A refused login comes as a
			// VendorException without cause and becomes an SQLException with the vendor's text and code.
			if (e.getCause() instanceof ClassNotFoundException) {
				Debug.println("Cannot find class");
				throw (ClassNotFoundException)e.getCause();
			} if (e.getCause() instanceof SQLException) {
				throw (SQLException)e.getCause();
			} if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException)e.getCause();
			} if (e.getCause() instanceof Error) {
				throw (Error)e.getCause();
			} if (e instanceof VendorException) {
				throw new SQLException(((VendorException)e).getVendorMessage(), null, ((VendorException)e).getVendorCode());
			} else {
				throw new AssertionError("Fatal exception.", e);
			}
		}
		return aRet;
	}

	//***********************************************************
	// NAME: close
	//--------------------------------------------------------‥‥‥
	public boolean close(Connection connection, DBSessionId sessionId) {
		try {
			// The raw admin fields are passed here, not the getters, so unset values arrive as
			// null. This returns false only when SQLException is thrown, after logging it.
			JdbcConnection.close(connection, sessionId, _aDBConnectionURL, _aSessionAdminUserName, _aSessionAdminPassword, JdbcConnection.DefaultConnectionTimeout);
		} catch (SQLException e) {
			Logger.DATABASE.error(e);
			return false;
		}
		return true;
	}
};
