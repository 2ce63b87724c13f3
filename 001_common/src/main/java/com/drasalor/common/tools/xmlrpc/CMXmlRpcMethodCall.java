/*
 * Collects a method name and its parameters in the order added, for CMXmlRpcClient.execute to
 * serialize. Each typed addParam overload wraps the value in a new CMXmlRpcValue via setValue
 * before appending it.
 */
package com.drasalor.common.tools.xmlrpc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CMXmlRpcMethodCall {
	
	private String name;
	private List<CMXmlRpcParam> params;
	
	/**
	 * Leaves the name null, and execute rejects a null name, so setName must be called before the
	 * call is sent.
	 */
	public CMXmlRpcMethodCall() {
		this(null);
	}
	
	public CMXmlRpcMethodCall(String name) {
		this.name = name;
		this.params = new ArrayList<>();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the live list, so callers that change it change this call's parameters.
	 */
	public List<CMXmlRpcParam> getParams() {
		return params;
	}
	
	/**
	 * Null is not filtered here, unlike CMXmlRpcArray.add, and execute calls write on every entry.
	 */
	public void addParam(CMXmlRpcParam value) {
		params.add(value);
	}
	
	public void addParam(int value) {
		CMXmlRpcValue param = new CMXmlRpcValue();
		param.setValue(value);
		addParam(param);
	}
	
	public void addParam(double value) {
		CMXmlRpcValue param = new CMXmlRpcValue();
		param.setValue(value);
		addParam(param);
	}
	
	public void addParam(boolean value) {
		CMXmlRpcValue param = new CMXmlRpcValue();
		param.setValue(value);
		addParam(param);
	}
	
	public void addParam(String value) {
		CMXmlRpcValue param = new CMXmlRpcValue();
		param.setValue(value);
		addParam(param);
	}
	
	public void addParam(Date value) {
		CMXmlRpcValue param = new CMXmlRpcValue();
		param.setValue(value);
		addParam(param);
	}
	
	public void addParam(byte[] value) {
		CMXmlRpcValue param = new CMXmlRpcValue();
		param.setValue(value);
		addParam(param);
	}
	
	@Override
	public String toString() {
		return name + " with " + params;
	}
}
