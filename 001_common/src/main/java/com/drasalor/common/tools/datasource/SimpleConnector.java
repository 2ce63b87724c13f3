package com.drasalor.common.tools.datasource;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

/**
 * Creates a simple connection over the {@link CMDataSourceConfiguration}.
 */
public class SimpleConnector implements CMDbConnector
{
	private CMDataSourceConfiguration configuration;

	@Override
	public void setDataSourceConfiguration(CMDataSourceConfiguration config)
	{
		this.configuration = config;
	}

	/**
	 * Returns the Configuration for the connector.
	 *
	 * @return CMDataSourceConfiguration
	 */
	public CMDataSourceConfiguration getConfiguration()
	{
		return this.configuration;
	}

	@Override
	public CMDb newConnection() throws ComoException
	{
		// Ordinary connections log in with the login token and privileged ones with the schema
		// owner token, both through the same login path.
		return newConnection(getConfiguration().getLoginToken());
	}

	@Override
	public CMDb newPrivilegedConnection() throws ComoException
	{
		return newConnection(getConfiguration().getSchemaOwner());
	}

	/**
	 * Retrieves a new CMDb instance.
	 *
	 * @param logonToken LoginToken
	 *
	 * @return CMDb
	 * @throws ComoException on any error
	 */
	protected CMDb newConnection(CMLoginToken logonToken) throws ComoException
	{
		// The configuration must be set first. Each call builds a fresh CMDb from it and logs it
		// in with the connection properties, so nothing is cached.
		CMDataSourceConfiguration rConf = getConfiguration();
		CMDb result = rConf.newCMDb();
		CMProperties properties = rConf.getConnectionProperties();

		result.login(logonToken.getPlainUsername(), logonToken.getPlainPassword(), properties);

		return result;
	}
}
