/*
 * Holds a flat, ordered list of typed, tagged values so a blob can be read and written back
 * without knowing its schema. readContents clears the list, then picks a value class for each tag
 * from the stream's current type and reads its payload. KENN entries recurse into a nested
 * GenericBinary through readStructValue. writeContents writes the values back in list order under
 * their original tags. set and the copy constructor replace the list with clones of another
 * instance's values, and equals compares the two lists.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.serialize.value.AbstractValue;
import com.drasalor.common.tools.serialize.value.BinaryValue;
import com.drasalor.common.tools.serialize.value.ByteValue;
import com.drasalor.common.tools.serialize.value.DoubleValue;
import com.drasalor.common.tools.serialize.value.GenericBinaryValue;
import com.drasalor.common.tools.serialize.value.LongValue;
import com.drasalor.common.tools.serialize.value.ShortValue;
import com.drasalor.common.tools.serialize.value.StringValue;

import java.util.ArrayList;
import java.util.List;

public class GenericBinary extends StructuredBinary
{
  /**
   * The list order is the stream order: writeContents emits the values in exactly the order
   * readContents added them.
   */
  List<AbstractValue> values = new ArrayList<AbstractValue>();


  public GenericBinary()
  {}

  public GenericBinary(GenericBinary genericBinary)
  {
    set(genericBinary);
  }

  public void set(GenericBinary value)
  {
    // set replaces the list rather than adding to it, so the receiver ends up with exactly as many
    // entries as the source.
    values.clear();
    for (int i = 0; i < value.values.size(); i++)
    {
      AbstractValue curValue = value.values.get(i);
      values.add((AbstractValue)curValue.clone());
    }
  }

  @Override
  public void clear()
  {
    values.clear();
  }

  @Override
  public void readContents() throws ComoException
  {
    // Clearing first means a second read replaces the earlier values instead of adding to them.
    clear();
    final Tag tag = new Tag();

    while (!eof)
    {
      readTag(tag);
      if (eof) continue;

      AbstractValue value = null;
      // getType reports the type of the tag just read by readTag, so it must be asked before the
      // payload is consumed.
      Types type = getType();

      // EMPTY is read like a byte but keeps type EMPTY, so writeContents takes its EMPTY branch
      // again.
      if (type == Types.BYTE || type == Types.EMPTY)
      {
        value = new ByteValue();
        value.type = type;
        value.kenn = new Tag(tag);
        ((ByteValue)value).value = readUnsignedCharValue();
      }
      else if (type == Types.SHORT)
      {
        value = new ShortValue();
        value.type = type;
        value.kenn = new Tag(tag);
        ((ShortValue)value).value = readSignedShortValue();
      }
      else if (type == Types.LONG)
      {
        value = new LongValue();
        value.type = type;
        value.kenn = new Tag(tag);
        ((LongValue)value).value = readSignedLongValue();
      }
      else if (type == Types.DOUBLE)
      {
        value = new DoubleValue();
        value.type = type;
        value.kenn = new Tag(tag);
        ((DoubleValue)value).value = readDoubleValue();
      }
      else if (type == Types.STRING)
      {
        value = new StringValue();
        value.type = type;
        value.kenn = new Tag(tag);
        ((StringValue)value).value = readStringValue();
      }
      else if (type == Types.WIDESTRING)
      {
        value = new StringValue();
        value.type = type;
        value.kenn = new Tag(tag);
        ((StringValue)value).value = readWidestringValue();
      }
      else if (type == Types.BINARY)
      {
        value = new BinaryValue();
        value.type = type;
        value.kenn = new Tag(tag);
        // A length of zero or less reads no payload and stores an empty array, so value is not
        // left null.
        int size = getBinLen();
        if (size > 0)
        {
          ((BinaryValue)value).value = new byte[size];
          this.readBinaryValue(((BinaryValue)value).value, 0, size);
        }
        else
        {
          ((BinaryValue)value).value = new byte[0];
        }
      }
      else if (type == Types.KENN)
      {
        value = new GenericBinaryValue();
        value.type = type;
        value.kenn = new Tag(tag);
        ((GenericBinaryValue)value).value = new GenericBinary();
        // A nested structure is read in full into a new GenericBinary, giving the value tree its
        // depth.
        readStructValue( ((GenericBinaryValue)value).value);
      }
      else
      {
        // Types that have no branch here, such as DATE, UTF8STRING, FIXED, BCD, INT64 and
        // NULLKENN, make the whole read fail.
        throw new ComoException("Unknown type in GenericBinary.readContents",
            ErrorType.INVALID_BLOB_STRUCTURE);
      }

      values.add(value);
    }
  }

  public void writeContents() throws ComoException
  {
    for (int i = 0; i < values.size(); i++)
    {
      AbstractValue value = values.get(i);

      // EMPTY is written as a compact byte 0. The caller's compact setting is saved and then
      // restored, so the values after it are written as before.
      if (value.type == Types.EMPTY)
      {
        // we write a ByteValue 0 instead
        boolean isCompact = isCompact();
        setCompact(true);
        writeUnsignedCharValue(value.kenn.tag, (short)0);
        setCompact(isCompact);
      }
      else if (value.type == Types.BYTE)
      {
        writeUnsignedCharValue(value.kenn.tag, ((ByteValue)value).value);
      }
      else if (value.type == Types.SHORT)
      {
        writeSignedShortValue(value.kenn.tag, ((ShortValue)value).value);
      }
      else if (value.type == Types.LONG)
      {
        writeSignedLongValue(value.kenn.tag, ((LongValue)value).value);
      }
      else if (value.type == Types.DOUBLE)
      {
        writeDoubleValue(value.kenn.tag, ((DoubleValue)value).value);
      }
      else if (value.type == Types.STRING)
      {
        writeStringValue(value.kenn.tag, ((StringValue)value).value);
      }
      else if (value.type == Types.WIDESTRING)
      {
        writeWidestringValue(value.kenn.tag, ((StringValue)value).value);
      }
      else if (value.type == Types.BINARY)
      {
        writeBinaryValue(value.kenn.tag, ((BinaryValue)value).value);
      }
      else if (value.type == Types.KENN)
      {
        writeStructValue(value.kenn.tag, ((GenericBinaryValue)value).value);
      }
      else
      {
        throw new ComoException("Unknown type in GenericBinary.writeContents",
            ErrorType.INVALID_BLOB_STRUCTURE);
      }
    }
  }

  @Override
  public boolean isEmpty()
  {
    return values.isEmpty();
  }
  
  @Override
  public boolean equals(Object genericBinary)
  {
    if (this == genericBinary)
    {
      return true;
    }
    if (!(genericBinary instanceof GenericBinary))
    {
      return false;
    }
    
    GenericBinary operand = (GenericBinary)genericBinary;
    
    // List.equals compares the entries pairwise with AbstractValue.equals, so the same values in a
    // different order are not equal.
    return values.equals(operand.values);
  }
  
  @Override
  public int hashCode()
  {
    // With assertions on, this throws AssertionError. Otherwise every instance hashes to 42, so
    // hash-based collections put them all in one bucket.
    assert(false) : "hashCode not designed";
    return 42; // any arbitrary constant will do
  }


  /**
   * Each entry counts as one. With nested set, a KENN entry also adds the count of its
   * sub-structure. For example, [a, struct{b, struct{c}}] gives 2 when flat and 5 when nested.
   */
  private static int getValueCountImpl(GenericBinary binary, boolean nested)
  {
    int count = 0;
    for (int i = 0; i < binary.values.size(); i++)
    {
      count++;
      if(nested && binary.values.get(i) instanceof GenericBinaryValue)
      {
        count += getValueCountImpl(((GenericBinaryValue)binary.values.get(i)).value,
            nested);
      }
    }
    return count;
  }


  public int getValueCount(boolean nested)
  {
    return getValueCountImpl(this, nested);
  }

}
