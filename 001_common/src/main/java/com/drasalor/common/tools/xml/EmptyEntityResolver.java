/*
 * Answers every entity request with an empty input, so resolved DTDs and entities contribute no
 * content.
 */
package com.drasalor.common.tools.xml;

import java.io.ByteArrayInputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EmptyEntityResolver implements EntityResolver {

	private final byte[] buf = new byte[0];

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new ByteArrayInputStream(this.buf));
	}
}
