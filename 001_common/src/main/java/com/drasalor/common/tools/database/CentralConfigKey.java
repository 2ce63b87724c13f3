/*
 * Mutable key whose equals and hashCode compare all three fields null-safely. The setters change
 * the hash, so a key must not be changed while it is held in a hash-based map or set, or lookups
 * will miss it.
 */
package com.drasalor.common.tools.database;

import java.util.Objects;

/**
 * Key of a central configuration value: configuration, section and tag, compared by value.
 */
public class CentralConfigKey {

	private String configuration;
	private String section;
	private String tag;

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CentralConfigKey other && Objects.equals(configuration, other.configuration)
				&& Objects.equals(section, other.section) && Objects.equals(tag, other.tag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(configuration, section, tag);
	}
}
