/*
 * Starts one RemoteDBTestServer for the class and closes it after all tests. Its settings define
 * eight aliases, plc0 to plc7, on a shared in-memory H2 database, each running a post-login
 * command. Tests log in with the real RemoteDBClient and drive statements through cursors. Others
 * call admin query parameters and Maintenance or Monitor commands, then check the replies and the
 * files under the server's directory.
 */
package com.drasalor.remotedb.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.remotedb.client.RemoteDBClient;
import com.drasalor.common.remotedb.client.RemoteDBCursor;
import com.drasalor.common.remotedb.client.RemoteDBException;
import com.drasalor.common.tools.database.DbBinding;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The RemoteDB servlet as web.xml deploys it, driven by the real RemoteDBClient over HTTP.
 */
class RemoteDBServerTest {
	private static RemoteDBTestServer server;

	@BeforeAll
	static void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("LoadLogInterval", "1");
		for (int i = 0; i < 8; i++) {
			settings.setProperty("plc" + i + ".DriverClass", "org.h2.Driver");
			// All eight aliases name the same in-memory database, and DB_CLOSE_DELAY=-1 keeps it
			// alive after its last connection closes, so data outlives single logins.
			settings.setProperty("plc" + i + ".ConnectionURL", "jdbc:h2:mem:plc;DB_CLOSE_DELAY=-1");
			settings.setProperty("plc" + i + ".SybaseStrings", "0");
			settings.setProperty("plc" + i + ".SessionAdminUserName", "sa");
			settings.setProperty("plc" + i + ".SessionAdminPassword", "sa");
			// H2 session variables belong to one connection, so reading 42 back in
			// postLoginCommandOfEveryAlias shows the command ran on that alias's own session.
			settings.setProperty("plc" + i + ".PostLoginCommand", "SET @RDB_PLC = 42");
		}
		server = new RemoteDBTestServer(settings);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * Builds positional bindings: String to string, Long to 64-bit, and anything else is cast to
	 * Integer, so another type throws ClassCastException. Values beyond int range such as
	 * 5000000000L must be passed as Long.
	 */
	private static List<DbBinding> bindings(Object... values) {
		List<DbBinding> result = new ArrayList<>();
		for (Object value : values) {
			DbBinding binding = new DbBinding();
			if (value instanceof String) {
				binding.setString((String) value);
			} else if (value instanceof Long) {
				binding.setLongLong((Long) value);
			} else {
				binding.setLong((Integer) value);
			}
			result.add(binding);
		}
		return result;
	}

	@Test
	void startAndAdminParameters() throws Exception {
		assertTrue(server.getText("").contains("LagoRemoteDB Servlet"));
		assertTrue(server.getText("ShowInfo=1").contains("Alias name: demo"));
		assertTrue(server.getText("ShowDriverInfo=1").contains("DatabaseProductName:    H2"));
		assertTrue(server.getText("SetDebugFlags=12").contains("Debug flags set to 12"));
		assertTrue(server.getText("StartProfiling=1").contains("Profiling started."));
		// With profiling on, a login plus a logout count as two requests, reported as "Request: 2
		// calls"; the page doubles as the failure message.
		server.login("demo", "sa", "sa", 0).logout();
		String profile = server.getText("ShowProfiling=1");
		assertTrue(profile.contains("Request: 2 calls"), profile);
		server.getText("StopProfiling=1");
		assertTrue(server.getText("ResetProfiling=1").contains("Profiling info resetted."));
		assertTrue(server.getText("ShowProfiling=1").contains("Request: 0 calls"));
		assertTrue(server.getText("ShowLogFile=1").contains("Response posted by logoff:"));
		assertTrue(server.getText("SwitchLogFile=1").contains("Logfile switched."));
		// SwitchLogFile keeps the previous log beside the new one with a .bak suffix.
		assertTrue(Files.exists(server.dir.resolve("RemoteDBServer.out.bak")));
	}

	@Test
	void loginRefusals() throws Exception {
		server.login("demo", "sa", "sa", 0).logout();
		RemoteDBException wrongPassword = assertThrows(RemoteDBException.class, () -> server.login("demo", "sa", "wrong", 0));
		// The two refusals are told apart by error code: 8 for a wrong password, 7 for an unknown
		// alias.
		assertEquals(8, wrongPassword.getErrorCode());
		RemoteDBException unknownAlias = assertThrows(RemoteDBException.class, () -> server.login("nosuch", "sa", "sa", 0));
		assertEquals(7, unknownAlias.getErrorCode());
	}

