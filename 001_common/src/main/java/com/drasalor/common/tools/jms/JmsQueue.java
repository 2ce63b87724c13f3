/*
 * Base for a single queue endpoint that owns one JMS session on the broker's shared connection.
 * connect resolves the queue through JNDI, opens a non-transacted session with client
 * acknowledgement, and then calls the subclass hook doConnect. close reverses this with doClose
 * before closing the session. The broker supplies the settings, the connection and the logging,
 * and the queue and session fields stay null until connect sets them.
 */
package com.drasalor.common.tools.jms;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class JmsQueue {

	private final JmsBroker broker;
	private final String name;
	private Queue queue;
	private Session session;

	protected JmsQueue(final JmsBroker broker, final String name) {

		this.broker = broker;
		this.name = name;
	}

	protected JmsBroker getBroker() {

		return broker;
	}

	protected String getName() {

		return name;
	}

	protected Queue getQueue() {

		return queue;
	}

	protected Session getSession() {

		return session;
	}

	protected void connect() throws ComoException {

		final String methodName = "JmsQueue::connect";
		// step is updated before each stage, so a failure message names the stage that failed, for
		// example "JmsQueue::connect - creating session".
		String step = "creating JNDI context";
		broker.logInfo(methodName, step);
		try {
			Properties jndiProperties = getBroker().getSettings().getJndiProperties();
			// Adds queue.<name>, with name as its value, to the JNDI environment; this entry is
			// what the lookup of name below is given to resolve.
			jndiProperties.setProperty(new StringBuilder("queue.").append(this.name).toString(), name);
			Context jndiContext = new InitialContext(jndiProperties);

			// lookup queue
			step = new StringBuilder("looking up queue @").append(this.name).toString();
			broker.logInfo(methodName, step);
			this.queue = (Queue) jndiContext.lookup(name);

			// create session
			step = "creating session";
			broker.logInfo(methodName, step);
			// With CLIENT_ACKNOWLEDGE, messages count as delivered only when JmsConsumer calls
			// acknowledge, which recover relies on.
			this.session = getBroker().getConnection().createSession(false, Session.CLIENT_ACKNOWLEDGE);

			// set up consumer/producer
			step = "setting up consumer/producer";
			broker.logInfo(methodName, step);
			doConnect();
			step = "consumer/producer connected";
			broker.logInfo(methodName, step);
		}
		catch (NamingException e) {
			broker.logError(methodName, step, e);
			throw new ComoException(new StringBuilder(methodName)
			.append(" - ").append(step).toString(), ErrorType.JAVA_NAMING_ERROR, e);
		}
		catch (JMSException e) {
			broker.logError(methodName, step, e);
			throw new ComoException(new StringBuilder(methodName)
			.append(" - ").append(step).toString(), ErrorType.JMS_ERROR, e);
		}
	}

	protected abstract void doConnect() throws JMSException;

	protected void close() throws ComoException {

		final String methodName = "JmsQueue::close";
		broker.logInfo(methodName, null);
		try {
			// Subclass resources are released first because the consumer or producer belongs to
			// the session that is closed next.
			doClose();
			session.close();
		}
		catch (JMSException e) {
			broker.logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}

	protected abstract void doClose() throws JMSException;

	/**
	 * Creates a browser for messages in this queue.
	 * @return The created browser.
	 * @throws ComoException In case of JMS error.
	 */
	public JmsBrowser createBrowser() throws ComoException {

		return createBrowser(null);
	}

	/**
	 * Creates a browser with the specified filter.
	 * @param filter Filter condition.
	 * @return The created browser.
	 * @throws ComoException In case of JMS error.
	 */
	public JmsBrowser createBrowser(final String filter) throws ComoException {

		final String methodName = "JmsQueue::createBrowser";
		broker.logInfo(methodName, null);
		return broker.addBrowser(name, filter);
	}

	public void recover() throws ComoException {

		final String methodName = "JmsQueue::recover";
		broker.logInfo(methodName, null);
		try {
			// Asks the session to redeliver messages it has delivered but not yet acknowledged,
			// such as those withheld when a listener failed.
			session.recover();
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}

	@Override
	public String toString() {

		// String.valueOf gives "null" until connect has set the queue.
		return String.valueOf(this.queue);
	}
}
