package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.datasource.CMDataSource;
import com.drasalor.common.tools.datasource.CMDataSourceConfiguration;
import com.drasalor.common.tools.datasource.CMDbConnector;
import com.drasalor.common.tools.datasource.SimpleConnector;
import com.drasalor.common.tools.datasource.pool.PoolingDataSource;

/**
 * Factory for {@link PoolingDataSource}
 */
public class CMDataSourceFactory
{
	/**
	 * Shared instance. The factory has no fields, so one object can serve all callers.
	 */
	private static final CMDataSourceFactory DEFAULT= new CMDataSourceFactory();

	/**
	 * Get default data source factory
	 *
	 * @return
	 */
	public static CMDataSourceFactory getDefault()
	{
		return DEFAULT; 
	}

	/**
	 * Creates default {@link CMDataSource} implementation
	 * {@link PoolingDataSource} configured with {@link SimpleConnector}
	 * 
	 * @param dsConfig
	 */
	public CMDataSource newDataSource(CMDataSourceConfiguration dsConfig)
	{
		// Each call builds a new connector and a new pool. Callers that want to share one pool
		// must keep the returned data source.
		CMDbConnector connector= new SimpleConnector();
		connector.setDataSourceConfiguration(dsConfig);
		CMDataSource ds= new PoolingDataSource();
		ds.setConnector(connector);
		return ds;
	}
}
