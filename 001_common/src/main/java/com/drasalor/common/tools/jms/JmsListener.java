package com.drasalor.common.tools.jms;

/**
 * Generic JMS queue listener.
 * 
 */
public interface JmsListener {
}
