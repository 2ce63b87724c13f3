/*
 * Builds one Properties set in which two applications refer to the same database and file-store
 * configurations, with four faults planted. It then checks that the checker fails and lists each
 * fault exactly once, in a fixed order. Values meant to be encrypted come from a PwCrypt whose key
 * pair is stored in the same properties, so the checker can decrypt them.
 */
package com.drasalor.common.appsconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drasalor.common.tools.misc.IPwCrypt;
import com.drasalor.common.tools.misc.PwCrypt;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LagoAppPropsCheckerTest {

	@TempDir
	File dir;

	@Test
	void sharedConfigurationsAreCheckedOnceAndFaultsReported() throws Exception {
		PwCrypt pw = new PwCrypt();
		Properties p = new Properties();
		p.setProperty("LinkURL", "http://127.0.0.1/link");
		// The trailing slash on this URL is the first expected fault.
		p.setProperty("com.drasalor.config.url", "http://127.0.0.1/cfg/");
		p.setProperty("PrivateKey", pw.getParameter(IPwCrypt.Param.PRIVATEKEY));
		p.setProperty("PublicKey", pw.getParameter(IPwCrypt.Param.PUBLICKEY));
		p.setProperty("LagoGenericUserForConfigServer", pw.crypt("generic"));
		// Plain text where an encrypted value is expected produces the cannot-decrypt message.
		p.setProperty("LagoGenericPasswordForConfigServer", "not crypted");
		for (String app : new String[] { "Link", "LagoAssetProcessor" }) {
			p.setProperty(app + ".DbConfigName", "main");
			p.setProperty(app + ".LfsConfigName", "files");
			p.setProperty(app + ".LogFilesDir", dir.getPath());
			p.setProperty(app + ".TempFilesDir", dir.getPath());
			p.setProperty(app + ".Log", "ON");
			p.setProperty(app + ".ProcessorName", "p1");
		}
		// Only Link gets an unknown log filter, so the message names Link.LogFilterFile alone.
		p.setProperty("Link.LogFilterFile", "chatty");
		p.setProperty("DbConfig[main].ConnectionURL", "jdbc:h2:mem:propschecker");
		p.setProperty("DbConfig[main].SessionUsername", pw.crypt("sa"));
		p.setProperty("DbConfig[main].SessionPassword", pw.crypt("pw"));
		p.setProperty("DbConfig[main].ServiceUrl", "http://127.0.0.1/services");
		p.setProperty("LfsConfig[files].Name", "files");
		p.setProperty("LfsConfig[files].Username", pw.crypt("lfs"));
		p.setProperty("LfsConfig[files].Password", pw.crypt("lfs"));
		// Nothing normally listens on port 1, so the file-store connection fails. Both
		// applications use "files", yet only one failure message is expected.
		p.setProperty("LfsConfig[files].URL", "http://127.0.0.1:1/LagoFS");

		LagoAppPropsChecker checker = new LagoAppPropsChecker(p, new LagoAppPropsCheckerDataProvider());
		assertFalse(checker.check());
		List<String> messages = checker.getCheckErrorMessages();
		// The list must match in content and order, so the checker's message order is part of what
		// is tested.
		assertEquals(List.of(
				LagoAppPropsChecker.urlWithSlashErrorMessage("com.drasalor.config.url", "http://127.0.0.1/cfg/"),
				LagoAppPropsChecker.cantDecryptErrorMessage("LagoGenericPasswordForConfigServer"),
				LagoAppPropsChecker.lfsConnectionFailedErrorMessage("files"),
				LagoAppPropsChecker.unknownLogFilterErrorMessage("Link.LogFilterFile", "chatty")), messages);
	}
}
