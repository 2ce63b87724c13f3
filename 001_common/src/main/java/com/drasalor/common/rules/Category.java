/*
 * Named group of rules, as returned in lists by a RuleCategorizer; its identity depends on the
 * name alone.
 */
package com.drasalor.common.rules;

import java.util.ArrayList;
import java.util.List;

public class Category {
   
   private String name;
   private List<LagoRule> ruleList;
   
   public Category(String name){
      this(name, new ArrayList<LagoRule>());
   }
   
   /**
    * Keeps the given list itself, so addRule also changes the caller's list.
    */
   public Category(String name, List<LagoRule> ruleList){
      this.name = name;
      this.ruleList = ruleList;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final List<LagoRule> getRuleList() {
      return this.ruleList;
   }

   public final void setRuleList(List<LagoRule> ruleList) {
      this.ruleList = ruleList;
   }
   
   public void addRule(LagoRule lagoRule){
      this.ruleList.add(lagoRule);
   }
   
   /**
    * Two categories are equal when their classes and names match, whatever rules they hold. The
    * name must be non-null here and in hashCode.
    */
   @Override
   public boolean equals(Object obj) {
      boolean retval = false;
      if (obj == this) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (obj.getClass() != this.getClass()) {
         return false;
      }

      Category obj2 =(Category)obj;
      retval = this.name.equals(obj2.name);
      return retval;
   }

   @Override
   public int hashCode() {
      return this.name.hashCode();
   }

}
