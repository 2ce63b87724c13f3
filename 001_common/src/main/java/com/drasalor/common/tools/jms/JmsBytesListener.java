/*
 * Callback for a consumer's bytes messages, receiving the body and its properties.
 */
package com.drasalor.common.tools.jms;

import java.util.Properties;

public interface JmsBytesListener extends JmsListener {
	public void onBytesMessage(String consumer, 
			byte[] message, Properties properties) throws Exception;
}
