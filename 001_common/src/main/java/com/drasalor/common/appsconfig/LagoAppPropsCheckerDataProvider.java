/*
 * Checks whether a directory, the LFS service and a database can be reached, with one interface
 * method per kind of resource. The JDBC connect builds its data source through createDataSource,
 * opens one cursor to prove the login works, and disconnects in a finally block. createDataSource
 * picks a remote-db or a plain JDBC configuration from the text of the URL.
 */
package com.drasalor.common.appsconfig;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datasource.CMDataSource;
import com.drasalor.common.tools.datasource.util.CMDataSourceFactory;
import com.drasalor.common.tools.datasource.util.DataSourceAwareCursorFactory;
import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.RemoteDbDataSourceConfiguration;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.lfs3.FileTypes;
import com.drasalor.common.tools.lfs3.LFSClient;
import com.drasalor.common.tools.types.CMLoginToken;

import java.io.File;

public class LagoAppPropsCheckerDataProvider implements ILagoAppPropsCheckerDataProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean directoryExist(String sDirName) {
		File dir = new File(sDirName);
		// isDirectory is false both when the path does not exist and when it names a regular file,
		// so either case returns false.
		if (dir != null && dir.isDirectory()) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int connect(LFSClient lfsClient) {
		// The result of an existence query for the auxiliary file type is returned as the status
		// code; no other check is made.
		return lfsClient.exist(1, FileTypes.TYPE_AUXIL.name, false, new int[1]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean connect(String jdbcUrl, String coMoConnectUser,
			String coMoConnectPasswd, String schemaOwner, String schemaOwnerPassword)
			throws ComoException {
		boolean result = false;

		CMDataSource dataSource = createDataSource(jdbcUrl, coMoConnectUser, coMoConnectPasswd, schemaOwner, schemaOwnerPassword);
		if (dataSource != null) {
			DataSourceAwareCursorFactory cursorFactory = new DataSourceAwareCursorFactory(dataSource);
			// Opening the cursor is the real connection test, and try-with-resources closes it at
			// once. result becomes true only if getCursor returns; if it throws, the exception
			// propagates and the finally block still disconnects.
			try (SQLAccess sql = cursorFactory.getCursor()) {
				result = true;
			} finally {
				dataSource.disconnect();
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CMDataSource createDataSource(String jdbcUrl, String coMoConnectUser,
			String coMoConnectPasswd, String schemaOwner, String schemaOwnerPassword) throws ComoException {
		CMDataSource dataSource = null;

		CMDataSourceFactory dataSourceFactory = CMDataSourceFactory.getDefault();

		// Is it a lago remote db jdbcUrl?
		if (jdbcUrl.contains("LagoRemoteDB")) {
			// A URL containing LagoRemoteDB selects the remote-db configuration, and on this path
			// the schema owner arguments and the connection timeout are not used.
			RemoteDbDataSourceConfiguration config = new RemoteDbDataSourceConfiguration(
					new CMLoginToken(coMoConnectUser, coMoConnectPasswd),
					jdbcUrl,
					"vthin",
					"D");
			dataSource = dataSourceFactory.newDataSource(config);

		} else { // Default behavior

			JdbcDataSourceConfiguration config = new JdbcDataSourceConfiguration(
					new CMLoginToken(coMoConnectUser, coMoConnectPasswd),
					jdbcUrl);

			// Schema owner credentials are attached only when a schema owner name is given; the
			// password is passed as it is, even if null.
			if (schemaOwner != null) {
				config.setSchemaOwner(new CMLoginToken(schemaOwner, schemaOwnerPassword));
			}

			// Set to 1 so that a check against an unreachable database gives up quickly instead of
			// blocking the caller.
			config.setConnectionTimeout(1);

			dataSource = dataSourceFactory.newDataSource(config);
		}
		return dataSource;
	}

}
