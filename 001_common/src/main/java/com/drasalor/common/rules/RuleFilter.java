package com.drasalor.common.rules;

/**
 * This filter is used check if a specific rule should be read into the system
 */
public interface RuleFilter {

    /**
     * Checks if a specific rule will be used or not
     * @param rule the rule to evaluate
     */
    boolean accept(LagoRule rule);
}
