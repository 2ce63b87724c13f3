/*
 * Wraps one pooled database connection together with a sequential id taken from a static counter,
 * its creation time, a checkout counter and the current user. The pool uses isValid to decide
 * whether the connection may still be handed out.
 */
package com.drasalor.common.tools.datasource.pool;

import com.drasalor.common.tools.database.CMDb;

class PooledConnection {
	
	private static long nextId = 1;
	private final long id = nextId++;
	private final CMDb connection;
	private final long timeOfCreation;
	private long checkOutCount;
	private String user;
	
	PooledConnection(CMDb connection) {
		this.connection = connection;
		timeOfCreation = System.currentTimeMillis();
	}
	
	public long getId() {
		return id;
	}

	public String getUser() {
		return user;
	}
	
	public void setUser(String user) {
		this.user = user;
	}

	public CMDb getConnection() {
		return connection;
	}

	public boolean isValid() {
		// A connection older than the pool's maximum age is rejected even while it is still open
		// and consistent.
		if (System.currentTimeMillis() - timeOfCreation > PoolingDataSource.MAX_CONNECTION_AGE_MILLIS) {
			return false;
		}
		if (!connection.isConnected()) {
			return false;
		}
		if (connection.isInconsistent()) {
			return false;
		}
		return true;
	}
	
	public void incrementCheckOutCount() {
		checkOutCount++;
	}
	
	@Override
	public String toString() {
		// Joins the simple class name, id, checkout count and user; for example, id 3 checked out
		// twice for user app gives Name#3.2@app.
		return new StringBuilder(connection.getClass().getSimpleName())
		.append("#").append(id)
		.append(".").append(checkOutCount)
		.append("@").append(user)
		.toString();
	}
}
