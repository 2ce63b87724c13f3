package com.drasalor.common.rules;

/**
 * Changes in the current working context are
 * send to this listeners
 */
public interface RuleContextListener {

    /**
     * The content of this context has been changed
     * @param changeType
     */
    public void contextChanged(int changeType);
}
