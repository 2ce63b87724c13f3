/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules.admin;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

/**
 * Compiles rule source text into a RuleExecutionSet.
 */
public interface LocalRuleExecutionSetProvider {

   RuleExecutionSet createRuleExecutionSet(Reader ruleSource, Map properties)
         throws RuleExecutionSetCreateException, IOException;
}
