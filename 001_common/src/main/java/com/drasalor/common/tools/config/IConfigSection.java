/*
 * Contract for a tree of named configuration sections: sections nest through addSection and
 * getSection, and tags hold string values. A tag is addressed either by name in this section or by
 * a ConfigPath whose last element is the tag.
 */
package com.drasalor.common.tools.config;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * A named configuration section with sub-sections and string-valued tags.
 */
public interface IConfigSection {

	String getName();

	IConfigSection addSection(String name) throws ComoException;

	void removeSection(String name) throws ComoException;

	IConfigSection getSection(String name);

	IConfigSection getSection(ConfigPath path);

	IConfigSection[] getSections();

	String[] getTagNames();

	/** @return the tag's value, or <code>null</code> when the tag is absent */
	String getValue(String tagName);

	void setValue(String tagName, String value);

	String getValue(ConfigPath path);

	void setValue(ConfigPath path, String value);
}
