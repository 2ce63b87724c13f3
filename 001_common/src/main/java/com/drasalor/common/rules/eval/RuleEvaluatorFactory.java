package com.drasalor.common.rules.eval;

import com.drasalor.common.rules.ContextID;

/**
 * Factory for the RuleEvaluator instances. This class is abstract
 * because various Evaluator implementations could exist based on
 * different external rule engines.
 * 
 */

public abstract class RuleEvaluatorFactory {
	
	/**
	 * Implementations decide how contextId is used. They may throw any exception when the engine
	 * cannot be set up.
	 */
	public abstract RuleEvaluator getEvaluator(ContextID contextId) throws Exception;

}
