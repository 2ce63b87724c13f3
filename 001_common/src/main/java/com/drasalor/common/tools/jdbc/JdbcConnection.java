package com.drasalor.common.tools.jdbc;

import com.drasalor.common.CMVersion;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.VendorException;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.DBSessionId;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.CMProperties;

import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helper methods for jdbc connections.
 */
public final class JdbcConnection
{
	static private class Connector implements Callable<Connection>
	{
		String url ;
		Properties properties ;
		int 	connectionTimeout ;
		boolean connectionClosed = false;

		Connector(String connectionURL, Properties properties, int connectionTimeout)
		{
			this.url = connectionURL ;
			this.properties = properties ;
			// Values less than the DefaultConnectionTimeout are not allowed
			this.connectionTimeout = connectionTimeout != 0 && connectionTimeout < DefaultConnectionTimeout ? DefaultConnectionTimeout : connectionTimeout;
		}

		@Override
		public Connection call() throws SQLException
		{
			Connection connection = DriverManager.getConnection(url, properties);
			// Set when connect() gave up waiting (timeout, interrupt or failure). A connection
			// that arrives after that has no receiver, so it is closed here and null is returned.
			// The flag is reset so the Connector could be reused.
			if (true == connectionClosed && null != connection)
			{
				connection.close();
				connection = null;
				connectionClosed = false;
			}
			return connection;
		}
	}

	public static int DefaultConnectionTimeout = 30; ///< Default connection timeout in seconds.

	/**
	 * Hidden default constructor.
	 */
	private JdbcConnection()
	{}

	/**
	 * Create a database connection using the parameters entered.
	 *
	 * @param connectionURL Connection URL string;
	 * @param username user to connect, may be null;
	 * @param userPassword password of user, may be null;
	 * @param props additional properties to use for jdbc-connection. Possible properties for Oracle could be found in
	 * OracleConnection.CONNECTION_PROPERTY_...
	 * @param connectionTimeout connection establishment timeout in seconds.
	 *                             A value of 0 disables the timeout. Other values less than the DefaultConnectionTimeout
	 *                             are not allowed and will be reset to it.
	 *
	 * @return the database connection.
	 * @exception ComoException  thrown if the database driver could not be found; thrown if could not connect.
	 * @throws VendorException    thrown when getting the connection went wrong.
	 */
	public static Connection create(String connectionURL, String username,
			   String userPassword, CMProperties props, int connectionTimeout)
			throws ComoException
	{
		// An unrecognised URL prefix leaves the driver name empty, so the load below fails and
		// DATABASE_DRIVER_NOT_FOUND is thrown before any connection attempt.
		String driverClass = connectionURL.startsWith("jdbc:oracle") ? "oracle.jdbc.driver.OracleDriver" :
		connectionURL.startsWith("jdbc:postgresql") ? "org.postgresql.Driver" :
		connectionURL.startsWith("jdbc:h2") ? "org.h2.Driver" :
		connectionURL.startsWith("jdbc:as400") ? "com.ibm.as400.access.AS400JDBCDriver" : "";
		try
		{
			// Load the driver
			Class.forName(driverClass);
		}
		catch (ClassNotFoundException e1)
		{
			throw new ComoException("JDBC Database driver " + driverClass + " not found.", ErrorType.DATABASE_DRIVER_NOT_FOUND, e1);
		}
		// Create a connection to the database
		try
		{
			CMProperties newProps;
			if (props != null)
			{
				// The caller's properties are cloned, so adding credentials and removing
				// ConnectionURL does not change them.
				newProps = (CMProperties)props.clone();
			}
			else
			{
				newProps = new CMProperties();
			}
			newProps.setProperty("user", username);
			newProps.setProperty("password", userPassword);
			newProps.setProperty("SchemaOwnerUsername", username);
			newProps.setProperty("SchemaOwnerPassword", userPassword);
			// ConnectionURL is removed so it is not passed to the driver as a connection property.
			newProps.remove("ConnectionURL");
			String program = newProps.getProperty("v$session.program");
			// The caller's own v$session.program takes precedence. The default is only filled in
			// when it is missing or empty.
			if (StringTools.isEmpty(program))
			{
				if (CMVersion.getAppVersion().application != null)
				{
					program = JdbcAdditionalProperties.getProgram(CMVersion.getAppVersion().application, CMVersion.getAppVersion());
				}
				else
				{
					program = "LAGO " + CMVersion.getAppVersion().toString();
				}
				newProps.setProperty("v$session.program", program);
			}
			Connection aCon = JdbcConnection.connect(new JdbcConnection.Connector(connectionURL, newProps, connectionTimeout));
			try
			{
				// Auto-commit is forced on for every connection handed out by this method.
				aCon.setAutoCommit(true);
				// Runs after connect. An SQLException here, for example when the procedure is
				// unavailable, is reported below as a failed login.
				setAdditionConnectionInfo(aCon, newProps);
			}
			catch (Throwable setupEx)
			{
				try
				{
					aCon.close();
				}
				catch (SQLException closeEx)
				{
					setupEx.addSuppressed(closeEx);
				}
				throw setupEx;
			}
			return aCon;
		}
		catch (Throwable e2)
		{
			// SQLException becomes a VendorException that carries the SQL message and error code.
			// ComoException (driver not found, timeout, interrupt) passes through unchanged.
			// Anything else is logged and wrapped.
			if (e2 instanceof SQLException)
			{
				SQLException sqlEx = (SQLException) e2;
				StringBuilder message = new StringBuilder();
				message.append(String.format("Login failed (for user '%s').\n\r", username));
				message.append(String.format("SQLState: %s \n\r", sqlEx.getSQLState()));
				message.append(String.format("SQLErrorCode: %d \n\r", sqlEx.getErrorCode()));
				message.append(String.format("Message: %s \n\r", sqlEx.getMessage()));

				throw new VendorException(message.toString(), ErrorType.DATABASE_LOGIN_FAILED, sqlEx.getMessage(), sqlEx.getErrorCode());
			}
			else
			{
				if (e2 instanceof ComoException)
				{
					throw (ComoException) e2;
				}
				else
				{
					Logger.DATABASE.error("Internal driver error. Possible the driver and the database versions are different.", e2);
					throw new ComoException(String.format("Login failed (for user '%s').", username), ErrorType.DATABASE_LOGIN_FAILED, e2);
				}
			}
		}
	}

