/*
 * Base servlet that holds back or rejects requests depending on how application startup went.
 * init() installs a waiting CMServiceRelocator and passes the servlet to
 * CMApplicationContext.start. When initApplication(CMApplicationContext) runs, it stores the
 * context, runs the subclass hook, picks a pass-through or error relocator from the context state,
 * and wakes any threads parked in the waiting one. service() always delegates to the current
 * relocator, and normal dispatch ends in doService(). destroy() runs the subclass shutdown hook
 * and then drops the context.
 */
package com.drasalor.common.tools.servlet;

import com.drasalor.common.tools.logging.Logger;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclassed in a regular servlet application to provide optional
 * application specific initialization and shutdown code using
 * {@link #initApplication(CMApplicationContext)} and
 * {@link #destroyApplication()}.
 */
public abstract class CMHttpServlet extends HttpServlet implements CMServletApplication
{
	private static final long serialVersionUID = -1957893214423437413L;

	private CMApplicationContext applicationContext;

	/**
	 * Requests that arrive before init() swaps in the waiting relocator go straight to
	 * doService().
	 */
	private CMServiceRelocator relocator = new CMServiceRelocator.Passthru(this);

	@Override
	public final void init(ServletConfig config) throws ServletException
	{
		// Final, so subclasses cannot bypass the container path through GenericServlet, which
		// stores the config and then calls init().
		super.init(config);
	}

	@Override
	public final void init()
	{
		//
		// Pill some time because a servlet container like tomcat may
		// call the service() method in a separate thread before the
		// initApplication() finished.
		//

		this.relocator = new CMServiceRelocator.Wait(this);
		CMApplicationContext.start(this);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// The field is read on every request, so a request that Wait sends back here after
		// initialization reaches the replacement relocator.
		this.relocator.service(req, res);
		return;
	}

	/**
	 * Passes the request on to the regular servlet dispatching.
	 *
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doService(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		super.service(req, res);
	}

	public CMApplicationContext getApplicationContext()
	{
		return this.applicationContext;
	}

	@Override
	public void initApplication(CMApplicationContext applicationContext)
	{
		this.applicationContext = applicationContext;

		try
		{
			this.initApplication();
		}
		catch (Exception e)
		{
			// A failing hook is reported to the context instead of being thrown, so the finally
			// block always gets to choose the relocator.
			this.applicationContext.setInitError("Initializing the application failed.", e);
		}
		finally
		{
			// Release the waiting relocator that was active during initialization
			CMServiceRelocator monitor = this.relocator;
			// The new relocator is assigned while holding the old one's monitor, the same lock
			// Wait.service holds between its checks, so woken threads see the replacement.
			synchronized (monitor)
			{
				try
				{
					switch (this.getApplicationContext().getState())
					{
						case UNDEFINED:
							this.applicationContext.setInitError("Servlet startup unfinished.");
							this.relocator = new CMServiceRelocator.Error(this);
							break;

						case ERRONEOUS:
							this.relocator = new CMServiceRelocator.Error(this);
							break;

						case INITIALIZED:
							this.relocator = new CMServiceRelocator.Passthru(this);
							break;

						default:
							this.applicationContext.setInitError("Unknown application state: "+this.applicationContext.getState());
							this.relocator = new CMServiceRelocator.Error(this);
							break;
					}
				}
				finally
				{
					// Runs even if the switch throws, so requests waiting in Wait are always
					// released.
					monitor.setInactive();
					monitor.notifyAll();
				}
			}
		}
	}

	/**
	 * May be overwritten by a derived servlet.
	 *
	 * @throws Exception
	 */
	public void initApplication() throws Exception
	{

	}

	@Override
	public void destroy()
	{
		try
		{
			this.destroyApplication();
		}
		catch (Exception e)
		{
			Logger.APPLICATION.error("CMHttpServlet#destroy() failed", e);
		}

		// Cleared only after the hook, so destroyApplication() can still use the context.
		this.applicationContext = null;
		super.destroy();
	}

	/**
	 * May be overwritten by a derived servlet.
	 *
	 * @throws Exception
	 */
	@Override
	public void destroyApplication() throws Exception
	{

	}

	@Override
	public CMConfigurationType getConfigurationType()
	{
		return CMConfigurationType.REMOTE;
	}

	@Override
	public boolean isDefaultLogging()
	{
		return true;
	}
}
