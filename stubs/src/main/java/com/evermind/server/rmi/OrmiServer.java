// Stand-in for the JNDI service of an Oracle OC4J application server (not to be had), used by DataSourceLister; see README "Stand-ins".
package com.evermind.server.rmi;

import java.rmi.AccessException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves the data sources of one application over RMI (the JDK's registry on the given port), as
 * an OC4J server does over ORMI. Each data source is bound under a name such as "jdbc/RemoteDB"
 * to a JDBC URL, user and password; listing and lookup need the server's principal and
 * credentials.
 * <p>
 * Start: {@code java -cp stubs/target/classes com.evermind.server.rmi.OrmiServer PORT APPLICATION
 * PRINCIPAL CREDENTIALS NAME=URL,USER,PASSWORD ...}
 */
public class OrmiServer implements NamingService {
	private final String principal;
	private final String credentials;
	private final Map<String, String[]> dataSources = new LinkedHashMap<>();
	private Registry registry;

	public OrmiServer(String principal, String credentials) {
		this.principal = principal;
		this.credentials = credentials;
	}

	public void bind(String name, String url, String user, String password) {
		dataSources.put(name, new String[] { url, user, password });
	}

	/** Exports the service under the application name in a new registry on loopback. */
	public void start(int port, String application) throws RemoteException {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		registry = LocateRegistry.createRegistry(port);
		registry.rebind(application, UnicastRemoteObject.exportObject(this, 0));
	}

	public void stop() throws RemoteException {
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private void check(String aPrincipal, String aCredentials) throws AccessException {
		if (!principal.equals(aPrincipal) || !credentials.equals(aCredentials)) {
			throw new AccessException("Invalid username/password for " + aPrincipal);
		}
	}

	@Override
	public Map<String, String> list(String aPrincipal, String aCredentials, String context) throws RemoteException {
		check(aPrincipal, aCredentials);
		Map<String, String> result = new LinkedHashMap<>();
		String prefix = context.isEmpty() ? "" : context + '/';
		for (String name : dataSources.keySet()) {
			if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0) {
				result.put(name.substring(prefix.length()), "javax.sql.DataSource");
			}
		}
		return result;
	}

	@Override
	public String[] lookup(String aPrincipal, String aCredentials, String name) throws RemoteException {
		check(aPrincipal, aCredentials);
		return dataSources.get(name);
	}

	public static void main(String[] args) throws Exception {
		OrmiServer server = new OrmiServer(args[2], args[3]);
		for (int i = 4; i < args.length; i++) {
			String[] nameAndSource = args[i].split("=", 2);
			String[] source = nameAndSource[1].split(",", 3);
			server.bind(nameAndSource[0], source[0], source[1], source[2]);
		}
		server.start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Serving " + server.dataSources.keySet() + " for ormi://127.0.0.1:" + args[0] + "/" + args[1]);
	}
}
