/*
 * Holds an XML-RPC struct as named members in a map that is created lazily. The add helpers drop
 * null values, so absent data never becomes a member. The typed getters cast members to
 * CMXmlRpcValue or CMXmlRpcArray. write() emits member, name and value elements, and read()
 * rebuilds members from a DOM struct element using CMXmlRpcParam.parse for nested values.
 */
package com.drasalor.common.tools.xmlrpc;

import com.drasalor.common.tools.xml.XmlTools;
import com.drasalor.common.tools.xml.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CMXmlRpcStruct extends CMXmlRpcParam {

	/**
	 * A HashMap, so members are written in hash order rather than insertion order, and a repeated
	 * name keeps only the last value.
	 */
	private Map<String, CMXmlRpcParam> values;

	public int getType() {
		return STRUCT; // struct
	}

	public Map<String, CMXmlRpcParam> getValues() {
		if (values == null) {
			values = new HashMap<>();
		}
		return values;
	}

	/**
	 * A null value is skipped; adding under an existing name replaces the earlier member.
	 */
	public void add(String name, CMXmlRpcParam value) {
		if (value != null) {
			getValues().put(name, value);
		}
	}

	/**
	 * A null list adds no member. Null strings inside are dropped by addString, and an empty list
	 * writes as <array/>.
	 */
	public void addStringArray(String name, List<String> values) {
		if (values != null) {
			CMXmlRpcArray array = new CMXmlRpcArray();
			for (String value : values) {
				array.addString(value);
			}
			add(name, array);
		}
	}

	/**
	 * Builds a nested struct; entries with null values are dropped by addString.
	 */
	public void addStringMap(String name, Map<String, String> values) {
		if (values != null) {
			CMXmlRpcStruct struct = new CMXmlRpcStruct();
			for(Map.Entry<String, String> entry : values.entrySet()) {
				struct.addString(entry.getKey(), entry.getValue());
			}
			add(name, struct);
		}
	}

	public void addString(String name, String value) {
		if (value != null) {
			add(name, new CMXmlRpcValue(value));
		}
	}

	public void addInteger(String name, Integer value) {
		if (value != null) {
			add(name, new CMXmlRpcValue(value.intValue()));
		}
	}

	/**
	 * Returns null for an unknown name; the lookup creates the map if needed.
	 */
	public CMXmlRpcParam get(String name) {
		return getValues().get(name);
	}

	public String getString(String name) {
		// The cast assumes a plain value, so a member holding an array or struct throws
		// ClassCastException.
		CMXmlRpcValue value = (CMXmlRpcValue)get(name);
		return value != null ? value.getString() : null;
	}

	/**
	 * Returns null when the member is missing or is a struct. A single value becomes a fixed-size
	 * one-element list, so a struct with "tags" = "x" gives ["x"]. An array gives a new modifiable
	 * list.
	 */
	public List<String> getStringArray(String name) {
		List<String> list = null;

		CMXmlRpcParam param = get(name);
		if (param != null) {
			switch(param.getType()) {
			case VALUE:
				CMXmlRpcValue value = (CMXmlRpcValue)param;
				list = Arrays.asList(value.getString());
				break;
			case ARRAY:
				list = new ArrayList<>();
				CMXmlRpcArray array = (CMXmlRpcArray)param;
				for (CMXmlRpcParam param2 : array.getValues()) {
					// Every array element must be a plain value for this cast.
					CMXmlRpcValue value2 = (CMXmlRpcValue)param2;
					list.add(value2.getString());
				}
				break;
			}
		}
		return list;
	}

	/**
	 * Same rules as getStringArray, but reads each element through getInteger.
	 */
	public List<Integer> getIntegerArray(String name) {
		List<Integer> list = null;

		CMXmlRpcParam param = get(name);
		if (param != null) {
			switch(param.getType()) {
			case VALUE:
				CMXmlRpcValue value = (CMXmlRpcValue)param;
				list = Arrays.asList(value.getInteger());
				break;
			case ARRAY:
				list = new ArrayList<>();
				CMXmlRpcArray array = (CMXmlRpcArray)param;
				for (CMXmlRpcParam param2 : array.getValues()) {
					CMXmlRpcValue value2 = (CMXmlRpcValue)param2;
					list.add(value2.getInteger());
				}
				break;
			}
		}
		return list;
	}

	/**
	 * The default applies only when the member is absent, not when its text fails to give an
	 * integer.
	 */
	public int getInteger(String name, int defaultValue) {
		CMXmlRpcValue value = (CMXmlRpcValue)get(name);
		return value != null ? value.getInteger() : defaultValue;
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		CMXmlRpcValue value = (CMXmlRpcValue)get(name);
		return value != null ? value.getBoolean() : defaultValue;
	}

	@Override
	public void write(XmlWriter out) throws IOException {

		// With no members added, this writes <struct/>.
		out.startElement("struct");
		if (values != null) {
			for(Map.Entry<String, CMXmlRpcParam> entry : values.entrySet()) {
				out.startElement("member");
				out.startElement("name");
				// Escapes the name only when CDATA sections are off; the client turns them off.
				// For example, the key "a<b" is written as a&lt;b.
				out.addCData(out.isCDataSections() ? entry.getKey() : escapeText(entry.getKey()));
				out.endElement("name");
				out.startElement("value");
				entry.getValue().write(out);
				out.endElement("value");
				out.endElement("member");
			}
		}
		out.endElement("struct");
	}

	@Override
	public void read(Element element) throws IOException {
		// Non-element children such as whitespace text are skipped, so each remaining child is
		// treated as a member.
		NodeList nMember = element.getChildNodes();
		int n = nMember.getLength();
		for (int i = 0; i < n; i++) {
			if (!(nMember.item(i) instanceof Element))
				continue;
			Element member = (Element)(nMember.item(i));
			
			// name
			NodeList nName = XmlTools.getNodeList("name", member);
			// A member must yield exactly one name and one value node, otherwise the whole struct
			// is rejected.
			if (nName.getLength() != 1)
				throw new IOException("Invalid struct: " + element);
			String name = nName.item(0).getTextContent();
			
			// value
			NodeList nValue = XmlTools.getNodeList("value", member);
			if (nValue.getLength() != 1)
				throw new IOException("Invalid struct: " + element);
			// Skips text nodes before the typed element. If <value> has no element child, its text
			// content is read as a string.
			Node content = (Node)(nValue.item(0)).getFirstChild();
			while (content != null && content.getNodeType() != Node.ELEMENT_NODE)
				content = content.getNextSibling();
			
			CMXmlRpcParam value = content != null ? parse((Element)content)
					: new CMXmlRpcValue(nValue.item(0).getTextContent());
			add(name, value);
		}
	}

	@Override
	public String toString() {
		if (values == null) {
			return "{}";
		}
		return values.toString();
	}

	/**
	 * Escapes markup characters of the given text for use as element content
	 */
	private static String escapeText(String text) {
		// Escapes only &, < and >, since the result is element content and quotes need no escaping
		// there. For example, "R&D" becomes "R&amp;D".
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
