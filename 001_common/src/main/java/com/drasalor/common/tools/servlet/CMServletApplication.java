/*
 * Contract between an application entry point and CMApplicationContext. The implementer reports
 * its servlet prefixes, servlet context, configuration location, id, logging choice and temp
 * directory need, and supplies the startup and shutdown hooks. The shown implementations,
 * CMHttpServlet and CMServletContextListener, both pass themselves to CMApplicationContext.start,
 * report a REMOTE configuration with default logging, and give subclasses empty shutdown hooks.
 * getServletPrefix() must never return null, because the error page converts its result to an
 * array without checking.
 */
package com.drasalor.common.tools.servlet;

import com.drasalor.common.tools.misc.ApplicationId;

import java.util.List;

import javax.servlet.ServletContext;

/**
 * Interface of application services.
 */
public interface CMServletApplication
{
	/**
	 * Returns the servlet prefixes. Guaranteed to return a non null value.
	 *
	 * @return
	 */
	public List<String> getServletPrefix();

	/**
	 * Return servlet context or <CODE>null</CODE> if the application is a
	 * desktop application.
	 *
	 * @return
	 */
	public ServletContext getServletContext();

	/**
	 * Returns the configuration type, that identifies the location of the application configuration.
	 *
	 * @return
	 */
	public CMConfigurationType getConfigurationType();

	/**
	 * Returns the application id.
	 *
	 * @return
	 */
	public ApplicationId getApplicationId();

	/**
	 * Return <CODE>true</CODE> if no user specific logging configuration file is defined.
	 * The user then gets a default logging configuration. This method ist used by
	 * the {@link CMApplicationContext}.
	 *
	 * @return
	 */
	public boolean isDefaultLogging();

	/**
	 * Return <CODE>true</CODE> if the application needs a temp files directory, which
	 * the {@link CMApplicationContext} then checks and creates at startup.
	 *
	 * @return
	 */
	public default boolean isTempDirRequired() {
		// By default no temp directory is requested; implementers override this to get one.
		return false;
	}

	/**
	 * Called in order to initialize the application after startup. Implementers
	 * may use the application context or other services provided by the context
	 * but have to keep in mind, that such services are initialized concurrently.
	 * <p/>
	 * Multi threaded Servlet containers may call the service method of
	 * {@link CMHttpServlet} in a different thread before the initialization of the
	 * application is finished. The service then waits for the initialization
	 * to finish.
	 * <p/>
	 * Administrative access to filters may still work without a correct application
	 * context. Therefore it is probably a good idea not to rely completely on it during
	 * startup, and initialize application specific code using the
	 * {@link CMServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)} method.
	 *
	 * @param applicationContext
	 * @throws Exception
	 */
	public abstract void initApplication(CMApplicationContext applicationContext) throws Exception;

	/**
	 * Called in order to shutdown the application.
	 *
	 * @throws Exception
	 */
	public abstract void destroyApplication() throws Exception;
}
