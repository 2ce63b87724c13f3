/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules.admin;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Gives the rule set compiler and registers compiled sets under URIs.
 */
public interface RuleAdministrator {

   LocalRuleExecutionSetProvider getLocalRuleExecutionSetProvider(Map properties);

   void registerRuleExecutionSet(String uri, RuleExecutionSet ruleExecutionSet, Map properties)
         throws RuleExecutionSetRegisterException, RemoteException;
}
