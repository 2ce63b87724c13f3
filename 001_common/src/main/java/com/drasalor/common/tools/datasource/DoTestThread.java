/*
 * Worker thread for the pooling data source test: it checks out a connection, passes its cursor to
 * the test's consumer, returns the connection, and releases the shared semaphore when it finishes.
 */
package com.drasalor.common.tools.datasource;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.concurrent.Semaphore;

class DoTestThread extends Thread {
	private final Semaphore semaphore;
	private final CMDataSource ds;
	
	DoTestThread(String name, Semaphore semaphore, CMDataSource source) {
		super(name);
		this.semaphore = semaphore;
		ds = source;
	}

	@Override
	public void run() {
		try {
			doTest();
		} catch (ComoException e) {
			PoolingDataSourceTest.fail(e.getMessage());
		} finally {
			// The release sits in finally, so the waiting test counts this thread even when the
			// check fails.
			semaphore.release();
		}
	}

	private void doTest() throws ComoException {
		SQLAccess sqlAcc = ds.getConnection().getCursor();
		PoolingDataSourceTest._consume(sqlAcc);
		ds.releaseConnection(sqlAcc.getDb());
	}
}
