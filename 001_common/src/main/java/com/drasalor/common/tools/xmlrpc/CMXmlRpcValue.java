package com.drasalor.common.tools.xmlrpc;

import com.drasalor.common.tools.misc.CMBase64;
import com.drasalor.common.tools.xml.XmlTools;
import com.drasalor.common.tools.xml.XmlWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * XML-RPC value. The value of a value tag is encoded internally as a sting.
 * depending on the type (boolean, integer, double...) coding and decoding is
 * done accordingly when accessing the value and writing it to an output stream.
 */
public class CMXmlRpcValue extends CMXmlRpcParam {
	
	/**
	 * The pattern has no time zone and no milliseconds, so dates are written and read in the JVM
	 * default zone and a round trip drops the milliseconds.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private String type;
	private String value;
	
	/** Creates new empty XMLRPC value.
	 */
	public CMXmlRpcValue() {
		setNull();
	}
	
	/** Creates new XMLRPC value with an integer.
	 * 
	 * @param value {@link Integer}
	 */
	public CMXmlRpcValue(int value) {
		setValue(value);
	}
	
	/** Creates new XMLRPC value with a double or float.
	 * 
	 * @param value {@link Double}
	 */
	public CMXmlRpcValue(double value) {
		setValue(value);
	}
	
	/** Creates new XMLRPC value with a boolean.
	 * 
	 * @param value {@link Boolean}
	 */
	public CMXmlRpcValue(boolean value) {
		setValue(value);
	}

	/** Creates new XMLRPC value with a string.
	 * 
	 * @param value {@link String}
	 */
	public CMXmlRpcValue(String value) {
		setValue(value);
	}

	/** Creates new XMLRPC value with a date.
	 * 
	 * @param value {@link Date}
	 */
	public CMXmlRpcValue(Date value) {
		setValue(value);
	}

	/** Creates new XMLRPC value with binary data (base64).
	 * 
	 * @param value Byte array
	 */
	public CMXmlRpcValue(byte[] value) {
		setValue(value);
	}

	/** Returns type. 0 = value.
	 * 
	 */
	@Override
	public int getType() {
		return 0;
	}

	/** Set value to integer value.
	 */
	public void setValue(int value) {
		this.type = "int";
		this.value = Integer.toString(value);
	}

	/** Get value.
	 * 
	 * @return {@link Integer}
	 */
	public int getInteger() {
		// Throws NumberFormatException when the stored text is not a decimal integer, including
		// after setNull.
		return Integer.parseInt(value);
	}

	/** Set value to double or float.
	 *
	 * @param value {@link Double}
	 */
	public void setValue(double value) {
		this.type = "double";
		// All digits in plain notation (XML-RPC has no exponent), e.g. 1.2345678 stays "1.2345678"
		// and 1e-7 becomes "0.0000001", with the dot that Double.parseDouble reads back.
		this.value = BigDecimal.valueOf(value).toPlainString();
	}
	
	/** Get value.
	 * 
	 * @return {@link Double}
	 */
	public double getDouble() {
		return Double.parseDouble(this.value);
	}
	
	/** Set value to boolean.
	 * 
	 * @param value {@link Boolean}
	 */
	public void setValue(boolean value) {
		this.type = "boolean";
		// Booleans are stored as "1" or "0".
		this.value = value ? "1" : "0";
	}

	/** Get value.
	 * 
	 * @return {@link Boolean}
	 */
	public boolean getBoolean() {
		// Only the exact text "1" yields true; any other text read from XML, such as "true",
		// yields false.
		return "1".equals(this.value);
	}
	
	/** Set value to string. The value will NOT be XML coded yet.
	 * 
	 * @param value {@link String}
	 */
	public void setValue(String value) {
		this.type = "string";
		this.value = value;
	}

	/** Get value.
	 * 
	 * @return {@link String}
	 */
	public String getString() {
		return this.value;
	}

	/** Set value to date.
	 * 
	 * @param value {@link Date}
	 */
	public void setValue(Date value) {
		this.type = "dateTime.iso8601";
		// A new formatter is made per call rather than sharing one SimpleDateFormat, which is not
		// thread-safe.
		DateFormat f = new SimpleDateFormat(DATE_TIME_FORMAT);
		this.value = f.format(value);
	}
	
	/** Get value.
	 * 
	 * @return {@link Date}
	 */
	public Date getDateTime() {
		DateFormat f = new SimpleDateFormat(DATE_TIME_FORMAT);
		try {
			// DateFormat.parse may stop before the end of the text, so trailing characters after a
			// valid date are ignored.
			return f.parse(this.value);
		}
		catch (ParseException e) {
			// This is really an internal error.
			// The XML-RPC value contains text that is not a valid date/time.
			// Since this class always stores a valid date/time internally it should never contain invalid data.
			throw new IllegalStateException("Value is not of type date: " + this.value);
		}
	}

	/** Set value to byte array. BASE64 encoded.
	 * 
	 * @param value Byte array
	 */
	public void setValue(byte[] value) {
		this.type = "base64";
		this.value = CMBase64.encode(value);
	}

	/** Get value.
	 * 
	 * @return Byte array
	 */
	public byte[] getBase64() {
		return CMBase64.decode(this.value);
	}
	
	/** Set value to null.
	 */
	public void setNull() {
		this.type = "nil";
		this.value = null;
	}

	/** Check if value is null.
	 */
	public boolean isNull() {
		// Null-ness is decided by the type, not the value: a "nil" element read from XML holds
		// empty text, not null.
		return "nil".equals(this.type);
	}

	/** Write XML-RPC value to XML output stream.
	 * 
	 * @param out XML output stream
	 * @throws IOException
	 */
	@Override
	public void write(XmlWriter out) throws IOException {
		// The type string is used directly as the element name, e.g. <int>42</int>.
		out.startElement(this.type);
		if (this.value != null) {
			// a CDATA section takes the text raw, plain text needs it escaped
			out.addCData(out.isCDataSections() ? this.value : XmlTools.stringToXml(this.value));
		}
		out.endElement(this.type);
	}

	/** Read XML-RPC value from DOM structure.
	 * 
	 * @param element Node in DOM structure that contains the XML-RPC value ("value" element).
	 * @throws IOException
	 */
	@Override
	public void read(Element element) throws IOException {
		// The node name becomes the type, so the element passed must be the typed child such as
		// <int>, not its enclosing value element.
		this.type = element.getNodeName();
		this.value = element.getTextContent();
	}
	
	/** Convert XML-RPC value to a string for display purposes.
	 * 
	 * @return {@link String}
	 */
	@Override
	public String toString() {
		// Unlike write, the value is shown unescaped.
		if (this.value == null) {
			return "<" + this.type + "/>";
		} else {
			return "<" + this.type + ">" + this.value + "</" + this.type + ">";
		}
	}
	
}
