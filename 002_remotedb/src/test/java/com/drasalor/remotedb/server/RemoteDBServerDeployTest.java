package com.drasalor.remotedb.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.remotedb.client.RemoteDBException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * A servlet deployed afresh as web.xml ships it (in a class of its own, as the debug output is one
 * per JVM): its first login.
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

}
