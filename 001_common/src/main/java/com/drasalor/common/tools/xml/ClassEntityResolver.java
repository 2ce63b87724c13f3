/*
 * Resolves XML entities for both SAX and StAX parsers from classpath resources beside a given
 * class. Only the file name of the system id is kept, and it is looked up under the class's
 * package directory. For a package ending in "schema", the parent directory is tried first. The
 * StAX entry point delegates to the SAX one and returns its byte stream.
 */
package com.drasalor.common.tools.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ClassEntityResolver implements EntityResolver, XMLResolver {

	private final ClassLoader cl;
	private final String prefix;
	private final String prefix2;

	public ClassEntityResolver(Class<?> clazz) {
		this.cl = clazz.getClassLoader();
		// For example, package a.b.schema gives prefix "a/b/schema" and prefix2 "a/b"; other
		// packages leave prefix2 null.
		this.prefix = clazz.getPackage().getName().replace('.', '/');
		if (this.prefix.endsWith("/schema")) {
			this.prefix2 = this.prefix.substring(0, this.prefix.lastIndexOf("/schema"));
		} else {
			this.prefix2 = null;
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		InputStream is = null;

		// Directory parts are dropped, so "dir/sub/foo.dtd" is looked up as "foo.dtd".
		String fileName = new File(systemId).getName();
		if (this.prefix2 != null) {
			is = this.cl.getResourceAsStream(this.prefix2 + "/" + fileName);
		}
		if (is == null) {
			is = this.cl.getResourceAsStream(this.prefix + "/" + fileName);
		}
		// A null result lets a SAX parser open the system id itself.
		return (is != null) ? new InputSource(is) : null;
	}

	@Override
	public Object resolveEntity(String publicID, String systemID, String baseURI,
			String namespace) throws XMLStreamException {
		try {
			InputSource entity = resolveEntity(publicID, systemID);
			return (entity != null) ? entity.getByteStream() : null;
		} catch (Exception e) {
			throw new XMLStreamException("Resolving entity failed: " + systemID, e);
		}
	}
}
