/*
 * Holds a tagged long; equality compares the numbers after AbstractValue has matched type and tag.
 */
package com.drasalor.common.tools.serialize.value;

/**
 * A LONG value of a GenericBinary.
 */
public class LongValue extends AbstractValue
{
  public long value;

  @Override
  protected boolean valueEquals(AbstractValue other)
  {
    return value == ((LongValue)other).value;
  }
}
