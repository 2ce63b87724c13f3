/*
 * Stand-in for the JSR-94 rule engine API (javax.rules, not served by Maven Central): only the
 * members com.drasalor.common.rules.eval.DefaultEvaluator and DroolsEvaluatorFactory use; the
 * work is done by Drools 5.1.1 through org.drools.jsr94.rules.RuleServiceProviderImpl.
 */
package javax.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of rule service providers by URI. A provider registers its class, usually from its
 * static initializer; the first lookup creates the one instance.
 */
public class RuleServiceProviderManager {

   private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

   private static final Map<String, RuleServiceProvider> providers = new HashMap<String, RuleServiceProvider>();

   public static synchronized void registerRuleServiceProvider(String uri, Class<?> providerClass)
         throws ConfigurationException {
      if (uri == null || providerClass == null) {
         throw new ConfigurationException("uri and provider class are required");
      }
      classes.put(uri, providerClass);
      providers.remove(uri);
   }

   public static synchronized RuleServiceProvider getRuleServiceProvider(String uri) throws ConfigurationException {
      RuleServiceProvider provider = providers.get(uri);
      if (provider == null) {
         Class<?> providerClass = classes.get(uri);
         if (providerClass == null) {
            throw new ConfigurationException("No RuleServiceProvider registered under " + uri);
         }
         try {
            provider = (RuleServiceProvider) providerClass.getDeclaredConstructor().newInstance();
         } catch (ReflectiveOperationException e) {
            throw new ConfigurationException("Cannot create the RuleServiceProvider " + providerClass.getName(), e);
         }
         providers.put(uri, provider);
      }
      return provider;
   }
}
