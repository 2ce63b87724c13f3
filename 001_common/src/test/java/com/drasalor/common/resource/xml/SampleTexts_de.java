/*
 * Supplies both keys, so German binding fills title, heading and hint from real texts.
 */
package com.drasalor.common.resource.xml;

import com.drasalor.common.tools.resource.ListResource;

/** German texts of {@link SampleTexts}. */
public class SampleTexts_de extends ListResource {
	@Override
	protected Object[][] getContents() {
		return new Object[][] { { "title", "Titel" }, { "hint", "Hinweis" } };
	}
}
