package com.drasalor.common.rules;

import com.drasalor.common.rules.eval.RuleEvaluator;
import com.drasalor.common.rules.eval.RuleEvaluatorFactory;

import java.util.Hashtable;

/**
 * Default-implementation of the <CODE>RuleEvaluatorFactory</CODE>, which maps
 * each context-id to its evaluator.
 */
public class DefaultEvaluatorFactory extends RuleEvaluatorFactory {
	
	private final ContextID[] contextIDs;
	private final RuleEvaluator[] evaluators;
	
	/**
	 * The actual look-up table to return an evaluator by his context-id.
	 */
	private Hashtable<ContextID, RuleEvaluator> evaluatorLookUpTable;
	
	/**
	 * Constructor for the default-implementation of the <CODE>RuleEvaluatorFactory</CODE>.
	 * 
	 * @param contextIDs The context-IDs of this evaluator-context.
	 * @param evaluators The evaluators to use.  
	 */
	public DefaultEvaluatorFactory(final ContextID[] contextIDs,
	        final RuleEvaluator[] evaluators) {
		if (contextIDs == null || evaluators == null) {
			throw new IllegalArgumentException("The specification arrays may not be null");
		}
		
		// Entries are paired by index: contextIDs[i] selects evaluators[i].
		if (contextIDs.length != evaluators.length) {
			throw new IllegalArgumentException("The specification arrays must have the same size");
		}
		
		this.contextIDs = contextIDs;
		this.evaluators = evaluators;
		this.evaluatorLookUpTable = new Hashtable<ContextID, RuleEvaluator>();
		this.initLookUpTable();
	}
	
	/*****************************************************
	 *********** Public - Methods *********************
	 * ***************************************************/

	@Override
	public RuleEvaluator getEvaluator(final ContextID contextId) {
		RuleEvaluator retval = null;
		// A null or unregistered context yields null rather than an exception.
		if (contextId != null) {
			retval = this.evaluatorLookUpTable.get(contextId);
		}
		return retval;
	}
	
	/*****************************************************
	 *********** Init - Methods *********************
	 * ***************************************************/

	/**
	 * Initialization-method to set-up the internal lookups for the
	 * evaluators.
	 */
	private void initLookUpTable() {
		for (int i = 0; i < this.contextIDs.length; i++) {
			final ContextID contextID = this.contextIDs[i];
			final RuleEvaluator evaluator = this.evaluators[i];
			// For duplicate ids by ContextID.equals, the later evaluator wins. A null id or
			// evaluator makes Hashtable throw NullPointerException.
			this.evaluatorLookUpTable.put(contextID, evaluator);
		}
	}
} // End of class DefaultEvaluatorFactory
