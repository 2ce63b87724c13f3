package com.drasalor.common.rules;

/**
 * This parser is used to convert a LagoRule
 * into one specific object and vice versa
 */
public interface RuleParser<T extends LagoRule,R> {

    /**
     * Parse the given representation and try to convert it into a LagoRule
     * @param obj representation to parse
     * @return the created LagoRule
     */
    public T parseObject(R obj) throws RuleParserException;

    /**
     * Create a representation of the rule
     * so we can write it into the permanent store
     * @param rule the rule to transform
     * @return the created representation or <b>null</b> if not possible
     */
    public R convertRule(T rule)throws RuleParserException;
}
