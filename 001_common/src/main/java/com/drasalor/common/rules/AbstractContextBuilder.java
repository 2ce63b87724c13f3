/*
 * Base for loading and saving rule contexts: subclasses implement loadContext and saveContext, and
 * use getRuleParser to turn a stored rule class name into the parser that the RuleParserFactory
 * registers for that class. Class lookups are cached per builder. The filter list decides which
 * rules pass, and a rule passes when any one filter accepts it.
 */
package com.drasalor.common.rules;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractContextBuilder {
    
   protected final RuleParserFactory factory;

   /**
    * Class objects keyed by class name, filled by getRuleClass.
    */
   private Hashtable<String, Class> classLookupTable;
   protected List<RuleFilter> filterList;

   public AbstractContextBuilder(RuleParserFactory factory) {
      this(factory, new ArrayList<RuleFilter>());
   }

   public AbstractContextBuilder(RuleParserFactory factory, List<RuleFilter> filterList) {
      this.factory = factory;
      this.filterList = filterList;

      classLookupTable = new Hashtable<String, Class>();
   }

   public abstract RuleContext loadContext(ContextID contextId) throws Exception;

   public abstract void saveContext(RuleContext newLagoRuleContext) throws Exception;

   /**
    * The unchecked cast lets the factory's generic getParser be called with a class known only at
    * runtime.
    */
   protected RuleParser<LagoRule, Object> getRuleParser(String lagoRuleClassName) throws Exception {
      Class<?> ruleClass = this.getRuleClass(lagoRuleClassName);
      RuleParser<LagoRule, Object> ruleParser = this.factory.getParser((Class<Object>) ruleClass);
      return ruleParser;
   }

   /**
    * Resolves each name with Class.forName only on first request and caches the result. A failed
    * load throws and caches nothing, and a null name fails because Hashtable rejects null keys.
    */
   protected Class<?> getRuleClass(String lagoRuleClassName) throws Exception {
      Class<?> retval = null;
      retval = this.classLookupTable.get(lagoRuleClassName);
      if (retval == null) {
         retval = Class.forName(lagoRuleClassName);
         this.classLookupTable.put(lagoRuleClassName, retval);
      }
      return retval;
   }

   protected boolean filter(LagoRule rule) {
      boolean retval = false;
      // A null or empty list means no filtering, so every rule is accepted.
      if (this.filterList != null && this.filterList.size() > 0) {
         for (Iterator iterator = this.filterList.iterator(); iterator.hasNext();) {
            RuleFilter filter = (RuleFilter) iterator.next();
            boolean accepted = filter.accept(rule);
            if (accepted) {
               retval = true;
               break;
            }
         }
      } else {
         retval = true;
      }
      return retval;
   }

   public final List<RuleFilter> getFilterList() {
      return this.filterList;
   }

   public final void setFilterList(List<RuleFilter> filterList) {
      this.filterList = filterList;
   }

}
