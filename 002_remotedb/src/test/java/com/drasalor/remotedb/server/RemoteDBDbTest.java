/*
 * Integration tests of RemoteDBDb against two embedded servlets whose alias pg points to a
 * PostgreSQL database built afresh for the run. start needs PostgreSQL on localhost port 5432 with
 * the superuser login it uses. It creates the role and database, loads the database layer's
 * PostgreSQL schema script, and starts one servlet with default encryption and one with
 * Encryption=0.
 */
package com.drasalor.remotedb.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datasource.SimpleConnector;
import com.drasalor.common.tools.datasource.util.RemoteDbDataSourceConfiguration;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.DbConnect;
import com.drasalor.common.tools.remotedb.RemoteDBDb;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RemoteDBDb (CMDb over RemoteDB) against the servlet whose alias "pg" is a PostgreSQL database
 * the test creates on localhost.
 */
class RemoteDBDbTest {
	/**
	 * Used at once as the database name, the role name and that role's password.
	 */
	private static final String NAME = "rdb_remote_test";
	private static RemoteDBTestServer server;
	private static RemoteDBTestServer plainServer;

	@BeforeAll
	static void start() throws Exception {
		// Dropping before creating lets a run start over after an aborted one; the database goes
		// before the role that owns it.
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "postgres", "postgres");
				Statement stmt = con.createStatement()) {
			stmt.execute("drop database if exists " + NAME);
			stmt.execute("drop role if exists " + NAME);
			stmt.execute("create role " + NAME + " login password '" + NAME + "'");
			stmt.execute("create database " + NAME + " owner " + NAME);
		}
		// the database info tables CMDb.loadDbInfo reads, as shipped with the database layer
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + NAME, NAME, NAME);
				Statement stmt = con.createStatement();
				InputStream in = CMDb.class.getResourceAsStream("schema-postgresql.sql")) {
			// Splits the script at line ends, skips lines starting with --, and runs a statement
			// once a line ends with a semicolon: lines "create table a (" and "x int);" build that
			// text joined and followed by newlines, and cutting the last two characters drops the
			// final semicolon and newline before execute.
			StringBuilder sql = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (!line.startsWith("--")) {
					sql.append(line).append('\n');
					if (line.endsWith(";")) {
						stmt.execute(sql.substring(0, sql.length() - 2));
						sql.setLength(0);
					}
				}
			}
		}
		Properties settings = new Properties();
		settings.setProperty("pg.DriverClass", "org.postgresql.Driver");
		settings.setProperty("pg.ConnectionURL", "jdbc:postgresql://localhost:5432/" + NAME);
		// The first servlet is built before Encryption is added; RemoteDBTestServer copies the
		// settings into its properties file while constructing, so only plainServer runs with
		// Encryption=0.
		server = new RemoteDBTestServer(settings);
		settings.setProperty("Encryption", "0");
		plainServer = new RemoteDBTestServer(settings);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
		plainServer.close();
	}

	private static CMProperties properties(RemoteDBTestServer target) {
		CMProperties p = new CMProperties();
		p.setProperty(RemoteDBDb.RDB_PROPERTY_URL, target.url.toString());
		p.setProperty(RemoteDBDb.RDB_PROPERTY_ALIAS, "pg");
		p.setProperty(RemoteDBDb.RDB_PROPERTY_LANGUAGE, "en");
		return p;
	}

	@Test
	void remoteDbDbOnPostgres() throws Exception {
		RemoteDBDb db = new RemoteDBDb();
		db.login(NAME, NAME, properties(server));
		assertEquals(DbVendor.POSTGRES, db.getVendor());
		SQLAccess acc = db.getCursor();
		assertTrue(Math.abs(acc.getCurrentDate().getTime() - System.currentTimeMillis()) < 60000);
		acc.compile("create table item (id integer, name varchar(40), big bigint, price numeric(10,2), ratio double precision, data bytea)");
		acc.execute();
		acc.compile("create sequence item_seq");
		acc.execute();
		// Two keys drawn in a row for item.id must be consecutive.
		int key = db.getKeyMgr().newKey(acc, "item", "id");
		assertEquals(key + 1, db.getKeyMgr().newKey(acc, "item", "id"));
		// Placeholders :1 to :6 are bound by zero-based index, so bind(0, ...) fills :1.
		acc.compile("insert into item values (:1, :2, :3, :4, :5, :6)");
		acc.bind(0, key);
		acc.bind(1, "first");
		// 9000000000 lies beyond int range and so needs the bigint path; the infinite double and
		// the byte array cover values outside plain numbers and text.
		acc.bind(2, 9000000000L);
		acc.bind(3, new BigDecimal("12.50"));
		acc.bind(4, Double.NEGATIVE_INFINITY);
		acc.bind(5, new byte[] { 1, 2, 3 });
		acc.execute();
		acc.compile("select id, name, big, price, ratio, data from item where name = :1");
		acc.bind(0, "first");
		acc.execute();
		assertTrue(acc.fetch());
		assertEquals(key, acc.getLongValue(0));
		assertEquals("first", acc.getStringValue(1));
		assertEquals(9000000000L, acc.getLongLongValue(2));
		// BigDecimal.equals also compares scale, so 12.50 must come back with two decimals, not as
		// 12.5.
		assertEquals(new BigDecimal("12.50"), acc.getNumberValue(3));
		assertEquals(Double.NEGATIVE_INFINITY, acc.getDoubleValue(4));
		assertArrayEquals(new byte[] { 1, 2, 3 }, acc.getBlobValue(5));
		acc.close();
		db.disconnect();

		ComoException refused = assertThrows(ComoException.class, () -> new RemoteDBDb().login(NAME, "wrong", properties(server)));
		// error 8 with PostgreSQL's text; only Oracle's vendor code 1017 maps to DATABASE_LOGIN_FAILED
		assertEquals(ErrorType.RDB_VENDOR, refused.getErrorType());
		assertTrue(refused.getMessage().contains("password authentication failed"), refused.getMessage());
	}

	@Test
	void plainTextUnencryptedLogin() throws Exception {
		CMProperties p = properties(plainServer);
		p.setProperty(RemoteDBDb.RDB_LOGIN_PLAINTEXT, "true");
		// Sent to plainServer, since the other servlet keeps encryption on.
		p.setProperty(RemoteDBDb.RDB_PROPERTY_ENCRYPTION, "false");
		RemoteDBDb db = new RemoteDBDb();
		db.login(NAME, NAME, p);
		assertTrue(db.isConnected());
		db.disconnect();
	}

	@Test
	void dbConnectAndDataSourceConfiguration() throws Exception {
		CMProperties p = new CMProperties();
		p.setProperty(DbConnect.RDBURL_TAG, server.url.toString());
		p.setProperty(RemoteDBDb.RDB_PROPERTY_ALIAS, "pg");
		// The assertion requires connectDatabase to choose RemoteDBDb for properties that carry
		// the RemoteDB URL tag.
		CMDb db = DbConnect.connectDatabase(p, NAME, NAME);
		assertTrue(db instanceof RemoteDBDb && db.isConnected());
		db.disconnect();

		// The bracketed suffix holds options: getUrl must give the bare URL, and P=4096 must land
		// in the connection properties as the string 4096.
		RemoteDbDataSourceConfiguration config = new RemoteDbDataSourceConfiguration(new CMLoginToken(NAME, NAME), plainServer.url + "[T=30, P=4096, C=0]", "pg", "en");
		assertEquals(plainServer.url.toString(), config.getUrl());
		assertEquals("4096", config.getConnectionProperties().getProperty("P"));
		SimpleConnector connector = new SimpleConnector();
		connector.setDataSourceConfiguration(config);
		// The connection must already be open when newConnection returns, using the
		// configuration's login token.
		db = connector.newConnection();
		assertTrue(db.isConnected());
		db.disconnect();
	}
}
