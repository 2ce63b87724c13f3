/*
 * Immutable key/value pair whose equals and hashCode ignore the value, which lets
 * LagoRule.setProperty locate an entry by key with indexOf. A null key matches only another null
 * key, and since instanceof is used, a subclass instance can equal a plain one.
 */
package com.drasalor.common.rules;

/**
 * Key/value pair attached to a LagoRule. Properties are equal when their keys are, so a list
 * lookup by key finds the rule's property whatever its value.
 */
public class Property {

   private final String key;

   private final Object value;

   public Property(String key, Object value) {
      this.key = key;
      this.value = value;
   }

   public String getKey() {
      return this.key;
   }

   public Object getValue() {
      return this.value;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof Property)) {
         return false;
      }
      String otherKey = ((Property) obj).key;
      return this.key == null ? otherKey == null : this.key.equals(otherKey);
   }

   @Override
   public int hashCode() {
      return this.key == null ? 0 : this.key.hashCode();
   }

   @Override
   public String toString() {
      return this.key + "=" + this.value;
   }
}
