package com.drasalor.common.config;

/**
 * This class contains all strings that are used for parameters
 * which can be specified by urls. Those strings are
 * used in the code by all LAGO Addons that make use of those
 * strings so they are marked a read only.
 * <p>
 * This class does not depend on any other class.
 * </p>
 */
public class ConfigStrings {

	/**
	 * Init-parameter names used by callers as exact lookup keys, so their values must not change.
	 */
	public static final String INITPARAM_DEBUG_FILTER_HTTP = "debug-filter-http";
	public static final String INITPARAM_DEBUG_FILTER_APPLICATION = "debug-filter-application";
	public static final String INITPARAM_DEBUG_FILTER_FILE = "debug-filter-file";
	public static final String INITPARAM_DEBUG_FILTER_DATABASE = "debug-filter-database";
	public static final String INITPARAM_DEBUG_FILTER_PERFORMACE = "debug-filter-performance";
}
