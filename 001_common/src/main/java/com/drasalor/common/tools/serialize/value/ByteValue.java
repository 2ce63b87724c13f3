/*
 * Holds a tagged byte in an int field. Equality compares the numbers only after AbstractValue has
 * matched type and tag.
 */
package com.drasalor.common.tools.serialize.value;

/**
 * A BYTE (or EMPTY) value of a GenericBinary, read as an unsigned char.
 */
public class ByteValue extends AbstractValue
{
  public int value;

  @Override
  protected boolean valueEquals(AbstractValue other)
  {
    return value == ((ByteValue)other).value;
  }
}
