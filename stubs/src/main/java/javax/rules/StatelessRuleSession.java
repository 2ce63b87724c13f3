/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Runs the rules of one execution set on a list of facts and returns the objects in working
 * memory afterwards: the facts and whatever the rules inserted.
 */
public interface StatelessRuleSession {

   /**
    * Unlike the JSR-94 interface, this one does not extend RuleSession, so release() is absent.
    */
   List executeRules(List objects) throws InvalidRuleSessionException, RemoteException;
}
