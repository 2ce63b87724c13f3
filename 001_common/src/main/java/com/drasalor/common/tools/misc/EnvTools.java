package com.drasalor.common.tools.misc;

import java.util.HashMap;
import java.util.Map;

public class EnvTools {

	/** Avoid instantiation. */
	private EnvTools() {}

	/**
	 * Replace placeholders within the given {@literal String} with Environment-, Java- or Machine Properties.
	 *
	 * @param str  - String where placeholders of the system env, Java Properties or machine var should be replaced by the
	 *             corresponding
	 * @return str - the modified String, where placeholders are replaced by the corresponding Java Properties.
	 */
	public static String replace(final String str) {

		if (str == null || str.isEmpty()) {
			return str;
		}

		final Map<String, String> tokens = new HashMap<>();

		// Only names present in the environment become placeholders; a JVM system property of the
		// same name takes precedence over the environment value.
		for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
			final String name = entry.getKey();
			String value = System.getProperty(name);

			if (value == null) {
				value = entry.getValue();
			}

			// Each variable matches as %NAME% or $NAME, e.g. %HOME% and $HOME.
			tokens.put("%" + name + "%", value);
			tokens.put("$" + name, value);
		}

		return StringTools.replaceAll(str, tokens);
	}

}
