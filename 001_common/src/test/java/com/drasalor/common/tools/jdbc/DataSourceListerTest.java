/*
 * Runs DataSourceLister.main twice against an OrmiServer on a free loopback port that binds two H2
 * data sources. With matching credentials it should list both names and connect; with wrong
 * credentials it should print an error. main takes its target and login from system properties and
 * writes to System.out, so the test redirects stdout into a buffer and restores it in finally.
 */
package com.drasalor.common.tools.jdbc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evermind.server.rmi.OrmiServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * DataSourceLister.main against the OC4J JNDI stand-in on loopback, serving an H2 data source.
 */
class DataSourceListerTest {

	@Test
	void listsAndConnects() throws Exception {
		int port;
		// Port 0 lets the operating system choose a free port; the socket is closed again so that
		// the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		OrmiServer server = new OrmiServer("oc4jadmin", "secret");
		server.bind("jdbc/RemoteDB", "jdbc:h2:mem:lister", "sa", "");
		server.bind("jdbc/Other", "jdbc:h2:mem:lister;IFEXISTS=TRUE", "nobody", "x");
		server.start(port, "Remotedb");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			System.setProperty("DataSourceLister.url", "ormi://127.0.0.1:" + port + "/Remotedb");
			System.setProperty("DataSourceLister.principal", "oc4jadmin");
			System.setProperty("DataSourceLister.credentials", "secret");
			// Autoflush is on so that every println reaches the buffer before it is read.
			System.setOut(new PrintStream(buffer, true));
			DataSourceLister.main(new String[0]);
			// Only the credentials change for the second run, so the error text can come only from
			// the failed login.
			System.setProperty("DataSourceLister.credentials", "wrong");
			DataSourceLister.main(new String[0]);
		} finally {
			System.setOut(out);
			// The server is stopped in finally, together with restoring stdout, so a failing main
			// leaves nothing running.
			server.stop();
		}
		String text = buffer.toString();
		assertTrue(text.contains("RemoteDB (javax.sql.DataSource)") && text.contains("Other (javax.sql.DataSource)"), text);
		assertTrue(text.contains("Getting connection...\nCreating context..."), text);
		assertTrue(text.contains("An error occurred while determining the data sources.") && text.contains("Invalid username/password for oc4jadmin"), text);
	}
}
