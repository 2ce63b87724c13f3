/*
 * Strategies a CMHttpServlet uses to handle each request during and after startup. Wait parks the
 * calling thread on its own monitor until setInactive() is called, then sends the request back
 * through the servlet's service(), which by then holds a different relocator. Passthru hands the
 * request to normal dispatch in doService(). Error renders an HTML status page from a template and
 * the application context, unless the request asks to be forced through.
 */
package com.drasalor.common.tools.servlet;

import com.drasalor.common.tools.config.ConfigTool;
import com.drasalor.common.tools.io.InputStreamTools;
import com.drasalor.common.tools.misc.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Decides how requests to a {@link CMHttpServlet} are handled
 * depending on the state of the application initialization.
 */
public abstract class CMServiceRelocator
{
	protected final CMHttpServlet servlet;

	/**
	 * Starts true and is only cleared by the servlet, under this object's monitor, when
	 * initialization ends.
	 */
	private boolean active = true;

	public CMServiceRelocator(CMHttpServlet servlet)
	{
		this.servlet = servlet;
	}

	public void setInactive()
	{
		this.active = false;
	}

	public boolean isActive()
	{
		return this.active;
	}

	/**
	 * Handles a request to the servlet.
	 *
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	public abstract void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;


	public static class Wait extends CMServiceRelocator
	{
		public Wait(CMHttpServlet servlet)
		{
			super(servlet);
		}

		/**
		 * Waits until the initialization has finished and then
		 * dispatches the request again.
		 *
		 * @param req
		 * @param res
		 * @throws ServletException
		 * @throws IOException
		 */
		@Override
		public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{
			// This is the same monitor the servlet locks when releasing waiters, and the
			// one-second timeout makes the loop recheck the flag even without a notification.
			synchronized(this)
			{
				while (this.isActive())
				{
					try
					{
						this.wait(1000);
					}
					catch (InterruptedException e)
					{
						// An interrupt is fatal only while initialization is still running;
						// otherwise the request simply continues.
						if (this.isActive())
							throw new ServletException("Waiting for relocator to turn inactive failed.");
						break;
					}
				}
			}

			// Re-dispatches instead of calling doService(), so the relocator chosen after
			// initialization (pass-through or error) decides what happens to the request.
			this.servlet.service(req, res);
		}
	}

	public static class Passthru extends CMServiceRelocator
	{
		public Passthru(CMHttpServlet servlet)
		{
			super(servlet);
		}

		@Override
		public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{
			this.servlet.doService(req, res);
		}
	}

	public static class Error extends CMServiceRelocator
	{
		public Error(CMHttpServlet servlet)
		{
			super(servlet);
		}

		/**
		 * Sends an error page unless the request forces normal processing.
		 *
		 * @param req
		 * @param res
		 * @throws ServletException
		 * @throws IOException
		 */
		@Override
		public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{
			final String REQ_PARAM_FORCE_REQUEST = "CMForceRequest";

			// A CMForceRequest parameter read as true skips the error page and dispatches
			// normally; a missing parameter falls back to false.
			if (ConfigTool.readBool(req.getParameter(REQ_PARAM_FORCE_REQUEST), false))
				this.servlet.doService(req, res);
			else
				this.sendResponseTemplate(res, "error.template");
		}
	}

	/**
	 * Sends an HTML page built from the given template and the application context.
	 *
	 * @param res
	 * @param templateFileName
	 * @throws IOException
	 */
	protected void sendResponseTemplate(HttpServletResponse res, String templateFileName) throws IOException
	{
		// Placeholders searched for in the template and replaced below with values from the
		// context and the manifest.
		final String INSTANCE_NAME              = "#{context.instanceName}";
		final String VERSION                    = "#{context.version}";
		final String COPYRIGHT                  = "#{context.copyright}";
		final String INIT_ERROR_MESSAGE         = "#{context.initErrorMessage}";
		final String INIT_ERROR_MESSAGE_2       = "#{context.initErrorMessage2}";
		final String INIT_ERROR                 = "#{context.initError}";
		final String APPLICATION_PROPERTIES_FILE_NAME = "#{context.applicationPropertiesFileName}";
		final String SERVLET_PREFIX             = "#{context.servletPrefix}";
		final String PROPERTIES_INFO            = "#{context.propertiesInfo}";

		// Without a context no page can be filled in, so the method answers with a 500 error
		// instead.
		CMApplicationContext appCtx = this.servlet.getApplicationContext();

		if (appCtx != null)
		{
			//
			// Prepare HTML template
			//

			String html;
			// The name is relative, so the template is looked up next to this relocator's class;
			// if it is absent, the inline page below, with the same placeholders, is used.
			InputStream is = this.getClass().getResourceAsStream(templateFileName);

			if (is != null)
			{
				try
				{
					html = InputStreamTools.toString(is, "UTF-8");
				}
				finally
				{
					is.close();
				}
			}
			else
			{
				html = "<!DOCTYPE html><html><head>"+
					 "<title>"+INSTANCE_NAME+"</title>"+
					 "</head><body>"+
					 "<h1>"+INSTANCE_NAME+"</h1>"+
					 "<pre>"+VERSION+"\n"+COPYRIGHT+"</pre>"+
					 "<p style=\"color:red;\">"+INIT_ERROR_MESSAGE+"</p>"+
				     "<p style=\"color:red;\">"+INIT_ERROR_MESSAGE_2+"</p>"+
					 "<pre>"+INIT_ERROR+"</pre>"+
					 "<p>Application properties file name: "+APPLICATION_PROPERTIES_FILE_NAME+"</p>"+
					 "<p>Application prefix (comma separated list): "+SERVLET_PREFIX+"</p>"+
					 "<pre>"+PROPERTIES_INFO+"</pre>"+
					 "</body></html>";
			}

			//
			// Get version of archive
			//

			String title   = null;
			String version = null;
			String copyright = null;

			Package pkg = this.servlet.getClass().getPackage();

			is = this.servlet.getClass().getResourceAsStream("/META-INF/MANIFEST.MF");
			if (is != null)
			{
				try
				{
					Manifest mf = new Manifest(is);
					Attributes attr = mf.getMainAttributes();

					title     = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
					version   = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
					copyright = attr.getValue("Copyright");
				}
				finally
				{
					is.close();
				}
			}
			else if (pkg != null)
			{
				title     = pkg.getImplementationTitle();
				version   = pkg.getImplementationVersion();
			}

			// For example, title "App" and version "1.2" yield "App 1.2"; with neither value
			// present the version text is empty.
			if (version == null)
				version = "";
			if (title != null)
				version = title+" "+version;
			if (copyright == null)
				copyright = "";

			//
			// Build HTML page
			//

			html = StringTools.searchAndReplace(html, INSTANCE_NAME, appCtx.getInstanceName());
			html = StringTools.searchAndReplace(html, VERSION, version);
			html = StringTools.searchAndReplace(html, COPYRIGHT, copyright);
			html = StringTools.searchAndReplace(html, INIT_ERROR_MESSAGE, appCtx.getInitErrorMessage() != null ? appCtx.getInitErrorMessage() : "");

			// The init error's stack trace fills the INIT_ERROR slot. Its message appears as a
			// second line only when it is non-null and differs from the context's init error
			// message.
			String initErrorMessage2 = "";
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw)
;			if (appCtx.getInitError() != null)
			{
				appCtx.getInitError().printStackTrace(pw);

				initErrorMessage2 = appCtx.getInitError().getLocalizedMessage();
				if (initErrorMessage2 == null || initErrorMessage2.equals(appCtx.getInitErrorMessage()))
					initErrorMessage2 = "";
			}
			pw.flush();

			html = StringTools.searchAndReplace(html, INIT_ERROR_MESSAGE_2, initErrorMessage2);
			html = StringTools.searchAndReplace(html, INIT_ERROR, sw.toString());

			String applicationPropertiesFileName = appCtx.getApplicationPropertiesFileName();
			// LOCAL configurations show a fixed notice instead of a properties file name.
			if (this.servlet.getConfigurationType() == CMConfigurationType.LOCAL)
				applicationPropertiesFileName = "not supported by this application";
			html = StringTools.searchAndReplace(html, APPLICATION_PROPERTIES_FILE_NAME, applicationPropertiesFileName);
			html = StringTools.searchAndReplace(html, SERVLET_PREFIX, StringTools.stringArrayToString(this.servlet.getServletPrefix().toArray(new String[0])));
			html = StringTools.searchAndReplace(html, PROPERTIES_INFO, appCtx.getPropertiesInfo());

			//
			// Send HTML
			//

			byte[] content = html.getBytes("UTF-8");

			// The content length is the UTF-8 byte count rather than the character count, so it
			// matches the bytes actually written.
			res.setContentType("text/html");
			res.setCharacterEncoding("UTF-8");
			res.setContentLength(content.length);

			OutputStream os = res.getOutputStream();
			try
			{
				os.write(content);
			}
			finally
			{
				os.close();
			}
		}
		else
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Application context not available.");
	}
}
