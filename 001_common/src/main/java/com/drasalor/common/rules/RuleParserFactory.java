package com.drasalor.common.rules;

/**
 * This factory return a parser which is able to
 * parse the representation of the given input object
 */
public interface RuleParserFactory {

    /**
     * Get a parser which is able to parse the inputObject
     * @param inputObject the object to parse
     * @return a parser which is able to transform the input Object
     * @throws Exception
     */
    public <R extends LagoRule,T> RuleParser<R,T> getParser(Class<T> inputObject)
        throws Exception;

}
