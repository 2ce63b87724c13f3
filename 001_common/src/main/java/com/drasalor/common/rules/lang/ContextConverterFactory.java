package com.drasalor.common.rules.lang;

/**
 * This factory is used to create all
 * context converters needed
 */
public interface ContextConverterFactory {

    /**
     * Creates a converter that turns a RuleContext into rule-engine text.
     */
    ContextConverter createContextConverter();

}
