package com.drasalor.common.tools.datasource;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

/**
 * Provides the configuration of a data source.
 */
public interface CMDataSourceConfiguration
{
	/**
	 * Returns the new instance of the CMDb.
	 *
	 * @return CMDb
	 */
	CMDb newCMDb();

	/**
	 * Returns the connection properties.
	 *
	 * @return CMProperties
	 */
	CMProperties getConnectionProperties();

	/**
	 * Returns the login token for the privileged database access.
	 *
	 * @return CMLoginToken
	 */
	CMLoginToken getSchemaOwner();

	/**
	 * Returns the login token for the non-privileged database access.
	 *
	 * @return CMLoginToken
	 */
	CMLoginToken getLoginToken();

}
