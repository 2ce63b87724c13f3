package com.drasalor.common.tools.xml;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * An {@link XmlWriter} writes XML chunk by chunk. This structure helps
 * optimizing memory/time consumption/performance when writing large XML docs.
 * <p>
 * You can only open and close elements, add attributes and write CDATA blocks
 * by calling the methods provided. You do not have to know the order and/or
 * degree of elements already added as this is tracked by {@link XmlWriter}
 * itself.
 * <p>
 * ATTENTION:
 * <li>Attribute values are escaped ("&amp;", "&lt;", "&gt;", "&quot;",
 * "&apos;"), non-printable characters are dropped.
 * <li>Text passed to {@link #addCData(String)} is written unescaped, wrapped in
 * a CDATA section unless disabled.
 */
public class XmlWriter implements Closeable
{
	/**
	 * The indent string is "whitespace", for example "\t"
	 */
	private static String INDENT = "\t";

	/**
	 * Get the XML header declaring the given encoding.
	 * 
	 * @return XML header
	 */
	public static String getXmlHeader(String encoding) {
		return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>";
	}

	/**
	 * The buffered writer wrapping the outbound stream
	 */
	private final BufferedWriter out;

	/**
	 * A new line character depending on platform used
	 */
	private final String newLine;

	/**
	 * If set to <code>true</code> (default), a new line will be added
	 * automatically before a new element is added ({@link #startElement(String)}
	 * ). If <code>false</code>, no new lines will be added.
	 */
	private boolean autoNewLine = true;

	/**
	 * The single-line flag.
	 */
	private boolean singleLine = false;

	/**
	 * If set to <code>true</code>, output will be indented.
	 */
	private boolean indent = false;

	/**
	 * The names of the elements into which the currently written element is
	 * inserted. The stack will grow downwards as elements are appended whereas the
	 * currently filled element is added below.
	 */
	private final Stack<String> openedElementStack;

	/**
	 * A flag whether to add CDATA sections around text blocks or not. Default is
	 * <code>true</code>.
	 */
	private boolean cdataSections = true;

	/**
	 * Element whose startElement was called very recently, yet not written out
	 * because there is a chance the element gets closed (and is an atomic element),
	 * in which case it is written as atomic element such as <b>&lt;value/&gt;</b>
	 * rather than <b><code>&lt;value&gt;&lt;/value&gt;</code></b> if the element
	 * does not receive any children.
	 */
	private String pendingElement;

	/**
	 * A flag whether a linefeed should be added.
	 */
	private boolean addAutoNewLine = false;

	/**
	 * A buffer aiding to retain attributes non-written (would otherwise be lost if
	 * previous element is closed before writing out the attribute from the pending
	 * element).
	 */
	private final StringBuilder pendingAttributeBuffer;

	/**
	 * A buffer aiding to retain CDATA material non-written (would otherwise be lost
	 * if previous element is closed before writing out the CDATA from the pending
	 * element).
	 */
	private final StringBuilder pendingCData;

	/**
	 * A buffer aiding to retain headless-xml material non-written (would otherwise
	 * be tentatively be lost if previous element is closed before writing out the
	 * CDATA from the pending element). This is needed if the headless-xml is added
	 * as child element to a yet pending element which after this method call
	 * receives a second child and will therefore be written but not closed yet.
	 */
	private final StringBuilder pendingHeadlessXml;

	/**
	 * Creates a new {@link XmlWriter} on the given file using given charset,
	 * writing the XML header.
	 * 
	 * @param sFilename the filename (including path) on which to write the XML.
	 * @param encoding  the encoding of the resulting stream
	 */
	public XmlWriter(String sFilename, String encoding) throws IOException {
		// The FileOutputStream opened here is closed only through close() of this writer.
		this(new FileOutputStream(sFilename), encoding);
	}

	/**
	 * Creates a new {@link XmlWriter} on the given stream using given charset,
	 * writing the XML header.
	 * 
	 * @param out      the stream to which to write the XML.
	 * @param encoding The encoding of the resulting stream, eg "utf-8"
	 */
	public XmlWriter(OutputStream out, String encoding) throws IOException {
		this(out, encoding, true);
	}

	/**
	 * Creates a new {@link XmlWriter} on the given stream using given charset.
	 * 
	 * @param bOut      the stream to which to write the XML.
	 * @param encoding  The encoding of the resulting stream, eg "utf-8"
	 * @param xmlHeader write XML header if true
	 */
	public XmlWriter(OutputStream bOut, String encoding, boolean xmlHeader) throws IOException {
		// An unknown charset name makes OutputStreamWriter throw UnsupportedEncodingException, so
		// the declared and the actual encoding are the same name.
		this(new OutputStreamWriter(bOut, encoding), encoding, xmlHeader);
	}

	/**
	 * Creates a new {@link XmlWriter} on the given writer.
	 * 
	 * @param xmlOut    the writer to which to write the XML.
	 * @param encoding  The encoding declared in the XML header, eg "utf-8"
	 * @param xmlHeader write XML header if true
	 */
	public XmlWriter(Writer xmlOut, String encoding, boolean xmlHeader) throws IOException {

		// The 131072-char buffer (8192 * 16) means output reaches the target writer only when the
		// buffer fills, on flush(), or on close().
		out = new BufferedWriter(xmlOut, 8192 * 16);
		// The platform separator, e.g. "\n" or "\r\n", is used for the header line and for every
		// automatic newline.
		newLine = System.getProperty("line.separator");
		openedElementStack = new Stack<>();
		pendingAttributeBuffer = new StringBuilder();
		pendingCData = new StringBuilder();
		pendingHeadlessXml = new StringBuilder();

		// Header
		if (xmlHeader) {
			// The header only declares the encoding; with this constructor the given writer's real
			// encoding has to match it.
			out.write(getXmlHeader(encoding));
			out.write(newLine);
		}
	}

	/**
	 * Control whether to automatically append a newline. Default is true.
	 */
	public void setAutoNewLine(boolean enabled) {
		this.autoNewLine = enabled;
	}

	/**
	 * Sets the single-line flag. Default is false.
	 */
	public void setSingleLine(boolean enabled) {
		this.singleLine = enabled;
	}

	/**
	 * Control whether text passed to {@link #addCData(String)} should be wrapped
	 * within &lt;![CDATA[ ... ]]&gt; or not. Default is <code>true</code>
	 * 
	 * NOTE: When disabling the use of CDATA section you'll have to take care of
	 * CDATA conflicting text on yourself.
	 */
	public void setCDataSections(boolean enabled) {
		this.cdataSections = enabled;
	}

	/**
	 * Check whether text passed to {@link #addCData(String)} is wrapped within
	 * a CDATA section.
	 */
	public boolean isCDataSections() {
		return cdataSections;
	}

	/**
	 * Enables or disables indentation, automatic newlines and the single-line flag
	 * together.
	 */
	public void setPrettyXml(boolean enabled) {
		// All three flags switch together, but isPrettyXml() reports only the indent flag.
		this.indent = enabled;
		this.autoNewLine = enabled;
		this.singleLine = enabled;
	}

	/**
	 * Check if the XmlWriter has pretty XML set.
	 */
	public boolean isPrettyXml() {
		return this.indent;
	}

	/**
	 * Check whether a newline is appended automatically. Default is true.
	 */
	public boolean isAutoNewLine() {
		return autoNewLine;
	}

	/**
	 * Returns the single-line flag.
	 * 
	 * @return the single-line flag
	 */
	public boolean isSingleLine() {
		return singleLine;
	}

	/**
	 * Closes the underlying stream.
	 * 
	 * @throws IllegalStateException if elements are still pending; the stream is
	 *                               closed nevertheless
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		close(false);
	}

	/**
	 * Closes the underlying stream, optionally discarding remaining opened XML
	 * elements.
	 * 
	 * @param force if <code>true</code>, opened XML elements will be discarded
	 *              without producing XML, ie just close file output.
	 */
	public void close(boolean force) throws IOException {
		// The stream is closed in the finally block, so it gets closed even when the state check
		// below throws; pending elements are then never written.
		try {
			if (force) {
				pendingElement = null;
				openedElementStack.clear();
			} else {
				// A pending element counts as open even though its start tag has not been written
				// yet.
				if (pendingElement != null || openedElementStack.size() != 0) {
					throw new java.lang.IllegalStateException(
							"XML stream closed with pending elements not written.");
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Writes a DOCTYPE declaration referring to the given system DTD.
	 * 
	 * @param sRootElement the document element name
	 * @param sDtdPath     the system path of the DTD
	 */
	public void addDtdHeading(String sRootElement, String sDtdPath) throws IOException {
		out.write("<!DOCTYPE " + sRootElement + " SYSTEM \"" + sDtdPath + "\">");
		out.write(newLine);
	}

	/**
	 * Writes the given text, wrapped in a CDATA section if
	 * {@link #isCDataSections()} is set. The text itself is written unchanged.
	 * 
	 * @param sCdata the content to be written.
	 */
	private void writeCDATA(String sCdata) throws IOException {

		if (isCDataSections()) {
			out.write("<![CDATA[");
			// Text containing "]]>" would end the section early, so it is split into two adjacent
			// sections, e.g. "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
			out.write(sCdata.replace("]]>", "]]]]><![CDATA[>"));
			out.write("]]>");
		} else {
			// Without CDATA sections the text goes out unchanged, so the caller must escape markup
			// itself.
			out.write(sCdata);
		}
	}

	/**
	 * Writes out all pending string fragments flushing {@link #pendingCData} to the
	 * output and flushing {@link #pendingHeadlessXml} to the output.
	 */
	private void flushPlainText() throws IOException {

		// first (eventually) write the pending block of CDATA
		if (pendingCData.length() > 0) {
			// CDATA is always written before headless XML, so interleaved calls on one pending
			// element do not keep their relative order.
			this.writeCDATA(pendingCData.toString());
			pendingCData.setLength(0);
		}

		if (pendingHeadlessXml.length() > 0) {
			out.append(pendingHeadlessXml.toString());
			pendingHeadlessXml.setLength(0);
		}
	}

	/**
	 * Write indent output.
	 * 
	 * @param offset     offset added to the current nesting level
	 */
	private void indent(int offset) throws IOException {
		if (indent) {
			// The pending element is not on the stack yet, so offset 0 indents it at its depth;
			// closing an opened element uses -1 because its own name is still on the stack, e.g.
			// two opened ancestors give two tabs.
			int lvl = openedElementStack.size() + offset;
			for (int i = 0; i < lvl; ++i) {
				out.write(INDENT);
			}
		}
	}

	/**
	 * Writes (ends) an element to the output stream. <br>
	 * Behaves like {@link #endElement()}<br>
	 * but throws an IOException if the given element name is not correct, meaning
	 * the element expected to close is not equal to the element passed as method
	 * argument.
	 * 
	 * @param sTagname XML element name to be closed
	 */
	public void endElement(String sTagname) throws IOException {

		// The innermost open element is the pending one if there is one, otherwise the top of the
		// stack; with nothing open no name check happens and the pop in endElement() throws
		// EmptyStackException.
		String expectedElement = pendingElement;
		if (expectedElement == null && openedElementStack.size() > 0) {
			expectedElement = openedElementStack.peek();
		}
		if (expectedElement != null && !expectedElement.equals(sTagname)) {
			throw new IOException("'" + sTagname + "' closed but '" + expectedElement + "' expected.");
		}
		endElement();
	}

	/**
	 * Writes (ends) an element to the output stream. If the current element is an
	 * atomic element (so if the element does not receive any children), a
	 * self-closing element as <b>&lt;value/&gt;</b> will be written rather than<br>
	 * <code>&lt;value&gt;&lt;/value&gt;</code><br>
	 * This method does not check the element name; use
	 * {@link #endElement(String)} for that.
	 */
	public void endElement() throws IOException {

		// A previous endElement sets this flag so the next tag starts on a new line; addCData
		// clears it so a closing tag follows its text directly.
		if (addAutoNewLine) {
			internalNewLine();
			addAutoNewLine = false;
		}

		if (pendingElement != null) {

			indent(0);

			// Is this an atomic element? If so, the buffersize is zero...
			out.write('<');
			out.write(pendingElement);
			out.write(pendingAttributeBuffer.toString());
			// Only buffered text or headless XML prevents the self-closing form; attributes alone
			// still give e.g. <value a="1"/>.
			if (pendingCData.length() > 0 || pendingHeadlessXml.length() > 0) {
				// no, wrap the buffer with the surrounding tag.
				out.write('>');

				// element has children, flush its content to the output
				flushPlainText();

				out.write("</");
				out.write(pendingElement);
				out.write('>');
			} else {
				// yes -> self-closing element
				out.write("/>");
			}
			// Cleared so these attributes cannot end up on the next element.
			pendingAttributeBuffer.setLength(0);
		} else {
			indent(-1);
			// this element was not atomic. this does not guarantee the tag is
			// well-formed.
			// close it
			pendingElement = openedElementStack.pop();
			flushPlainText();

			out.write("</");
			out.write(pendingElement);
			out.write('>');
		}

		addAutoNewLine = true;
		pendingElement = null;
	}

	/**
	 * Creates a new startElement in the output stream. The structure will be a
	 * nested structure such that the element added with this method call will occur
	 * INSIDE the last element added by startElement(). Be aware to close element
	 * again with {@link #endElement(String)}
	 * 
	 * @param sTagname the element to be added.
	 */
	public void startElement(String sTagname) throws IOException {

		if (addAutoNewLine) {
			internalNewLine();
			addAutoNewLine = false;
		}

		// if a pending element exists yet, convert it into a nonatomic
		// element and flush it to the output stream.
		if (pendingElement != null) {

			// The pending element now gets a child, so its full start tag must be written before
			// the child.
			indent(0);
			out.write('<');
			out.write(pendingElement);
			out.write(pendingAttributeBuffer.toString());
			out.write('>');
			// Buffered text is written right after the start tag; the newline is added only when
			// there is no such text, so text stays next to its tag.
			if (pendingCData.length() > 0 || pendingHeadlessXml.length() > 0) {
				// element has children, flush its content to the output
				flushPlainText();
			} else {
				internalNewLine();
			}
			pendingAttributeBuffer.setLength(0);

			// The stack only holds elements whose start tag has already been written.
			openedElementStack.push(pendingElement);
		}

		// Nothing is written for the new element yet; attributes and text added from now on belong
		// to it until a child starts or it ends.
		pendingElement = sTagname;
	}

	/**
	 * Creates a new XML attribute and adds it to the element currently built up.
	 * This is legal until the element is closed by {@link #endElement(String)}.
	 * 
	 * @param sName  the attribute name
	 * @param sValue the attribute value
	 */
	public void addAttribute(String sName, String sValue) {

		// Attributes go to whichever element is written next, so they must be added while the
		// intended element is still pending; the name is not escaped, and a null value throws at
		// length().
		pendingAttributeBuffer.append(" ");
		pendingAttributeBuffer.append(sName);
		pendingAttributeBuffer.append("=\"");
		int n = sValue.length();
		for (int i = 0; i < n; ++i) {
			final char ch = sValue.charAt(i);
			switch (ch) {
			case '&':
				pendingAttributeBuffer.append("&amp;");
				break;
			case '<':
				pendingAttributeBuffer.append("&lt;");
				break;
			case '>':
				pendingAttributeBuffer.append("&gt;");
				break;
			case '"':
				pendingAttributeBuffer.append("&quot;");
				break;
			case '\'':
				pendingAttributeBuffer.append("&apos;");
				break;
			default:
				// non-printable characters are dropped
				if (!XmlTools.isNonPrintable(ch)) {
					pendingAttributeBuffer.append(ch);
				}
				break;
			}
		}
		pendingAttributeBuffer.append("\"");
	}

	/**
	 * Writes a newline if {@link #autoNewLine} is set.
	 */
	private void internalNewLine() throws IOException {
		if (autoNewLine) {
			out.write(newLine);
		}
	}

	/**
	 * Add CDATA to the element currently built up. This is legal until the element
	 * is closed by {@link #endElement(String)}. If you additionally add other
	 * elements by {@link #startElement(String)}, you can alternate elements and
	 * CDATA.
	 * 
	 * See also {@link #setCDataSections(boolean)}
	 * 
	 * @param sCDATA CDATA added to the currently opened element
	 */
	public void addCData(String sCDATA) throws IOException {

		// Buffering the text is what keeps a pending element from being written in self-closing
		// form.
		if (this.pendingElement != null) {
			// the element written that way made the element NOT an atomic
			// element, so make it a non-atomic one
			pendingCData.append(sCDATA);
		} else {
			writeCDATA(sCDATA);
		}
		// Cleared so the closing tag follows the text on the same line.
		addAutoNewLine = false;
	}

	/**
	 * Add opaque XML to the current element - or as child of the current element.
	 * The behaviour will match {@link #addCData(String)}, except the argument
	 * String will not be put into any &lt;CDATA&gt; section, but will directly be
	 * placed in the administered element.
	 * 
	 * ATTENTION: never use this to add string fragments with plain elements. This
	 * shall be used to add raw XML or entire XML files etc. That's the
	 * difference to using {@link #addCData(String)}.
	 */
	public void addHeadlessXml(String xml) throws IOException {

		if (this.pendingElement != null) {
			// the element written that way made the element NOT an atomic
			// element, so make it a non-atomic one
			pendingHeadlessXml.append(xml);
			// With autoNewLine the separator goes into the buffer, so it is written together with
			// the fragment.
			if (autoNewLine) {
				pendingHeadlessXml.append(newLine);
			}
		} else {
			// The fragment is written without any check or escaping.
			out.append(xml);
			internalNewLine();
		}
	}

	/**
	 * Flushes the underlying writer.
	 */
	public void flush() throws IOException {
		out.flush();
	}

}
