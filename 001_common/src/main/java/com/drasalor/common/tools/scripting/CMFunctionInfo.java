/*
 * Immutable descriptor pairing a script function's lower-cased name with its numeric id and
 * argument count, built by the function repository.
 */
package com.drasalor.common.tools.scripting;

public class CMFunctionInfo {
	private final String name;
	private final int id;
	/**
	 * The executor evaluates exactly this many following expressions as arguments, so a wrong
	 * count shifts every later token.
	 */
	private final int paramCount;
	
	
	public CMFunctionInfo(String name, int id, int paramCount) {
		this.name = name;
		this.id = id;
		this.paramCount = paramCount;
	}


	public String getName() {
		return name;
	}


	public int getId() {
		return id;
	}


	public int getParamCount() {
		return paramCount;
	}
}
