/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Creates sessions on registered rule execution sets.
 */
public interface RuleRuntime {

   int STATEFUL_SESSION_TYPE = 0;

   int STATELESS_SESSION_TYPE = 1;

   /**
    * Declared to return Object, where the JSR-94 RuleRuntime returns RuleSession, so callers must
    * cast the session they get.
    */
   Object createRuleSession(String uri, Map properties, int ruleSessionType)
         throws RuleSessionTypeUnsupportedException, RuleSessionCreateException, RuleExecutionSetNotFoundException,
         RemoteException;
}