	@Test
	void postLoginCommandOfEveryAlias() throws Exception {
		for (int i = 0; i < 8; i++) {
			RemoteDBClient client = server.login("plc" + i, "sa", "sa", 0);
			RemoteDBCursor cursor = client.newCursor();
			cursor.compile("select @RDB_PLC");
			assertTrue(cursor.execute(new ArrayList<>()) && cursor.fetch());
			assertEquals(42, cursor.getValue(0).getLong(), "plc" + i);
			client.logout();
		}
	}

	@Test
	void statementsFetchAndTransactions() throws Exception {
		RemoteDBClient client = server.login("demo", "sa", "sa", 200);
		RemoteDBCursor cursor = client.newCursor();
		cursor.compile("create table t (id integer, name varchar(40), big bigint)");
		// DDL yields no result set, so execute returns false; selects return true.
		assertFalse(cursor.execute(new ArrayList<>()));
		cursor.compile("insert into t values (:1, :2, :3)");
		for (int i = 0; i < 50; i++) {
			// Fifty rows with ids 0 to 49; big starts at 5000000000, above int range, so it needs
			// bigint and getLongLong.
			cursor.execute(bindings(i, "name " + i, 5000000000L + i));
			assertEquals(1, cursor.getCount());
		}
		cursor.compile("select id, name, big from t where id >= :1 order by id");
		// With id >= 10 the fetch loop sees ids 10 to 49, that is 40 rows, and big is 5000000010
		// for the first.
		assertTrue(cursor.execute(bindings(10)));
		// Index 1 is the second column; H2 reports unquoted identifiers in upper case, hence
		// "NAME".
		assertEquals("NAME", cursor.getColumnName(1));
		int rows = 0;
		while (cursor.fetch()) {
			assertEquals(10 + rows, cursor.getValue(0).getLong());
			assertEquals("name " + (10 + rows), cursor.getValue(1).getString());
			assertEquals(5000000010L + rows, cursor.getValue(2).getLongLong());
			rows++;
		}
		assertEquals(40, rows);
		cursor.compile("select id from t order by id");
		// This select is left with unread rows before the next compile, so recompiling over a
		// pending result must work.
		assertTrue(cursor.execute(new ArrayList<>()) && cursor.fetch());
		cursor.compile("select 42");
		assertTrue(cursor.execute(new ArrayList<>()) && cursor.fetch());
		assertEquals(42, cursor.getValue(0).getLong());
		cursor.compile("select true");
		assertTrue(cursor.execute(new ArrayList<>()) && cursor.fetch());
		// A boolean true comes back readable as the short value 1.
		assertEquals(1, cursor.getValue(0).getShort());

		cursor.compile("select count(*) from t");
		cursor.execute(new ArrayList<>());
		// endSelect drops the pending result, so fetch returns false although a count row existed.
		cursor.endSelect();
		assertFalse(cursor.fetch());

		cursor.beginWork();
		cursor.compile("delete from t where id < 10");
		cursor.execute(new ArrayList<>());
		assertEquals(10, cursor.getCount());
		// The rollback restores the ten rows with ids 0 to 9. The committed delete then removes
		// ids 40 to 49, leaving 40 rows.
		cursor.rollBack();
		cursor.beginWork();
		cursor.compile("delete from t where id >= 40");
		cursor.execute(new ArrayList<>());
		cursor.commit();
		cursor.compile("select count(*) from t");
		cursor.execute(new ArrayList<>());
		assertTrue(cursor.fetch());
		assertEquals(40L, cursor.getValue(0).getLongLong());
		cursor.close();
		client.logout();
	}

	@Test
	void reconnectAfterConnectionLoss() throws Exception {
		RemoteDBClient client = server.login("demo", "sa", "sa", 0);
		RemoteDBCursor cursor = client.newCursor();
		// session_id() gives this connection's H2 session id, which a second login passes to
		// abort_session to end that session.
		cursor.compile("select session_id()");
		assertTrue(cursor.execute(new ArrayList<>()) && cursor.fetch());
		RemoteDBClient admin = server.login("demo", "sa", "sa", 0);
		RemoteDBCursor abort = admin.newCursor();
		// Placing the call in a WHERE clause makes an ordinary select abort the other session.
		abort.compile("select count(*) from dual where abort_session(:1)");
		abort.execute(bindings(cursor.getValue(0).getLong()));
		admin.logout();
		// The first execute on the ended session fails and the next succeeds; ShowInfo must not
		// show the server closing.
		assertThrows(RemoteDBException.class, () -> cursor.execute(new ArrayList<>()));
		assertTrue(cursor.execute(new ArrayList<>()) && cursor.fetch());
		assertFalse(server.getText("ShowInfo=1").contains("Closing..."));
		client.logout();
	}

