/*
 * Static helper holding character tests for the XTag parser; its private constructor prevents
 * instances.
 */
package com.drasalor.common.tools.xtagparser;

/**
 * Character classes of the XTag input. A paragraph ends with '\r', the same char that ends a
 * style definition line and the ignore tag ':'; line feeds are noise, as inside tags.
 */
public class XP_Xtension {
	private XP_Xtension() {
	}

	public static boolean ISPARACHAR(char ch) {
		// Only '\r' counts, so '\n' alone returns false.
		return ch == '\r';
	}
}
