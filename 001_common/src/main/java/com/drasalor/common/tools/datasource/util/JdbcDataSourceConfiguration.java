package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.types.CMLoginToken;

/**
 * Configuration for Jdbc DataSource
 */
public class JdbcDataSourceConfiguration extends AbstractDataSourceConfiguration
{
	public static final int DEFAULT_CONNECTION_TIMEOUT= 30;
	public static final int DEFAULT_CONNECTION_LIFETIME= 30;

	/**
	 * Kept as a field rather than a property, so it is not part of getConnectionProperties.
	 */
	private int connectionLifeTime= DEFAULT_CONNECTION_LIFETIME;

	/**
	 * Creates JdbcDataSourceConfiguration without specifying any limit for SQL statement execution timeout
	 *
	 * @param loginToken {@link CMLoginToken} to be good enough credentials to get a
	 * connection to database by given <code>connectionUrl</code>
	 * @param connectionUrl typical JDBC connection string. E.g.:
	 * <ul>
	 * <li/><i>Oracle</i>: <code>jdbc:oracle:thin:@<i>host:port</i>:<i>schema</i></code> 
	 * <li/><i>MySQL</i>: <code>jdbc:mysql://<i>host:port</i>/<i>schema</i></code>
	 * <li/><i>MSSQL</i>: <code>jdbc:sqlserver://<i>host</i>;databaseName=<i>schema</i></code>
	 * </ul>
	 */
	public JdbcDataSourceConfiguration(CMLoginToken loginToken, String connectionUrl)
	{
		// A query timeout of 0 stands for "no limit", as the javadoc above describes.
		this(loginToken, connectionUrl, 0);
	}

	/**
	 * Creates JdbcDataSourceConfiguration
	 *
	 * @param loginToken {@link CMLoginToken} to be good enough credentials to get a
	 * connection to database by given <code>connectionUrl</code>
	 * @param connectionUrl typical JDBC connection string. E.g.:
	 * <ul>
	 * <li/><i>Oracle</i>: <code>jdbc:oracle:thin:@<i>host:port</i>:<i>schema</i></code> 
	 * <li/><i>MySQL</i>: <code>jdbc:mysql://<i>host:port</i>/<i>schema</i></code>
	 * <li/><i>MSSQL</i>: <code>jdbc:sqlserver://<i>host</i>;databaseName=<i>schema</i></code>
	 * </ul>
	 * @param queryTimeout sets a timeout for SQL statement execution
	 */
	public JdbcDataSourceConfiguration(CMLoginToken loginToken, String connectionUrl, int queryTimeout)
	{
		setLoginToken(loginToken);
		setConnectionUrl(connectionUrl);
		setQueryTimeout(queryTimeout);
		// Every instance starts with DEFAULT_CONNECTION_TIMEOUT. Call setConnectionTimeout after
		// construction to change it.
		setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
	}

	/**
	 * Optional connection URL. DO NOT change it unless you know what you're doing.
	 *
	 * @param connectionUrl
	 */
	public void setConnectionUrl(String connectionUrl)
	{
		// A null URL removes the property.
		setProperty("ConnectionURL", connectionUrl);
	}

	/**
	 * Getter for optional connection URL.
	 *
	 * @return
	 */
	public String getConnectionUrl()
	{
		return getProperty("ConnectionURL");
	}

	/**
	 * Optional statement timeout
	 * 
	 * @param queryTimeout
	 */
	public void setQueryTimeout(int queryTimeout)
	{
		// Stored as a decimal string. getQueryTimeout parses it back.
		setProperty("QueryTimeout", Integer.toString(queryTimeout));
	}

	/**
	 * Query timeout property
	 * 
	 * @return
	 */
	public int getQueryTimeout()
	{
		return NumberTools.parseInt(getProperty("QueryTimeout"));
	}

	/**
	 * Optional connection timeout; negative values are stored as 0
	 * 
	 * @param connectionTimeout
	 */
	public void setConnectionTimeout(int connectionTimeout)
	{
		// Zero and negative values are stored as "0". For example, -5 is stored as "0" and 45 is
		// stored as "45".
		setProperty("ConnectionTimeout", Integer.toString(0 < connectionTimeout? connectionTimeout: 0));
	}

	/**
	 * Connection timeout property
	 * 
	 * @return
	 */
	public int getConenctionTimeout()
	{
		return NumberTools.parseInt(getProperty("ConnectionTimeout"));
	}

	@Override
	public JdbcDb newCMDb()
	{
		// The lifetime goes through a static CMDb call each time a connection object is created,
		// rather than being set on the returned JdbcDb.
		CMDb.setConnectionLifeTime(connectionLifeTime);
		return new JdbcDb();
	}

	public int getConnectionLifeTime()
	{
		return connectionLifeTime;
	}

	public void setConnectionLifeTime(int connectionLifeTime)
	{
		this.connectionLifeTime= connectionLifeTime;
	}
}
