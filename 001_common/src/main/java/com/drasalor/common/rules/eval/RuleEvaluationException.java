/*
 * Checked exception carrying a message and its underlying cause, so callers must catch or declare
 * it.
 */
package com.drasalor.common.rules.eval;

/**
 * Thrown by a RuleEvaluator when rules cannot be compiled or evaluated.
 */
public class RuleEvaluationException extends Exception {

   public RuleEvaluationException(String message, Throwable cause) {
      super(message, cause);
   }
}
