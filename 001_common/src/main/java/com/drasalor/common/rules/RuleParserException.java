/*
 * Checked exception carrying a message and its underlying cause, so callers must catch or declare
 * it.
 */
package com.drasalor.common.rules;

/**
 * Thrown by a RuleParser when a rule cannot be converted to or from its representation.
 */
public class RuleParserException extends Exception {

   public RuleParserException(String message, Throwable cause) {
      super(message, cause);
   }
}
