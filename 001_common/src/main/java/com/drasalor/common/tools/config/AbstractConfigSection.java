package com.drasalor.common.tools.config;

/**
 * Common base of the configuration sections.
 */
public abstract class AbstractConfigSection implements IConfigSection {
}
