/*
 * Runs the ResBundleVerifier command line over the sample package built with the tests and checks
 * its report. It then reads the sample bundles through ResBundle and NLSBundle to show that German
 * lookups fall back to the default bundle.
 */
package com.drasalor.common.tools.nls.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.nls.NLSBundle;
import com.drasalor.common.tools.nls.ResBundle;
import com.drasalor.common.tools.nls.verifier.sample.SampleRes;
import com.drasalor.common.tools.nls.verifier.sample.SampleResBundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResBundleVerifierTest {

	/**
	 * main prints its report to System.out, so the stream is swapped for a buffer and put back in
	 * finally even if main throws.
	 */
	private static String runMain(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ResBundleVerifier.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void mainReportsTheKeysMissingFromAPackage() {
		// The classes folder is the location SampleRes was loaded from.
		String classes = new File(SampleRes.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		String report = runMain("-p", "com.drasalor.common.tools.nls.verifier.*", "-classes", classes);
		assertTrue(report.contains("Resource bundle verification failed!"), report);
		assertTrue(report.contains("Missing resource entries in bundle " + SampleResBundle.class.getName() + "_de"), report);
		// The German bundle lacks farewell, and the report also has a line about a class that
		// doesn't extend ResBundleAccessor.
		assertTrue(report.contains("=> farewell"), report);
		assertTrue(report.contains("doesn't extend ResBundleAccessor"), report);

		ResBundle de = ResBundle.getResBundle(SampleResBundle.class.getName(), Locale.GERMAN);
		assertEquals("Hallo", de.getText(SampleRes.Keys.GREETING));
		assertEquals("Bye", de.getText(SampleRes.Keys.FAREWELL)); // from the parent bundle
		assertEquals("Hallo", new NLSBundle(SampleResBundle.class, Locale.GERMAN).getText("greeting"));
		// An unknown key gives the key between exclamation marks instead of null.
		assertEquals("!none!", new NLSBundle(SampleResBundle.class, Locale.GERMAN).getText("none"));
	}
}
