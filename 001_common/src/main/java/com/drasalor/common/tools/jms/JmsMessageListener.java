package com.drasalor.common.tools.jms;

import javax.jms.Message;

/**
 * Generic JMS message listener.
 * 
 */
public interface JmsMessageListener extends JmsListener {

	/**
	 * Notifies of new generic message.
	 * 
	 * @param queueName Name of JMS queue originating the message.
	 * @param msg The received JMS message.
	 * @throws Exception on message handling error.
	 */
	public void onMessage(String queueName, Message msg) throws Exception;
}
