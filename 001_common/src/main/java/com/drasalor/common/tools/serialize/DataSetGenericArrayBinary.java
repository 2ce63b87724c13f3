/*
 * Stores any number of integer-keyed groups of AbstractDataSet objects in one tagged binary
 * stream, using the read and write primitives inherited from StructuredBinary. When writing, each
 * dataset opens with a record under its group key that holds the simple class name. A name, type
 * and value record follows for each field that holds a non-default value. When reading, any tag
 * other than 1 to 3 starts a new dataset: its class is resolved from packageName plus the stored
 * name, then instantiated and appended to that key's list. Each later field triple fills that most
 * recent dataset, so the reader depends on the order the writer emits.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.CMDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * This class servers for storing any amount of generic ArrayLists of DataSets into a single blob structure
 * New unknown DateSets structures may be added to existing ones
 * This class uses push access to a super class serialiser
 */
public class DataSetGenericArrayBinary extends StructuredBinary
{
   /**
    * Tags 1 to 3 carry a field's name, type and value; readContents treats every other tag as a
    * group key that starts a new dataset, so group keys must stay above 3 (setArrayList asserts
    * key > 3).
    */
   public static final int CMDATASET2ARRSTRUCT_FIELDNAME = 1;
   public static final int CMDATASET2ARRSTRUCT_FIELDTYPE = 2;
   public static final int CMDATASET2ARRSTRUCT_FIELDVALUE = 3;

   /**
    * Group key to its datasets; within a list the order is the stream order, while groups
    * themselves are written in the HashMap's iteration order.
    */
   private Map <Integer, List <AbstractDataSet>> map= new HashMap <>();
   /**
    * Prefix joined with a dot to the stored simple class name when reading; while empty, the
    * stored name is passed to Class.forName unqualified.
    */
   private String packageName = new String ();

   public DataSetGenericArrayBinary()
   {
   }

   @Override
   public boolean isEmpty()
   {
      // A key that maps to an empty list still counts as content, so this returns false even when
      // no dataset is held.
      boolean empty = map.isEmpty();
      return empty;
   }

   @Override
   public void clear()
   {
      map.clear();
   }

