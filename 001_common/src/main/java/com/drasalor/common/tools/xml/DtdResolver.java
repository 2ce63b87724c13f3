/*
 * Serves one DTD from the classpath. The constructor opens the resource, and resolveEntity hands
 * that stream, declared as UTF-8, to a system id ending with the configured file name. Any other
 * id gets null.
 */
package com.drasalor.common.tools.xml;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DtdResolver implements EntityResolver {

	private final String dtdFileName;
	private InputStream dtd;

	public DtdResolver(Package pkg, String dtdFileName) {
		this(pkg.getName().replace('.', '/'), dtdFileName);
	}

	public DtdResolver(String dtdResourcePath, String dtdFileName) {
		String dtdResource = dtdResourcePath + "/" + dtdFileName;
		ClassLoader cl = getClass().getClassLoader();
		this.dtd = cl.getResourceAsStream(dtdResource);
		if (this.dtd == null) {
			// Tried only when the path without a leading slash is not found.
			this.dtd = cl.getResourceAsStream("/" + dtdResource);
		}
		this.dtdFileName = dtdFileName;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource entity = null;
		if (systemId.endsWith(this.dtdFileName) && this.dtd != null) {
			entity = new InputSource(this.dtd);
			entity.setEncoding("UTF-8");
		}
		return entity;
	}
}
