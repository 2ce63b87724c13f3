// Stand-in for the JNDI client of an Oracle OC4J application server (not to be had), used by DataSourceLister; see README "Stand-ins".
package com.evermind.server.rmi;

import java.io.PrintWriter;
import java.net.URI;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

/**
 * Initial context factory for {@code ormi://host:port/application} URLs: the context asks the
 * {@link OrmiServer} there for the names it lists and looks up, with the principal and
 * credentials of the environment; a data source looked up connects through DriverManager.
 */
public class RMIInitialContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		URI url = URI.create(String.valueOf(environment.get(Context.PROVIDER_URL)));
		try {
			// This stub finds the server through the JDK RMI registry at the URL's host and port
			// and takes the path after the leading slash as the bound name, unlike OC4J's own
			// factory, which connects over its ORMI protocol.
			NamingService service = (NamingService) LocateRegistry.getRegistry(url.getHost(), url.getPort()).lookup(url.getPath().substring(1));
			return new OrmiContext(service, String.valueOf(environment.get(Context.SECURITY_PRINCIPAL)), String.valueOf(environment.get(Context.SECURITY_CREDENTIALS)));
		} catch (Exception e) {
			NamingException ne = new NamingException("Cannot reach " + url + ": " + e);
			ne.setRootCause(e);
			throw ne;
		}
	}

	/** The context of one application; only listing and lookup are served. */
	private static final class OrmiContext extends InitialContext {
		private final NamingService service;
		private final String principal;
		private final String credentials;

		OrmiContext(NamingService service, String principal, String credentials) throws NamingException {
			super(true);
			this.service = service;
			this.principal = principal;
			this.credentials = credentials;
		}

		@Override
		public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
			try {
				List<NameClassPair> pairs = new ArrayList<>();
				for (Map.Entry<String, String> entry : service.list(principal, credentials, name).entrySet()) {
					pairs.add(new NameClassPair(entry.getKey(), entry.getValue()));
				}
				return new Enumeration<>(pairs);
			} catch (java.rmi.RemoteException e) {
				NamingException ne = new NamingException(e.getMessage());
				ne.setRootCause(e);
				throw ne;
			}
		}

		@Override
		public Object lookup(String name) throws NamingException {
			String[] source;
			try {
				source = service.lookup(principal, credentials, name);
			} catch (java.rmi.RemoteException e) {
				NamingException ne = new NamingException(e.getMessage());
				ne.setRootCause(e);
				throw ne;
			}
			if (source == null) {
				throw new NameNotFoundException(name);
			}
			return new DriverManagerDataSource(source[0], source[1], source[2]);
		}

		/**
		 * This does nothing, whereas InitialContext.close would close its default context and let
		 * go of its environment.
		 */
		@Override
		public void close() {
		}
	}

	private static final class Enumeration<T> implements NamingEnumeration<T> {
		private final java.util.Iterator<T> iterator;

		Enumeration(List<T> items) {
			iterator = items.iterator();
		}

		@Override
		public T next() {
			return iterator.next();
		}

		@Override
		public boolean hasMore() {
			return iterator.hasNext();
		}

		@Override
		public void close() {
		}

		@Override
		public boolean hasMoreElements() {
			return iterator.hasNext();
		}

		@Override
		public T nextElement() {
			return iterator.next();
		}
	}

	/** A data source that opens a new JDBC connection per call. */
	private static final class DriverManagerDataSource implements DataSource {
		private final String url;
		private final String user;
		private final String password;

		DriverManagerDataSource(String url, String user, String password) {
			this.url = url;
			this.user = user;
			this.password = password;
		}

		@Override
		public Connection getConnection() throws SQLException {
			return DriverManager.getConnection(url, user, password);
		}

		@Override
		public Connection getConnection(String aUser, String aPassword) throws SQLException {
			return DriverManager.getConnection(url, aUser, aPassword);
		}

		@Override
		public PrintWriter getLogWriter() {
			return DriverManager.getLogWriter();
		}

		@Override
		public void setLogWriter(PrintWriter out) {
			DriverManager.setLogWriter(out);
		}

		@Override
		public void setLoginTimeout(int seconds) {
			DriverManager.setLoginTimeout(seconds);
		}

		@Override
		public int getLoginTimeout() {
			return DriverManager.getLoginTimeout();
		}

		@Override
		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			throw new SQLFeatureNotSupportedException();
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			throw new SQLException("Not a wrapper");
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) {
			return false;
		}
	}
}
