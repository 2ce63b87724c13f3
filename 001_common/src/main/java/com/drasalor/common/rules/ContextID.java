/*
 * Identifies a rule context by its string id and lazily supplies the RuleSource that subclasses
 * create.
 */
package com.drasalor.common.rules;

public abstract class ContextID {

   protected String id;

   protected RuleSource ruleInputSource;

   protected ContextID(String id) {
      super();
      this.id = id;
   }

   public abstract RuleSource initRuleSource();

   /**
    * Calls initRuleSource on first use and caches the result. A null result is not cached, so
    * initRuleSource runs again on the next call.
    */
   public RuleSource getRuleSource() {
      if (this.ruleInputSource == null) {
         this.ruleInputSource = this.initRuleSource();
      }
      return this.ruleInputSource;
   }

   public final String getId() {
      return this.id;
   }

   /**
    * Instances of different ContextID subclasses with equal ids are equal.
    */
   @Override
   public boolean equals(Object obj) {
      boolean retval = false;
      if (obj == null) {
         retval = false;
      } else if (obj instanceof ContextID) {
         ContextID contextID = (ContextID) obj;
         if (this.id.equals(contextID.id)) {
            retval = true;
         }
      }
      return retval;
   }

   /**
    * The result is 31 * 7 + id.hashCode(), so a null id hashes to 217.
    */
   @Override
   public int hashCode() {
      int hash = 7;
      hash = 31 * hash + (null == this.id ? 0 : this.id.hashCode());
      return hash;
   }

}
