/*
 * Reports whether a font, by name or numeric id, is special; both checks always answer false.
 */
package com.drasalor.common.tools.xtagparser;

/**
 * Special fonts are not required
 */

public class SpecialFont {
	private SpecialFont() {
	}
	public static boolean isSpecialFont (String fontName) {
		return false;
	}
	public static boolean isSpecialFont (int fontId) {
		return false;
	}
}
