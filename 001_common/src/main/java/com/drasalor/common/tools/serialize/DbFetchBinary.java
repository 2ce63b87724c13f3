/*
 * Decodes and encodes a tagged blob of database rows, held as a list of rows where each row is a
 * list of DbBinding values. readContents walks the tags of the StructuredBinary stream. A FETCH
 * tag opens a new row, a TYPE tag sets the field type used by the VALUE tags that follow, and each
 * VALUE tag is decoded by DbBindingBinaryTools into the current row. writeContents emits the same
 * sequence again, putting a TYPE before every value. unmarshal passes non-null bytes to
 * setContent; for null it returns a fresh instance without calling setContent.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.util.LinkedList;
import java.util.List;

public class DbFetchBinary extends StructuredBinary
{
// kennzeichen
// db-statement
  public static final int DBBIND_FETCH = 1;
// db-object-type
  public static final int DBBIND_TYPE  = 2;
// object
  public static final int DBBIND_VALUE = 3;

  public static DbFetchBinary unmarshal(byte[] content) throws ComoException
  {
    DbFetchBinary binary = new DbFetchBinary();
    
    if (content != null)
    {
      binary.setContent(content);
    }

    return binary;
  }
  
  
  /**
   * Rows in stream order. getResult hands out this live list, so rows a caller adds to it are the
   * ones writeContents emits.
   */
  protected final List<List<DbBinding>> result = new LinkedList<List<DbBinding>>();
  
  public DbFetchBinary()
  {}

  public boolean isEmpty()
  {
    return result.isEmpty();
  }

  public void clear()
  {
    result.clear();
  }

@Override
public void readContents() throws ComoException
  {
    // Carries over between values: one TYPE tag applies to every following VALUE until the next
    // TYPE, and it is 0 if no TYPE came first.
    int fieldCount = 0;
    List<DbBinding> fetch = null;
    final Tag tag = new Tag();
    
    while (!eof) // not end of blob
    {
      readTag(tag);
      
      // readTag can reach the end of the blob; continue goes back to the loop test, which then
      // exits.
      if (eof) continue;
      
      switch (tag.tag)
      {
        case DBBIND_FETCH:
          
          // new begin
          fetch = new LinkedList<DbBinding>();
          result.add(fetch);
          continue;
          
        case DBBIND_TYPE:
          
          // read field type
          fieldCount = readSignedShortValue();
          
          break;
  
        case DBBIND_VALUE:
          // A VALUE tag with no FETCH tag before it has no row to go into, so the blob is rejected
          // as malformed.
          if (fetch != null)
          {
            fetch.add(DbBindingBinaryTools.readDbBinding(fieldCount, this));
          }
          else
          {
           throw new ComoException("Unknown fetch in GenericBinary.writeContents",
               ErrorType.INVALID_BLOB_STRUCTURE);
          }
          break;          
      
        default:
          //unknown
          // skip the value in the structure
          skipValue();
          break;
      }
    }
  }

  public void writeContents() throws ComoException
  {
    for (List<DbBinding> fetch : result)
    {
      // a bare KENN tag starts each row, as readContents expects
      writeTag(DBBIND_FETCH, Types.KENN.value);
      for (DbBinding binding : fetch)
      {
        // The type is written before every binding, even if it repeats, so each value carries its
        // own type when read back.
        writeSignedShortValue(DBBIND_TYPE, binding.getType());
        DbBindingBinaryTools.writeDbBinding(DBBIND_VALUE, binding, this);
      }
    }
  }
  
  public List<List<DbBinding>> getResult()
  {
    return result;
  }

}
