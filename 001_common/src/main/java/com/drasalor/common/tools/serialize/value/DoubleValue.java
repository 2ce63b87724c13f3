/*
 * Holds a tagged double and compares it with Double.compare, so NaN equals NaN while 0.0 differs
 * from -0.0.
 */
package com.drasalor.common.tools.serialize.value;

/**
 * A DOUBLE value of a GenericBinary.
 */
public class DoubleValue extends AbstractValue
{
  public double value;

  @Override
  protected boolean valueEquals(AbstractValue other)
  {
    return Double.compare(value, ((DoubleValue)other).value) == 0;
  }
}
