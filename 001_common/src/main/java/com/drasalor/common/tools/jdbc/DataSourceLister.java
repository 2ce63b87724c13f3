/*
 * Checks a remote naming server from the command line. main builds the lister, whose constructor
 * turns on debug output and sets the application and database log filters to LOW. listDataSources
 * then connects with simple authentication and prints each binding under the jdbc context with its
 * class. It then looks up one data source and opens a connection to show that it is reachable.
 * Failures are printed, not thrown, and the finally block closes the connection and context.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.logging.Logger;

import java.sql.Connection;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.sql.DataSource;

/**
 * Utility class to test data sources.
 */
public class DataSourceLister
{
	/**
	 * Constructor, sets debug and logging filters
	 */
	DataSourceLister()
	{
		Debug.on();
		Logger.APPLICATION.setFilter(Debug.Level.LOW);
		Logger.DATABASE.setFilter(Debug.Level.LOW);
	}


	/**
	 * Method to list the existing data sources
	 */
	void listDataSources()
	{
		// Declared outside the try so the finally block can close whatever was opened before a
		// failure.
		InitialContext context = null;
		DataSource ds = null;
		Connection con = null;

        Properties properties = null;
        String dsName = null;

		try
		{
			properties = new Properties();

			properties.put("java.naming.factory.initial","com.evermind.server.rmi.RMIInitialContextFactory");
			// The system properties DataSourceLister.url/.principal/.credentials point it at another server.
			properties.put("java.naming.provider.url",System.getProperty("DataSourceLister.url","ormi://203.0.113.10:12401/Remotedb"));
			properties.put("java.naming.security.authentication","simple");
			properties.put("java.naming.security.principal",System.getProperty("DataSourceLister.principal","oc4jadmin"));
			properties.put("java.naming.security.credentials",System.getProperty("DataSourceLister.credentials","<password>"));

			// Now use this context factory implementation
			System.out.println("Creating context...");
			context = new InitialContext(properties);

			System.out.println("Data sources available for application " + properties.get("java.naming.provider.url"));
			NamingEnumeration<NameClassPair> list = context.list("jdbc");
			while (list.hasMore())
			{
				NameClassPair pair = list.next();
				System.out.println(pair.getName() +" (" + pair.getClassName() + ')');
			}
			list.close();

			// The data source to test
			dsName = "jdbc/RemoteDB";
			System.out.println("Looking up data source " + dsName + "...");
			// An unbound name makes lookup throw, which goes to the catch block; the null check
			// covers only a name bound to null.
			ds = (DataSource)context.lookup(dsName);

			if (ds == null)
			{
				System.out.println("Data source " + dsName + " not found");
				return;
			}

			System.out.println("Getting connection...");
			// The connection only shows that the source is reachable; nothing runs on it before
			// finally closes it.
			con = ds.getConnection();

			if (con == null)
			{
				System.out.println("Could not get connection from data source");
				return;
			}
		}
		catch (Exception e)
        {
			// Exceptions stop here, so main returns normally; only this printed message, possibly
			// null, shows the cause.
			System.out.println("An error occurred while determining the data sources.");
            System.out.println(e.getMessage());
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (Throwable th)
                {
                    /* Ignore */
                }
            }

            if (context != null)
            {
                try
                {
                    context.close();
                }
                catch (Throwable th)
                {
                    /* Ignore */
                }
            }


        }
	}
	/**
	 * Main method, runs tests on default data source
	 */
	public static void main(String[] args)
	{
		// The constructor's debug and log filter settings take effect before listDataSources runs.
		DataSourceLister lister = new DataSourceLister();

		lister.listDataSources();
	}
}
