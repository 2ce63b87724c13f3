package com.drasalor.common.tools.datasource;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Provides a database connector.
 *
 */
public interface CMDbConnector
{
	/**
	 * Sets the database configuration.
	 *
	 * @param config CMDataSourceConfiguration
	 */
	void setDataSourceConfiguration(CMDataSourceConfiguration config);

	/**
	 * Returns a new CMDb instance.
	 *
	 * @return CMDb
	 * @throws ComoException on any error
	 */
	CMDb newConnection() throws ComoException;

	/**
	 * Returns a new privileged CMDb instance.
	 *
	 * @return CMDb
	 * @throws ComoException on any error
	 */
	CMDb newPrivilegedConnection() throws ComoException;

}
