package com.drasalor.common.rules.drools;

import com.drasalor.common.rules.lang.ContextConverter;
import com.drasalor.common.rules.lang.ContextConverterFactory;

/**
 * Factory class to transfer a {@link RuleContext} instance into a
 * Drools/DRL specific representation.
 * 
 */
public class DroolsConverterFactory implements ContextConverterFactory {

	/**
	 * A new converter on every call. The converter keeps no fields, so instances are
	 * interchangeable.
	 */
	@Override
	public ContextConverter createContextConverter() {
		return new DroolsContextConverter();
	}

}
