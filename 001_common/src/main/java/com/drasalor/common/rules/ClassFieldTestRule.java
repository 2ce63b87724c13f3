/*
 * Rule that tests one field of one fact class against a value with an operator and, as its
 * consequence, names one class to create together with its arguments. The fact and consequence
 * class names are each kept as the sole element of the inherited fact and result class lists.
 * FieldTestRuleParser fills and reads all these fields when converting to and from the XML form.
 */
package com.drasalor.common.rules;

import java.util.ArrayList;
import java.util.List;

public class ClassFieldTestRule
      extends DefaultLagoRule {

   private OperatorEnum operator;

   private String fieldName;

   private String valueToCompare;

   private Argument[] consequenceFactArgs;


   public ClassFieldTestRule() {
      super();
   }

   public ClassFieldTestRule(ContextID contextId, LagoRule parentRule) {
      super(contextId, parentRule);
   }


   public final String getValueToCompare() {
      return this.valueToCompare;
   }

   public final OperatorEnum getOperator() {
      return this.operator;
   }

   /**
    * Returns null, so callers get no list of allowed operators from this class.
    */
   public List<OperatorEnum> getValidOperators() {
      return null;
   }

   public final String getFieldName() {
      return this.fieldName;
   }

   public final void setValueToCompare(String valueToCompare) {
      this.valueToCompare = valueToCompare;
   }

   public final void setOperator(OperatorEnum operator) {
      this.operator = operator;
   }

   public final void setFieldName(String fieldName) {
      this.fieldName = fieldName;
   }

   /**
    * Yields the first entry of the fact class list, or null when that list is empty.
    */
   public final String getFactClassName() {
      String factClassName = null;
      if (this.getFactClassesList().size() > 0) {
         factClassName = this.getFactClassesList().get(0);
      }
      return factClassName;
   }

   /**
    * Replaces the list with a fresh one holding just this name. A null name leaves it empty, so
    * getFactClassName then returns null.
    */
   protected final void setFactClassName(String factClassName) {
      this.factClassesList = ClassFieldTestRule.createClassNameList(factClassName);
   }

   public final String getConsequenceFactClassName() {
      String factClassName = null;
      if (this.getResultClassesList().size() > 0) {
         factClassName = this.getResultClassesList().get(0);
      }
      return factClassName;
   }

   /**
    * Same one-element scheme for the consequence class, read back by getConsequenceFactClassName.
    */
   protected final void setConsequenceFactClassName(String consequenceFactClassName) {
      this.resultClassesList = ClassFieldTestRule.createClassNameList(consequenceFactClassName);
   }

   public Argument[] getConsequenceFactArgs() {
      return this.consequenceFactArgs;
   }

   public void setConsequenceFactArgs(Argument[] consequenceFactArgs) {
      this.consequenceFactArgs = consequenceFactArgs;
   }


   @Override
   protected List<String> initFactClassesList() {
      return new ArrayList<String>();
   }

   @Override
   protected List<String> initResultClassesList() {
      return new ArrayList<String>();
   }

   /**
    * Builds a one-element list, or an empty one for null.
    */
   private static List<String> createClassNameList(String className) {
      List<String> retval = new ArrayList<String>();
      if (className != null) {
         retval.add(className);
      }
      return retval;
   }
}
