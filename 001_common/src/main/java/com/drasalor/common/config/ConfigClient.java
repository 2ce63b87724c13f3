package com.drasalor.common.config;

import com.drasalor.common.config.lago4.Lago4Config;
import com.drasalor.common.tools.http.HttpBasicAuthentication;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.net.ProxyFinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Http client to access the LagoConfigServer and download config files.
 */
public class ConfigClient {

	private final String servletUrl;

	public static String getServletUrl(String parm) {
		String url = parm;
		if (url == null) {
			url = "";
		}
		if (url.length() > 0 && !url.startsWith("http")) {
			url = "http://" + url;
		}
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}

		// Append the default servlet path if the URL has no path.
		try {
			URL parsedUrl = new URL(url);
			if (parsedUrl.getPath().isEmpty()) {
				url = url + "/LagoConfigServer/LagoConfigServer";
			}
		} catch (MalformedURLException e) {
			// ignore and fall back to the given value
			url = parm;
		}
		return url;
	}

	public static ConfigClient newClient(String servletUrl) {
		return new ConfigClient(getServletUrl(servletUrl));
	}

	protected ConfigClient(String servletUrl) {
		this.servletUrl = servletUrl;
	}

	public String getServletUrl() {
		return servletUrl;
	}

	public InputStream getLagoDbConfigXml(String lagoUsername, String lagoPassword) throws IOException {
		return getFile(Lago4Config.DefaultXmlFileName, lagoUsername, lagoPassword);
	}

	public InputStream getFile(String xmlFile, String lagoUsername, String lagoPassword) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("cmd=").append("get");
		// The body is form-style, for example "cmd=get&file=lago-db-config.xml".
		sb.append("&file=").append(xmlFile);
		return doPost(sb.toString(), lagoUsername, lagoPassword);
	}

	/**
	 * Get the web service list (wslists XML) of the user for the given configuration entry.
	 */
	public InputStream getWebServiceConfig(String lagoUsername, String lagoPassword, String configName) throws IOException {
		String command = "cmd=wslist&config=" + URLEncoder.encode(configName, StandardCharsets.UTF_8);
		return doPost(command, lagoUsername, lagoPassword);
	}

	private InputStream doPost(String command, String lagoUsername, String lagoPassword) throws IOException {
		// Downloads get a 30000 ms read timeout, while the status calls below use 1000 ms.
		return invoke("POST", 30000, command, lagoUsername, lagoPassword);
	}

	/**
	 * Only the read timeout is set, in milliseconds. The response is read fully into memory, so
	 * the returned stream no longer depends on the connection.
	 */
	private InputStream invoke(String method, int timeout, String command, String lagoUsername, String lagoPassword) throws IOException {
		URL servletAddress = new URL(servletUrl);

		// check proxy
		Proxy proxy = ProxyFinder.getAny(servletAddress);
		HttpURLConnection connection;
		if (ProxyFinder.isProxy(proxy)) {
			connection = (HttpURLConnection) servletAddress.openConnection(proxy);
		} else {
			connection = (HttpURLConnection) servletAddress.openConnection();
		}

		// Basic authentication is added only when both username and password are non-null.
		if (lagoUsername != null && lagoPassword != null) {
			HttpBasicAuthentication.setHeader(connection, lagoUsername, lagoPassword);
		}
		connection.setRequestMethod(method);

		connection.setReadTimeout(timeout);

		if (command != null) {
			connection.setDoOutput(true);
			try (OutputStream os = connection.getOutputStream()) {
				os.write(command.getBytes());
				os.flush();
			}
		}

		try (InputStream is = connection.getInputStream()) {
			return StreamTools.toByteArrayInputStream(is);
		}
	}

	/**
	 * Test if server is up and available.
	 *
	 * @throws IOException if the server cannot be called or errors occur.
	 */
	public void ping() throws IOException {
		// The response body is discarded; any IOException, including an HTTP error status, means
		// the server is not available.
		invoke("GET", 1000, "cmd=ping", null, null);
	}

	/**
	 * Get the public SSO url if configured.
	 *
	 * @return the SSO URL as returned by the server.
	 */
	public String getSsoUrl() throws IOException {
		try (InputStream stream = invoke("GET", 1000, "cmd=ssourl", null, null)) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Get the public Lago url if configured.
	 *
	 * @return the Lago URL as returned by the server.
	 */
	public String getLagoUrl() throws IOException {
		try (InputStream stream = invoke("GET", 1000, "cmd=lagourl", null, null)) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Get the public LagoMessageBus url if configured.
	 *
	 * @return the Lago message bus URL as returned by the server.
	 */
	public String getLagoMessageBusUrl() throws IOException {
		try (InputStream stream = invoke("GET", 1000, "cmd=lagomessagebusurl", null, null)) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
