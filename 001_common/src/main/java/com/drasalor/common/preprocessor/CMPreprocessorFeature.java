/*
 * Names four preprocessor features as constants with no data or behavior.
 */
package com.drasalor.common.preprocessor;

public enum CMPreprocessorFeature {
	INPUT_FILE, CONFIG_KEY, SETTINGS_FILE, DATASOURCE;
}
