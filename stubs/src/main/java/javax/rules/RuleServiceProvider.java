/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules;

import javax.rules.admin.RuleAdministrator;

/**
 * Entry point of one rule engine: its runtime (sessions) and its administrator (rule sets).
 */
public abstract class RuleServiceProvider {

   public abstract RuleRuntime getRuleRuntime() throws ConfigurationException;

   public abstract RuleAdministrator getRuleAdministrator() throws ConfigurationException;
}
