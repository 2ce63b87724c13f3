/*
 * Static helpers for config values stored as text: the read methods parse with a fallback, and the
 * getString methods write values in forms the read methods accept again.
 */
package com.drasalor.common.tools.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes configuration values given as text, with a default for missing or unreadable
 * values.
 */
public final class ConfigTool {

	/** separator of list values */
	public static final String LIST_SEPARATOR = ",";

	private ConfigTool() {
	}

	/**
	 * Reads a flag: "1", "y", "yes", "j", "ja", "true" (any case) are <code>true</code>,
	 * "0", "n", "no", "nein", "false" are <code>false</code>; anything else gives the default.
	 */
	public static boolean readBool(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// Trims and lower-cases first, so " YES " reads as true and an empty string gives the
		// default.
		switch (value.trim().toLowerCase()) {
			case "1": case "y": case "yes": case "j": case "ja": case "true":
				return true;
			case "0": case "n": case "no": case "nein": case "false":
				return false;
			default:
				return defaultValue;
		}
	}

	public static int readInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// Trimmed, so " 42 " reads as 42; text outside int range or with a decimal point falls
			// back to the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Splits a list written by {@link #getString(String...)}; <code>null</code> gives an empty list. */
	public static String[] readList(String value) {
		if (value == null || value.trim().isEmpty()) {
			return new String[0];
		}
		List<String> result = new ArrayList<String>();
		// Elements are trimmed, e.g. "a, b ,c" gives [a, b, c]. Empty pieces between commas are
		// kept, but split drops trailing empty ones, so "a,,b," gives [a, "", b]. An element that
		// itself contains a comma comes back as two.
		for (String element : value.split(LIST_SEPARATOR)) {
			result.add(element.trim());
		}
		return result.toArray(new String[result.size()]);
	}

	public static String getString(int value) {
		return Integer.toString(value);
	}

	/** Writes a flag as {@link #readBool(String, boolean)} reads it back. */
	public static String getString(boolean value) {
		return value ? "y" : "n";
	}

	public static String getString(String... values) {
		// An empty array gives the empty string, which readList turns back into an empty array.
		return String.join(LIST_SEPARATOR, values);
	}
}
