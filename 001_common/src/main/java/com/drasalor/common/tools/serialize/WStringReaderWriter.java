/*
 * Reads and writes a single string in tagged form. readContents clears the buffer and appends
 * every string value in stream order, taking tag 0 as a plain string and tag 1 as a wide string,
 * so a text stored in several pieces comes back joined. writeContents always writes the whole text
 * as one wide string under tag 1. toString returns the current buffer.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

public class WStringReaderWriter extends StructuredBinary
{
  private final static int MEMOWR_KEN = 0;
  private final static int WSTRING_KEN = 1;

  private StringBuilder strBuffer;

  public WStringReaderWriter(String str)

  {
    setString(str);
  }

  public void setString(String str)
  {
    if (str != null)
    {
      // A null input gives an empty buffer, so clear, isEmpty and toString always have a buffer to
      // use.
      strBuffer = new StringBuilder(str);
    }
    else
    {
      strBuffer = new StringBuilder();
    }
  }
  
  @Override
  public String toString()
  {
    return strBuffer.toString();
  }

  public void readContents() throws ComoException
  {
    Tag tag = new Tag();

    String str;

    eof = false;
    clear();

    while (true)
    {
      readTag(tag);
      
      // The end of the blob is checked right after readTag, before the tag is used, and ends the
      // read normally.
      if (eof) return;
      
      switch (tag.tag)
      {
        case MEMOWR_KEN:
          str = readStringValue();
          strBuffer.append(str);
          break;
        case WSTRING_KEN:
          str = readWidestringValue();
          strBuffer.append(str);
          break;

        default:
          throw new ComoException("Blob structure is damaged.",
              ErrorType.INVALID_BLOB_STRUCTURE);
      }
    }
  }

  public void writeContents() throws ComoException
  {
    String str = strBuffer.toString();

    writeWidestringValue(WSTRING_KEN, str);
  }

  @Override
  public void clear()
  {
    strBuffer.setLength(0);
  }

  @Override
  public boolean isEmpty()
  {
    if (strBuffer.length() > 0)
    {
      return false;
    }
    return true;
  }
}
