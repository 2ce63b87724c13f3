package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.datasource.CMDataSource;
import com.drasalor.common.tools.datasource.CMDataSourceConfiguration;

/**
 * Holds DataSource configuration or object along with CursorFactory if needed. It is meant to simplify
 * CM data sources creation.
 */
public class DataSourceHolder
{
	private CMDataSourceConfiguration config;
	private CMDataSource dataSource;
	private CMDataSourceAwareCursorFactory cursorFactory;

	/**
	 * Gets {@link CMDataSourceConfiguration}
	 *
	 * @return
	 */
	public CMDataSourceConfiguration getConfig()
	{
		return config;
	}

	/**
	 * Sets {@link CMDataSourceConfiguration} for underlying {@link CMDataSource}
	 */
	public void setConfig(CMDataSourceConfiguration config)
	{
		this.config= config;
		// A new configuration drops the cached data source and cursor factory. Both are then
		// rebuilt lazily from it on next access.
		this.dataSource= null;
		this.cursorFactory= null;
	}

	/**
	 * Gets DataSource. Tries to create one according to stored configuration if not already set with
	 * {@link #setDataSource(CMDataSource)} or {@link #setCursorFactory(CMDataSourceAwareCursorFactory)}
	 *
	 * @return
	 */
	public CMDataSource getDataSource()
	{
		// Built once with the default factory from the current configuration. It is kept until a
		// setter replaces or clears it.
		if(dataSource == null)
		{
			CMDataSourceFactory factory= CMDataSourceFactory.getDefault();
			dataSource= factory.newDataSource(getConfig());
		}
		return dataSource;
	}

	/**
	 * Sets {@link CMDataSource}
	 */
	public void setDataSource(CMDataSource dataSource)
	{
		this.dataSource= dataSource;
		// The cursor factory is cleared so that it is rebuilt around the new data source.
		this.cursorFactory= null;
	}

	/**
	 * Gets {@link CMDataSourceAwareCursorFactory}. Tries to create one according to {@link CMDataSource} if not already set with
	 * {@link #setCursorFactory(CMDataSourceAwareCursorFactory)}
	 *
	 * @see #getDataSource()
	 */
	public CMDataSourceAwareCursorFactory getCursorFactory()
	{
		if(this.cursorFactory == null)
		{
			this.cursorFactory= new DataSourceAwareCursorFactory(getDataSource());
		}
		return cursorFactory;
	}

	/**
	 * Sets {@link CMDataSourceAwareCursorFactory}
	 */
	public void setCursorFactory(CMDataSourceAwareCursorFactory cursorFactory)
	{
		this.cursorFactory= cursorFactory;
		// Keeps the data source in line with the factory. Passing null clears only the factory and
		// leaves the data source as it was.
		if(cursorFactory!= null)
		{
			this.dataSource= cursorFactory.getDataSource();
		}
	}
}
