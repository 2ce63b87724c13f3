/*
 * Checks a user name and password by attempting an LDAP bind with them through JNDI. The
 * constructor reads the server URL, a principal template, an optional trust store path and the
 * FastBind switch from Properties. authorize fills the template with the escaped user name, opens
 * an InitialLdapContext with those credentials and reports whether that bind succeeded. The
 * context is closed again at once and nothing is read from the directory, so each call only tests
 * the credentials against the configuration read at construction.
 */
package com.drasalor.common.tools.authorization;

import com.drasalor.common.tools.logging.Logger;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;

/**
 * A class to authorize users against an LDAP server.<br>
 * 
 * Remarks:
 * <p>Here is ia sample that configures an authorization object
 * for an LDAP server that runs on the same maschine as Como 
 * does. In this example the LDAP server listens on port 389 of
 * the localhost loopback-device.
 * Furthermore the <i>id</i> of a user that tries to authorize 
 * is expected to have the following form:<br>
 * <i>uXXXXX</i><br>
 * where XXXXX represents a variable digit-sequence up to
 * 5 digits.</p>
 * 
 * Authorization properties and their default values regarding the example above:</br>
 * <p>LdapURL&nbsp;&nbsp;  --> ldap://localhost:389<br>
 *    LdapUser --> cn=%U%,cn=SAPAtS,ou=user<br>
 * Here the placeholder %U% is substituted against the passed user.</p> 
 * <p>FastBind should be set to Y if Active Directory-server is used.</p>
 * <p> KeyStore must contain a path to the file with CA-certificates for securing the connection.  </p>
 *
 */
public class LDAPAuthorization implements IAuthorization {
	/**Name of the authorization-property that contains the URL to an LDAP-server<br>*/	
	public static final String LdapURL  = "LdapURL" ;

	/**Name of the authorization-property that contains path to an user <br>*/
	public static final String LdapUser = "LdapUser";
	
	public static final String fastBind = "FastBind";
	
	public static final String KeyStore = "KeyStore";
	
	/**
	 * Always set to "simple" by the constructor and passed on as the JNDI authentication mode.
	 */
	private String saslMech;
	private String userPath;
	private String ldapURL;
	/**
	 * Stays null unless FastBind is enabled; it is handed to every InitialLdapContext as its
	 * connection controls.
	 */
	private Control[] fastBindCtrl;
	private String sslKeyStore;
	
	/**
	 * Connection control sent with the bind when FastBind is on; it carries no value and is marked
	 * critical, so a server that does not support it must reject the bind rather than ignore it.
	 */
	class FastBindConnectionControl implements Control {
		static final long serialVersionUID = 978563412L;

		/**
		 * 
		 * @see javax.naming.ldap.Control#getEncodedValue()
		 */
		public byte[] getEncodedValue() {
			return null;
		}

		/**
		 * 
		 * @see javax.naming.ldap.Control#getID()
		 */
		public String getID() {
			return "1.2.840.113556.1.4.1781";
		}

		/**
		 * 
		 * @see javax.naming.ldap.Control#isCritical()
		 */
		public boolean isCritical() {
			return true;
		}
	};
	
	
	public LDAPAuthorization(Properties props) {
		this.ldapURL = props.getProperty(LdapURL);
		userPath = props.getProperty(LdapUser);
		boolean doFastBind = false;

		sslKeyStore = props.getProperty(KeyStore);
		saslMech = "simple";

		// Both are required; the trust store and FastBind are optional.
		if (ldapURL == null || userPath == null) {
			throw new IllegalArgumentException("ldapProperties must contain LdapURL and LdapUser");
		}
		// Bind mode default is "false". To use FastBind set "Y" or "y"
		String fastBindVal = props.getProperty(fastBind);
		// Only the first character decides: "Yes" or "y" enable it, while "No", "true" or an empty
		// string leave it off.
		if (fastBindVal != null && fastBindVal.length() > 0) {
			char fChar = fastBindVal.charAt(0);
			doFastBind = (fChar == 'y' || fChar == 'Y');
		}
		if ( doFastBind ) {
			fastBindCtrl = new Control[] {new FastBindConnectionControl()};
		}
	}
	
	/**
	 * 
	 * @see com.drasalor.common.tools.authorization.IAuthorization#authorize(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean authorize(String user, String password) throws RuntimeException {
		// an empty password would lead to an unauthenticated bind that always succeeds
		if (password != null && password.length() == 0) {
			return(false);
		}
		DirContext ctx = null;
		// The user name is escaped as an RDN value before it replaces every %U%, so commas or plus
		// signs in it cannot change the DN; e.g. template cn=%U%,ou=user with user a,b gives
		// cn=a\,b,ou=user.
		String principal = userPath.replace("%U%", Rdn.escapeValue(user));
   		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ldapURL);
		env.put(Context.SECURITY_AUTHENTICATION, saslMech);
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, password);

		// The trust store path becomes a JVM-wide system property before the SSL connection is
		// opened.
		if (sslKeyStore != null) {
			System.setProperty("javax.net.ssl.trustStore", sslKeyStore);
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		try {
			// Constructing the context performs the bind; reaching the next line means the server
			// accepted the credentials.
			ctx = new InitialLdapContext(env, fastBindCtrl);
			return (true);
		} catch (AuthenticationException authException) {
			Logger.APPLICATION.log(new Exception(
					"Authorization failed", authException));
			return(false);
			
		} 
		catch (NamingException ne) {
			Logger.APPLICATION.log(new Exception("Authorization failed",ne));
			return(false);
			
		} finally {
			// ctx is still null when the bind failed; a close failure is only logged and does not
			// change the result already returned.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception e) {
					Logger.APPLICATION.log(new Exception("DirContext.close() failure",e));
				}
			}
		}
		
	}

}