	/**
	 * This routine attempts to establish a connection by submitting a Connector task to a single thread executor and waiting
	 * for it to complete. With a connection timeout of 0 the waiting is unbounded, otherwise the waiting will time out.
	 * If no connection was obtained, the Connector is marked as "closed" so that a connection it establishes later
	 * is closed immediately instead of being left open.
	 * @param connector -- a Connector instance with custom connection timeout set. Connection timeout should be in seconds.
	 * @return the established connection.
	 * @throws SQLException is thrown if connection instantiation fails on SQL level.
	 * @throws ComoException is thrown in any other cases.
	 */
	private static Connection connect(Connector connector) throws SQLException, ComoException
	{
		Connection result = null;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Connection> future = executor.submit(connector);
		// shutdown() right after submit lets the single worker thread end once the task is done.
		// No further tasks are accepted.
		executor.shutdown();

		String message = null;
		ErrorType type = ErrorType.DATABASE_LOGIN_FAILED;
		Throwable cause = null;

		Logger.DATABASE.info("Connection timeout is set to: " + connector.connectionTimeout + " seconds!");

		try
		{
			if (0 != connector.connectionTimeout)
			{
				result = future.get(connector.connectionTimeout, TimeUnit.SECONDS);
				return result;
			}
			result = future.get();
			return result;
		}
		catch (InterruptedException e)
		{
			message = "Interrupted while waiting for login.";
		}
		catch (ExecutionException e)
		{
			cause = e.getCause();
		}
		catch (TimeoutException e)
		{
			message = "Login timeout expired.";
		}
		finally
		{
			// Mark the connector as "closed" if no Connection was obtained, so that a connection established later
			// by the worker thread is closed right away.
			if (null == result)
			{
				connector.connectionClosed = true;
			}
			// Interrupts the worker if it is still running. The method never waits for the worker
			// to finish.
			executor.shutdownNow();
		}

		// A driver SQLException is rethrown unchanged so create() can report its SQLState and
		// error code. Timeout, interrupt and other causes become a ComoException of type
		// DATABASE_LOGIN_FAILED.
		if (cause instanceof SQLException)
		{
			throw (SQLException) cause;
		}
		else
		{
			throw new ComoException(message, type, cause);
		}
	}

	/**
	 * Create database connection information.
	 *
	 * @param jdbcDb database instance, database connection may or may not have yet been
	 * opened.
	 *
	 * @return String created jdbc connection info.
	 * @throws IllegalArgumentException is thrown  if the connection object is null.
	 */
	public static String createInfo(JdbcDb jdbcDb) throws IllegalArgumentException
	{
		return createInfo(jdbcDb.getConnection());
	}

