/*
 * Wraps a Properties object so values can be read and written as strings, ints, booleans or lists,
 * with each typed call passing the raw string through ConfigTool.
 */
package com.drasalor.common.tools.config;

import java.util.Properties;

public class PropertiesConfig
{
	private final Properties	properties;

	public PropertiesConfig(Properties properties)
	{
		this.properties=properties;
	}

	public String getProperty(String key)
	{
		String value=null;
		if (properties!=null)
			value=properties.getProperty(key);
		// A missing key and a null Properties both give the empty string, so the typed readers
		// never receive null.
		return (value!=null)?value:"";
	}

	public void setProperty(String key, String value)
	{
		// Without a Properties object, writes are silently dropped.
		if (properties!=null)
			properties.setProperty(key,value);
	}
	
	public int readInt(String key, int defaultVal)
	{
		return ConfigTool.readInt(getProperty(key),defaultVal);
	}
	
	public void setInt(String key, int value)
	{
		setProperty(key,ConfigTool.getString(value));
	}
	
	public boolean readBool(String key, boolean defaultVal)
	{
		return ConfigTool.readBool(getProperty(key),defaultVal);
	}
	
	public void setBool(String key, boolean value)
	{
		setProperty(key,ConfigTool.getString(value));
	}
	
	public String[] getList(String key)
	{
		return ConfigTool.readList(getProperty(key));
	}
	
	public void setList(String key, String... value)
	{
		setProperty(key,ConfigTool.getString(value));
	}
}
