/*
 * Builds a DefaultEvaluator that uses the Drools JSR-94 rule service provider together with a
 * DroolsContextConverter. Loading the provider class has to come before the lookup by URI, and any
 * failure in these steps is rethrown as a single Exception that keeps the cause.
 */
package com.drasalor.common.rules.drools;

import com.drasalor.common.rules.ContextID;
import com.drasalor.common.rules.eval.DefaultEvaluator;
import com.drasalor.common.rules.eval.RuleEvaluator;
import com.drasalor.common.rules.eval.RuleEvaluatorFactory;
import com.drasalor.common.rules.lang.ContextConverter;

import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;

/**
 * Factory implementation for the evaluator service bases on the DROOLS
 * rule engine.
 * 
 */
public class DroolsEvaluatorFactory extends RuleEvaluatorFactory {

	@Override
	public RuleEvaluator getEvaluator(ContextID contextId) throws Exception {
		RuleEvaluator retval = null;
		try {
			// loading the provider class makes it available to the RuleServiceProviderManager
			Class.forName("org.drools.jsr94.rules.RuleServiceProviderImpl");

			// This lookup only succeeds after the Class.forName call above has registered the
			// provider under this URI.
			RuleServiceProvider ruleServiceProvider = RuleServiceProviderManager.getRuleServiceProvider("http://drools.org/");
			ContextConverter contextConverter = new DroolsConverterFactory().createContextConverter();
			retval = new DefaultEvaluator(ruleServiceProvider, contextConverter);

		} catch (Exception e) {
			// Wraps every failure, including a missing Drools class or an unknown URI, with the
			// cause kept.
			throw new Exception("Couldn't create a RuleServiceProvider for the DROOLS Engine!",e);
		}
		return retval;
	}

}
