package com.drasalor.common.rules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a context which owns all Rules
 */
public class RuleContext {

    /**
     * List with rule context listener that are registered to this context
     */
    private List<RuleContextListener> listenerList;

    /**
     * Identifier of this context
     */
    private final ContextID contextID;

    /**
     * List with top level rules that belong to this context
     */
    private List<LagoRule> ruleList;

    /**
     * Create a new rule context with a specific rule save/load source
     * @param contextID the source to load/save rules from/to
     */
    public RuleContext(ContextID contextID){
        // The ID is fixed for the life of the context, and toString dereferences it, so it is
        // expected to be non-null.
        this.contextID = contextID;
        listenerList = new ArrayList<RuleContextListener>();
        ruleList = new ArrayList<LagoRule>();
    }


    /**
     * Get all rules for this context
     */
    public final List<LagoRule> getRuleList() {
        // Returns the live list, not a copy, so changes made by callers, addRule, removeRule and
        // updateRule all act on the same list.
        return ruleList;
    }

    /**
     * Set a new rule list for this context
     */
    public final void setRuleList(List<LagoRule> ruleList) {
        // The given list is stored as is, so later changes through the caller's reference show up
        // in this context too.
        this.ruleList = ruleList;
    }

    public final ContextID getContextID(){
        return this.contextID;
    }

    /**
     * Replace an existing rule with the given one, keeping its position
     * in the list of its parent rule or of this context
     * @param rule the rule to be saved
     */
    public void updateRule(LagoRule rule) throws Exception{
        // The old rule is looked up only among the siblings of the given rule, using equals.
        LagoRule oldRule = getRule(rule);
        if( oldRule != null ) {
            LagoRule parentRule = oldRule.getParentRule();
            List<LagoRule> list = null;
            if( parentRule != null ) {
                list = parentRule.getSubRuleList();
            } else {
                list = getRuleList();
            }
            // Removing and re-adding at the same index keeps the order; for example [a, b, c] with
            // b replaced gives [a, b', c].
            int indexOld = list.indexOf( oldRule );
            list.remove( indexOld );
            list.add( indexOld , rule );

        } else {
            throw new Exception("Couldn't update the rule with the " +
                "name =" + rule.getName() + ". No such rule.");
        }
    }


    /**
     * Add a new rule to the context.
     * @param rule the rule to be added
     */
    public void addRule(final LagoRule rule){
        getRuleList().add( rule );
    }

    /**
     * Delete an exsisting rule
     * @param rule the rule to delete
     */
    public void removeRule(final LagoRule rule){
        // Only the top-level list is searched, and only the first equal element is removed;
        // subrules are not touched.
        getRuleList().remove(rule);
    }

     /**
     * Gets the stored rule that equals the given one, searched among
     * the siblings of the given rule
     * @param rule the rule to look for
     */
    public LagoRule getRule(LagoRule rule){
        LagoRule retval = null;
        List<LagoRule> list = null;

        // The search scope is the list that would hold the rule: the top-level list, or its
        // parent's subrule list.
        if( rule.getParentRule() == null ) {
            list = getRuleList();
        } else {
            list = rule.getParentRule().getSubRuleList();
        }

        Iterator<LagoRule> iterator = list.iterator();
        while( iterator.hasNext() ) {
            LagoRule lagoRule = iterator.next();
            // The first element equal to the rule wins; null is returned when there is none.
            if( lagoRule.equals( rule ) ) {
                retval = lagoRule;
                break;
            }
        }
        return retval;
    }

    public LagoRule getRule(String name){
        LagoRule retval = null;
        List<LagoRule> list = getRuleList();
        retval = getRule(name,list);

        return retval;
    }

    /**
     * Depth-first search in list order: a rule's own name is checked before its subrules, and an
     * earlier sibling's whole subtree before a later sibling. The first match wins, and null means
     * not found anywhere.
     */
    private LagoRule getRule(String name, List<LagoRule> subRules){
        LagoRule retval = null;
        Iterator<LagoRule> iterator = subRules.iterator();
        while( iterator.hasNext() ) {
            LagoRule lagoRule = iterator.next();
            if( lagoRule.getName().equals( name ) ) {
                retval = lagoRule;
                break;
            } else {
                retval = getRule( name, lagoRule.getSubRuleList() );
                if( retval != null ) {
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Add a new listener to the context
     * @param listener  the listener to be added
     */
    public void addListener(RuleContextListener listener){
        // Duplicates are allowed, so a listener added twice is notified twice, and removeListener
        // drops only one entry.
        listenerList.add( listener );
    }

    /**
     * Delete an exsisting listener
     * @param listener the listener to delete
     */
    public void removeListener(RuleContextListener listener){
        listenerList.remove(listener);
    }

    /**
     * Fire a change event to all registered listeners
     * @param changeType type of the change
     */
    private void fireChange(int changeType){
        // Listeners are notified in the order they were added.
        Iterator<RuleContextListener> iterator = listenerList.iterator();
        while( iterator.hasNext() ) {
            RuleContextListener listener = iterator.next();
            listener.contextChanged(changeType);
        }

    }

    /**
     * Return a textual representation of this instance. It shows the vlass name and the iD this context works with
     * @return a String contain some information about this context
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "<"+contextID.getId()+">";
    }
}
