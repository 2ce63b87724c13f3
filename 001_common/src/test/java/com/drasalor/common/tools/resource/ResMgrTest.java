/*
 * Checks how ResMgr maps a class to the name of its resource bundle and looks up texts by key and
 * locale, and that CommonRes serves the shared texts for each locale.
 */
package com.drasalor.common.tools.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.resource.tools.CommonRes;
import com.drasalor.common.resource.tools.resource.ResMgrTestRes;
import com.drasalor.common.resource.tools.resource.ResMgrTestRes_de;

import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

/** The class whose bundle is resource/tools/resource/ResMgrTestRes. */
class ResMgrTest {

	@Test
	void bundlesOfAClassAndCommonTexts() {
		// The bundle name for a test class is that of ResMgrTestRes in the resource package, so
		// the lookup derives a different name from the class rather than using the class name as
		// is.
		assertEquals(ResMgrTestRes.class.getName(), ResMgr.getResourceBundleName(ResMgrTest.class.getName()));
		assertEquals(ResMgrTestRes_de.RESVALUE, ResMgr.getStr(this, ResMgrTestRes.RESKEY, Locale.GERMAN));
		// A key missing from the bundle comes back as the key itself, while a class with no bundle
		// at all, like String, throws MissingResourceException.
		assertEquals("unknown", ResMgr.getResource(ResMgrTest.class, Locale.GERMAN).getStr("unknown"));
		assertThrows(MissingResourceException.class, () -> ResMgr.getResource(String.class));

		// The German text keeps its HTML entity exactly as stored.
		assertEquals("Schlie&szlig;en", CommonRes.create(Locale.GERMAN).getStr(CommonRes.RK_CLOSE));
		assertEquals("Close", CommonRes.create(Locale.ENGLISH).getStr(CommonRes.RK_CLOSE));
	}
}
