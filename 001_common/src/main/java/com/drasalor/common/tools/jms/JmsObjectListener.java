/*
 * Receives the queue name, the deserialized object body and string-valued message properties from
 * JmsConsumer.
 */
package com.drasalor.common.tools.jms;

import java.io.Serializable;
import java.util.Properties;

/**
 * Listens object messages received from queue.
 * 
 */
public interface JmsObjectListener
 extends JmsListener {

	public void onObjectMessage(String queueName, Serializable msg, Properties properties)
	 throws Exception;
}
