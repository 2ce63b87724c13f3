package com.drasalor.common.rules.lang;

import com.drasalor.common.rules.RuleContext;

/**
 * This converter is used to convert a RuleContext into a
 * language specific String for the underlying rule engine
 */
public interface ContextConverter {

    /**
     * Transform the given RuleContext into a String
     * wich can then used in the underlying rule engine
     * @param context the context to transform
     * @return the string for the context
     * @throws RuleConverterException
     */
    String convert(RuleContext context) throws RuleConverterException;
}
