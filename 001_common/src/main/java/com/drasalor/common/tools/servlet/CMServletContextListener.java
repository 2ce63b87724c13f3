/*
 * Entry point for applications configured through a servlet context listener instead of a
 * CMHttpServlet. contextInitialized stores the container's ServletContext before handing the
 * listener to CMApplicationContext.start. contextDestroyed runs the subclass shutdown hook, logs
 * any failure instead of rethrowing it, and clears the stored context afterwards.
 */
package com.drasalor.common.tools.servlet;

import com.drasalor.common.tools.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Subclassed in a servlet application in order to provide optional
 * initialization and shutdown code using
 * {@link CMServletApplication#initApplication(CMApplicationContext)}
 * and {@link CMServletApplication#destroyApplication()}.
 *
 * It should be configured in the <CODE>web.xml</CODE> file with a
 * <CODE>&lt;listener&gt;</CODE> element.
 */
public abstract class CMServletContextListener implements ServletContextListener, CMServletApplication
{
	private ServletContext servletContext;

	/**
	 * Calls the application initialization code.
	 *
	 * @param sce
	 */
	public void contextInitialized(ServletContextEvent sce)
	{
		// Stored before start, so startup code can already reach it through getServletContext().
		this.servletContext = sce.getServletContext();

		CMApplicationContext.start(this);
	}

	/**
	 * Calls the application shutdown code.
	 *
	 * @param sce
	 */
	public void contextDestroyed(ServletContextEvent sce)
	{
		try
		{
			this.destroyApplication();
		}
		catch (Exception e)
		{
			Logger.APPLICATION.error("CMServletContextListener#contextDestroyed() failed", e);
		}
		finally
		{
			// Cleared in finally, so the reference is dropped even if the hook throws.
			this.servletContext = null;
		}
	}

	/**
	 * May be overwritten by a derived listener.
	 *
	 * @throws Exception
	 */
	public void destroyApplication() throws Exception
	{

	}

	/**
	 *
	 * @return the servletContext
	 */
	public ServletContext getServletContext()
	{
		return this.servletContext;
	}

	/**
	 * The configuration type and default logging match those of CMHttpServlet.
	 */
	public CMConfigurationType getConfigurationType()
	{
		return CMConfigurationType.REMOTE;
	}

	public boolean isDefaultLogging()
	{
		return true;
	}
}
