package com.drasalor.common.tools.datasource;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Provides a simple DataSource wrapper for the Framework.
 */
public interface CMDataSource
{
	/**
	 * Set the connector.
	 *
	 * @param connector Connector
	 */
	void setConnector(CMDbConnector connector);

	/**
	 * Returns a database instance for access to the main DB.
	 *
	 * @return CMDb
	 * @throws ComoException on any error
	 */
	CMDb getConnection() throws ComoException;

	/**
	 * Returns a privileged database instance for access to the main DB.
	 *
	 * @return CMDb
	 * @throws ComoException on any error
	 */
	CMDb createPrivilegedConnection() throws ComoException;

	/**
	 * Releases a database instance
	 *
	 * @param db CMDb
	 */
	void releaseConnection(CMDb db);

	/**
	 * Disconnects the data source
	 */
	void disconnect();

	/**
	 * Returns the amount of the available connections (not checked out).
	 *
	 * @return int the amount of available connections
	 */
	int getConnectionCount();

	/**
	 * Returns the amount of the checked out connections.
	 *
	 * @return int the amount of checked out connections
	 */
	int getHandedOutConnectionCount();

	/**
	 * Sets the object for the given key.
	 *
	 * @param key Object
	 * @param obj Object
	 */
	void setObject(Object key, Object obj);

	/**
	 * Returns the object for the given key.
	 *
	 * @param key Object
	 *
	 * @return Object
	 */
	Object getObject(Object key);

}
