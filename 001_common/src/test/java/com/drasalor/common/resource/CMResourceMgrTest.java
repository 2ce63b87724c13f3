/*
 * Checks localized texts taken from XML resources. The texts of `LFSException` and
 * `ImportErrorRes` are looked up per locale, fall back to the English root, and where no text
 * exists the exception falls back to its own message. `CMXMLBlockConverter` writes a class's
 * bundle texts to XML beside the compiled class, and `CMResourceMgr.init` then fills the `@CMText`
 * fields from that file for the chosen locale. For bundles that do not exist, the converter leaves
 * those texts empty.
 */
package com.drasalor.common.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.annotation.CMText;
import com.drasalor.common.resource.tools.ImportErrorRes;
import com.drasalor.common.resource.tools.LFSExceptionRes;
import com.drasalor.common.resource.xml.CMXMLBlockConverter;
import com.drasalor.common.resource.xml.SampleTexts;
import com.drasalor.common.resource.xml.schema.CMXMLText;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.common.tools.resource.ListResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class CMResourceMgrTest {

	@Test
	void lfsAndImportErrorTextsComeFromTheirXml() {
		// Code 4 has both a German and an English text, so each locale gets its own wording
		// through `getLocalizedMessage`.
		assertEquals("Datei konnte nicht gefunden werden.", new LFSException(4, Locale.GERMAN).getLocalizedMessage());
		assertEquals("The file could not be found.", new LFSException(4, Locale.ENGLISH).getLocalizedMessage());
		// no French text: the English root answers
		assertEquals("The file could not be found.", LFSExceptionRes.getMessage(4, Locale.FRENCH));
		// code 20 has no text in the old bundles: the exception falls back to its own message
		LFSException noText = new LFSException(20, Locale.GERMAN);
		assertEquals(noText.getMessage(), noText.getLocalizedMessage());
		// `getMessage` gives null for a code without text; the exception at the lines above uses
		// its own message in that case.
		assertNull(LFSExceptionRes.getMessage(18, Locale.GERMAN));
		assertEquals("Das Feld kann nicht in eine Zahl konvertiert werden", ImportErrorRes.getMessage(130, Locale.GERMAN));
		assertEquals("Import key is empty", ImportErrorRes.IMPKEY_EMPTY.getMessage(Locale.ENGLISH));
		assertEquals("Lowest common assembly not found", ImportErrorRes.getMessage(260, Locale.ENGLISH));
	}

	@Test
	void convertedXmlBesideTheClassBindsAnnotatedFields() throws Exception {
		// The XML has to sit in the same directory as `SampleTexts.class` for the resource manager
		// to find it. The directory is taken from the class's own resource URL, which turns into a
		// `File` only when the classes lie in a directory and not in a jar.
		File xml = new File(new File(SampleTexts.class.getResource("SampleTexts.class").toURI()).getParentFile(), "SampleTexts.xml");
		try (OutputStream os = new FileOutputStream(xml)) {
			// The try block closes the stream before `init` runs, so the XML is complete on disk
			// when it is read.
			new CMXMLBlockConverter().convert(SampleTexts.class, os);
		}
		SampleTexts de = new SampleTexts();
		CMResourceMgr.getInstance(Locale.GERMAN).init(de);
		assertEquals("Titel", de.title);
		assertEquals("Titel", de.heading);
		assertEquals("Hinweis", de.hint);
		SampleTexts en = new SampleTexts();
		CMResourceMgr.getInstance(Locale.ENGLISH).init(en);
		assertEquals("Title", en.title);
		// The English bundle has no entry for `hint`, so the converter wrote the key itself as the
		// English text, while German has "Hinweis".
		assertEquals("hint", en.hint); // the missing bundle entry was written as its key
	}

	@CMResource
	static class EnglishOnly {
		@CMText
		String title;
	}

	/**
	 * Named as the English bundle of `EnglishOnly`. With no German bundle beside it, the converter
	 * has to leave the German text empty.
	 */
	public static class EnglishOnly_en extends ListResource {
		@Override
		protected Object[][] getContents() {
			return new Object[][] { { "title", "Title" } };
		}
	}

	/**
	 * `NoBundles` has no bundle class at all, so even its English text comes out empty.
	 */
	@CMResource
	static class NoBundles {
		@CMText
		String title;
	}

	@Test
	void converterLeavesTextsOfMissingBundlesEmpty() {
		// `EnglishOnly` has one `@CMText` field, so its one text entry is at index 0.
		CMXMLText text = new CMXMLBlockConverter().convert(EnglishOnly.class).getText().get(0);
		assertEquals("", text.getDe());
		assertEquals("Title", text.getEn());
		assertEquals("", new CMXMLBlockConverter().convert(NoBundles.class).getText().get(0).getEn());
	}
}
