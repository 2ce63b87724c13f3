/*
 * Reads the LAGO 4 configuration only from the default XML file inside configPath, ignoring the
 * URL, user and password; a null configPath yields null.
 */
package com.drasalor.common.config.lago4;

import com.drasalor.common.tools.exceptions.ComoException;

import java.io.File;

public class Lago4ConfigXmlReaderStub extends Lago4ConfigXmlReader
{
	@Override
	public Lago4Config getConfig(String configUrl, String configPath, String user, String password)
	{
		Lago4Config lagoConfig = null;

		if (configPath != null)
		{
			System.out.println("LAGO 4 configuration file found: " + configPath);
			try
			{
				lagoConfig = read(new File(configPath, Lago4Config.DefaultXmlFileName));
			}
			catch (ComoException e)
			{
				// A read failure is only printed, so null is returned and the "read" message below
				// still appears.
				e.printStackTrace();
			}
			System.out.println("LAGO 4 configuration file read.");
		}
		return lagoConfig;
	}
}
