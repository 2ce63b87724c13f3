package com.drasalor.common.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.config.lago4.Lago4Config;
import com.drasalor.common.config.lago4.Lago4ConfigEntry;
import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.RemoteDbDataSourceConfiguration;
import com.drasalor.stubs.configserver.ConfigServerStandIn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config server client, Lago4Config and WsConfigList against the config server stand-in. */
class ConfigClientTest {

	@TempDir
	static Path folder;
	static ConfigServerStandIn server;

	@BeforeAll
	static void start() throws IOException {
		// alice with secret is the only user defined, so "wrong" in the tests below exercises the
		// refusals.
		Files.writeString(folder.resolve("users.properties"), "alice=secret\n");
		// getSsoUrl returns this ssourl entry. No Lago URL is given, which is why getLagoUrl
		// throws later.
		Files.writeString(folder.resolve("server.properties"), "ssourl=http://127.0.0.1/sso\n");
		Files.writeString(folder.resolve("lago-db-config.xml"), """
				<?xml version="1.0" encoding="UTF-8"?>
				<lago-db-config version="4">
				  <datasource name="demo" type="h2" version="1">
				    <ldap name="corp"/>
				    <service url="127.0.0.1:8080/svc"/>
				    <db-access name="main" type="jdbc" url="jdbc:h2:mem:cfg">
				      <user name="sa" password="pw"/>
				      <schema-owner name="owner" password="opw"/>
				    </db-access>
				    <db-access name="remote" type="rdb" url="127.0.0.1:8080/RemoteDB" driver="alias" client-visible="false"/>
				    <lfs-access name="lfs1"/>
				    <link url="127.0.0.1:9000"/>
				  </datasource>
				</lago-db-config>
				""");
		// The file name follows the entry name h2/demo/1/main/corp, with underscores. The lists of
		// two users let the test check that only alice's list comes back.
		Files.writeString(folder.resolve("wslist-h2_demo_1_main_corp.xml"), """
				<wslists>
				  <wslist user="bob" url="127.0.0.1:1"><ws id="1" name="other" url="127.0.0.1:1/x"/></wslist>
				  <wslist user="alice" url="http://127.0.0.1:8080/svc"><ws id="7" name="search" url="127.0.0.1:8080/search"/></wslist>
				</wslists>
				""");
		server = new ConfigServerStandIn(folder.toFile(), 0);
		server.start();
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	@Test
	void lago4ConfigFromTheServerGivesDataSourceConfigurations() {
		Lago4Config config = Lago4Config.get("127.0.0.1:" + server.getPort(), "alice", "secret");
		// Each db-access becomes one entry named type/datasource/version/access/ldap. The remote
		// access is client-visible="false", so only one entry is visible.
		assertArrayEquals(new String[] { "h2/demo/1/main/corp", "h2/demo/1/remote/corp" }, config.getEntryNames());
		assertEquals(1, config.getVisibleEntries().length);
		Lago4ConfigEntry main = config.getEntry("h2/demo/1/main/corp");
		assertEquals("http://127.0.0.1:8080/svc", main.getServiceUrl());
		assertEquals("http://127.0.0.1:9000", main.getLinkUrl());
		JdbcDataSourceConfiguration jdbc = assertInstanceOf(JdbcDataSourceConfiguration.class, main.toCMDataSourceConfiguration(null));
		assertEquals("jdbc:h2:mem:cfg", jdbc.getConnectionUrl());
		// The login comes from the user element. The schema-owner password ends up among the
		// connection properties.
		assertEquals("sa", jdbc.getLoginToken().getPlainUsername());
		assertEquals("opw", jdbc.getConnectionProperties().getProperty("SchemaOwnerPassword"));
		// The rdb access type yields a RemoteDbDataSourceConfiguration instead of a JDBC one.
		assertInstanceOf(RemoteDbDataSourceConfiguration.class,
				config.getEntry("h2/demo/1/remote/corp").toCMDataSourceConfiguration(null));
	}

	@Test
	void wsConfigListOfTheUserComesFromTheServerAndRoundTrips() throws IOException {
		Lago4ConfigEntry main = Lago4Config.get("127.0.0.1:" + server.getPort(), "alice", "secret").getEntry("h2/demo/1/main/corp");
		WsConfigList list = WsConfigList.get("alice", "secret", main);
		// toString shows user@serviceUrl followed by the number of services, here +1 for the
		// single search entry.
		assertEquals("alice@http://127.0.0.1:8080/svc +1", list.toString());
		assertEquals("http://127.0.0.1:8080/search", list.getServiceByName("search").getUrl());
		// marshal and read round-trip the list, keeping the ws id 7.
		WsConfigList[] again = WsConfigList.read(new ByteArrayInputStream(list.marshal()));
		assertEquals(7, again[0].getServiceByName("search").getId());
		// wrong password: the server refuses, get falls back to user and service URL only
		assertEquals("alice@http://127.0.0.1:8080/svc", WsConfigList.get("alice", "wrong", main).toString());
	}

	@Test
	void clientCommandsAndRefusals() throws IOException {
		ConfigClient client = ConfigClient.newClient("127.0.0.1:" + server.getPort());
		client.ping();
		assertEquals("http://127.0.0.1/sso", client.getSsoUrl());
		// server.properties holds no Lago URL, so the client throws instead of returning a value.
		assertThrows(IOException.class, client::getLagoUrl);
		assertThrows(IOException.class, () -> client.getLagoDbConfigXml("alice", "wrong"));
		// A file path that climbs out with .. is refused.
		assertThrows(IOException.class, () -> client.getFile("users.properties/../x", "alice", "secret"));
		// An unknown path with a wrong password yields an empty configuration instead of an
		// exception.
		assertEquals(0, Lago4Config.get("127.0.0.1:" + server.getPort() + "/other", "alice", "wrong").getEntries().length);
	}
}
