/*
 * Gives resource keys a type of their own, so lookups take a key object rather than a bare string.
 * Subclasses create their constants through the protected constructor.
 */
package com.drasalor.common.tools.nls;

/**
 * Base of the typesafe resource key enumerations: a key class declares its keys as public static
 * final fields of its own type, each holding the key string of the bundle entry.
 */
public class ResKeyEnum {

  private final String value;

  protected ResKeyEnum(String value) {
    this.value = value;
  }

  /**
   * @return the key string under which the bundle holds the entry
   */
  public final String value() {
    return value;
  }

  @Override
  public String toString() {
    return value;
  }
}
