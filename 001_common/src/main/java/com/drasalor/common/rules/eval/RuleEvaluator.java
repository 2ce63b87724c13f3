package com.drasalor.common.rules.eval;

import com.drasalor.common.rules.LagoRule;
import com.drasalor.common.rules.RuleContext;
import com.drasalor.common.rules.RuleFilter;

import java.util.List;

/**
 * This interface gives access to the engine by executing a given list of
 * {@link LagoRule}s against a list of Java Objects and returns a list of
 * Java Objects as results.
 * 
 */
public interface RuleEvaluator {
	
	/**
	 * Compiles the rules within the RuleContext and prepares the evaluation engine
	 * to reuse the same context for multiple evaluations.
	 * 
	 * 
	 * @param ruleContext The context incl. the rules.
	 */
	public void init(RuleContext ruleContext) throws RuleEvaluationException;
	
	/**
	 * Same as {@link #evaluate(RuleContext, List)} but using the {@link RuleContext} initialized
	 * by calling the method {@link #init(RuleContext)} first.
	 * 
	 * @param facts Facts to evaluate
	 * @return List of results
	 * @throws RuleEvaluationException
	 */
	public List<Object> evaluateFacts(List<Object> facts) throws RuleEvaluationException;
	
	/**
	 * Executes the given rules against the given fact instances and returns
	 * a List of result objects.
	 * 
	 * @param ruleList List of rules
	 * @param facts List of Objects
	 * @return List of Objects
	 * @throws RuleEvaluationException Evaluation failed
	 */
	public List<Object> evaluate(List<? extends LagoRule> ruleList, List<Object> facts) throws RuleEvaluationException;
	
	/**
	 * Executes all rules from the given RuleContext against the given
	 * fact instances.
	 * 
	 * @param ruleContext The RuleContext
	 * @param facts Facts to evaluate
	 * @return List of results
	 * @throws RuleEvaluationException Evaluation failed
	 */
	public List<Object> evaluate(RuleContext ruleContext, List<Object> facts) throws RuleEvaluationException;
	
	/**
	 * Executes all rules from the given RuleContext accepted by the given RuleFilter
	 * against the given fact instances.
	 * 
	 * @param ruleContext RuleContext
	 * @param filter RuleFilter
	 * @param facts Facts to evaluate
	 * @return List of results
	 * @throws RuleEvaluationException Evaluation failed
	 */
	public List<Object> evaluate(RuleContext ruleContext, RuleFilter filter, List<Object> facts) throws RuleEvaluationException;

}
