/*
 * Immutable pair created by the test rules' consequences; the one-argument constructor leaves
 * label null, which RulesTest counts as the unlabelled hit.
 */
package com.drasalor.common.rules;

/**
 * Result class the test rules create: the matched fact and the rule's arguments.
 */
public class RuleHit {

   public final Object fact;

   public final String label;

   public RuleHit(Object fact) {
      this(fact, null);
   }

   public RuleHit(Object fact, String label) {
      this.fact = fact;
      this.label = label;
   }

   @Override
   public String toString() {
      return "RuleHit(" + fact + "," + label + ")";
   }
}
