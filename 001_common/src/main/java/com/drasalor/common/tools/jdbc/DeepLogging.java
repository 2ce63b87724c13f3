package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.database.SQLAccess;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Keeps, per connection, the call stacks of the SQLAccess objects using it.
 */
public class DeepLogging {

	/**
	 * Pairs a registered connection with the stack text recorded for each SQLAccess that used it.
	 * The log map is guarded by synchronizing on this object.
	 */
	class DeepLogInfo {
		public Connection		connection = null;
		public Map<SQLAccess, String>	log = new HashMap<SQLAccess, String>();

		public DeepLogInfo( final Connection connection ) {
			this.connection = connection;
		}
	}

	/**
	 * Keyed by the time that addConnectionTime returns. Adding a second connection with the same
	 * time replaces the earlier entry.
	 */
	private final Map<Long, DeepLogInfo> logs = new HashMap<Long, DeepLogInfo>();

	public void addConnectionLog(Connection connection, long conectionTime) {
		synchronized (logs) {
			logs.put(conectionTime, new DeepLogInfo(connection));
		}
	}

	public void addSQLAccessLog(Connection connection, SQLAccess sqlAccess) {
		// The Throwable only captures the current call stack and is never thrown.
		Throwable t = new Throwable();
		StackTraceElement st[] = t.getStackTrace();

		if (st != null) {
			StringBuilder temp = new StringBuilder();
			DeepLogInfo deepInfo = null;
			int firstIndex = -1;
			int lastIndex = -1;

			// firstIndex ends at the last JdbcDb frame seen and lastIndex at the last other
			// com.drasalor frame. Once both are set, the first frame outside com.drasalor ends the
			// scan, so outer callers are left out.
			for (int i = 0; i < st.length; i++) {
				if (st[i].getClassName().equals(
						"com.drasalor.common.tools.jdbc.JdbcDb")) {
					firstIndex = i;
				} else if (st[i].getClassName().startsWith("com.drasalor")) {
					lastIndex = i;
				} else if (firstIndex >= 0 && lastIndex >= 0) {
					break;
				}
			}

			//calls coming from JdbcAccess.finalize are ignored
			if (firstIndex >= 0 && lastIndex >= 0 && !(st[lastIndex].getClassName().equals("com.drasalor.common.tools.jdbc.JdbcAccess") && st[lastIndex].getMethodName().equals("finalize"))) {
				temp.append("\n\r");

				// Frames are written outermost first, down to the JdbcDb frame, one "class
				// [method:line]" line each.
				for (int i = lastIndex; i >= firstIndex; i--) {
					temp.append(st[i].getClassName());
					temp.append(" [");
					temp.append(st[i].getMethodName());
					temp.append(":");
					temp.append(st[i].getLineNumber());
					temp.append("]\n");
				}
				
				//add to the connection's log
				deepInfo = getConnectionLog(connection);
				// A connection that was never added, or was already removed, records nothing.
				if (deepInfo != null) {
					synchronized (deepInfo) {
						deepInfo.log.put(sqlAccess, temp.toString());
					}
				}
			}
		}
	}

	public void removeSQLAccessLog( final Connection connection, final SQLAccess sqlAccess ) {
		DeepLogInfo deepInfo = null;

		//remove information from the connection's log
		deepInfo = getConnectionLog(connection);
		if (deepInfo != null)
			synchronized (deepInfo) {
				deepInfo.log.remove(sqlAccess);
			}
	}
	
	public void removeConnectionLog( final Connection connection ) {
		// Iterates over a copy of the keys so entries can be removed during the loop. Every entry
		// holding this connection is removed.
		for (Long key : getThreadSafeKeySet()) {
			DeepLogInfo deepLogInfo = logs.get(key);
			if ((deepLogInfo != null) && deepLogInfo.connection == connection) {
				synchronized (logs) {
					logs.remove( key );
				}
			}
		}
	}

	private DeepLogInfo getConnectionLog(Connection connection) {
		DeepLogInfo retInfo = null;

		// Connections are matched by identity, not equals. If one connection was added under
		// several times, any one of its entries may be returned.
		for (Long key : getThreadSafeKeySet()) {
			DeepLogInfo deepLogInfo = logs.get(key);
			if ((deepLogInfo != null) && deepLogInfo.connection == connection) {
				retInfo = deepLogInfo;
				break;
			}
		}

		return retInfo;
	}

	/**
	 * Returns an unmodifiable copy of the current keys that can be safely iterated.
	 * 
	 * @return copy of the key set
	 */
	private Set<Long> getThreadSafeKeySet() {
		synchronized (logs) {
			return Collections.unmodifiableSet(new HashSet<Long>(logs.keySet()));
		}
	}
	
	public static long addConnectionTime( Properties connectionProperties ) {
		// This millisecond value serves both as the key for addConnectionLog and as the
		// connectionUID tag.
		long connectionTime = System.currentTimeMillis();

		// The tag is only appended to a client info that is already non-empty, e.g. "lagoUser=x;"
		// becomes "lagoUser=x;connectionUID=1234;".
		if ((connectionProperties.getProperty(JdbcAdditionalProperties.ORACLE_PROPERTY_CLIENTINFO) != null) &&
		    (connectionProperties.getProperty(JdbcAdditionalProperties.ORACLE_PROPERTY_CLIENTINFO).length() > 0)) {
			String oldClientInfo = connectionProperties.getProperty(JdbcAdditionalProperties.ORACLE_PROPERTY_CLIENTINFO);
			oldClientInfo += "connectionUID=" + connectionTime + ";";
			connectionProperties.setProperty(JdbcAdditionalProperties.ORACLE_PROPERTY_CLIENTINFO,	oldClientInfo);
		}
		
		return connectionTime;
	}
	
	/**
	 * Returns a readable string containing all connections and the SQLAccess objects calling it
	 * 
	 */
	@Override
	public String toString() {
		Map.Entry<Long, DeepLogInfo> entry = null;
		Map.Entry<SQLAccess, String> entry2 = null;
		Iterator<Map.Entry<Long, DeepLogInfo>> i = null;
		Iterator<Map.Entry<SQLAccess, String>> j = null;
		StringBuilder retBuf = null;
		
		retBuf = new StringBuilder();
		// The connection map stays locked for the whole walk, and each entry's log is locked while
		// it is read.
		synchronized( logs ) {
			for(i = logs.entrySet().iterator(); i.hasNext();) {
				entry = i.next();
				retBuf.append( "\n" );
				retBuf.append( entry.getKey() );
				synchronized( entry.getValue() ) {
					for(j = entry.getValue().log.entrySet().iterator(); j.hasNext();){
						entry2 = j.next();
						retBuf.append( "\n" );
						retBuf.append( entry2.getValue() );
					}
				}
				retBuf.append( "\n" );
			}
		}
		
		return retBuf.toString();
	}
}