   @Override
   public void readContents() throws ComoException
   {
      // fieldName and fieldType persist across records, so a value record applies to the most
      // recently read name and type.
      String className = new String();
      String fieldName = new String ();
      int fieldType = 0;
      // Holds the dataset most recently created by a group tag; a stream must start with a group
      // tag before any value record, since value handling dereferences this.
      AbstractDataSet dataSet = null;
      Tag tag = new Tag();
      while (!eof)
      {
         readTag(tag);
         // readTag sets eof when no tag remains, so the check is repeated before dispatching the
         // tag just read.
         if (!eof)
         {
            switch (tag.tag)
            {
               case CMDATASET2ARRSTRUCT_FIELDNAME:
                  fieldName = readStringValue();
                  break;
               case CMDATASET2ARRSTRUCT_FIELDTYPE:
                  fieldType = readSignedShortValue();
                  break;
               case CMDATASET2ARRSTRUCT_FIELDVALUE:
               {
                  // Fields are found by name, not index, so a reading class may order its fields
                  // differently from the writing one.
                  int nField = dataSet.findField(fieldName);
                  // A value whose stored type code differs from the class's declared type is
                  // skipped rather than decoded with the wrong reader.
                  if (fieldType == dataSet.getFieldType(nField))
                  {
                     switch (fieldType)
                     {
                        case 1:
{
                           short value = (short) readSignedShortValue();
                           dataSet.setShortField(nField, value);
                           break;
                        }
                        case 2:
                        {
                           // Code 2 is a 32-bit int, carried by the signed long primitive.
                           int value = (int) readSignedLongValue();
                           dataSet.setLongField(nField, value);
                           break;
                        }
                        case 3:
                        {
                           // Floats travel as doubles and are narrowed back here.
                           float value = (float) readDoubleValue();
                           dataSet.setFloatField(nField, value);
                           break;
                        }
                        case 4:
                        {
                           double value = readDoubleValue();
                           dataSet.setDoubleField(nField, value);
                           break;
                        }
                        case 5:
                        // Codes 5 and 12 share the plain string encoding, matching the writer.
                        case 12:
                        {
                           String value = (String) readStringValue();
                           dataSet.setStringField(nField, value);
                           break;
                        }

                        // Codes 6 to 8 are dates stored as locale-independent strings; a parse
                        // failure's IllegalArgumentException is rethrown as ComoException
                        // INVALID_ARGUMENT.
                        case 6:
                        case 7:
                        case 8:
                           try
                           {
                              String str = readStringValue();
                              Date date = CMDate.stringLocaleIndependentToDatetime(str);
                              dataSet.setDateTimeField(nField, date);
                           } catch (IllegalArgumentException exc)
                           {
                              throw new ComoException(ErrorType.INVALID_ARGUMENT, exc);
                           }
                           break;

                        case 9:
                        {
                           // The pending binary value's length sizes the buffer that
                           // readBinaryValue fills from offset 0.
                           int size = (int) getBinLen();
                           byte[] value = new byte [size];
                           readBinaryValue(value, 0, size);
                           dataSet.setBlobField(nField, value);
                           break;
                        }
                        case 14:
                        {
                           // Code 14 is decoded as a wide string but stored through the same
                           // string setter as codes 5 and 12.
                           String value = (String) readWidestringValue();
                           dataSet.setStringField(nField, value);
                           break;
                        }
                        case 16:
                        {
                           long value = (long) readSignedInt64Value();
                           dataSet.setLongLongField(nField, value);
                           break;
                        }
                        default:
                           // Reached only when a code that matches the class's declared type has
                           // no decoder here; the whole read then aborts.
                           throw new ComoException("Unknown type in GenericBinary.writeContents", ErrorType.INVALID_BLOB_STRUCTURE);
                     }
                  } else
                  {
                     // Skipping the mismatched value keeps the reader aligned with the next tag.
                     skipValue();
                  }
                  break;
               }
               default:
               {
                  // For a group key the value is the simple class name; for example packageName
                  // "a.b" and stored "Foo" give "a.b.Foo", while an empty packageName leaves
                  // "Foo".
                  className = readStringValue();
                  String str = packageName;
                  if (packageName.length() != 0)
                  {
                     str += '.';
                  }
                  className = str + className;
                  try
                  {
                     // The key's list is created before the class is loaded, so a load failure
                     // still leaves an empty list under that key.
                     Integer key = new Integer(tag.tag);
                     List <AbstractDataSet> arrayList = map.get(key);
                     if (arrayList == null)
                     {
                        arrayList = new ArrayList <>();
                        map.put(key, arrayList);
                     }
                     // Loaded without static initialisation through this class's loader;
                     // asSubclass rejects classes that are not AbstractDataSet, and that, a
                     // missing class or a failed construction all surface as ComoException
                     // UNDEFINED.
                     Class <? extends AbstractDataSet> dataSetClass = Class
                        .forName(className, false, DataSetGenericArrayBinary.class.getClassLoader())
                        .asSubclass(AbstractDataSet.class);
                     // Requires an accessible no-argument constructor.
                     dataSet = dataSetClass.newInstance();
                     arrayList.add(dataSet);
                  } catch (Exception ex)
                  {
                     throw new ComoException("Not possible to create an instance", ErrorType.UNDEFINED, ex);
                  }
                  break;
               }
            }
         }
      }
      // Fields set while loading are not reported as modified afterwards.
      map.entrySet().forEach( entry -> entry.getValue().forEach(AbstractDataSet::clearModifiedFields));
   }

   @Override
   public void writeContents() throws ComoException
   {
      Set <Integer> keyArray = map.keySet();
      for (Integer key: keyArray)
      {
         List <AbstractDataSet> arrayList = map.get(key);
         writeContents( key, arrayList);
      }
   }

