/*
 * Builds an XML document with a header in memory through an XmlPrinter over a byte array. The
 * overridden write calls catch their IOException instead of throwing it. Each one clears the
 * stored error first and records any new one, so isError and getError describe only the most
 * recent call. toCompressedByteArray compresses through ZipArchiveTools; on failure it records the
 * error and returns the uncompressed bytes.
 */
package com.drasalor.common.tools.xml;

import com.drasalor.common.tools.misc.ZipArchiveTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XmlBuffer extends XmlPrinter {

	private final ByteArrayOutputStream baos;
	private IOException error;

	public static XmlBuffer newInstance() {
		try {
			return new XmlBuffer(new ByteArrayOutputStream(), "UTF-8");
		} catch (IOException e) {
			// Java platforms must support UTF-8, so this exception is not expected.
			throw new AssertionError("UTF-8 not supported.");
		}
	}

	public XmlBuffer(ByteArrayOutputStream baos, String encoding) throws IOException {
		super(baos, encoding, true/*xmlHeader*/);
		this.baos = baos;
	}

	public boolean isError() {
		return this.error != null;
	}

	public IOException getError() {
		return this.error;
	}

	public byte[] toByteArray() {
		return this.baos.toByteArray();
	}

	public byte[] toCompressedByteArray() {
		// Cleared first so an error left by an earlier write call is not reported for this one.
		this.error = null;
		byte[] bytes = toByteArray();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ZipArchiveTools.compress(bytes, os);
			bytes = os.toByteArray();
		} catch (IOException e) {
			this.error = e;
		}
		return bytes;
	}

	@Override
	public void addCData(String cdata) {
		this.error = null;
		try {
			super.addCData(cdata);
		} catch (IOException e) {
			this.error = e;
		}
	}

	@Override
	public void startElement(String elementName) {
		this.error = null;
		try {
			super.startElement(elementName);
		} catch (IOException e) {
			this.error = e;
		}
	}

	@Override
	public void endElement(String elementName) {
		this.error = null;
		try {
			super.endElement(elementName);
		} catch (IOException e) {
			this.error = e;
		}
	}

	@Override
	public void close() {
		this.error = null;
		try {
			super.close();
		} catch (IOException e) {
			this.error = e;
		}
	}

	@Override
	public String toString() {
		// new String(byte[]) decodes with the platform default charset.
		return new String(toByteArray());
	}
}
