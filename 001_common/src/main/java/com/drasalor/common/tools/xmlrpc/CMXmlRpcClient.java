package com.drasalor.common.tools.xmlrpc;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.io.StreamTools;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.net.ProxyFinder;
import com.drasalor.common.tools.xml.XmlTools;
import com.drasalor.common.tools.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML-RPC client
 */
public class CMXmlRpcClient {
	
	//
	// CONSTANTS
	//
	
	/**
	 * Logger
	 */
	private static final Logger logger = Logger.HTTP;
	
	/**
	 * Encoding
	 */
	private static final String ENCODING = "utf-8";
	
	//
	// MEMBERS
	//
	
	/**
	 * HTTP url
	 */
	private final URL httpUrl;
	
	//
	// CONSTRUCTORS
	//
	
	/**
	 * Constructor
	 */
	public CMXmlRpcClient(URL httpUrl) {
		SafeGuard.notNull(httpUrl);
		this.httpUrl = httpUrl;
	}
	
	//
	// METHODS
	//
	
	/**
	 * Run the specified method call
	 *
	 */
	public CMXmlRpcMethodResponse execute(CMXmlRpcMethodCall methodCall) throws IOException {
		String methodName = methodCall.getName();
		SafeGuard.notNull(methodName);
		
		//
		// PREPARE REQUEST
		//
		
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		
		// 1. create XML request
		XmlWriter out = new XmlWriter(buf, ENCODING);
		// Text is written raw, so callers escape it themselves (escapeText); no automatic newlines
		// means no whitespace between the tags.
		out.setCDataSections(false);
		out.setAutoNewLine(false);
		out.startElement("methodCall");
			// method name
			out.startElement("methodName");
				out.addCData(escapeText(methodName));
			out.endElement("methodName");
			// arguments
			out.startElement("params");
			for (CMXmlRpcParam param : methodCall.getParams()) {
				out.startElement("param");
				out.startElement("value");
				param.write(out);
				out.endElement("value");
				out.endElement("param");
			}
			out.endElement("params");
		out.endElement("methodCall");
		// close() flushes the writer's buffer into buf, which has to happen before toByteArray();
		// it throws IllegalStateException if an element is left open.
		out.close();
		byte[] aRequest = buf.toByteArray();
		
		if (logger.isTrace())
			logger.trace("XML-RPC request -> " + httpUrl + ":\n" + buf);
		
		//
		// DO HTTP CONNECTION
		//
		
		// open connection with proxy support
		URLConnection httpCon = ProxyFinder.connect(httpUrl);
		
		// 2. write request to the HTTP connection
		httpCon.setRequestProperty("Accept-Charset", ENCODING);
		httpCon.setRequestProperty("Content-Type", "text/xml; charset=" + ENCODING);
		// The length is the byte count of the encoded request, not its character count.
		httpCon.setRequestProperty("Content-Length", Integer.toString(aRequest.length));
		httpCon.setDoOutput(true);
		
		OutputStream os = httpCon.getOutputStream();
		try {
			os.write(aRequest);
			os.flush();
			
			// 3. wait for response and read reply
			InputStream is = httpCon.getInputStream();
			try {
				// buf is reused for the response; the request bytes are already kept in aRequest.
				buf.reset();
				StreamTools.copy(is, buf);
			} finally {
				is.close();
			}
		} finally {
			os.close();
		}
		
		if (logger.isTrace())
			logger.trace("XML-RPC response <- " + httpUrl + ":\n" + buf);
		
		// determine response encoding from the charset of the Content-Type header
		Matcher charset = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(String.valueOf(httpCon.getContentType()));
		String encoding = charset.find() ? charset.group(1) : null;
		// Falls back to utf-8 when the header is missing or names no charset.
		if (StringTools.isEmpty(encoding)) {
			encoding = ENCODING;
		}
		
		//
		// PARSE RESPONSE
		//

		// convert response bytes in a xml 
		final String xmlResponse = buf.toString(encoding);
		
		// 1. now we have to parse the xml
		Element methodResponse;
		try {
			Document document = XmlTools.parse(new InputSource(new StringReader(xmlResponse)));
			removeIndent(document);
			// Only the first methodResponse element is used.
			NodeList mrNodeList = XmlTools.getElementsChecked(document, "methodResponse"); 
			methodResponse = (Element)mrNodeList.item(0);
		} catch (IOException e) {
			throw new IOException("Parsing XML-RPC response failed.", e);
		}
		
		// now we can start parsing the function response
		CMXmlRpcMethodResponse response = new CMXmlRpcMethodResponse();
		
		// fault response
		for (Iterator<Node> iter = XmlTools.getNodeListIterator("fault", methodResponse); iter.hasNext();) {
			// Each fault holds value/struct; faultCode and faultString are cast to CMXmlRpcValue,
			// and a later fault overwrites an earlier one.
			CMXmlRpcStruct fault = new CMXmlRpcStruct();
			Node value = (Node)(iter.next().getFirstChild());
			fault.read((Element)(value.getFirstChild()));
			
			// add response
			CMXmlRpcValue faultCode = (CMXmlRpcValue)(fault.get("faultCode"));
			response.setFaultCode(faultCode.getInteger());
			CMXmlRpcValue faultString = (CMXmlRpcValue)(fault.get("faultString"));
			response.setFaultString(faultString.getString());			
		}
		
		// result params
		for (Iterator<Node> iter = XmlTools.getNodeListIterator("params/param", methodResponse); iter.hasNext();) {
			// Each param's first child is <value>, whose first child is the typed element that
			// gets parsed; a value without a type element holds a string.
			Node value = iter.next().getFirstChild();
			Node typed = value.getFirstChild();
			CMXmlRpcParam param = typed instanceof Element ? CMXmlRpcParam.parse((Element)typed)
					: new CMXmlRpcValue(value.getTextContent());
			response.getParams().add(param);
		}
		
		return response;
	}
	
	/**
	 * Removes the whitespace between tags of an indented response, so the readers meet only
	 * elements where they expect them; text of elements without child elements stays.
	 */
	private static void removeIndent(Node node) {
		boolean hasElement = false;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			hasElement |= child.getNodeType() == Node.ELEMENT_NODE;
		for (Node child = node.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (hasElement && child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank())
				node.removeChild(child);
			else
				removeIndent(child);
			child = next;
		}
	}

	/**
	 * Escapes markup characters of the given text for use as element content
	 */
	private static String escapeText(String text) {
		// Only &, < and > are escaped, which is enough for element content; quotes stay as they
		// are.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		return sb.toString();
	}
}
