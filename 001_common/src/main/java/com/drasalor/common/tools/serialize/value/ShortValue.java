/*
 * Holds a tagged short in an int field; equality compares those ints after type and tag match.
 */
package com.drasalor.common.tools.serialize.value;

/**
 * A SHORT value of a GenericBinary.
 */
public class ShortValue extends AbstractValue
{
  public int value;

  @Override
  protected boolean valueEquals(AbstractValue other)
  {
    return value == ((ShortValue)other).value;
  }
}
