/*
 * Drives ItemImportPreprocessor end to end in a child JVM, first against an H2 file database named
 * directly by -ConnectionURL, then against the same database looked up through a local config
 * server. Both runs use one items.txt.count file, which holds 2 after the first run and 4 after
 * the second, showing that both runs reach the same table. A missing input file must end with
 * CMPreprocessor.RC_FATAL.
 */
package com.drasalor.common.preprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.misc.IPwCrypt;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.stubs.configserver.ConfigServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the example preprocessor from the command line (own JVM, as start() ends in System.exit). */
class CMPreprocessorTest {

	@TempDir
	File dir;

	/**
	 * Uses the test's own java binary and class path, so the child sees the same classes, and
	 * returns the child's exit code; inheritIO sends its output to the test console.
	 */
	private int run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ItemImportPreprocessor.class.getName()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		return p.waitFor();
	}

	@Test
	void preprocessorRunsAgainstTheConnectionUrlDatabase() throws Exception {
		// A file database, unlike an in-memory one, outlives this connection and can be opened by
		// the child process.
		String url = "jdbc:h2:file:" + new File(dir, "db").getAbsolutePath();
		// The table is created here because the preprocessor only inserts and counts; the user and
		// password must match the encrypted session values below.
		try (Connection c = DriverManager.getConnection(url, "sa", "pw")) {
			c.createStatement().execute("create table item (name varchar(40))");
		}
		File input = new File(dir, "items.txt");
		Files.writeString(input.toPath(), "one\ntwo\n");
		PwCrypt pw = new PwCrypt();
		// User and password are passed encrypted with this PwCrypt's keys, and the key pair goes
		// along so the child can decrypt them; entries 6 to 9 are the key options, which the
		// config server run reuses.
		String[] settings = { "-ConnectionURL", url, "-SessionUsername", pw.crypt("sa"), "-SessionPassword", pw.crypt("pw"),
				"-PrivateKey", pw.getParameter(IPwCrypt.Param.PRIVATEKEY), "-PublicKey", pw.getParameter(IPwCrypt.Param.PUBLICKEY) };

		List<String> args = new ArrayList<>(List.of(settings));
		// The input file path comes last, after all option pairs.
		args.add(input.getPath());
		assertEquals(0, run(args.toArray(new String[0])));
		// Two input lines give two rows in an empty table, so the count file holds 2.
		assertEquals("2", Files.readString(new File(dir, "items.txt.count").toPath()));

		// Replacing only the last argument keeps every setting and points at a file that does not
		// exist.
		args.set(args.size() - 1, new File(dir, "missing.txt").getPath());
		assertEquals(CMPreprocessor.RC_FATAL, run(args.toArray(new String[0])));

		// without ConnectionURL the data source comes from the config server (stand-in)
		File served = new File(dir, "served");
		served.mkdir();
		// users.properties holds the login that -User and -Password send below, in encrypted form.
		Files.writeString(new File(served, "users.properties").toPath(), "pp=ppw\n");
		// The served data source has a db-access url equal to the same H2 file, so the second run
		// writes into the same table; -DbConfigName h2/items/1/main lines up with its type, name,
		// version and db-access name.
		Files.writeString(new File(served, "lago-db-config.xml").toPath(), "<lago-db-config version='4'><datasource name='items' type='h2' version='1'>"
				+ "<service url='local'/><db-access name='main' type='jdbc' url='" + url + "'><user name='sa' password='" + pw.crypt("pw")
				+ "'/></db-access><lfs-access name='lfs'/><link url='local'/></datasource></lago-db-config>");
		// Port 0 is given and the real port is read back with getPort for the client address;
		// try-with-resources closes the server after the run.
		try (ConfigServerStandIn server = new ConfigServerStandIn(served, 0)) {
			server.start();
			assertEquals(0, run("-ConfigServer", "127.0.0.1:" + server.getPort(), "-DbConfigName", "h2/items/1/main",
					"-User", pw.crypt("pp"), "-Password", pw.crypt("ppw"), settings[6], settings[7], settings[8], settings[9], input.getPath()));
		}
		// Two more rows join the first run's two, giving 4; the missing-file run cannot have
		// inserted anything, or the total would differ.
		assertEquals("4", Files.readString(new File(dir, "items.txt.count").toPath()));
	}
}
