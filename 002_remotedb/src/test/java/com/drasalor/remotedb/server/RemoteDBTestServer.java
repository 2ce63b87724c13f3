package com.drasalor.remotedb.server;

import com.drasalor.common.remotedb.client.RemoteDBClient;
import com.drasalor.common.remotedb.client.RemoteDBSettings;
import com.drasalor.common.tools.types.CMLoginToken;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The RemoteDB webapp (src/main/webapp, its web.xml) in an embedded Jetty on a free loopback port.
 * Settings that differ from web.xml go into the properties file the context parameter
 * "configuration" names, which CMApplicationContext reads over the context parameters.
 */
final class RemoteDBTestServer implements AutoCloseable {
	final Path dir;
	final URL url;
	private final Server server;

	RemoteDBTestServer(Properties settings) throws Exception {
		// One directory per server keeps the logs, load log, monitor log and demo database name
		// apart.
		dir = Files.createTempDirectory("rdb");
		Properties props = new Properties();
		props.setProperty("LogFilesDir", dir.toString());
		props.setProperty("Debug", dir.resolve("RemoteDBServer.out").toString());
		props.setProperty("LoadLog", dir.resolve("load.log").toString());
		props.setProperty("MonitorLog", dir.resolve("monitor.log").toString());
		props.setProperty("MonitorSQL", Path.of("src/main/webapp/WEB-INF/monitor.sql").toAbsolutePath().toString());
		// the URL web.xml ships for "demo", on an in-memory database of this server's own
		String demoUrl = Files.readString(Path.of("src/main/webapp/WEB-INF/web.xml")).replaceFirst("(?s).*>(jdbc:h2:mem:remotedb;[^<]*)<.*", "$1");
		props.setProperty("demo.ConnectionURL", demoUrl.replace(":remotedb;", ":" + dir.getFileName() + ";"));
		// Copied last, so the caller's settings override the defaults above.
		props.putAll(settings);
		Path config = dir.resolve("remotedb.properties");
		try (FileWriter w = new FileWriter(config.toFile())) {
			props.store(w, null);
		}
		// Port 0 lets the system pick a free port.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/LagoRemoteDB");
		// The webapp's class loader asks the test class path first.
		webapp.setParentLoaderPriority(true);
		webapp.setInitParameter("configuration", config.toString());
		server.setHandler(webapp);
		server.start();
		url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/LagoRemoteDB/LagoRemoteDB");
		get("");
	}

	/** A GET of the servlet with the given query; waits while the servlet is still starting. */
	byte[] get(String query) throws IOException {
		try (InputStream in = new URL(url + (query.isEmpty() ? "" : "?" + query)).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	String getText(String query) throws IOException {
		// ISO-8859-1 maps every byte to one character, so any reply decodes.
		return new String(get(query), StandardCharsets.ISO_8859_1);
	}

	/** An admin command as an admin tool sends it: hex of the RC4-encrypted parameters in "p". */
	String[] command(String plain) throws Exception {
		String p = com.drasalor.common.tools.misc.StringTools.cryptText(plain, com.drasalor.common.tools.misc.RC4Builder.newRemoteDbCrypter());
		// The reply is a serialized String array.
		try (ObjectInputStream in = new ObjectInputStream(new java.io.ByteArrayInputStream(get("p=" + URLEncoder.encode(p, "UTF-8"))))) {
			return (String[]) in.readObject();
		}
	}

	RemoteDBClient login(String alias, String user, String password, int packetSize) throws IOException {
		RemoteDBClient client = new RemoteDBClient(url, null);
		RemoteDBSettings settings = new RemoteDBSettings();
		settings.setPacketSize(packetSize);
		settings.setTimeout(30);
		client.login(new CMLoginToken(user, password), alias, Locale.ENGLISH, settings);
		return client;
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
