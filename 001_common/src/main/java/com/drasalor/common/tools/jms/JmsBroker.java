/*
 * Owns one JMS connection, found through JNDI from JmsBrokerSettings, and keeps named consumers,
 * producers and browsers in maps keyed by name, so each name is created and connected once.
 * Sending goes through a named producer: sendText, sendObject and sendBytes build the message with
 * that producer, copy Properties onto it as string properties, then send it. close shuts down
 * consumers, producers and the connection but keeps the map entries, so a later connect rebuilds
 * the connection and reconnects every stored producer and consumer. A connection error triggers
 * onException, which retries reconnect until it succeeds, and a shutdown hook closes the broker
 * when the JVM exits.
 */
package com.drasalor.common.tools.jms;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.ILog;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JmsBroker {
	
	private final JmsBrokerSettings settings;
	/**
	 * Keyed by the name given to addConsumer; entries survive close so connect can reconnect them.
	 */
	private final Map<String, JmsConsumer> consumers;
	private final Map<String, JmsProducer> producers;
	private final Map<String, JmsBrowser> browsers;
	
	private ILog logger;
	/**
	 * The shutdown hook that is registered now, or null when none is; connect and reconnect
	 * register one and close removes it.
	 */
	private DisposeGuard disposeGuard;
	
	private Connection connection;
	
	/**
	 * Connects at once but leaves the connection unstarted, because both maps are still empty;
	 * call start before expecting consumers to receive anything.
	 */
	public static JmsBroker newInstance(JmsBrokerSettings settings,
			ILog logger) throws ComoException
	{
		JmsBroker jmsBroker = new JmsBroker(settings, logger);
		jmsBroker.connect();
		return jmsBroker;
	}

	// shutdown hook that closes the broker when the JVM exits
	private class DisposeGuard extends Thread {
		/**
		 * Closes the broker on finalization only if this guard is still the registered one, so a
		 * guard that close already removed does nothing.
		 */
		public void finalize() {
			if(disposeGuard == this) {
				run();
			}
		}
		/**
		 * Clears disposeGuard before calling close, so close's finally skips removeShutdownHook,
		 * which the JVM rejects with IllegalStateException once shutdown has begun; close errors
		 * are dropped here.
		 */
		public void run() {
			disposeGuard = null;
			try {
				close();
			} catch (ComoException e) {}
		}
	}
	
	/**
	 * Only stores settings and logger and creates empty maps; no connection exists until connect
	 * runs, so getConnection returns null until then.
	 */
	public JmsBroker(final JmsBrokerSettings settings, final ILog logger) 
	{
		this.settings = settings;
		this.logger = logger;
		this.consumers = new HashMap<String, JmsConsumer>();
		this.producers = new HashMap<String, JmsProducer>();
		this.browsers = new HashMap<String, JmsBrowser>();
	}
	
	public JmsBrokerSettings getSettings() {
		return settings;
	}
	
	public void setLogger(ILog logger) {
		SafeGuard.notNull(logger);
		this.logger = logger;
	}
	
	protected Connection getConnection() {
		return connection;
	}
	
	/**
	 * Returns the stored consumer for this name if there is one; otherwise creates one with no
	 * selector, connects it and only then stores it, so a failed connect leaves no entry.
	 */
	public JmsConsumer addConsumer(String consumer) 
		throws ComoException {
		JmsConsumer jmsConsumer = consumers.get(consumer);
		if(jmsConsumer == null) {
			jmsConsumer = new JmsConsumer(this, consumer, null);
			jmsConsumer.connect();
			consumers.put(consumer, jmsConsumer);
		}	
		return jmsConsumer;
    }
	
	/**
	 * Same lookup as the one-argument form: if the name is already registered, the stored consumer
	 * is returned and this filter is ignored, e.g. addConsumer("q", "a=1") after addConsumer("q")
	 * returns the unfiltered consumer.
	 */
	public JmsConsumer addConsumer(String consumer, String filter) 
		    throws ComoException {
		JmsConsumer jmsConsumer = consumers.get(consumer);
		if(jmsConsumer == null) {
			jmsConsumer = new JmsConsumer(this, consumer, filter);
			jmsConsumer.connect();
			consumers.put(consumer, jmsConsumer);
		}
		return jmsConsumer;
	}
	
	/**
	 * Removes the entry before closing, so the name is gone even when close throws; returns null
	 * for an unknown name.
	 */
	public JmsConsumer removeConsumer(String consumer) 
		throws ComoException {
		JmsConsumer jmsConsumer = consumers.remove(consumer);
		if(jmsConsumer != null) {
			jmsConsumer.close();
		}	
		return jmsConsumer;
	}
	
	public JmsConsumer getConsumer(String consumer) {
		return consumers.get(consumer);
	}
	
	/**
	 * Expects the consumer to be registered already through addConsumer; getConsumer returns null
	 * for an unknown name.
	 */
	public void addListener(String consumer, JmsListener listener) {
		JmsConsumer jmsConsumer = getConsumer(consumer);
		jmsConsumer.addListener(listener);
	}
	
	/**
	 * Unlike addListener, an unknown consumer name is ignored here.
	 */
	public void removeListener(String consumer, JmsListener listener) {
		JmsConsumer jmsConsumer = consumers.get(consumer);
		if(jmsConsumer != null) {
			jmsConsumer.removeListener(listener);
		}			
	}
	
	/**
	 * Same get-or-create rule as addConsumer: a producer is stored only after its connect
	 * succeeds.
	 */
	public JmsProducer addProducer(String producer) 
			throws ComoException {
		JmsProducer jmsProducer = producers.get(producer);
		if(jmsProducer == null) {
			jmsProducer = new JmsProducer(this, producer);
			jmsProducer.connect();
			producers.put(producer, jmsProducer);			
		}
		return jmsProducer;
	}
	
	public JmsProducer removeProducer(String producer) 
		throws ComoException {
		JmsProducer jmsProducer = producers.remove(producer);
		if(jmsProducer != null) {
			jmsProducer.close();
		}	
		return jmsProducer;
	}
	
	public JmsProducer getProducer(String producer) 
			throws ComoException {
		return producers.get(producer);
	}
	
	/**
	 * Requires a producer registered under this name through addProducer.
	 */
	public void send(String producer, Message message) 
			throws ComoException {
		JmsProducer jmsProducer = getProducer(producer);				
		jmsProducer.send(message);
	}
	
	/**
	 * Builds the message through the named producer, stamps the properties on it, then sends it;
	 * sendObject and sendBytes follow the same three steps.
	 */
	public void sendText(String producer, String message,
			Properties properties) 
		throws ComoException {
		TextMessage txtMsg = createTextMessage(producer, message);
		setProperties(txtMsg, properties);
		send(producer, txtMsg);
	}
	
	public void sendObject(String producer, Serializable message,
			Properties properties) 
		throws ComoException {
		ObjectMessage objMsg = createObjectMessage(producer, message);
		setProperties(objMsg, properties);
		send(producer, objMsg);
	}
	
	public void sendBytes(String producer, byte[] message,
			Properties properties) 
		throws ComoException {
		BytesMessage binMsg = createBytesMessage(producer, message);
		setProperties(binMsg, properties);
		send(producer, binMsg);
	}
	
	/**
	 * Copies every key as a JMS string property, including keys from the Properties defaults
	 * because propertyNames walks them; null properties leave the message unchanged. The first
	 * rejected key ends the loop with a ComoException, so later keys are not set and the message
	 * is not sent.
	 */
	private void setProperties(Message message, Properties properties) throws ComoException {
		String methodName = "JmsProducer::setProperties";
		if(properties != null) {
			String step = "setting properties";
			Enumeration<?> iter = properties.propertyNames();
			while(iter.hasMoreElements()) {
				String key = (String)iter.nextElement();
				String value = properties.getProperty(key);
				try {
					message.setStringProperty(key, value);
				} catch (JMSException e) {
					logError(methodName, step, e);
					throw new ComoException(methodName + " - " + step, 
							ErrorType.JMS_ERROR, e);				}
			}
		}
	}
	
	public TextMessage createTextMessage(String producer, String value) 
	throws ComoException {
		JmsProducer jmsProducer = getProducer(producer);				
		return jmsProducer.createTextMessage(value);
	}
	
	public ObjectMessage createObjectMessage(String producer, Serializable value) 
	throws ComoException {
		JmsProducer jmsProducer = getProducer(producer);				
		return jmsProducer.createObjectMessage(value);
	}
	
	public BytesMessage createBytesMessage(String producer, byte[] value) 
	throws ComoException {
		JmsProducer jmsProducer = getProducer(producer);				
		return jmsProducer.createBytesMessage(value);
	}
	
	/**
	 * Get-or-create keyed by name, like addConsumer; the filter applies only when the browser is
	 * first created.
	 */
	public JmsBrowser addBrowser(String browser, String filter) 
		throws ComoException {
		JmsBrowser jmsBrowser = browsers.get(browser);
		if(jmsBrowser == null) {
			jmsBrowser = new JmsBrowser(this, browser, filter);
			jmsBrowser.connect();
			browsers.put(browser, jmsBrowser);
		}	
		return jmsBrowser;
	}
	
	/**
	 * Browsers are closed only here; close and connect handle consumers and producers but not the
	 * entries in this map.
	 */
	public JmsBrowser removeBrowser(String browser) 
		throws ComoException {
		JmsBrowser jmsBrowser = browsers.remove(browser);
		if(jmsBrowser != null) {
			jmsBrowser.close();
		}	
		return jmsBrowser;
	}
	
	public JmsBrowser getBrowser(String browser) {
		return browsers.get(browser);
	}
	
	/**
	 * Tears down and rebuilds the connection and returns true only when connect succeeds; failures
	 * are logged, not thrown, so onException can loop on the result.
	 */
	public boolean reconnect() {
		String methodName = "JmsReceiver::reconnect";
		String step = "cloning consumer listeners";		
		boolean success = false;
		
		try {
			// close all connections
			step = "closing connections";
			try {
				// If the orderly close fails, the old connection is closed directly before connect
				// replaces the field.
				close();
			} catch(ComoException e) {
				logError(methodName, step, e);
				if(connection != null) {
					step = "force closing connection";
					try {
						connection.close();
					} catch (JMSException e1) {
						logError(methodName, step, e1);
					}					
				}
			}
			// initialize broker
			step = "initializing broker";
			connect();
			success = true;
		} catch (ComoException e) {
			logError(methodName, step, e);
		} finally {
			// Makes sure a shutdown hook is registered after the attempt, whatever its outcome;
			// the null check keeps a second hook from being added.
			if(disposeGuard == null) {
				disposeGuard = new DisposeGuard();
				Runtime.getRuntime().addShutdownHook(disposeGuard);
			}
		}
		return success;
	}
	
	/**
	 * Creates a new JNDI context and Connection on every call and overwrites the connection field;
	 * reconnect closes the old one first.
	 */
	public void connect()
		throws ComoException {
		String methodName = "JmsReceiver::setUp";
		String step = "setting up JNDI-context";
		
		try {			
			// set up the context for the JNDI lookups
			Context jndiContext = new InitialContext(settings.getJndiProperties());
			
			// look up connection factory
			step = "looking up connection factory";
			String factoryName = settings.getConnectionFactory();
			ConnectionFactory factory = (ConnectionFactory)jndiContext.lookup(factoryName);
			step = "creating connection";
			Properties properties = settings.getJndiProperties();
			// Credentials are passed only when both the principal and the credentials keys are in
			// the JNDI properties; otherwise the connection uses the default user identity.
			if(properties.containsKey("java.naming.security.principal") &&
					properties.containsKey("java.naming.security.credentials")) {
			
			connection = factory.createConnection(
					properties.getProperty("java.naming.security.principal"), 
					properties.getProperty("java.naming.security.credentials"));
			} else {
				connection = factory.createConnection();
			}
			
			// Sends asynchronous connection failures to onException, which drives the reconnect
			// loop.
			connection.setExceptionListener(new ExceptionListener() {
				@Override
				public void onException(JMSException exc) {
					JmsBroker.this.onException(exc);					
				}				
			});
			
			// Non-empty maps mean the broker is reconnecting: the connection is started and each
			// stored producer and consumer is reconnected on it. On a new broker both maps are
			// empty and the connection stays stopped until start.
			if(producers.size() > 0 || consumers.size() > 0) {
				// start
				step = "starting connection";
				connection.start();
				
				step = "connecting producers";
				for(JmsProducer producer : producers.values()) {
					producer.connect();
				}
				
				step = "connecting consumers";
				for(JmsConsumer consumer : consumers.values()) {
					consumer.connect();
				}	
			}
		} catch (NamingException e) {
			logError(methodName, step, e);
			throw new ComoException(methodName + " - " + step, 
					ErrorType.JAVA_NAMING_ERROR, e);
		} catch (JMSException e) {
			logError(methodName, step, e);
			throw new ComoException(methodName + " - " + step, 
					ErrorType.JMS_ERROR, e);
		} finally {
			// The hook is registered even when the connection fails, so JVM exit still runs close.
			if(disposeGuard == null) {
				disposeGuard = new DisposeGuard();
				Runtime.getRuntime().addShutdownHook(disposeGuard);
			}
		}
	}

	/**
	 * Pauses delivery on the connection; does nothing when no connection exists.
	 */
	public void stop()
	      throws ComoException {
		String methodName = "JmsConnection::stop";
		try {
         if(connection != null) {
				connection.stop();
         }
	      return;
      } catch (JMSException e) {
			logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}
	
	/**
	 * Unlike stop, a missing connection is an error here, reported as a JMS_ERROR ComoException.
	 */
	public void start()
      throws ComoException {
		String methodName = "JmsConnection::start";
		try {
         if(connection == null) {
				throw new JMSException("Broker not connected.");
			}
			connection.start();
	      return;
      } catch (JMSException e) {
			logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}		
	}
	
	/**
	 * Closes consumers, then producers, then the connection; map entries stay so connect can
	 * reconnect them. The connection field is cleared only after a successful close, and the
	 * shutdown hook is always deregistered.
	 */
	public void close() throws ComoException {
		String methodName = "JmsBroker::close";
		try {
			for(JmsConsumer jmsConsumer : consumers.values()) {
				jmsConsumer.close();
			}
			for(JmsProducer jmsProducer : producers.values()) {
				jmsProducer.close();
			}			
			if(connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (JMSException e) {
					logError(methodName, null, e);
					throw new ComoException(methodName, ErrorType.JMS_ERROR, e);				
				}
			}
		} finally {
			if(disposeGuard != null) {
				Runtime.getRuntime().removeShutdownHook(disposeGuard);
				disposeGuard = null;
			}
		}
	}
	
	protected void logInfo(final String methodName, String step)
	{
		StringBuilder outStr = new StringBuilder();
      outStr.append(methodName);
      if(step != null) 
      {
         outStr.append(": ").append(step);
      }
      logger.log(outStr.toString());
	}	
	
	/**
	 * The message has the form "Error in JmsBroker::close - step: ", with the exception handed to
	 * the logger separately; a null step drops the " - step" part.
	 */
	protected void logError(final String methodName, String step, Exception e)
	{
		StringBuilder outStr = new StringBuilder("Error in ");
      outStr.append(methodName);
      if(step != null) 
      {
         outStr.append(" - ").append(step);
      }
      outStr.append(": ");
      logger.error(outStr.toString(), e);
	}
	
	/**
	 * Runs from the connection's exception callback and retries reconnect, sleeping
	 * getReconnectInterval milliseconds between failed attempts and logging a count of them; an
	 * interrupt during the sleep ends the loop.
	 */
	void onException(Exception exc) {
		logError("Error on JMS connection received, trying to re-connect.", 
				null, exc);
		int tryCount = 0;
		while(!reconnect()) {
			tryCount++;
			logger.error("JmsBroker::reconnect - try #" + tryCount);
			try {
				Thread.sleep(settings.getReconnectInterval());
			} catch (InterruptedException e1) {
				break;
			}			
		}
		logger.error("JmsBroker::reconnect - connection established.");
	}
	
	/**
	 * Shows the producer and consumer maps; browsers are left out.
	 */
	public String toString() {
		return "["
		+ "producers=" + producers + ", "
		+ "consumers=" + consumers 
		+ "]";
	}
}
