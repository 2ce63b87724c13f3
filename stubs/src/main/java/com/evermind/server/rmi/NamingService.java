// Stand-in for the JNDI service of an Oracle OC4J application server (not to be had), used by DataSourceLister; see README "Stand-ins".
package com.evermind.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The remote side of the stand-in: the names an application's context holds, each a JDBC data
 * source given by URL, user and password.
 */
public interface NamingService extends Remote {

	/** @return name to class name of the entries directly under the context, for the given login */
	Map<String, String> list(String principal, String credentials, String context) throws RemoteException;

	/** @return URL, user and password of the data source, or null if the name is not bound */
	String[] lookup(String principal, String credentials, String name) throws RemoteException;
}
