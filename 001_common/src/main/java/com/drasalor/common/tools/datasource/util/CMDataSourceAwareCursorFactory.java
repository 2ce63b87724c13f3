package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.datasource.CMDataSource;

/**
 * Extends standard {@link CMCursorFactory} capable of holding {@link CMDataSource}. Core objective of this factory is
 * to automate Cursor creation and cleanup of underlying data source.
 */
public interface CMDataSourceAwareCursorFactory extends CMCursorFactory
{
	/**
	 * Provides underlying {@link CMDataSource}
	 *
	 * @return
	 */
	public CMDataSource getDataSource();
}
