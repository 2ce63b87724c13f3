/*
 * Parses XML with SAX and routes content, error and entity-resolution callbacks to one
 * DefaultHandler. Streams are decoded with the configured encoding, UTF-8 unless another is given,
 * before parsing. The stream variant wraps any SAXException in an IOException that keeps the
 * original as its cause and its class name in the message. A new parser is taken from XmlTools on
 * each read, validating unless that is turned off.
 */
package com.drasalor.common.tools.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReader {

	private final DefaultHandler handler;
	private final String encoding;
	private final boolean validating;

	public static final String LAGO_XML_ENCODING = "UTF-8";

	public XmlReader(DefaultHandler handler, String encoding, boolean validating) {
		this.handler = handler;
		this.encoding = encoding;
		this.validating = validating;
	}

	public XmlReader(DefaultHandler handler, String encoding) {
		this(handler, encoding, true/*validating*/);
	}

	public XmlReader(DefaultHandler handler) {
		this(handler, LAGO_XML_ENCODING, true/*validating*/);
	}

	public void read(InputStream stream) throws IOException {
		// Because the parser receives characters, not bytes, an encoding declared inside the
		// document does not change how the stream is decoded.
		Reader reader = new InputStreamReader(stream, this.encoding);
		try {
			read(new InputSource(reader));
		} catch (SAXException e) {
			IOException ioe = new IOException(e.getClass().getName() + ": " +
					                          e.getMessage());
			// initCause keeps the original exception, with its location details, reachable from
			// the IOException.
			ioe.initCause(e);
			throw ioe;
		}
	}

	public void read(InputSource input) throws IOException, SAXException {
		XMLReader parser = XmlTools.createXMLReader(this.validating);
		parser.setErrorHandler(this.handler);
		parser.setEntityResolver(this.handler);
		parser.setContentHandler(this.handler);
		parser.parse(input);
	}
}