	/**
	 * Create database connection information.
	 *
	 * @param dbCon database connection.
	 *
	 * @return String created jdbc connection info.
	 * @exception IllegalArgumentException  if connection is null
	 */
	public static String createInfo(Connection dbCon) throws IllegalArgumentException
	{
		if (dbCon == null)
		{
			throw new IllegalArgumentException("Missing database connection");
		}

		String deco = "\n------------------------------------------------------------------------------";
		StringBuilder text = new StringBuilder(1024);
		String value;

		try
		{
			text.append(deco);
			text.append("\nDatabase connection information:");
			text.append("\nAuto commit is " + dbCon.getAutoCommit());
			text.append("\nTransaction isolation level is " + transactionIsolationAsString(dbCon.getTransactionIsolation()));

			DatabaseMetaData metaData = dbCon.getMetaData();

			// Each metadata value is fetched on its own, so one failing call yields "unknown" and
			// the rest are still reported.
			try
			{
				value = metaData.getDatabaseProductName();
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			// Newlines are replaced so that each entry stays on a single line of the report.
			text.append("\nDatabase product name: " + value.replace("\n", " "));

			if (value.toLowerCase().indexOf("oracle") != -1)
			{
				text.append("\nOracle v8 compatibility enabled: " + System.getProperty("oracle.jdbc.V8Compatibility"));
			}

			try
			{
				value = metaData.getDatabaseProductVersion();
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			text.append("\nDatabase product version: " + value.replace("\n", " "));

			try
			{
				value = Integer.toString(metaData.getDatabaseMajorVersion());
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			text.append("\nDatabase major version: " + value.replace("\n", " "));

			try
			{
				value = Integer.toString(metaData.getDatabaseMinorVersion());
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			text.append("\nDatabase minor version: " + value.replace("\n", " "));

			try
			{
				value = metaData.getDriverName();
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			text.append("\nDriver name: " + value.replace("\n", " "));

			try
			{
				value = metaData.getDriverVersion();
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			text.append("\nDriver version: " + value.replace("\n", " "));

			try
			{
				value = Integer.toString(metaData.getJDBCMajorVersion());
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			text.append("\nJDBC major version: " + value.replace("\n", " "));

			try
			{
				value = Integer.toString(metaData.getJDBCMinorVersion());
			}
			catch (Throwable t)
			{
				value = "unknown";
			}

			text.append("\nJDBC minor version: " + value.replace("\n", " "));

			value = getDriverClassPath(dbCon);

			if (value == null)
			{
				value = "NOT FOUND!!!";
			}

			text.append("\nDriver class path: " + value.replace("\n", " "));

			text.append(deco);

			return text.toString();
		}
		catch (SQLException error)
		{
			value = "Error retrieving database information: " + error.toString();

			return value;
		}
	}


	/**
	 * Create short database connection information containing the driver class path.
	 *
	 * @param dbCon database connection.
	 *
	 * @return String created jdbc connection info.
	 * @exception IllegalArgumentException  if connection is null
	 */
	public static String createInfoShort(Connection dbCon) throws IllegalArgumentException
	{
		if (dbCon == null)
		{
			throw new IllegalArgumentException("Missing database connection");
		}

		String deco = "\n------------------------------------------------------------------------------";
		StringBuilder text = new StringBuilder(1024);

		String value = null;

		value = getDriverClassPath(dbCon);

		if (value == null)
		{
			value = "NOT FOUND!!!";
		}

		text.append("\nDriver class path: " + value.replace("\n", " "));
		text.append(deco);

		return text.toString();
	}

	/**
	 * Gets the jdbc driver classpath from given database connection.
	 *
	 * @param dbCon
	 *            database connection
	 * @return String jdbc driver classpath or null
	 */
	public static String getDriverClassPath(Connection dbCon)
	{
		ProtectionDomain domain = null;
		CodeSource codeSource = null;
		URL url = null;
		String path = null;

		// Reports the jar or directory the connection's implementation class was loaded from.
		// Returns null if the protection domain, code source or location is absent. dbCon must be
		// non-null.
		domain = dbCon.getClass().getProtectionDomain();

		if (domain != null)
		{
			codeSource = domain.getCodeSource();
		}

		if (codeSource != null)
		{
			url = codeSource.getLocation();
		}

		if (url != null)
		{
			path = url.toString();
		}

		return path;
	}


	/**
	 * Copy of other not accessible constant set methods for transaction isolation levels.
	 *
	 * @param tLevel  transaction isolation level
	 *
	 * @return String transaction isolation level
	 */
	private static String transactionIsolationAsString(int tLevel)
	{
		switch (tLevel)
		{
		case Connection.TRANSACTION_NONE:
			return "TRANSACTION_NONE";

		case Connection.TRANSACTION_READ_COMMITTED:
			return "TRANSACTION_READ_COMMITTED";

		case Connection.TRANSACTION_READ_UNCOMMITTED:
			return "TRANSACTION_READ_UNCOMMITTED";

		case Connection.TRANSACTION_REPEATABLE_READ:
			return "TRANSACTION_REPEATABLE_READ";

		case Connection.TRANSACTION_SERIALIZABLE:
			return "TRANSACTION_SERIALIZABLE";

		default:
			// Unrecognised levels are shown with their number, for example "Unknown: 16".
			return "Unknown: " + tLevel;
		}
	}

	/**
	 * Sets additional connection info if parameter CLIENT_INFO is used.
	 *
	 * @param pConnection
	 *            connection to set the info on, nothing is done if null.
	 * @param pProperties
	 *            used parameter if may contains parameter CLIENT_INFO.
	 *
	 * @throws SQLException
	 */
	private static void setAdditionConnectionInfo(Connection pConnection,
			Properties pProperties)  throws SQLException
	{
		String clientInfo = null;
		clientInfo = pProperties.getProperty("CLIENT_INFO");

		// The client info is only set when CLIENT_INFO is present and non-empty.
		if (pConnection != null && clientInfo != null && clientInfo.length() > 0)
		{
			try (CallableStatement cs = pConnection.prepareCall("{ call dbms_application_info.set_client_info(?) } "))
			{
				cs.setString(1, clientInfo);
				cs.execute();
			}
		}
	}

	/**
	 * Attempts to close a connection using blocking, so that it waits (possibly indefinitely) for connection closure. As it is common
	 * that a call to DriverManager.getConnection during creation attempt is blocked for an unknown time, it is impossible to
	 * set its timeout. Therefore, the actual closing of a connection also may hang infinitely. In order to prevent such hanging,
	 * we need to carefully issue connection kill command in order to discard such hanging connection on the server side.
	 * @param connection
	 * @param sessionId
	 * @throws SQLException
	 */
	public static void close(final Connection connection, DBSessionId sessionId, String connectionURL, String sessionAdminUserName, String sessionAdminPassword, int connectionTimeout) throws SQLException
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// The close runs on a worker thread so that waiting on it can be bounded.
		Future<SQLException> future = executor.submit(new Callable<SQLException>()
		{
			@Override
			public SQLException call() throws SQLException
			{
				connection.close();
				return null;
			}
		});
		executor.shutdown();

		try
		{
			// A timeout of 0 or less waits without limit. The close task is not cancelled on
			// timeout and keeps running on the worker thread.
			if (connectionTimeout > 0)
			{
				future.get(connectionTimeout, TimeUnit.SECONDS);
			}
			else
			{
				future.get();
			}
		}
		catch (Exception ignore)
		{
			// Any failure, including a timeout, kills the server session only if a session id and
			// both admin credentials are present. Otherwise the SQLException cause is rethrown, or
			// a generic SQLException is thrown.
			if (sessionId != null && !StringTools.isEmpty(sessionAdminUserName) && !StringTools.isEmpty(sessionAdminPassword))
			{
				kill(sessionId, connectionURL, sessionAdminUserName, sessionAdminPassword, connectionTimeout);
			}
			else
			{
				if (ignore.getCause() instanceof SQLException)
				{
					throw (SQLException) ignore.getCause();
				}
				else
				{
					throw new SQLException("Closing database connection failed.");
				}
			}
		}
	}

	/**
	 *
	 * Kills DB session.
	 *
	 * @param sessionId id of the session to kill
	 */
	public static void kill(DBSessionId sessionId, String connectionURL, String sessionAdminUserName, String sessionAdminPassword, int connectionTimeout)
	{
		Connection aCon = null;
		try
		{
			Logger.DATABASE.error("kill: connecting to DB...");
			// Opens a separate admin connection with the same timeout, so the kill itself cannot
			// wait forever when the timeout is non-zero.
			aCon = JdbcConnection.create(connectionURL, sessionAdminUserName,
					sessionAdminPassword, new CMProperties(), connectionTimeout);
			Logger.DATABASE.error("kill: connected to DB");

			// The three parts of the session id are passed to lagokillsession in the order A1, A2,
			// A3.
			String aCmd = "{call lagokillsession(" +
					sessionId.getA1() + "," + sessionId.getA2() + "," + sessionId.getA3() + ")}";

			Logger.DATABASE.error("kill: getting statement...");
			try (CallableStatement aStmt = aCon.prepareCall(aCmd))
			{
				Logger.DATABASE.error("kill: statement got");
				Logger.DATABASE.error("kill: calling stored procedure...");
				aStmt.execute();
				Logger.DATABASE.error("kill: stored procedure called");
				aStmt.close();
			}
		}
		catch (Exception aExc)
		{
			Logger.DATABASE.error("kill: exception raised, session not killed...", aExc);
		}
		// The admin connection is closed whether or not the kill succeeded.
		if (aCon != null)
		{
			try
			{
				aCon.close();
			}
			catch (SQLException e)
			{
				Logger.DATABASE.error(
						"kill: closing subsidiary connection failed.", e);
			}
		}
	}
}
