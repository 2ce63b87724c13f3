/*
 * Base type for the three XML-RPC param kinds: plain value, array and struct. Each kind reports
 * its kind code and writes and reads itself. parse() picks the subclass from a DOM element's tag
 * name and lets it read the element.
 */
package com.drasalor.common.tools.xmlrpc;

import com.drasalor.common.tools.xml.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class CMXmlRpcParam {
	
	//
	// CONSTANTS
	//
	
	public static final int VALUE = 0;
	public static final int ARRAY = 1;
	public static final int STRUCT = 2;
	
	/**
	 * Flattens one level. An array yields its elements, while a value or struct yields a
	 * one-element list holding the param itself. For an array of "a" and "b", the result is those
	 * two values.
	 */
	public static List<CMXmlRpcParam> items(CMXmlRpcParam param) {
		List<CMXmlRpcParam> list = new ArrayList<>();
		switch (param.getType()) {
		case VALUE:
			list.add(param);
			break;
		case ARRAY:
			// An array that was never filled gets an empty list created by getValues(), so the
			// loop runs zero times.
			CMXmlRpcArray array = (CMXmlRpcArray)param;
			for (CMXmlRpcParam param2 : array.getValues()) {
				list.add(param2);
			}
			break;
		case STRUCT:
			list.add(param);
			break;
		}
		return list;
	}
	
	//
	// METHODS
	//
	
	public abstract int getType();
	public abstract void write(XmlWriter writer) throws IOException;
	public abstract void read(Element element) throws IOException;
	
	/**
	 * Expects the typed element inside <value>, not <value> itself. Any tag other than array or
	 * struct, such as int or string, becomes a CMXmlRpcValue that reads the element.
	 */
	public static CMXmlRpcParam parse(Element value) throws IOException {
		CMXmlRpcParam param;
		if ("array".equals(value.getTagName())) {
			param = new CMXmlRpcArray();
		} else if ("struct".equals(value.getTagName())) {
			param = new CMXmlRpcStruct();
		} else {
			param = new CMXmlRpcValue();
		}
		param.read(value);
		return param;
	}
}
