package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.datasource.CMDataSourceConfiguration;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

/**
 * Abstract implementation of {@link CMDataSourceConfiguration}.
 */
public abstract class AbstractDataSourceConfiguration implements CMDataSourceConfiguration
{
	private CMLoginToken loginToken;
	private CMProperties properties= new CMProperties();

	/**
	 * Default constructor for configurations.
	 */
	protected AbstractDataSourceConfiguration(){}

	/**
	 * Sets the <code>value</code> for specified <code>key</code>
	 * @param key the property key
	 * @param value the property value
	 */
	protected void setProperty(String key, String value)
	{
		// A null value removes the key instead of storing it, so getProperty then returns null for
		// that key.
		if(value!= null)
		{
			properties.setProperty(key, value);
		}else
		{
			properties.remove(key);
		}
	}

	/**
	 * Gets the value for specified <code>key</code>
	 * @return the property value or <code>null</code> if
	 * there is no value saved with specified <code>key</code>
	 */
	protected String getProperty(String key)
	{
		return properties.getProperty(key);
	}

	public void setConnectionProperties(CMProperties properties)
	{
		// Null is replaced by an empty property set, so getConnectionProperties never returns
		// null.
		this.properties= properties != null? properties: new CMProperties();
	}

	@Override
	public CMProperties getConnectionProperties()
	{
		return properties;
	}

	public void setLoginToken(CMLoginToken loginToken)
	{
		this.loginToken= loginToken;
	}

	@Override
	public CMLoginToken getLoginToken()
	{
		return loginToken;
	}

	public void setSchemaOwner(CMLoginToken schemaOwner)
	{
		if(schemaOwner!= null)
		{
			setProperty("SchemaOwnerUsername", schemaOwner.getPlainUsername());
			setProperty("SchemaOwnerPassword", schemaOwner.getPlainPassword());
		}else
		{
			setProperty("SchemaOwnerUsername", null);
			setProperty("SchemaOwnerPassword", null);
		}
	}

	@Override
	public CMLoginToken getSchemaOwner()
	{
		String username= properties.getProperty("SchemaOwnerUsername");
		String password= properties.getProperty("SchemaOwnerPassword");
		// Falls back to the login token when either the stored username or the stored password is
		// null or empty. Both values then come from the login token, never one from each source.
		if(StringTools.isEmpty(username) || StringTools.isEmpty(password))
		{
			username= loginToken.getPlainUsername();
			password= loginToken.getPlainPassword();
		}
		return new CMLoginToken(username, password);
	}
}
