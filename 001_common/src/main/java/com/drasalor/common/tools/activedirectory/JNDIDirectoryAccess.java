/*
 * Opens a JNDI directory context from Properties: connectImpl validates five required keys, copies
 * those plus two optional keys into a fresh environment and builds an InitialDirContext, which the
 * base class stores. getDirContext casts that stored context back, and disconnectImpl closes it if
 * present.
 */
package com.drasalor.common.tools.activedirectory;

import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class JNDIDirectoryAccess extends AbstractActiveDirectoryAccess {

	/*
	 * Property: Class to use as the context factory
	 */
	public static final String JNDIContextFactory = "java.naming.factory.initial";


	/*
	 * Property: LDAP server URI
	 */
	public static final String JNDIProviderUrl = "java.naming.provider.url";

	/*
	 * Property: Security level
	 */
	public static final String JNDISecurityAuthentication = "java.naming.security.authentication";

	/*
	 * Property: Login name
	 */
	public static final String JNDISecurityPrincipal = "java.naming.security.principal";
	/*
	 * Property: Login password
	 */
	public static final String JNDISecurityCredentials = "java.naming.security.credentials";

	/*
	 * Property: Secured communication protocol 
	 */
	public static final String JNDISecurityProtocol = "java.naming.security.protocol";


	/**
	 * Property: LDAP read timeout (in milliseconds)
	 */
	public static final String JNDITimeout = "com.sun.jndi.ldap.read.timeout";


	@Override
	protected Object connectImpl(Properties properties) throws NamingException {

		// Throws IllegalArgumentException before any context is created; it is not a
		// NamingException, so connect passes it through unwrapped.
		checkConnectProperties(properties);

		// Only the listed keys reach the context, and any other entries in the given properties
		// are dropped. The security protocol and the read timeout are optional.
		Properties env = new Properties();
		env.put(JNDIContextFactory, properties.get(JNDIContextFactory));
		env.put(JNDIProviderUrl, properties.get(JNDIProviderUrl));
		env.put(JNDISecurityAuthentication, properties.get(JNDISecurityAuthentication));
		env.put(JNDISecurityPrincipal, properties.get(JNDISecurityPrincipal));
		env.put(JNDISecurityCredentials, properties.get(JNDISecurityCredentials));
		if (properties.containsKey(JNDISecurityProtocol)) {
			env.put(JNDISecurityProtocol, properties.get(JNDISecurityProtocol));
		}
		if (properties.containsKey(JNDITimeout)) {
			env.put(JNDITimeout, properties.get(JNDITimeout));
		}

		// The constructor can throw NamingException, which connect turns into a ComoException.
		return (new InitialDirContext(env));
	}

	public DirContext getDirContext() {
		// Null before connect or after disconnect; the cast relies on the stored object coming
		// from connectImpl.
		return (DirContext) getActiveDirectoryContext();
	}

	@Override
	protected void disconnectImpl() throws NamingException {
		DirContext dirContext = getDirContext();
		// Without a prior connect there is nothing to close, and the base class just clears the
		// field.
		if (dirContext != null) {
			dirContext.close();
		}
	}

	private void checkConnectProperties(Properties properties) {
		// Each check runs only while the earlier ones passed, so the first failure skips the rest,
		// in the order factory, URL, authentication, principal, credentials.
		boolean allOK = true;

		if (properties == null) {
			allOK = false;
		}

		if (allOK) {
			allOK = checkProperty(properties, JNDIContextFactory);
		}
		if (allOK) {
			allOK = checkProperty(properties, JNDIProviderUrl);
		}
		if (allOK) {
			allOK = checkProperty(properties, JNDISecurityAuthentication);
		}
		if (allOK) {
			allOK = checkProperty(properties, JNDISecurityPrincipal);
		}
		if (allOK) {
			allOK = checkProperty(properties, JNDISecurityCredentials);
		}

		if (!allOK) {
			throw new IllegalArgumentException("Not all JNDI Properties are setted");
		}
	}

	private boolean checkProperty (Properties properties, String propertyName) {
		boolean propertyOK = true;
		String propertyValue = null;

		// The cast means a non-String value under a required key throws ClassCastException instead
		// of failing the check.
		propertyValue = (String) properties.get(propertyName);
		if ( (propertyValue == null) || (propertyValue.isEmpty()) ) {
			propertyOK = false;
		}

		return propertyOK;
	}
}
