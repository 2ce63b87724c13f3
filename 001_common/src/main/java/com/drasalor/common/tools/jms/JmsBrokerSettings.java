/*
 * Holds JmsBroker's connection settings and builds the JNDI Properties once, in the constructor.
 * JmsBroker.connect passes that object to InitialContext and reads the principal and credentials
 * keys from it.
 */
package com.drasalor.common.tools.jms;

import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.CMLoginToken;

import java.util.Properties;

public class JmsBrokerSettings {
	
	/**
	 * Fully qualified initial context factory class names for three providers, usable as the
	 * initialContextFactory argument.
	 */
	public static final String ACTIVE_MQ_INITIAL_CONTEXT_FACTORY = 
		"org.apache.activemq.jndi.ActiveMQInitialContextFactory";
	
	public static final String SONIC_MQ_INTIIAL_CONTEXT_FACTORY = 
		"com.sonicsw.jndi.mfcontext.MFContextFactory";
	
	public static final String WEB_SPHERE_MQ_INITIAL_CONTEXT_FACTORY = 
		"com.ibm.mq.jms.context.WMQInitialContextFactory";
	
	private final boolean enabled;
	
	private final Properties jndiProperties;
	
	private final String connectionFactory;
	
	private final long reconnectInterval; 
	
	/**
	 * The provider URL gets the port when it is positive and the parameters after a question mark
	 * when they are non-empty: url "u", port 7 and parameters "p" give "u:7?p", while port 0 and
	 * empty parameters leave "u". A null login token leaves out both security keys, so connect
	 * opens the connection without credentials.
	 */
	public JmsBrokerSettings(
			boolean enabled,
			String initialContextFactory, 
			String providerUrl,
			int providerPort,
			String connectionFactory,
			String connectionParameters,
			CMLoginToken securityPrincipalAndCredentials,
			long reconnectInterval) {
		
		this.enabled = enabled;
		
		this.connectionFactory = connectionFactory;
		jndiProperties = new Properties();
		jndiProperties.setProperty("java.naming.factory.initial",
				initialContextFactory);
		if(providerPort > 0) {
			providerUrl += ":" + providerPort;
		}
		if(!StringTools.isEmpty(connectionParameters)) {
			providerUrl += "?" + connectionParameters;
		}
		jndiProperties.setProperty("java.naming.provider.url",
				providerUrl);
		
		if(securityPrincipalAndCredentials != null) {
			jndiProperties.put("java.naming.security.principal",
					securityPrincipalAndCredentials.getPlainUsername());
		}
		if(securityPrincipalAndCredentials != null) {
			jndiProperties.put("java.naming.security.credentials",
					securityPrincipalAndCredentials.getPlainPassword());
		}
		
		jndiProperties.put("connectionFactoryNames", connectionFactory);
		
		this.reconnectInterval = reconnectInterval;
	}

	public boolean isEnabled() {		
		return enabled;
	}
	
	public Properties getJndiProperties() {
		return jndiProperties;
	}

	public String getConnectionFactory() {
		return connectionFactory;
	}
	
	public long getReconnectInterval() {
		return reconnectInterval;
	}
	
}
