/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules;

/**
 * JSR-94 exception ConfigurationException.
 */
public class ConfigurationException extends RuleException {

   public ConfigurationException(String message) {
      super(message);
   }

   public ConfigurationException(String message, Throwable cause) {
      super(message, cause);
   }
}
