/*
 * Runs one servlet with Encryption=0, AsynchronousProcessing=1 and Timeout=1 and drives it through
 * the client. ShowInfo must report encryption off, a call that sleeps 1500 ms must still return,
 * and a 20-row result of 5000-character strings must arrive whole. The servlet's log is then read
 * for the message it writes while a command is still being processed.
 */
package com.drasalor.remotedb.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.remotedb.client.RemoteDBClient;
import com.drasalor.common.remotedb.client.RemoteDBCursor;

import java.util.ArrayList;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The servlet with Encryption=0 and AsynchronousProcessing=1: a slow statement answers "pending"
 * and the client's Continue collects the result; a large answer travels deflated.
 */
class RemoteDBServerPlainAsyncTest {

	@Test
	void unencryptedAsynchronousAndCompressed() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("Encryption", "0");
		settings.setProperty("AsynchronousProcessing", "1");
		settings.setProperty("Timeout", "1");
		try (RemoteDBTestServer server = new RemoteDBTestServer(settings)) {
			assertTrue(server.getText("ShowInfo=1").contains("Encryption: Off"));
			server.getText("SetDebugFlags=12");
			RemoteDBClient client = server.login("demo", "sa", "sa", 0);
			RemoteDBCursor cursor = client.newCursor();
			// Creates an H2 alias for Thread.sleep(long); "if not exists" keeps the statement from
			// failing when the alias is already there.
			cursor.compile("create alias if not exists pause for 'java.lang.Thread.sleep(long)'");
			cursor.execute(new ArrayList<>());
			long start = System.currentTimeMillis();
			cursor.compile("call pause(1500)");
			cursor.execute(new ArrayList<>());
			assertTrue(System.currentTimeMillis() - start >= 1500);

			// 20 rows of 5000 characters make 100,000 characters in one result.
			cursor.compile("select repeat('x', 5000) from system_range(1, 20)");
			assertTrue(cursor.execute(new ArrayList<>()));
			int rows = 0;
			while (cursor.fetch()) {
				assertEquals(5000, cursor.getValue(0).getString().length());
				rows++;
			}
			assertEquals(20, rows);
			client.logout();
			String log = server.getText("ShowLogFile=100000");
			assertTrue(log.contains("The servlet is processing the command."), log);
		}
	}
}
