/*
 * Reads and writes a Memo as a series of string values, all under tag 0, one per line.
 * readContents clears the memo and appends each string as a line; any other tag aborts the read.
 * writeContents splits lines longer than 16384 characters into chunks under the same tag, so such
 * a line reads back as several lines. Both methods need a non-null memo, while clear and isEmpty
 * accept null.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.Memo;

public class MemoReaderWriter extends StructuredBinary
{
  private final static int MEMOWR_KEN = 0;

  Memo memo;

  public MemoReaderWriter(Memo aMemo)

  {
    memo = aMemo;
  }

  public void setMemo(Memo aMemo)
  {
    memo = aMemo;
  }

  public void clear()
  {
    if (memo != null)
    {
      memo.clear();
    }
  }

  public boolean isEmpty()
  {
    boolean ret = true;
    if (memo != null)
    {
      if (memo.getCharCount() != 0)
      {
        ret = false;
      }
    }
    return ret;
  }

  public void readContents() throws ComoException
  {
    Tag tag = new Tag();

    // eof is reset so that a fresh read starts.
    eof = false;
    clear();
    // The tag is read before the loop and again at the end of each pass, so eof is checked before
    // each string is read.
    readTag(tag);

    while (!eof)
    {
      switch (tag.tag)
      {
        case MEMOWR_KEN:
          String str = readStringValue();
          memo.addLine(str);
          readTag(tag);
          break;

        default:
          throw new ComoException("Blob structure is damaged.",
              ErrorType.INVALID_BLOB_STRUCTURE);
      }
    }
  }

  public void writeContents() throws ComoException
  {
    int len = 0;
    for (int i = 0; i < memo.getLineCount(); i++)
    {
      String line = memo.getLine(i);
      if (line.length() > 16384)
      {
        // Memoline is to long
        // We subtring it
        for (int pos = 0; pos < line.length(); pos += len)
        {
          len = line.length() - pos;
          if (len > 16384)
          {
            len = 16384;
          }
          String subStr = line.substring(pos, pos + len);
          writeStringValue(MEMOWR_KEN, subStr);
        }
      }
      else
      {
        writeStringValue(MEMOWR_KEN, line);
      }
    }
  }
}
