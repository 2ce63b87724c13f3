/*
 * Gives an application-properties checker its environment probes: directory existence, database
 * connectivity from driver, URL, schema and credentials, data source creation, and an LFS client
 * connection whose int result implementations define.
 */
package com.drasalor.common.appsconfig;

import com.drasalor.common.tools.datasource.CMDataSource;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.lfs3.LFSClient;

public interface ILagoAppPropsCheckerDataProvider {

	boolean directoryExist(String absoluteDir);

	boolean connect(String driverClassName, String url, String schema, String user, String password) throws ComoException;

	CMDataSource createDataSource(String driverClass, String url, String schema, String user, String pw) throws ComoException;

	int connect(LFSClient lfsClient);

}
