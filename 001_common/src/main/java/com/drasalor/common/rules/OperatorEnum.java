/*
 * Comparison operators, each with a fixed int code that getEnum maps back to its constant.
 */
package com.drasalor.common.rules;

public enum OperatorEnum {

   EQUALS(0), 
   NOT_EQUALS(1), 
   BIGGER(2), 
   SMALLER(3), 
   CONTAINS(4), 
   NOT_CONTAINS(5);

   public final int value;

   private static OperatorEnum[] enums = null;

   OperatorEnum(int value) {
      this.value = value;
   }

   /**
    * Linear search over a lazily cached values() array. For example, getEnum(3) returns SMALLER,
    * and an unknown code such as 9 returns null.
    */
   public static OperatorEnum getEnum(int value) {
      if (null == OperatorEnum.enums) {
         OperatorEnum.enums = OperatorEnum.values();
      }

      for (int i = 0; i < OperatorEnum.enums.length; i++) {
         if (OperatorEnum.enums[i].value == value) {
            return OperatorEnum.enums[i];
         }
      }

      return null;
   }

}
