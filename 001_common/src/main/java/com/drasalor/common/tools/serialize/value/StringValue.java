/*
 * Holds a tagged string. Objects.equals compares contents and counts two null strings as equal.
 */
package com.drasalor.common.tools.serialize.value;

import java.util.Objects;

/**
 * A STRING or WIDESTRING value of a GenericBinary.
 */
public class StringValue extends AbstractValue
{
  public String value;

  @Override
  protected boolean valueEquals(AbstractValue other)
  {
    return Objects.equals(value, ((StringValue)other).value);
  }
}
