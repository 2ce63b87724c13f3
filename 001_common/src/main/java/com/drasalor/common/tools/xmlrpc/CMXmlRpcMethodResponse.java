/*
 * Carries the outcome of an XML-RPC call: either a fault code and message, or a list of returned
 * params that callers fill through getParams.
 */
package com.drasalor.common.tools.xmlrpc;

import java.util.ArrayList;
import java.util.List;

public class CMXmlRpcMethodResponse {
	private int faultCode;
	private String faultString;
	private List<CMXmlRpcParam> params;

	public int getFaultCode() {
		return this.faultCode;
	}

	public void setFaultCode(int faultCode) {
		this.faultCode = faultCode;
	}

	public String getFaultString() {
		return this.faultString;
	}

	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}

	/**
	 * Creates the list on first call, so from then on toString prints the params (possibly [])
	 * instead of the fault fields.
	 */
	public List<CMXmlRpcParam> getParams() {
		if (this.params == null) {
			this.params = new ArrayList<>();
		}
		return this.params;
	}

	@Override
	public String toString() {
		if (this.params != null)
			return this.params.toString();
		return new StringBuilder("faultCode=").append(this.faultCode).append(", faultString=").append(this.faultString)
				.toString();
	}
}
