/*
 * Sends messages to one queue through a MessageProducer that exists only between connect and
 * close. JmsQueue.connect builds the session and calls doConnect to create the producer. After
 * that, the factory methods build messages on that session and send delivers them. Every JMS
 * failure is logged through the broker and rethrown as a ComoException of type JMS_ERROR.
 */
package com.drasalor.common.tools.jms;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class JmsProducer extends JmsQueue {

	/**
	 * Null until doConnect runs and again after doClose; send and setDeliveryModePersistent rely
	 * on it being set.
	 */
	private MessageProducer producer;

	protected JmsProducer(final JmsBroker broker, final String name) {

		super(broker, name);
	}

	protected MessageProducer getProducer() {

		return producer;
	}

	/**
	 * Sends the specified message.
	 * @param msg Message to be sent.
	 * @throws ComoException In case of JMS error.
	 */
	public void send(final Message msg) throws ComoException {

		final String methodName = "JmsProducer::send";
		final String step = new StringBuilder("sending message @").append(getName()).toString();
		getBroker().logInfo(methodName, step);
		try {
			getProducer().send(msg);
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}

	/**
	 * Creates a text message.
	 * @param value Text message value.
	 * @return The text message.
	 * @throws ComoException In case of JMS error.
	 */
	public TextMessage createTextMessage(final String value) throws ComoException {

		final String methodName = "JmsProducer::createTextMessage";
		getBroker().logInfo(methodName, null);
		try {
			return getSession().createTextMessage(value);
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}

	/**
	 * Creates an object message.
	 * @param value Object message value.
	 * @return The object message.
	 * @throws ComoException In case of JMS error.
	 */
	public ObjectMessage createObjectMessage(final Serializable value) throws ComoException {

		final String methodName = "JmsProducer::createObjectMessage";
		getBroker().logInfo(methodName, null);
		try {
			return getSession().createObjectMessage(value);
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}

	/**
	 * Creates a new bytes message.
	 * @param value Byte message value.
	 * @return The byte message.
	 * @throws ComoException In case of JMS error.
	 */
	public BytesMessage createBytesMessage(final byte[] value) throws ComoException {

		final String methodName = "JmsProducer::createBytesMessage";
		getBroker().logInfo(methodName, null);
		try {
			try {
				// An IllegalStateException is passed to the broker's onException, then creation is
				// tried exactly once more. Any JMSException from the retry, and any other
				// JMSException from the first attempt, goes to the outer catch and becomes a
				// ComoException.
				return doCreateBytesMessage(value);
			}
			catch (javax.jms.IllegalStateException e) {
				// hand the failure to the broker, then retry once
				getBroker().onException(e);
				return doCreateBytesMessage(value);
			}
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}

	/**
	 * Creates the message on the current session and writes the whole array into its body,
	 * returning it ready to send.
	 */
	protected BytesMessage doCreateBytesMessage(final byte[] value) throws JMSException {

		BytesMessage message = getSession().createBytesMessage();
		message.writeBytes(value);
		return message;
	}

	@Override
	protected void doConnect() throws JMSException {

		producer = getSession().createProducer(getQueue());
	}

	public void setDeliveryModePersistent(final boolean persistent) throws ComoException {

		final String methodName = "JmsProducer::setDeliveryMode";
		getBroker().logInfo(methodName, null);
		try {
			// Defaults to NON_PERSISTENT and switches to PERSISTENT only when asked; the setting
			// applies to later send calls on this producer.
			int deliveryMode = DeliveryMode.NON_PERSISTENT;
			if (persistent){
				deliveryMode = DeliveryMode.PERSISTENT;
			}
			producer.setDeliveryMode(deliveryMode);
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, ErrorType.JMS_ERROR, e);
		}
	}

	@Override
	protected void doClose() throws JMSException {

		// Only the producer is closed here; JmsQueue.close closes the session right after.
		producer.close();
		producer = null;
	}
}
