/*
 * Serialises a list of DbBinding values as alternating records: the type code under tag 1, then
 * the value under tag 2. readContents keeps the last type code and passes each value record to
 * DbBindingBinaryTools.readDbBinding, which decodes it by that code. writeContents emits each
 * binding's type, then lets DbBindingBinaryTools.writeDbBinding encode the value. The static
 * readDbBinding here decodes the same way except that it has no case for code 12; readContents
 * does not call it.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.CMDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbBindingBinary extends StructuredBinary {
    /**
     * The type record must come before its value so the reader knows how to decode it.
     */
    public static final int DBBIND_TYPE = 1;
    public static final int DBBIND_VALUE = 2;

    /**
     * A null content leaves the list empty and parses nothing.
     */
    public static DbBindingBinary unmarshal(byte[] content) throws ComoException {
        final DbBindingBinary result = new DbBindingBinary();
        if (content != null) {
            result.setContent(content);
        }
        return result;
    }

    /**
     * The list passed to the constructor is stored without copying, so the caller shares it and
     * clear empties the caller's list too.
     */
    protected final List<DbBinding> bindings;

    /**
     * Constructs an Empty DbBindingBinary.
     *
     */
    public DbBindingBinary() {
        bindings = new ArrayList<>();
    }

    /**
     * Constructs an DbBindingBinary with an predefined list.
     *
     * @param bindings list of the stored bindings.
     */
    public DbBindingBinary(List<DbBinding> bindings) {
        this.bindings = bindings;
    }

    @Override
    public boolean isEmpty() {
        return bindings.isEmpty();
    }

    @Override
    public void clear() {
        bindings.clear();
    }
    
    public static DbBinding readDbBinding(int fieldType, StructuredBinary structuredBinary) throws ComoException
    {
       DbBinding innerBinding = new DbBinding(fieldType, true, false);
       // Code 12 has no case here and reaches the default, which throws.
       switch (fieldType)
       {
       case 1:
       {
          short value = (short) structuredBinary.readSignedShortValue();
          innerBinding.setShort(value);
          break;
       }
       case 5:
       {
          String str = (String) structuredBinary.readStringValue();
          innerBinding.setString(str);
          break;
       }
       case 16:
       {
          long i = (long) structuredBinary.readSignedInt64Value();
          innerBinding.setLongLong(i);
          break;
       }
       case 2:
       {
          int i = (int) structuredBinary.readSignedLongValue();
          innerBinding.setLong(i);
          break;
       }

       case 3:
       {
          // Floats are stored as doubles and narrowed back.
          float f = (float) structuredBinary.readDoubleValue();
          innerBinding.setFloat(f);
          break;
       }
       case 4:
       {
          double d = structuredBinary.readDoubleValue();
          innerBinding.setDouble(d);
          break;
       }

       case 6:
       case 7:
       case 8:
       {
          String str = structuredBinary.readStringValue();
          // There is no catch here, so any exception from parsing the date string propagates
          // unchanged.
          Date date = CMDate.stringLocaleIndependentToDatetime(str);
          innerBinding.setDateTime(date);
          break;
       }

       case 9:
       {
          // The pending binary length sizes the buffer, which readBinaryValue fills from offset 0.
          int size = (int) structuredBinary.getBinLen();
          byte[] value = new byte [size];
          structuredBinary.readBinaryValue(value, 0, size);
          innerBinding.setBlob(value);
          break;
       }
       
       case 14:
       {
          // Code 14 is read with the plain string decoder, matching how writeDbBinding writes it.
          String str = (String) structuredBinary.readStringValue();
          innerBinding.setString(str);
          break;
       }
       default:
          throw new ComoException("Unknown type in GenericBinary.writeContents", ErrorType.INVALID_BLOB_STRUCTURE);
       } 
       return innerBinding;
    }


    @Override
    public void readContents() throws ComoException {
        // Stays 0 until a type record arrives; a value record before any type reaches the default
        // case and throws.
        int fieldType = 0;
        Tag tag = new Tag();
        while (!eof) {
            readTag(tag);
            if (!eof) {
                switch (tag.tag) {
                    case DBBIND_TYPE:
                        fieldType = readSignedShortValue();
                        break;
                    case DBBIND_VALUE:
                       // Uses the tools version, which also decodes code 12.
                       DbBinding b = DbBindingBinaryTools.readDbBinding(fieldType, this);
                       bindings.add(b);
                       break;
                    default:
                        skipValue();
                        break;
                }
            }
        }
    }

    @Override
    public void writeContents() throws ComoException {
        for (DbBinding binding : bindings) {
           writeSignedShortValue(DBBIND_TYPE, binding.getType());
           DbBindingBinaryTools.writeDbBinding(DBBIND_VALUE, binding, this);
        }
    }

    /**
     * Returns the live list.
     */
    public List<DbBinding> getBindings() {
        return bindings;
    }
}
