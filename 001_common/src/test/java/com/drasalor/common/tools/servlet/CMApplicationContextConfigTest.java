/*
 * Builds a CMApplicationContext for a servlet application whose ServletContext is a dynamic proxy
 * answering only init parameters and the real path. The context's global properties are then
 * filled with crypted credentials and with data source, file service and URL entries. Settings are
 * read back through the context: instance name, parameters from the remote file, decrypted logins,
 * data source configurations by name, and the property listing. The global properties are set
 * after construction, so the getters must read them when called.
 */
package com.drasalor.common.tools.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.datasource.util.RemoteDbDataSourceConfiguration;
import com.drasalor.common.tools.misc.ApplicationId;
import com.drasalor.common.tools.misc.IPwCrypt;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.types.CMProperties;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings of a servlet application with application properties: init parameters, remote file, LagoApplications.properties groups. */
class CMApplicationContextConfigTest {

	@TempDir
	File dir;

	@Test
	void groupsUrlsAndCryptFromTheSettings() throws Exception {
		File remote = new File(dir, "remote.properties");
		// The file holds a key with prefix and instance, LagoRemoteDB.Timeout.rdb=7, and a bare
		// Timeout=1. getParam is expected to give 7, so the instance-specific entry wins.
		Files.writeString(remote.toPath(), "LagoRemoteDB.Timeout.rdb=7\nTimeout=1\n");
		// "configuration" names the remote property file; the other two init parameters name the
		// db config and the file-service config filled in below.
		Map<String, String> init = Map.of("LagoRemoteDB.DbConfigName", "main", "LfsConfigName", "files",
				"configuration", remote.getPath());
		// The handler answers by method name, and every other ServletContext method returns null.
		// A method with a primitive return type would throw a NullPointerException on unboxing
		// that null.
		ServletContext sc = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
				(proxy, m, a) -> switch (m.getName()) {
					case "getInitParameter" -> init.get(a[0]);
					case "getInitParameterNames" -> Collections.enumeration(init.keySet());
					// The expected instance name rdb matches the last segment of this path.
					case "getRealPath" -> "/srv/webapps/rdb/";
					default -> null;
				});
		CMApplicationContext ctx = new CMApplicationContext(new CMServletApplication() {
			public List<String> getServletPrefix() { return List.of("LagoRemoteDB"); }
			public ServletContext getServletContext() { return sc; }
			public CMConfigurationType getConfigurationType() { return CMConfigurationType.REMOTE; }
			public ApplicationId getApplicationId() { return ApplicationId.WEB_IMAGE; }
			public boolean isDefaultLogging() { return false; }
			public void initApplication(CMApplicationContext c) { }
			public void destroyApplication() { }
		});

		// This PwCrypt's keys are stored in the global properties and the credentials are crypted
		// with it, so the context can decrypt them with the same pair.
		PwCrypt pw = new PwCrypt();
		CMProperties global = ctx.getGlobalPropertiesMutable();
		global.setProperty("PrivateKey", pw.getParameter(IPwCrypt.Param.PRIVATEKEY));
		global.setProperty("PublicKey", pw.getParameter(IPwCrypt.Param.PUBLICKEY));
		global.setProperty("LagoGenericUserForConfigServer", pw.crypt("generic"));
		global.setProperty("DbConfig[main].ConnectionURL", "jdbc:h2:mem:ctx");
		global.setProperty("DbConfig[main].SessionUsername", pw.crypt("sa"));
		global.setProperty("DbConfig[main].SessionPassword", pw.crypt("pw"));
		global.setProperty("DbConfig[main].QueryTimeout", "5");
		global.setProperty("DbConfig[main].ServiceUrl", "http://127.0.0.1/services");
		global.setProperty("DbConfig[rdb].ConnectionURL", "http://127.0.0.1/LagoRemoteDB");
		global.setProperty("LfsConfig[files].Name", "files");
		global.setProperty("LfsConfig[files].URL", "http://127.0.0.1/LagoFS");
		global.setProperty("LfsConfig[files].Username", pw.crypt("lfs"));
		global.setProperty("LfsConfig[files].Password", pw.crypt("secret"));
		global.setProperty("LagoRemoteDB.URL", "http://127.0.0.1/LagoRemoteDB");

		assertEquals("rdb", ctx.getInstanceName());
		assertEquals("7", ctx.getParam("Timeout"));
		assertEquals("generic", ctx.getLagoGenericUserForConfigServer());
		JdbcDataSourceConfiguration jdbc = assertInstanceOf(JdbcDataSourceConfiguration.class, ctx.getDefaultDataSourceConfiguration());
		// The session password was crypted above and is expected here in plain text.
		assertEquals("pw", jdbc.getLoginToken().getPlainPassword());
		assertEquals(5, jdbc.getQueryTimeout());
		// DbConfig[rdb] with an http URL yields a remote configuration, while main's jdbc URL
		// yields a JDBC one; an unknown name gives null.
		assertInstanceOf(RemoteDbDataSourceConfiguration.class, ctx.getGlobalDataSourceConfiguration("rdb"));
		assertNull(ctx.getGlobalDataSourceConfiguration("none"));
		assertEquals("http://127.0.0.1/services", ctx.getDefaultWebSerivceUrl());
		assertEquals("http://127.0.0.1/LagoFS", ctx.getLFSUrl());
		assertEquals("secret", ctx.getLfsClientConfigurationByLfsName("files").getPassword());
		assertEquals("http://127.0.0.1/LagoRemoteDB", ctx.getRemoteDBUrl());
		// With Lago.URL missing, the getter returns a hint text rather than null.
		assertEquals("Please add the property \"Lago.URL\" to the LagoApplications.properties.", ctx.getLagoUrl());
		assertEquals("text", ctx.decrypt(ctx.encrypt("text")));
		// A value that is not crypted passes through decrypt unchanged.
		assertEquals("not crypted", ctx.decrypt("not crypted"));
		// the listing names the keys without prefix and instance, each with its own value
		String info = ctx.getPropertiesInfo();
		for (String line : new String[] { "\tURL=http://127.0.0.1/LagoRemoteDB\n", "\tDbConfigName=main\n", "\tTimeout=7\n", "\tTimeout=1\n" }) {
			assertTrue(info.contains(line), info);
		}
	}
}
