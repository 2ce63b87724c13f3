/*
 * Splits the path text on slashes and drops empty pieces, so leading, trailing and doubled slashes
 * vanish: /a//b/ gives [a, b], and toString returns a/b. removeLastElement lets a caller strip the
 * tag and keep the section path.
 */
package com.drasalor.common.tools.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A "/"-separated path of section names; where a tag is addressed, the last element is the tag.
 */
public class ConfigPath {

	private final List<String> elements = new ArrayList<String>();

	public ConfigPath(String path) {
		for (String element : path.split("/")) {
			if (!element.isEmpty()) {
				elements.add(element);
			}
		}
	}

	public String[] getElements() {
		return elements.toArray(new String[elements.size()]);
	}

	public String getLastElement() {
		return elements.isEmpty() ? null : elements.get(elements.size() - 1);
	}

	public void removeLastElement() {
		if (!elements.isEmpty()) {
			elements.remove(elements.size() - 1);
		}
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public String toString() {
		return String.join("/", elements);
	}
}
