/*
 * Base class of the tagged values. It compares and copies the type and tag, and leaves the value
 * itself to each subclass's valueEquals and clone override.
 */
package com.drasalor.common.tools.serialize.value;

import com.drasalor.common.tools.serialize.StructuredBinary;
import com.drasalor.common.tools.serialize.Types;

import java.util.Objects;

/**
 * One tagged value of a GenericBinary: its blob type and its tag. Subclasses hold the value in a
 * public field {@code value}. Values are equal when class, type, tag and value are equal; clone
 * copies deeply.
 */
public abstract class AbstractValue implements Cloneable
{
  public Types type;
  public StructuredBinary.Tag kenn;

  @Override
  public Object clone()
  {
    try
    {
      // super.clone copies fields shallowly. The tag is rebuilt through the Tag copy constructor
      // so the clone's tag is not shared with the original.
      AbstractValue copy = (AbstractValue)super.clone();
      if (kenn != null)
      {
        copy.kenn = new StructuredBinary.Tag(kenn);
      }
      return copy;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Compares the value of an object of the same class.
   */
  protected abstract boolean valueEquals(AbstractValue other);

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Exact class comparison, rather than instanceof, lets every valueEquals cast its argument to
    // its own subclass without a check.
    if (o == null || o.getClass() != getClass())
    {
      return false;
    }
    AbstractValue other = (AbstractValue)o;
    return type == other.type && Objects.equals(kenn, other.kenn) && valueEquals(other);
  }

  @Override
  public int hashCode()
  {
    // Only type and tag are hashed, and the value is left out. This stays consistent with equals,
    // because equal objects share both, but values that differ only in content collide.
    return Objects.hash(type, kenn);
  }
}
