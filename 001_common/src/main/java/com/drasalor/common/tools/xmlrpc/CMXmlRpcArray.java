/*
 * Represents an XML-RPC array as an ordered list of child params and converts it to and from XML.
 * The list is created only when a value is first added or requested. write() emits array, data and
 * value elements through an XmlWriter, and each child writes its own typed content. read()
 * rebuilds the children from a parsed DOM element via CMXmlRpcParam.parse.
 */
package com.drasalor.common.tools.xmlrpc;

import com.drasalor.common.tools.xml.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CMXmlRpcArray extends CMXmlRpcParam {

	/**
	 * Stays null until getValues() or add() runs, so an array nobody filled writes as <array/>
	 * with no data element.
	 */
	private List<CMXmlRpcParam> values;

	public int getType() {
		return ARRAY; // array
	}

	public List<CMXmlRpcParam> getValues() {
		if (values == null) {
			values = new ArrayList<>();
		}
		return values;
	}

	/**
	 * Reads the field directly, so asking for the size of an empty array does not create the list.
	 */
	public int size() {
		return values != null ? values.size() : 0;
	}

	/**
	 * Null is ignored, so a null element never reaches write(), which calls write on each value.
	 */
	public void add(CMXmlRpcParam value) {
		if (value != null) {
			getValues().add(value);
		}
	}

	public void addString(String value) {
		if (value != null) {
			add(new CMXmlRpcValue(value));
		}
	}

	public void addInteger(Integer value) {
		if (value != null) {
			add(new CMXmlRpcValue(value.intValue()));
		}
	}

	@Override
	public void write(XmlWriter out) throws IOException {

		// With values null the writer gets no content between start and end and closes it as
		// <array/>. An empty but non-null list gives <array><data/></array>.
		out.startElement("array");
		if (values != null) {
			out.startElement("data");
			for (CMXmlRpcParam value : values) {
				out.startElement("value");
				value.write(out);
				out.endElement("value");
			}
			out.endElement("data");
		}
		out.endElement("array");
	}

	@Override
	public void read(Element element) throws IOException {
		// The first child is taken as <data>, and each of its children is cast to Element.
		// Whitespace text between the tags must therefore be removed beforehand, as the client's
		// removeIndent does.
		Node data = element.getFirstChild();
		if (data != null) {
			NodeList nValues = data.getChildNodes();
			int n = nValues.getLength();
			for (int i = 0; i < n; i++) {
				Element value = (Element)nValues.item(i);
				Node typed = value.getFirstChild();
				CMXmlRpcParam param;
				if (typed instanceof Element) {
					param = parse((Element)typed);
				} else {
					// A value with no type element holds plain text, read as a string.
					param = new CMXmlRpcValue(value.getTextContent());
				}
				add(param);
			}
		}
	}

	@Override
	public String toString() {
		if (values == null) {
			return "[]";
		}
		return values.toString();
	}
}
