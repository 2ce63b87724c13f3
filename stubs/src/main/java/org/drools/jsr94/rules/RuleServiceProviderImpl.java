/*
 * Stand-in for the Drools JSR-94 provider (org.drools:drools-jsr94 needs the JSR-94 jar, which
 * Maven Central does not serve). It registers under "http://drools.org/" when the class is loaded
 * and hands the work on to Drools 5.1.1: DRL text is compiled by a KnowledgeBuilder into a
 * KnowledgeBase, and a stateless session inserts the facts, fires all rules and returns every
 * object of the working memory.
 */
package org.drools.jsr94.rules;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.rules.ConfigurationException;
import javax.rules.InvalidRuleSessionException;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.RuleSessionTypeUnsupportedException;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetCreateException;
import javax.rules.admin.RuleExecutionSetRegisterException;

import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderConfiguration;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.definition.KnowledgePackage;
import org.drools.io.ResourceFactory;
import org.drools.runtime.StatefulKnowledgeSession;

/**
 * JSR-94 provider over Drools 5.1.1. Rule execution sets registered through its administrator are
 * shared by its runtime.
 */
public class RuleServiceProviderImpl extends RuleServiceProvider {

   public static final String RULE_SERVICE_PROVIDER = "http://drools.org/";

   static {
      try {
         RuleServiceProviderManager.registerRuleServiceProvider(RULE_SERVICE_PROVIDER, RuleServiceProviderImpl.class);
      } catch (ConfigurationException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   private final Map<String, DroolsRuleExecutionSet> registry = new ConcurrentHashMap<String, DroolsRuleExecutionSet>();

   private final RuleAdministrator administrator = new RuleAdministrator() {

      @Override
      public LocalRuleExecutionSetProvider getLocalRuleExecutionSetProvider(Map properties) {
         return new LocalRuleExecutionSetProvider() {
            @Override
            public RuleExecutionSet createRuleExecutionSet(Reader ruleSource, Map properties)
                  throws RuleExecutionSetCreateException, IOException {
               // The properties map is ignored here and the source is always read as DRL, whereas
               // the Drools provider reads properties such as source and dsl to choose how to
               // parse it.
               return compile(ruleSource);
            }
         };
      }

      @Override
      public void registerRuleExecutionSet(String uri, RuleExecutionSet ruleExecutionSet, Map properties)
            throws RuleExecutionSetRegisterException {
         if (uri == null || !(ruleExecutionSet instanceof DroolsRuleExecutionSet)) {
            throw new RuleExecutionSetRegisterException("Cannot register " + ruleExecutionSet + " under " + uri);
         }
         registry.put(uri, (DroolsRuleExecutionSet) ruleExecutionSet);
      }
   };

   private final RuleRuntime runtime = new RuleRuntime() {

      @Override
      public Object createRuleSession(String uri, Map properties, int ruleSessionType)
            throws RuleSessionTypeUnsupportedException, RuleExecutionSetNotFoundException {
         // Only stateless sessions are accepted here, whereas the Drools JSR-94 provider also
         // creates stateful sessions.
         if (ruleSessionType != RuleRuntime.STATELESS_SESSION_TYPE) {
            throw new RuleSessionTypeUnsupportedException("Only stateless sessions are supported");
         }
         final DroolsRuleExecutionSet set = registry.get(uri);
         if (set == null) {
            throw new RuleExecutionSetNotFoundException("No rule execution set registered under " + uri);
         }
         return new StatelessRuleSession() {
            @Override
            public List executeRules(List objects) throws InvalidRuleSessionException {
               return set.execute(objects);
            }
         };
      }
   };

   @Override
   public RuleRuntime getRuleRuntime() {
      return this.runtime;
   }

   @Override
   public RuleAdministrator getRuleAdministrator() {
      return this.administrator;
   }

   private static DroolsRuleExecutionSet compile(Reader ruleSource) throws RuleExecutionSetCreateException {
      // Janino compiles the consequences: the ECJ that Drools 5.1.1 brings cannot read current class files
      Properties properties = new Properties();
      properties.setProperty("drools.dialect.java.compiler", "JANINO");
      KnowledgeBuilderConfiguration configuration = KnowledgeBuilderFactory.newKnowledgeBuilderConfiguration(properties);
      KnowledgeBuilder builder = KnowledgeBuilderFactory.newKnowledgeBuilder(configuration);
      builder.add(ResourceFactory.newReaderResource(ruleSource), ResourceType.DRL);
      if (builder.hasErrors()) {
         throw new RuleExecutionSetCreateException("Rules do not compile: " + builder.getErrors());
      }
      Collection<KnowledgePackage> packages = builder.getKnowledgePackages();
      KnowledgeBase base = KnowledgeBaseFactory.newKnowledgeBase();
      base.addKnowledgePackages(packages);
      String name = packages.isEmpty() ? "" : packages.iterator().next().getName();
      return new DroolsRuleExecutionSet(name, base);
   }

   /**
    * A compiled DRL package; its name is the DRL package name.
    */
   private static class DroolsRuleExecutionSet implements RuleExecutionSet {

      private final String name;

      private final KnowledgeBase base;

      DroolsRuleExecutionSet(String name, KnowledgeBase base) {
         this.name = name;
         this.base = base;
      }

      @Override
      public String getName() {
         return this.name;
      }

      List<Object> execute(List<?> facts) throws InvalidRuleSessionException {
         StatefulKnowledgeSession session = this.base.newStatefulKnowledgeSession();
         try {
            for (Object fact : facts) {
               session.insert(fact);
            }
            session.fireAllRules();
            return new ArrayList<Object>(session.getObjects());
         } catch (RuntimeException e) {
            throw new InvalidRuleSessionException("Rule execution failed", e);
         } finally {
            session.dispose();
         }
      }
   }
}
