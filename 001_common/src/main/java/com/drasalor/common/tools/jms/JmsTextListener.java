/*
 * Gets the queue name, the text body and the string-valued properties of each text message.
 */
package com.drasalor.common.tools.jms;

import java.util.Properties;

/**
 * Listens text messages received from queue.
 * 
 */
public interface JmsTextListener
 extends JmsListener {

	public void onTextMessage(String queueName, String msg, Properties properties)
	 throws Exception;
}
