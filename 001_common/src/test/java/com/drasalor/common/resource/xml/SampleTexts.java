/*
 * Three annotated fields filled from the generated XML; heading's name attribute gives it title's
 * bundle key, so both fields get one text.
 */
package com.drasalor.common.resource.xml;

import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.annotation.CMText;

/** Test class with annotated texts; its list resource bundles are keyed by field name. */
@CMResource
public class SampleTexts {
	@CMText
	public String title;
	@CMText(name = "title")
	public String heading;
	@CMText
	public String hint;
}
