/*
 * With no hint entry, this bundle makes the converter write the key itself as the English text.
 */
package com.drasalor.common.resource.xml;

import com.drasalor.common.tools.resource.ListResource;

/** English texts of {@link SampleTexts}: the hint is missing. */
public class SampleTexts_en extends ListResource {
	@Override
	protected Object[][] getContents() {
		return new Object[][] { { "title", "Title" } };
	}
}
