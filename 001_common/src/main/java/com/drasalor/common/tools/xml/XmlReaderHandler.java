/*
 * Copies a SAX parse into an XmlWriter. Each start tag opens an element with its qualified name,
 * followed by its attributes in order. Each end tag calls the writer's endElement, and text goes
 * through addCData. A processing instruction is passed to addCData as the text "<?target data?>".
 * The end of the document closes the writer. The nested SAXWriter turns the writer's IOExceptions
 * into SAXExceptions, so a write failure stops the parse through the normal SAX path.
 */
package com.drasalor.common.tools.xml;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReaderHandler extends DefaultHandler {

	private final SAXWriter writer;

	private static class SAXWriter {

		final XmlWriter writer;

		SAXWriter(XmlWriter writer) {
			this.writer = writer;
		}

		void addAttribute(String name, String value) {
			this.writer.addAttribute(name, value);
		}

		void addCData(String cdata) throws SAXException {
			try {
				this.writer.addCData(cdata);
			} catch (IOException e) {
				throw new SAXException(e);
			}
		}

		void endElement() throws SAXException {
			try {
				this.writer.endElement();
			} catch (IOException e) {
				throw new SAXException(e);
			}
		}

		void startElement(String elementName) throws SAXException {
			try {
				this.writer.startElement(elementName);
			} catch (IOException e) {
				throw new SAXException(e);
			}
		}

		void close() throws SAXException {
			try {
				// close(false) is used here, while XmlStage calls close(true) before it deletes
				// its files.
				this.writer.close(false);
			} catch (IOException e) {
				throw new SAXException(e);
			}
		}
	}


	public XmlReaderHandler(XmlWriter writer) {
		this.writer = new SAXWriter(writer);
	}

    @Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text run over several calls, and each part becomes a separate addCData
		// call; ignorable whitespace is not passed on, since DefaultHandler discards it.
		this.writer.addCData(new String(ch, start, length));
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		// An empty data part still leaves a space, giving for example "<?target ?>".
		this.writer.addCData("<?" + target + " " + data + "?>");
	}


// SAX's ContentHandler
    @Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		this.writer.endElement();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Attributes are added right after the element is started, before any child or text of it
		// reaches the writer.
		this.writer.startElement(qName);
		int n = attributes.getLength();
		for (int i = 0; i < n; ++i) {
			String attrName = attributes.getQName(i);
			String attrValue = attributes.getValue(i);
			this.writer.addAttribute(attrName, attrValue);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		this.writer.close();
	}
}
