package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.remotedb.RemoteDBDb;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

/**
 * Configuration for Remote Db DataSource
 */
public class RemoteDbDataSourceConfiguration extends AbstractDataSourceConfiguration
{

	/**
	 * Creates RemoteDbDataSourceConfiguration
	 *
	 * @param loginToken {@link CMLoginToken} to be good enough credentials to get a
	 * connection to database by given <code>url</code>
	 * @param url connection string in the form as <code>host:port</code>
	 * @param alias dbserver alias name
	 * @param language the language code
	 */
	public RemoteDbDataSourceConfiguration(CMLoginToken loginToken, String url, String alias, String language)
	{
		setLoginToken(loginToken);
		setUrl(url);
		setAlias(alias);
		setLanguage(language);
	}

	/**
	 * Optional connection URL. <code>host:port</code>, optionally followed by encoded
	 * parameters in square brackets which are moved to the connection properties.
	 *
	 * @param url
	 */
	public void setUrl(String url)
	{
		// Bracketed parameters are moved into the connection properties before the URL is stored.
		// For example, "host:1234[T=30, P=4096]" stores "host:1234".
		url= addEncodedParameters(getConnectionProperties(), url);
		setProperty("url", url);
	}

	/**
	 * Getter for url
	 *
	 * @return
	 */
	public String getUrl()
	{
		return getProperty("url");
	}

	/**
	 * Sets dbserver alias
	 * 
	 * @param alias
	 */
	public void setAlias(String alias)
	{
		setProperty("alias", alias);
	}
	
	/**
	 * Sets language
	 * 
	 * @param language
	 */
	public void setLanguage(String language)
	{
		setProperty("language", language);
	}

	@Override
	public RemoteDBDb newCMDb()
	{
		return new RemoteDBDb();
	}

	private static String addEncodedParameters(CMProperties properties, String url)
	{
		// Only a trailing "]" with a matching "[" is parsed. "[]" strips the brackets but adds no
		// properties.
		if(url.endsWith("]"))
		{
			int beginIndex= url.lastIndexOf('[');
			if(beginIndex> -1)
			{
				String parameters= url.substring(beginIndex+1, url.length()-1);
				if(parameters.length() > 0)
				{
					// Splits on commas followed by optional horizontal whitespace.
					String[] args= parameters.split(",\\h*");
					char ch= parameters.charAt(0);
					// A leading digit selects the positional form. For example, "30,4096" sets
					// T=30 and P=4096.
					if(Character.isDigit(ch))
					{
						addEncodedParametersOld(properties, args);
					}else
					{
						addEncodedParametersNew(properties, args);
					}
				}
				url= url.substring(0, beginIndex);
			}
		}
		return url;
	}

	private static void addEncodedParametersOld(CMProperties properties, String[] args)
	{
		if(args.length > 0)
		{
			int timeout= NumberTools.parseInt(args[0]);
			// Values that are not above zero are skipped, leaving any earlier T or P untouched.
			if(timeout > 0)
			{
				properties.setInt("T", timeout);
			}
		}
		if(args.length > 1)
		{
			int packetSize= NumberTools.parseInt(args[1]);
			if(packetSize > 0)
			{
				properties.setInt("P", packetSize);
			}
		}
	}

	private static void addEncodedParametersNew(CMProperties properties, String[] args)
	{
		for(String arg : args)
		{
			// Entries that are not exactly key=value are ignored. Keys are upper-cased: "c=1" sets
			// boolean C to true, and "t=30" sets int T to 30.
			String[] aKEYeVALUE= arg.split("=");
			if(aKEYeVALUE.length== 2)
			{
				// Negative values, and unparsable ones via the -1 fallback, are skipped.
				int value= NumberTools.parseInt(aKEYeVALUE[1], -1);
				if(0 <= value)
				{
					String key= aKEYeVALUE[0].toUpperCase();
					switch(key)
					{
						case "C": case "Z":
							properties.setBool(key, value != 0);
							break;
						default:
							properties.setInt(key, value);
					}
				}
			}
		}
	}
}
