/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules;

/**
 * JSR-94 exception RuleSessionTypeUnsupportedException.
 */
public class RuleSessionTypeUnsupportedException extends RuleException {

   public RuleSessionTypeUnsupportedException(String message) {
      super(message);
   }

   public RuleSessionTypeUnsupportedException(String message, Throwable cause) {
      super(message, cause);
   }
}