	@Test
	void procedures() throws Exception {
		RemoteDBClient client = server.login("demo", "sa", "sa", 0);
		RemoteDBCursor cursor = client.newCursor();
		cursor.compile("create alias if not exists twice for 'java.lang.Math.multiplyExact(int,int)'");
		cursor.execute(new ArrayList<>());
		// Escape call syntax with :1 marked output-only receives the return value: 21 * 2 = 42.
		cursor.loadCommand("{:1 = call twice(:2, 2)}");
		List<DbBinding> bindings = bindings(0, 21);
		bindings.get(0).setInputParameter(false);
		bindings.get(0).setOutputParameter(true);
		assertTrue(cursor.execute(bindings));
		assertEquals(42, bindings.get(0).getLong());
		// Without the escape syntax the result comes back as a row: 7 * 3 = 21.
		cursor.loadCommand("call twice(:1, 3)");
		assertTrue(cursor.execute(bindings(7)));
		assertTrue(cursor.fetch());
		assertEquals(21, cursor.getValue(0).getLong());
		client.logout();
	}

	@Test
	void maintenanceAndMonitorCommands() throws Exception {
		// A wrong p yields the single line "refused"; the other commands use changeme.
		assertArrayEquals(new String[] { "refused" }, server.command("cmd=Maintenance&p=wrong&subcmd=ping"));
		String m = "cmd=Maintenance&p=changeme&subcmd=";
		assertTrue(server.command(m + "ping")[0].contains("contacted"));
		assertTrue(Arrays.asList(server.command(m + "config")).contains("  Alias name: demo"));
		assertTrue(server.command(m + "status")[0].startsWith("Maximum session count"));
		assertEquals("Housekeeping done.", server.command(m + "housekeeping")[0]);
		assertEquals("Available debug flags:", server.command(m + "debugflags")[0]);
		assertEquals("Debug flags changed successfully.", server.command(m + "debugflags&p1=8")[0]);
		assertEquals("Profiling started.", server.command(m + "startprofiling")[0]);
		assertEquals("Profiling stopped.", server.command(m + "stopprofiling")[0]);
		assertTrue(server.command(m + "showprofiling").length > 1);
		assertEquals("Profiling reset.", server.command(m + "resetprofiling")[0]);
		assertEquals("Logfile switched.", server.command(m + "switchlogfile")[0]);
		// sql needs login data first; after login it answers with the column name then the value,
		// "X" and "2".
		assertEquals("Login data is missing. (use command 'login').", server.command(m + "sql&p1=select 1")[0]);
		assertEquals("Login data set successfully.", server.command(m + "login&p1=demo&p2=sa&p3=sa")[0]);
		assertArrayEquals(new String[] { "X", "2" }, server.command(m + "sql&p1=select 1+1 as x where 1 = 1"));
		assertEquals("Login data cleared.", server.command(m + "logout")[0]);

		// Monitor takes user and password in u, separated by a space; monitor.log must then show
		// the demo alias with status OK.
		assertEquals("Monitoring done, see monitor log file.", server.command("cmd=Monitor&u=sa sa")[0]);
		String log = Files.readString(server.dir.resolve("monitor.log"));
		assertTrue(log.contains("[demo]") && log.contains("status: OK"), log);
	}

	@Test
	void logFilesShownAsWritten() throws Exception {
		RemoteDBClient client = server.login("demo", "sa", "sa", 0);
		RemoteDBCursor cursor = client.newCursor();
		// The failing statement with non-ASCII text reaches the log; ShowLogFile, decoded as
		// UTF-8, must show it unchanged.
		cursor.compile("select 'Grüße' from nosuch");
		assertThrows(RemoteDBException.class, () -> cursor.execute(new ArrayList<>()));
		client.logout();
		assertTrue(new String(server.get("ShowLogFile=100000"), StandardCharsets.UTF_8).contains("'Grüße'"));
		// Text appended directly to load.log must come back verbatim from ShowLoadLog, newline
		// included.
		Files.writeString(server.dir.resolve("load.log"), "Grüße\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		assertTrue(new String(server.get("ShowLoadLog=1"), StandardCharsets.UTF_8).contains("Grüße\n"));
	}

	@Test
	void housekeepingAndLoadLog() throws Exception {
		assertTrue(server.getText("DoHouseKeeping=1").contains("House keeping done."));
		String load = server.getText("ShowLoadLog=1");
		// (?s) lets . cross lines; the pattern requires some line ending in three comma-separated
		// integers.
		assertTrue(load.matches("(?s).*\\n[^\\n]*,\\d+,\\d+,\\d+\\r?\\n.*"), load);
		server.getText("ResetLoadLog=1");
		// ResetLoadLog removes load.log itself rather than emptying it.
		assertFalse(Files.exists(server.dir.resolve("load.log")));
	}
}
