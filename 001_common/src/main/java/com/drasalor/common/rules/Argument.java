/*
 * Holds one argument of a rule's consequence: a string value, the Class it stands for, and a
 * comparison operator that defaults to EQUALS. convertArgument parses the textual "OPERATOR|value"
 * form into an instance.
 */
package com.drasalor.common.rules;

public class Argument<T extends Class> {

   public static final String OPERATOR_SEPARATOR = "|";

   private String value;

   private T type;

   private OperatorEnum operator;

   public Argument(String value, T type) {
      this(value, type, OperatorEnum.EQUALS);
   }

   public Argument(String value, T type, OperatorEnum operator) {
      this.value = value;
      this.type = type;
      this.operator = operator;
   }

   public final String getValue() {
      return this.value;
   }

   public final void setValue(String value) {
      this.value = value;
   }

   public final T getType() {
      return this.type;
   }

   public final void setType(T type) {
      this.type = type;
   }

   public final OperatorEnum getOperator() {
      return this.operator;
   }

   public final void setOperator(OperatorEnum operator) {
      this.operator = operator;
   }

   /**
    * Splits at the first separator only and trims just the operator part. For example, " BIGGER
    * |10" gives BIGGER and "10", "EQUALS|a|b" gives EQUALS and "a|b", and "10" without a separator
    * gives EQUALS and "10". An unknown operator name makes OperatorEnum.valueOf throw
    * IllegalArgumentException.
    */
   public static <T extends Class<?>> Argument<T> convertArgument(String repr, T type) {
      if (repr == null) {
         throw new IllegalArgumentException("The parameter repr may not be NULL");
      }
      if (type == null) {
         throw new IllegalArgumentException("The parameter type may not be NULL");
      }
      Argument<T> retval = null;
      int separatorIndex = repr.indexOf(OPERATOR_SEPARATOR);
      OperatorEnum operator = null;
      String value = repr;
      if (separatorIndex > -1) {
         String operatorStr = repr.substring(0, separatorIndex).trim();
         operator = OperatorEnum.valueOf(operatorStr);
         value = repr.substring(separatorIndex + 1, repr.length());
      } else {
         operator = OperatorEnum.EQUALS;
      }
      retval = new Argument<T>(value, type, operator);
      return retval;
   }

}
