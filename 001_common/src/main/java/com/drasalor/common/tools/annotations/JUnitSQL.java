package com.drasalor.common.tools.annotations;

import com.drasalor.common.tools.database.DbVendor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//retain at runtime
@Retention(RetentionPolicy.RUNTIME)

/**
 * Annotation to annotate a SQL String used in the DAO and to make the pairs of SQL cmd with param available to extract.
 */
public @interface JUnitSQL {
  /**
   * Each entry pairs one placeholder of the command with its value, as in TestClass, e.g.
   * ":1i=12".
   */
  String[] params() default {};

  boolean skip() default false;

  String postfixCommand() default "";

  /**
   * Using this annotation indicates, that a SQL command is only valid for db vendor and has to be excluded for other databases
   */
  DbVendor[] vendor() default {};
}
