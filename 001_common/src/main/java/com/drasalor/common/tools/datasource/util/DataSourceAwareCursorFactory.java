/*
 * Hands out cursors on connections borrowed from the wrapped CMDataSource and gives each
 * connection back once its cursors are closed. getCursor borrows a connection, opens a cursor,
 * attaches an Awareness close hook and wraps the cursor together with this factory.
 */
package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.database.SQLAccessAutoCloseableWrapper;
import com.drasalor.common.tools.datasource.CMDataSource;
import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Default implementation of {@link CMDataSourceAwareCursorFactory}
 */
public class DataSourceAwareCursorFactory implements CMDataSourceAwareCursorFactory
{
	protected CMDataSource dataSource;

	private class Awareness implements Runnable
	{
		private final CMDb connection;

		public Awareness(CMDb connection)
		{
			this.connection= connection;
		}

		@Override
		public void run()
		{
			// A connection with other open cursors is kept; only when the cursor count reaches
			// zero is it released to the data source.
			if(connection.getCursorCount() == 0)
			{
				dataSource.releaseConnection(connection);
			}
		}
	}

	public DataSourceAwareCursorFactory(CMDataSource dataSource)
	{
		this.dataSource= dataSource;
	}

	@Override
	public SQLAccess getCursor() throws ComoException
	{
		CMDb connection= dataSource.getConnection();
		SQLAccess sqlAcc= connection.getCursor();
		sqlAcc.addCloseHook(new Awareness(connection));
		return new SQLAccessAutoCloseableWrapper(sqlAcc, this);
	}

	@Override
	public void releaseCursor(SQLAccess sqlAcc)
	{
		if(sqlAcc != null) sqlAcc.close();
	}

	@Override
	public CMDataSource getDataSource()
	{
		return dataSource;
	}
}
