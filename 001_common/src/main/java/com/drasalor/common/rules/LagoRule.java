/*
 * Abstract rule node: the constructor asks the subclass for its fact classes, result classes and
 * property list, and the rule links to a parent and holds sub-rules. Equality also requires the
 * exact same runtime class, so two subclasses sharing a name are not equal.
 */
package com.drasalor.common.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of all rules of a RuleContext: a named rule with its fact and result class names, its
 * properties and its sub-rules. Rules are equal when their names are, so an edited copy finds the
 * stored rule it replaces.
 */
public abstract class LagoRule {

   private String name;

   private ContextID contextId;

   private LagoRule parentRule;

   /**
    * Starts empty, but setSubRuleList replaces the reference, so after that it may be null or a
    * list the caller still holds.
    */
   private List<LagoRule> subRuleList = new ArrayList<LagoRule>();

   private List<Property> properties;

   protected List<String> factClassesList;

   protected List<String> resultClassesList;


   public LagoRule() {
      this(null, null);
   }

   /**
    * The init methods are called from this constructor, so a subclass override runs before that
    * subclass's own field initialisers and must not rely on its instance fields.
    */
   public LagoRule(ContextID contextId, LagoRule parentRule) {
      this.contextId = contextId;
      this.parentRule = parentRule;
      this.factClassesList = this.initFactClassesList();
      this.resultClassesList = this.initResultClassesList();
      this.properties = this.initPropertyList();
   }


   protected abstract List<String> initFactClassesList();

   protected abstract List<String> initResultClassesList();

   /**
    * setProperty calls add and set on the list returned here, so it must be modifiable; an
    * immutable list such as List.of would make setProperty throw UnsupportedOperationException.
    */
   protected abstract List<Property> initPropertyList();


   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public final ContextID getContextId() {
      return this.contextId;
   }

   public LagoRule getParentRule() {
      return this.parentRule;
   }

   public void setParentRule(LagoRule parentRule) {
      this.parentRule = parentRule;
   }

   /**
    * Returns the live list, so a caller's changes change this rule.
    */
   public List<LagoRule> getSubRuleList() {
      return this.subRuleList;
   }

   public void setSubRuleList(List<LagoRule> subRuleList) {
      this.subRuleList = subRuleList;
   }

   public List<String> getFactClassesList() {
      return this.factClassesList;
   }

   public List<String> getResultClassesList() {
      return this.resultClassesList;
   }

   public List<Property> getProperties() {
      return this.properties;
   }

   /**
    * Sets the value under the key, replacing the value of a property with the same key.
    */
   public void setProperty(String key, Object value) {
      // Property equality uses the key only, so indexOf finds an entry with the same key whatever
      // its value. E.g. setting a to 2 over [a=1, b=3] replaces index 0, giving [a=2, b=3], while
      // a new key is appended at the end.
      Property property = new Property(key, value);
      int index = this.properties.indexOf(property);
      if (index < 0) {
         this.properties.add(property);
      } else {
         this.properties.set(index, property);
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      // getClass rather than instanceof keeps equals symmetric between a rule and a subclass
      // instance with the same name.
      if (obj == null || obj.getClass() != this.getClass()) {
         return false;
      }
      String otherName = ((LagoRule) obj).name;
      return this.name == null ? otherName == null : this.name.equals(otherName);
   }

   @Override
   public int hashCode() {
      // Matches equals: the same name gives the same hash, and a null name hashes to 0.
      return this.name == null ? 0 : this.name.hashCode();
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "<" + this.name + ">";
   }
}
