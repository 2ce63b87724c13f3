/*
 * Receives messages from one queue, optionally narrowed by a selector, and hands each one to
 * registered listeners chosen by their listener interface and the message type. JmsQueue.connect
 * opens the session and calls doConnect, which registers this object as the asynchronous listener,
 * and doClose detaches it. Registration and delivery share the listener list under its lock. A
 * message is acknowledged only when some listener took it and none threw.
 */
package com.drasalor.common.tools.jms;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class JmsConsumer extends JmsQueue
implements MessageListener {

	private final String filter;
	private MessageConsumer consumer;
	private final List<JmsListener> listeners;

	protected JmsConsumer(final JmsBroker broker, final String name, final String filter) {

		super(broker, name);

		this.filter = filter;
		this.listeners = new ArrayList<JmsListener>();
	}

	public void addListener(final JmsListener listener) {

		synchronized(listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(final JmsListener listener) {

		synchronized(listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Returns a snapshot taken under the lock, so onMessage can iterate while other threads add or
	 * remove listeners without a ConcurrentModificationException.
	 */
	protected JmsListener[] getListeners() {

		synchronized(listeners) {
			JmsListener[] copyOfListeners = new JmsListener[listeners.size()];
			copyOfListeners = listeners.toArray(copyOfListeners);
			return copyOfListeners;
		}
	}

	protected String getFilter() {

		return filter;
	}

	/**
	 * Each listener is matched by the first branch that fits. A JmsMessageListener gets every
	 * message raw, while each typed listener gets only its own message type, with the body
	 * extracted and the properties copied. A listener that fits no branch is skipped.
	 */
	public void onMessage(final Message msg) {

		final String methodName = "JmsConsumer::onMessage";
		String step = new StringBuilder("notifying listeners @").append(getName()).append(" (").append(filter).append(")").toString();
		getBroker().logInfo(methodName, step);

		// flags
		boolean acknowledge = true;
		// consumed means at least one listener got the message; a single listener failure clears
		// acknowledge for the whole delivery.
		boolean consumed = false;

		for(JmsListener listener: getListeners()) {

			try {
				if (listener instanceof JmsMessageListener) {

					// notify of generic message
					final JmsMessageListener msgListener = (JmsMessageListener) listener;
					msgListener.onMessage(getName(), msg);
					consumed = true;
				}

				else if (listener instanceof JmsTextListener
						&& msg instanceof TextMessage) {

					// notify of text message
					final TextMessage txtMsg = (TextMessage) msg;
					final JmsTextListener txtListener = (JmsTextListener) listener;
					txtListener.onTextMessage(getName(), txtMsg.getText(), getProperties(msg));
					consumed = true;
				}

				else if (listener instanceof JmsObjectListener
						&& msg instanceof ObjectMessage) {

					// notify of object message
					final ObjectMessage objMsg = (ObjectMessage) msg;
					final JmsObjectListener objListener = (JmsObjectListener) listener;
					final Serializable objectMessageValue = objMsg.getObject();
					Properties properties = getProperties(msg);
					objListener.onObjectMessage(getName(), objectMessageValue, properties);
					consumed = true;
				}

				else if (listener instanceof JmsBytesListener
						&& msg instanceof BytesMessage) {

					// notify of bytes message
					final BytesMessage bitMsg = (BytesMessage) msg;
					final JmsBytesListener bitListener = (JmsBytesListener) listener;

					final long bodyLength = bitMsg.getBodyLength();
					// The array below is sized by an int, so a body longer than Integer.MAX_VALUE
					// bytes, such as 3,000,000,000, is rejected; the catch below then withholds
					// the acknowledge.
					if (bodyLength > Integer.MAX_VALUE) {
						throw new ComoException(new StringBuilder(
								"Bytes message size exceeds limit: ").append(
										bodyLength).toString(), ErrorType.INVALID_ARGUMENT);
					}

					final byte[] bytesMessageValue = new byte[(int) bodyLength];
					// Puts the body in read mode at its start, so a bytes listener served earlier
					// does not leave the stream at its end.
					bitMsg.reset();
					bitMsg.readBytes(bytesMessageValue, bytesMessageValue.length);

					final Properties properties = getProperties(msg);
					bitListener.onBytesMessage(getName(), bytesMessageValue, properties);
					consumed = true;
				}
			}
			catch (Exception e) {
				// listener execution failed,
				// the message will not be
				// acknowledged
				acknowledge = false;
				getBroker().logError(methodName, step, e);
			}
		}

		if (consumed && acknowledge) {

			// send message acknowledge
			step = "acknowledge message";
			getBroker().logInfo(methodName, step);

			try {
				// In a CLIENT_ACKNOWLEDGE session this acknowledges every message the session has
				// delivered so far, not only this one.
				msg.acknowledge();
			}
			catch (JMSException e) {
				getBroker().logError(methodName, step, e);
			}
		}

		else if (!consumed) {
			getBroker().logInfo(methodName, "message not consumed, no acknowledge sent");
		}
	}


	/**
	 * Reads every property through getStringProperty, so numeric or boolean properties reach
	 * listeners in their string form.
	 */
	protected static Properties getProperties(Message message) throws JMSException {
		
		Properties properties = new Properties();
		
		Enumeration<?> iter = message.getPropertyNames();
		while (iter.hasMoreElements()) {

			String key = (String) iter.nextElement();
			String value = message.getStringProperty(key);
			properties.setProperty(key, value);
		}
		
		return properties;
	}

	@Override
	protected void doConnect() throws JMSException {

		consumer = getSession().createConsumer(getQueue(), filter);
		consumer.setMessageListener(this);
	}

	@Override
	protected void doClose() throws JMSException {

		// Detaches this object as listener before closing the consumer; the field is then nulled,
		// so a later doConnect creates a fresh consumer.
		consumer.setMessageListener(null);
		consumer.close();
		consumer = null;
	}
}
