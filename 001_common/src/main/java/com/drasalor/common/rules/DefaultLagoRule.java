/*
 * Basic LagoRule that adds a free-text description. It overrides the fact class, result class and
 * property list init hooks so each returns a new empty ArrayList.
 */
package com.drasalor.common.rules;

import java.util.ArrayList;
import java.util.List;

public class DefaultLagoRule
      extends LagoRule {

   protected String description;


   public DefaultLagoRule(ContextID contextId, LagoRule parentRule) {
      super(contextId, parentRule);
   }

   /**
    * Subclasses such as ClassFieldTestRule chain to this from their no-argument constructors,
    * which reflective creation through newInstance relies on.
    */
   public DefaultLagoRule() {
   }


   public String getDescription() {
      return this.description;
   }

   public final void setDescription(String description) {
      this.description = description;
   }


   @Override
   protected List<String> initFactClassesList() {
      List<String> retval = new ArrayList<String>();
      return retval;
   }

   @Override
   protected List<String> initResultClassesList() {
      List<String> retval = new ArrayList<String>();
      return retval;
   }

   @Override
   protected List<Property> initPropertyList() {
      List<Property> retval = new ArrayList<Property>();
      return retval;
   }
}
