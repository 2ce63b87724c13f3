/*
 * Stateless static helpers that turn DbBinding values into StructuredBinary records and back, and
 * fill a DbBinding from a SQLAccess result column. Every method switches on the same type codes: 1
 * short, 2 32-bit int, 16 64-bit int, 3 and 4 doubles with floats widened, 5 and 14 strings, 12 a
 * number as text, 6 to 8 dates as locale-independent strings, and 9 raw bytes. Unknown codes throw
 * ComoException INVALID_BLOB_STRUCTURE. The encoding writeDbBinding picks for a code must match
 * what readDbBinding expects for it.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.StringConversion;
import com.drasalor.common.tools.types.CMDate;

import java.util.Date;

/*
 * This class DbBindingBinaryTools is a stateless class with sole static methods used for serialising and deserialising a DbBinding into a StructuredBinary
 */
public class DbBindingBinaryTools 
{
  /**
   * Reads exactly one value; the caller supplies the type code from an earlier record, because the
   * value record does not carry it.
   */
  public static DbBinding readDbBinding(int fieldType, StructuredBinary structuredBinary) throws ComoException
   {
      DbBinding binding = new DbBinding(fieldType, true, false);
      switch (fieldType)
      {
      case 1:
      {
         short value = (short) structuredBinary.readSignedShortValue();
         binding.setShort(value);
         break;
      }
      case 5:
      {
         String str = (String) structuredBinary.readStringValue();
         binding.setString(str);
         break;
      }
      case 16:
      {
         long i = (long) structuredBinary.readSignedInt64Value();
         binding.setLongLong(i);
         break;
      }
      case 2:
      {
         int i = (int) structuredBinary.readSignedLongValue();
         binding.setLong(i);
         break;
      }

      case 3:
      {
         // Narrowing back from double is exact because writeDbBinding widened a float.
         float f = (float) structuredBinary.readDoubleValue();
         binding.setFloat(f);
         break;
      }
      case 4:
      {
         double d = structuredBinary.readDoubleValue();
         binding.setDouble(d);
         break;
      }

      case 6:
      case 7:
      case 8:
      {
         String str = structuredBinary.readStringValue();
         Date date = CMDate.stringLocaleIndependentToDatetime(str);
         binding.setDateTime(date);
         break;
      }

      case 9:
      {
         // The pending binary length sizes the buffer, which readBinaryValue fills from offset 0.
         int size = (int) structuredBinary.getBinLen();
         byte[] value = new byte [size];
         structuredBinary.readBinaryValue(value, 0, size);
         binding.setBlob(value);
         break;
      }
      
      case 14:
      {
         // Code 14 uses the plain string decoder, matching writeDbBinding.
         String str = (String) structuredBinary.readStringValue();
         binding.setString(str);
         break;
      }
      
      case 12:
      {
         // The number travels as the text from its toString and is turned back into a number by
         // StringConversion.parseNumber.
         binding.setNumber(StringConversion.parseNumber(structuredBinary.readStringValue()));
         break;
      }
      default:
         throw new ComoException("Unknown type in GenericBinary.writeContents", ErrorType.INVALID_BLOB_STRUCTURE);
      }
      return binding;
   }
   
   /**
    * The column's type code from sqlAcc decides which getter fills the binding, and the same
    * column index is passed to each getter.
    */
   public static DbBinding readDbBinding (int idx, SQLAccess sqlAcc) throws ComoException {
        int fieldType = sqlAcc.getColumnType(idx);
        DbBinding binding = new DbBinding(fieldType, true, false);
        switch (fieldType) {
            case 1:
                binding.setShort(sqlAcc.getShortValue(idx));
                break;
            case 2:
                binding.setLong(sqlAcc.getLongValue(idx));
                break;
            case 3:
                binding.setFloat(sqlAcc.getFloatValue(idx));
                break;
            case 4:
                binding.setDouble(sqlAcc.getDoubleValue(idx));
                break;
            case 5:
                binding.setString(sqlAcc.getStringValue(idx));
                break;
            case 16:
                binding.setLongLong(sqlAcc.getLongLongValue(idx));
                break;
            case 6:
            case 7:
            case 8:
                    binding.setDateTime(sqlAcc.getDateValue(idx));
                 break;
            case 9:
                    binding.setBlob(sqlAcc.getBlobValue(idx));
                    break;
            case 14:
                binding.setString(sqlAcc.getStringValue(idx));
                    break;
            case 12:
                binding.setNumber(sqlAcc.getNumberValue(idx));
                    break;
            default:
                    // A column type without a case here throws, with the same message as the
                    // binary decoder.
                    throw new ComoException("Unknown type in GenericBinary.writeContents", ErrorType.INVALID_BLOB_STRUCTURE);
            }
            return binding;
    }


   
   /**
    * Writes only the value under the given tag; the caller writes the type code itself, as
    * DbBindingBinary does under tag 1.
    */
   public static void writeDbBinding(int tag, DbBinding binding, StructuredBinary structuredBinary) throws ComoException
   {
     switch (binding.getType())
       {
       case 1:
          structuredBinary.writeSignedShortValue(tag, binding.getShort());
          break;
       case 5:
          structuredBinary.writeStringValue(tag, binding.getString());
          break;
       case 16:
          structuredBinary.writeSignedInt64Value(tag, binding.getLongLong());
          break;
       case 2:
          structuredBinary.writeSignedLongValue(tag, binding.getLong());
          break;

       case 3:
          // Widening float to double is exact, so the narrowing in readDbBinding gives back the
          // original float.
          structuredBinary.writeDoubleValue(tag, binding.getFloat());
          break;
       case 4:
          structuredBinary.writeDoubleValue(tag, binding.getDouble());
          break;
       case 6:
       case 7:
       case 8:
          // Dates are formatted as a locale-independent string, which readDbBinding parses back
          // with stringLocaleIndependentToDatetime.
          String str = CMDate.datetimeToLocaleIndependentString(binding.getDateTime());
          structuredBinary.writeStringValue(tag, str);
          break;

       case 9:
          structuredBinary.writeBinaryValue(tag, binding.getBlob());
          break;
       case 14:
          structuredBinary.writeStringValue(tag, binding.getString());
          break;
       case 12:
          // Written as the number's toString text, which readDbBinding turns back into a number
          // with StringConversion.parseNumber.
          structuredBinary.writeStringValue(tag, binding.getNumber().toString());
          break;
       default:
          throw new ComoException("Unknown type in GenericBinary.writeContents", ErrorType.INVALID_BLOB_STRUCTURE);
       }
   }
}
