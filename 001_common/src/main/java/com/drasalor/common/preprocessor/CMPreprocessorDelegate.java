/*
 * Base for preprocessing steps that read a CMPreprocessorContext, which setContext must supply
 * before process runs. Steps that need a database call processWithCursor. It builds a data source
 * from the context's configuration and password crypter, opens a connection and a cursor, and
 * hands the cursor to doProcessWithCursor, which by default returns an empty file list.
 */
package com.drasalor.common.preprocessor;

import com.drasalor.common.tools.database.ClosableCMDb;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datasource.ClosableCMDataSource;
import com.drasalor.common.tools.datasource.util.CMDataSourceFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;

public abstract class CMPreprocessorDelegate {
	private CMPreprocessorContext context;

	public CMPreprocessorContext getContext() {
		return context;
	}

	public void setContext(CMPreprocessorContext context) {
		this.context = context;
	}

	public abstract List<File> process() throws Exception;

	protected List<File> processWithCursor() throws Exception {
		CMDataSourceFactory dsf = CMDataSourceFactory.getDefault();
		// Resources close in reverse order: the cursor first, then the connection wrapper, then
		// the data source.
		try (
			ClosableCMDataSource dataSource = new ClosableCMDataSource(
				dsf.newDataSource(context.getDataSourceConfiguration(context.getPwCrypt()))
			);
			ClosableCMDb db = new ClosableCMDb(dataSource.getDatasouce().getConnection());
			SQLAccess sqlAcc = db.getDb().getCursor()
		) {
			return doProcessWithCursor(sqlAcc);
		}
	}

	protected List<File> doProcessWithCursor(SQLAccess sqlAcc) throws Exception {
		return Collections.emptyList();
	}
}