   public void writeContents( int tag, List <AbstractDataSet> arrayList) throws ComoException
   {
      // Only getSimpleName is stored, so the reader needs packageName set to rebuild the full
      // class name. Zero numbers, empty strings, default dates and null blobs are omitted, and
      // after reading they keep the new instance's initial values.
      for (int nInx = 0; nInx < arrayList.size(); nInx++)
      {
         AbstractDataSet dataSet = arrayList.get(nInx);
         String className = dataSet.getClass().getSimpleName();
         writeStringValue(tag, className);
         for (int nField = 0; nField < dataSet.numFields(); nField++)
         {
            int type = dataSet.getFieldType(nField);
            String fieldName = dataSet.getFieldName(nField);
            // No default branch: fields with a type code not listed here are silently left out,
            // whereas readContents throws on unknown codes.
            switch (type)
            {
               case 1:
               {
                  short value = dataSet.getShortField(nField);
                  if (value != 0)
                  {
                     // Name, type and value are always written in this order, the order
                     // readContents expects before it can apply a value.
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                  }
                  break;
               }
               case 12:
               case 5:
               {
                  String value = dataSet.getString(nField);
                  if (value.length() != 0)
                  {
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                  }
                  break;
               }
               case 16:
               {
                  long value = dataSet.getLongLongField(nField);
                  if (value != 0)
                  {
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     writeSignedInt64Value(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                  }
                  break;
               }
               case 2:
               {
                  int value = dataSet.getLongField(nField);
                  if (value != 0)
                  {
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     writeSignedLongValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                  }
                  break;
               }
               case 3:
               {
                  // A float is widened to double for writing and narrowed again on reading.
                  double value = dataSet.getFloatField(nField);
                  if (value != 0)
                  {
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     writeDoubleValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                  }
                  break;
               }
               case 4:
               {
                  double value = dataSet.getDoubleField(nField);
                  if (value != 0)
                  {
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     writeDoubleValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                  }
                  break;
               }
               case 6:
               case 7:
               case 8:
               {
                  Date date = dataSet.getDateTimeField(nField);
                  // Default dates are left out, as is any date whose formatted string comes out
                  // empty.
                  if (!CMDate.isDefaultDate(date))
                  {
                     String value = CMDate.datetimeToLocaleIndependentString(date);
                     if (value.length() != 0)
                     {
                        writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                        writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                        writeStringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                     }
                  }
                  break;
               }

               case 9:
               {
                  byte[] array = dataSet.getBlobField(nField);
                  // A null blob is left out, but an empty array is still written.
                  if (array != null)
                  {
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     writeBinaryValue(CMDATASET2ARRSTRUCT_FIELDVALUE, array);
                  }
                  break;
               }
               case 14:
               {
                  String value = dataSet.getString(nField);
                  if (value.length() != 0)
                  {
                     writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
                     writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, type);
                     // Code 14 uses the wide string encoding, matching its reader.
                     writeWidestringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
                  }
                  break;
               }
            }
         }
      }
   }

   /**
    * Returns the stored list itself, so changes to it show up in later writes; null when the key
    * is absent.
    */
   public List <AbstractDataSet> getArrayList(Integer key)
   {
      return map.get(key);
   }

   /**
    * Takes effect only when the key has no list yet; an existing list is kept unchanged. The new
    * list is a copy of the argument, and the key check only runs with assertions enabled.
    */
   public void setArrayList(Integer key, List <AbstractDataSet> newArrayList)
   {
       assert key > 3;
      List <AbstractDataSet> arrayList = map.get(key);
      if (arrayList == null)
      {
         arrayList = new ArrayList <>(newArrayList);
         map.put(key, arrayList);
      } 
   }
   
   public void deleteArrayList(Integer key)
   {
      map.remove(key);
   }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        // Read by readContents to qualify class names, so it has to be set before content is read.
        return packageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
