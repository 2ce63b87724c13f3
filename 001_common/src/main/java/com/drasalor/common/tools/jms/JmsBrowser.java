/*
 * Reads messages from a queue without removing them, through a QueueBrowser created with an
 * optional message selector on the session that JmsQueue supplies. Each read method asks for a new
 * enumeration, so every call sees the queue as it is at that moment and nothing is consumed. The
 * typed readers keep only messages of their own type and, when given a list, append one Properties
 * per kept message, so both lists share indexes.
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
import javax.jms.ObjectMessage;
import javax.jms.QueueBrowser;
import javax.jms.TextMessage;

public class JmsBrowser extends JmsQueue {
	
	private final String filter;
	
	/**
	 * Set by doConnect; the read methods need it to be non-null.
	 */
	private QueueBrowser browser;
	
	/**
	 * Created through JmsBroker.addBrowser, which connects it before storing it.
	 */
	protected JmsBrowser(JmsBroker broker,
		String name, String filter) 
		{
		super(broker, name);
		this.filter = filter;
	}
	
	public boolean isEmpty() throws ComoException {
		String methodName = "JmsBrowser::isEmpty";
		try {
			return !browser.getEnumeration().hasMoreElements();
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, 
						ErrorType.JMS_ERROR, e);
		}
	}
	
	/**
	 * Properties come from JmsConsumer.getProperties; pass null to skip them, or a list that
	 * entries are appended to without clearing it first.
	 */
	public List<Message> getMessages(List<Properties> properties) throws ComoException 
	{
		String methodName = "JmsBrowser::getMessages";
		try {
			List<Message> messages = new ArrayList<Message>();
			Enumeration<?> iter = browser.getEnumeration();
			while(iter.hasMoreElements()) {
				Object obj = (Object)iter.nextElement();
				if(obj instanceof Message) {
					messages.add((Message)obj);
					if(properties != null) {
						properties.add(JmsConsumer.getProperties((Message)obj));
					}
				}
			}
			return messages;
		}
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, 
						ErrorType.JMS_ERROR, e);
		}
	}
	
	/**
	 * Messages of other types are skipped: a queue with two text messages and one bytes message
	 * yields two strings and two property entries.
	 */
	public List<String> getTextMessages(List<Properties> properties) throws ComoException 
	{
		String methodName = "JmsBrowser::getTextMessages";
		try {
			List<String> texts = new ArrayList<String>();
			Enumeration<?> iter = browser.getEnumeration();
			while(iter.hasMoreElements()) {
				Object obj = (Object)iter.nextElement();
				if(obj instanceof TextMessage) {
					texts.add(((TextMessage)obj).getText());
					if(properties != null) {
						properties.add(JmsConsumer.getProperties((Message)obj));
					}
				}
			}
			return texts;
		} 
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, 
						ErrorType.JMS_ERROR, e);
		}
	}
	
	public List<Serializable> getObjectMessages(List<Properties> properties) throws ComoException 
	{
		String methodName = "JmsBrowser::getObjectMessages";
		try {
			List<Serializable> objects = new ArrayList<Serializable>();
			Enumeration<?> iter = browser.getEnumeration();
			while(iter.hasMoreElements()) {
				Object obj = (Object)iter.nextElement();
				if(obj instanceof ObjectMessage) {
					objects.add(((ObjectMessage)obj).getObject());
					if(properties != null) {
						properties.add(JmsConsumer.getProperties((Message)obj));
					}
				}				
			}
			return objects;
		} 
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, 
						ErrorType.JMS_ERROR, e);
		}
	}
	
	public List<byte[]> getBytesMessages(List<Properties> properties) throws ComoException 
	{
		String methodName = "JmsBrowser::getBytesMessages";
		try {
			List<byte[]> bytes = new ArrayList<byte[]>();
			Enumeration<?> iter = browser.getEnumeration();
			while(iter.hasMoreElements()) {
				Object obj = iter.nextElement();
				if(obj instanceof BytesMessage)
				{
					BytesMessage bitMsg = (BytesMessage)obj;
					long length = bitMsg.getBodyLength();
					// Rejects bodies longer than an int can index before allocating; this
					// ComoException is not a JMSException, so it leaves the method without the
					// logError call.
					if(length > Integer.MAX_VALUE) {
						throw new ComoException("Bytes message size exceeds limit: " + length, 
								ErrorType.INVALID_ARGUMENT);
					}
					byte[] bytesMessageValue = new byte[(int) length];
					// Fills the array in one call, since its length equals the body length.
					bitMsg.readBytes(bytesMessageValue, bytesMessageValue.length);
					bytes.add(bytesMessageValue);
					if(properties != null) {
						properties.add(JmsConsumer.getProperties((Message)obj));
					}
				}	
			}			
			return bytes;
		} 
		catch (JMSException e) {
			getBroker().logError(methodName, null, e);
			throw new ComoException(methodName, 
						ErrorType.JMS_ERROR, e);
		}
	}

	@Override
	protected void doConnect() throws JMSException {
		// A null filter creates a browser without a selector.
		browser = getSession().createBrowser(getQueue(), filter);		
	}

	@Override
	protected void doClose() throws JMSException {
		browser.close();
	}
}
