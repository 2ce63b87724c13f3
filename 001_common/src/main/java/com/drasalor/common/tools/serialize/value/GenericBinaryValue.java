/*
 * Holds a nested structure as a tagged value; equality is handed to GenericBinary's own equals.
 */
package com.drasalor.common.tools.serialize.value;

import com.drasalor.common.tools.serialize.GenericBinary;

import java.util.Objects;

/**
 * A KENN value of a GenericBinary: a nested structure; clone copies the whole tree.
 */
public class GenericBinaryValue extends AbstractValue
{
  public GenericBinary value;

  @Override
  public Object clone()
  {
    GenericBinaryValue copy = (GenericBinaryValue)super.clone();
    if (value != null)
    {
      // The GenericBinary copy constructor is used instead of sharing the reference, so changes to
      // the clone's tree leave the original's tree untouched.
      copy.value = new GenericBinary(value);
    }
    return copy;
  }

  @Override
  protected boolean valueEquals(AbstractValue other)
  {
    return Objects.equals(value, ((GenericBinaryValue)other).value);
  }
}
