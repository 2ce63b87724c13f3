/*
 * Each test starts its own servlet with no extra settings, so the defaults in web.xml apply. The
 * first test checks that a fresh servlet refuses a wrong password with error code 8 before the
 * right one logs in. The second checks that closing the servlet ends the housekeeping threads it
 * started.
 */
package com.drasalor.remotedb.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.remotedb.client.RemoteDBException;

import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A servlet deployed afresh as web.xml ships it (in a class of its own, as the debug output is one
 * per JVM): its first login and its undeploy.
 */
class RemoteDBServerDeployTest {

	@Test
	void firstLoginRefusesAWrongPassword() throws Exception {
		try (RemoteDBTestServer server = new RemoteDBTestServer(new Properties())) {
			RemoteDBException wrongPassword = assertThrows(RemoteDBException.class, () -> server.login("demo", "sa", "wrong", 0));
			assertEquals(8, wrongPassword.getErrorCode());
			server.login("demo", "sa", "sa", 0).logout();
		}
	}

	@Test
	void undeployStopsHousekeeping() throws Exception {
		// Taken before the servlet starts, so only threads created since then are checked; each
		// gets five seconds to end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		new RemoteDBTestServer(new Properties()).close();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getClass().getSimpleName().equals("HousekeepingThread")) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}
}
