/*
 * Wraps the varargs parameter strings, stored as passed without copying.
 */
package com.drasalor.common.tools.annotations;

/**
 * Value Object
 */
public class JUnitSQLParams {
  public final String[] params;

  public JUnitSQLParams(String... params) {
    this.params = params;
  }
}
