/*
 * Builds ready-to-use data sources for debugging by chaining three steps. Credentials and a URL
 * become a configuration, the configuration is set on a new SimpleConnector, and that connector is
 * set on a new PoolingDataSource. The connect methods run the whole chain for either the JDBC or
 * the remote-database route. The smaller methods expose each step, so a caller can replace one
 * part of the chain.
 */
package com.drasalor.common.tools.datasource;

import com.drasalor.common.tools.datasource.pool.PoolingDataSource;
import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.RemoteDbDataSourceConfiguration;
import com.drasalor.common.tools.types.CMLoginToken;

/**
 * Just a helper class for internal debugging.
 **/
public class CMDataSourceTestTools {
	
	public static CMDataSourceConfiguration getJdbcConfig(String user, String password, String jdbcUrl) {
		// The driver class is fixed to the Oracle JDBC driver, so only the login and the URL vary.
		return new JdbcDataSourceConfiguration(new CMLoginToken(user, password), "oracle.jdbc.driver.OracleDriver", jdbcUrl);
	}
	
	public static CMDataSourceConfiguration getRemoteDbConfig(String user, String password, String rdbUrl) {
		// The three trailing arguments are fixed values passed through unchanged.
		return new RemoteDbDataSourceConfiguration(new CMLoginToken(user, password), rdbUrl, "vthin", "D", "16000");
	}
	
	public static CMDbConnector getConnector(CMDataSourceConfiguration dsConfig) {
		CMDbConnector connector = new SimpleConnector();
		connector.setDataSourceConfiguration(dsConfig);
		return connector;
	}
	
	public static CMDataSource getDataSource(CMDbConnector connector) {
		CMDataSource ds = new PoolingDataSource();
		ds.setConnector(connector);
		return ds;
	}
	
	public static CMDataSource connectJdbc(String user, String password, String jdbcUrl) {
		CMDataSourceConfiguration dsConfig = getJdbcConfig(user, password, jdbcUrl);
		CMDbConnector connector = getConnector(dsConfig);
		return getDataSource(connector);
	}

	public static CMDataSource connectRemoteDb(String user, String password, String rdbUrl) {
		CMDataSourceConfiguration dsConfig = getRemoteDbConfig(user, password, rdbUrl);
		CMDbConnector connector = getConnector(dsConfig);
		return getDataSource(connector);
	}
}
