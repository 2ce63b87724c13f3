/*
 * Holds raw bytes as a tagged value. Clone and equality work on the array contents, not the
 * reference.
 */
package com.drasalor.common.tools.serialize.value;

import java.util.Arrays;

/**
 * A BINARY value of a GenericBinary; clone copies the bytes.
 */
public class BinaryValue extends AbstractValue
{
  public byte[] value;

  @Override
  public Object clone()
  {
    BinaryValue copy = (BinaryValue)super.clone();
    if (value != null)
    {
      copy.value = value.clone();
    }
    return copy;
  }

  @Override
  protected boolean valueEquals(AbstractValue other)
  {
    // Arrays.equals counts two null arrays as equal and a null array as unequal to an empty one.
    return Arrays.equals(value, ((BinaryValue)other).value);
  }
}
