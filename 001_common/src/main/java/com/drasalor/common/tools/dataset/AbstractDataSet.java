package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.datahandler.FieldComparator;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.HashCodeUtil;
import com.drasalor.common.tools.misc.StringConversion;
import com.drasalor.common.tools.types.CMDate;
import com.drasalor.common.tools.types.CMHashable;
import com.drasalor.common.tools.types.ConditionEnum;
import com.drasalor.common.tools.types.IntArray;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDataSet implements Cloneable, Serializable, CMHashable
{
  /***************************************************************************
   *  Static Data Attributes
   **************************************************************************/

  private static final Map<Class<?>, Map<String, Integer>> fieldLookUps=new HashMap<>();

  private static final Map<Class<?>, IntArray> fieldListLookUps=new HashMap<>();

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID=-2667997841184898951L;

  protected static final String emptyString="";
  protected static final byte[] emptyBlob=new byte[0];
  protected static final int[] emptyKeyIndexList=new int[0];


  /***************************************************************************
   *  Instance Data Attributes
   **************************************************************************/

  // Holds the indices of the fields that have been modified
  protected Set<Integer> modifiedFields=new HashSet<>();

  // Holds the indices of the fields that are not bindable
  protected Set<Integer> notBindableFields=new HashSet<>();

  // Holds the condition for the field
  protected Map<Integer, ConditionEnum> fieldConditions=new HashMap<>();


  /***************************************************************************
   *  Inquiries
   **************************************************************************/

  @JsonIgnore
  public final Set<Integer> getModifiedFields()
  {
    // Returns the live set rather than a copy, so changes made through it alter this data set.
    return modifiedFields;
  }

  @JsonIgnore
  public final Map<Integer, ConditionEnum> getFieldConditions()
  {
    return fieldConditions;
  }

  @JsonIgnore
  public FieldInfo[] getFieldInfoArr()
  {
    // Default is an empty array, so callers can loop over it without a null check.
    return new FieldInfo[0];
  }

  @JsonIgnore
  public TableInfo getTableInfo()
  {
    // Default is null; callers must check before use.
    return null;
  }

  public void clearModifiedFields()
  {
    // Field conditions are cleared together with the modified marks.
    this.modifiedFields.clear();
    this.fieldConditions.clear();
  }

  /**************************************************************************
   * Sets a field in the modified list of fields
   * 
   * @param field
   * @param modified
   *************************************************************************/
  public void setModifiedField(int field, Boolean modified)
  {
    // modified is a Boolean, so null throws NullPointerException on unboxing. Unmarking a field
    // also drops any condition set for it.
    if(modified) {
      this.modifiedFields.add(field);
    }
    else {
      this.modifiedFields.remove(field);
      this.fieldConditions.remove(field);
    }
  }

  /**************************************************************************
   * Sets the list of fields in the modified list of fields
   * 
   * @param fields
   *************************************************************************/
  public void setModifiedFields(Set<Integer> fields)
  {
    // Replaces rather than extends the modified set and discards all field conditions first. A
    // null set throws NullPointerException after both have already been cleared.
    this.modifiedFields.clear();
    this.fieldConditions.clear();
    this.modifiedFields.addAll(fields);
  }

  /**************************************************************************
   * Returns true if a field is in the modified list of fields; else false
   * 
   * @param field
   * @return
   *************************************************************************/
  public boolean isModified(int field)
  {
    return this.modifiedFields.contains(field);
  }

  public void clearFieldConditions()
  {
    this.fieldConditions.clear();
  }

  /**************************************************************************
   * Sets a field in the list of field conditions
   * 
   * @param field
   * @param condition
   *************************************************************************/
  public void setFieldCondition(int field, ConditionEnum condition)
  {
    // Setting a condition does not mark the field as modified. Conditions are dropped by
    // clearModifiedFields, clearFieldConditions, setModifiedFields and setModifiedField with
    // false.
    this.fieldConditions.put(field, condition);
  }

  /**************************************************************************
   * Sets the list of fields in the list of field conditions
   * 
   * @param fields
   * @param condition
   *************************************************************************/
  public void setFieldCondition(ConditionEnum condition, int... fields)
  {
    for(int field: fields) {
      this.fieldConditions.put(field, condition);
    }
  }

  /**************************************************************************
   * Sets the list of fields in the list of field conditions
   * 
   * @param fields
   * @param condition
   *************************************************************************/
  public void setFieldCondition(ConditionEnum condition, Set<Integer> fields)
  {
    for(Integer field: fields) {
      this.fieldConditions.put(field, condition);
    }
  }

  @JsonIgnore
  public final Set<Integer> getNotBindableFields()
  {
    return notBindableFields;
  }

  public void clearNotBindableFields()
  {
    this.notBindableFields.clear();
  }

  /**************************************************************************
   * Sets a field in the not bindable list of fields
   * 
   * @param field
   * @param notBindable
   *************************************************************************/
  public void setNotBindableField(int field, Boolean notBindable)
  {
    // notBindable is a Boolean, so null throws NullPointerException on unboxing.
    if(notBindable) {
      this.notBindableFields.add(field);
    }
    else {
      this.notBindableFields.remove(field);
    }
  }

  /**************************************************************************
   * Sets the list of fields in the not bindable list of fields
   * 
   * @param fields
   *************************************************************************/
  public void setNotBindableFields(Set<Integer> fields)
  {
    // Unlike setModifiedFields, this adds to the existing set without clearing it.
    for(Integer field: fields) {
      this.notBindableFields.add(field);
    }
  }

  /**************************************************************************
   * Returns true if a field is in the not bindable list of fields;
   * else false
   * 
   * @param field
   * @return
   *************************************************************************/
  public boolean isNotBindable(int field)
  {
    return this.notBindableFields.contains(field);
  }

  /**************************************************************************
   * Raises a RuntimeException signalling that a method which should have
   * been overridden by the sub class was called.
   **************************************************************************/
  protected void raiseMethodNotImplementedError() throws RuntimeException
  {
    // Every base accessor and setter for a typed field ends here, so a subclass must override each
    // one its field types use.
    throw new RuntimeException("Pure virtual function call :)");
  }


  /***************************************************************************
   *  Base Data Set Interface Implementation
   **************************************************************************/

  /**************************************************************************
   * It should be implemented for each dataset, because we don't know at this
   * point the field limit number.
   * 
   * @return number of columns.
   *************************************************************************/
  public abstract int numFields();

  /***************************************************************************
   * Assign the data from the <code>source</code> AbstractDataSet
   * to this <code>target</code> AbstractDataSet instance
   * 
   * @param dataSet the source dataset
   **************************************************************************/
  public abstract void assign(AbstractDataSet dataSet);

  /**************************************************************************
   * Returns the field type of the wanted field index
   * 
   * @param nIdx The zero based index of the wanted field
   * @return the field type
   **************************************************************************/
  public abstract int getFieldType(int nIdx) throws IndexOutOfBoundsException;

  /**************************************************************************
   * Returns the name of the field at the specified zero-based index.
   * 
   * @param nIdx zero-based index of the field
   * @return field name
   *************************************************************************/
  public abstract String getFieldName(int nIdx) throws IndexOutOfBoundsException;

  /**************************************************************************
   * Returns the names of the given fields joined by the separator.
   *
   * @param fields
   * @param separator
   * @return
   *************************************************************************/
  public String getFieldNames(int[] fields, String separator) throws IndexOutOfBoundsException
  {
    StringBuilder builder=new StringBuilder();
    // A null array gives an empty string. The separator is added only after something has been
    // written, so it never leads, and it is skipped after a leading empty name. A null separator
    // is dereferenced only once a second name is appended.
    for(int index=0;fields != null && index < fields.length;index++) {
      if(builder.length() != 0 && !separator.isEmpty()) builder.append(separator);
      builder.append(getFieldName(fields[index]));
    }
    return builder.toString();
  }

  @Override
  public abstract AbstractDataSet clone();

  /**
   * Create an empty data set instance of the same class as this instance.
   * 
   * @return
   */
  public abstract AbstractDataSet createDataSet();

  public abstract void clear();

  @JsonIgnore
  public TableRefInfo[] getTableRefInfo()
  {
    // Default is null rather than an empty array, unlike getFieldInfoArr.
    return null;
  }

  /**************************************************************************
   * Returns the field flags, which indicate some sort of field property,
   * e.g. whether the field is a key field.
   * 
   * @param nIdx zero-based index of the field
   * @return field flags comprised of bitflags
   *************************************************************************/
  public abstract int getFieldFlags(int nIdx) throws IndexOutOfBoundsException;

  @JsonIgnore
  public abstract String getTabName();

  /**************************************************************************
   * RETURNS the max length of the field type string -ONLY- if it is a
   * constant size string type.
   * 
   * @param nIdx zero based index of the field relative to the field count
   * @return size of constant length string
   *************************************************************************/
  public int getFieldLen(int nIdx) throws IndexOutOfBoundsException
  {
    return 0;
  }

  /**************************************************************************
   * Returns the field index by the specified field name.
   * 
   * @param name field name
   * @return field index
   * @exception IllegalArgumentException
   *************************************************************************/
  public int findField(String name)
  {
    int nIdx=indexOf(name);
    // Use this where a missing name is an error; indexOf returns -1 instead.
    if(nIdx < 0) throw new IllegalArgumentException("Illegal field name: "+name);
    return nIdx;
  }

  /**************************************************************************
   * Returns the zero-based index of a field by a specified field name.
   * 
   * @param name of the field
   * @return the index of the field
   *************************************************************************/
  public int indexOf(String name)
  {
    // A null name returns -1 without building the lookup map.
    int nIdx=-1;
    if(name != null) {
      Map<String, Integer> fieldLookUp=fieldLookUps.get(this.getClass());
      // Builds one name-to-index map per concrete class on first use. It shares the map with the
      // static indexOf overload, because both are keyed by class in fieldLookUps. The map is
      // looked up again inside the lock, so a thread that waited reuses a map another thread has
      // just built. If two fields share a name, the higher index wins, because later puts
      // overwrite earlier ones.
      if(fieldLookUp == null) synchronized(fieldLookUps) {
        fieldLookUp=fieldLookUps.get(this.getClass());
        if(fieldLookUp == null) {
          fieldLookUp=new HashMap<>();
          int n=numFields();
          for(int i=0;i < n;i++) {
            String fieldName=getFieldName(i);
            fieldLookUp.put(fieldName, i);
          }
        }
        fieldLookUps.put(this.getClass(), fieldLookUp);
      }
      Integer idx=fieldLookUp.get(name);
      if(idx != null) nIdx=idx;
    }
    return nIdx;
  }

  /**************************************************************************
   * Returns the zero-based index of a field by a specified field name.
   * 
   * @param dataSetClass the data set class
   * @param name of the field
   * @return the index of the field
   *************************************************************************/
  public static <T extends DataSet> int indexOf(Class<T> dataSetClass, String name)
  {
    int nIdx=-1;
    if(name != null) {
      Map<String, Integer> fieldLookUp=fieldLookUps.get(dataSetClass);
      if(fieldLookUp == null) synchronized(fieldLookUps) {
        fieldLookUp=fieldLookUps.get(dataSetClass);
        if(fieldLookUp == null) {
          try {
            // Needs an accessible no-argument constructor on a concrete class. Otherwise the
            // failure is rethrown as a RuntimeException that names the class.
            T dataSet=dataSetClass.newInstance();
            fieldLookUp=new HashMap<>();
            int n=dataSet.numFields();
            for(int i=0;i < n;i++) {
              String fieldName=dataSet.getFieldName(i);
              fieldLookUp.put(fieldName, i);
            }
          }
          catch(InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Not able to create data set instance: "+dataSetClass.getSimpleName(), e);
          }
        }
        fieldLookUps.put(dataSetClass, fieldLookUp);
      }
      Integer idx=fieldLookUp.get(name);
      if(idx != null) nIdx=idx;
    }
    return nIdx;
  }

  /**************************************************************************
   * Returns the "short" value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the "short" value stored in the field with the specified index
   *************************************************************************/
  public short getShortField(int nIdx) throws IndexOutOfBoundsException
  {
    // The return after the call is never reached; it only satisfies the compiler, which cannot see
    // that the call always throws.
    raiseMethodNotImplementedError();
    return 0;
  }

  /**************************************************************************
   * Returns the blob value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the blob value stored in the field with the specified index
   *************************************************************************/
  public byte[] getBlobField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return null;
  }

  /**************************************************************************
   * Returns the date value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the date value stored in the field with the specified index
   *************************************************************************/
  public Date getDateField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return null;
  }

  /**************************************************************************
   * Returns the datetime value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the datetime value stored in the field with the specified index
   *************************************************************************/
  public Date getDateTimeField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return null;
  }

  /**************************************************************************
   * Returns the time value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the time value stored in the field with the specified index
   *************************************************************************/
  public Date getTimeField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return null;
  }

  /**************************************************************************
   * Returns the "double" value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the "double" value stored in the field with the specified index
   *************************************************************************/
  public double getDoubleField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return 0;
  }

  /**************************************************************************
   * Returns the "float" value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the "float" value stored in the field with the specified index
   *************************************************************************/
  public float getFloatField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return 0;
  }

  /**************************************************************************
   * Returns the "long" value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the "long" value stored in the field with the specified index
   *************************************************************************/
  public int getLongField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return 0;
  }

  public long getLongLongField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return 0;
  }

  /**************************************************************************
   * Returns the "number" value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the "number" value stored in the field with the specified index
   *************************************************************************/
  public BigDecimal getNumberField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return null;
  }

  /**************************************************************************
   * Returns the "string" value stored in the field with the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the "string" value stored in the field with the specified index
   *************************************************************************/
  public String getStringField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return null;
  }

  /**************************************************************************
   * Returns the field at the specified field index in an instance of
   * AbstractDataSet
   * 
   * @param nIdx zero-based index of the field
   * @return the field at the specified field index in an instance of
   *        AbstractDataSet
   *************************************************************************/
  public AbstractDataSet getDataSetField(int nIdx) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
    return null;
  }

  /**************************************************************************
   * 
   * @param nIdx zero-based index of the numeric field
   * @return the "integer" value stored in the field with the specified index
   *************************************************************************/
  public int getNumericField(int nIdx) throws IndexOutOfBoundsException
  {
    // Only types 1 and 2 are accepted, and a short is widened to int. Every other type, including
    // 16, throws IllegalArgumentException. getLongField returns an int, so type 2 holds 32-bit
    // values; 64-bit values use type 16 and getLongLongField.
    switch(getFieldType(nIdx)) {
      case 1: // short
        return getShortField(nIdx);
      case 2: // long
        return getLongField(nIdx);
      default: throw new IllegalArgumentException(ErrorType.DATASET_TYPE_MISMATCH.toString());
    }
  }

  /**************************************************************************
   * 
   * @param nIdx zero-based index of the numeric field
   * @param value
   *************************************************************************/
  public void setNumericField(int nIdx, int value) throws IndexOutOfBoundsException
  {
    switch(getFieldType(nIdx)) {
      case 1: // short
        // Narrowing keeps only the low 16 bits, so the round trip detects overflow. For example,
        // 40000 becomes -25536, the two values differ, and a NumberFormatException is thrown
        // instead of storing a wrapped number. Accepted range is -32768 to 32767.
        short shortValue=(short)value;
        if(shortValue != value) throw new NumberFormatException(String.format("Value out of range, %d != %d", value, shortValue));
        setShortField(nIdx, shortValue);
        break;
      case 2: // long
        setLongField(nIdx, value);
        break;
      default: throw new IllegalArgumentException(ErrorType.DATASET_TYPE_MISMATCH.toString());
    }
  }

  /**************************************************************************
   * Returns the fraction part of the "double" value stored in the field with
   * the specified index
   * 
   * @param nIdx zero-based index of the field
   * @return the fraction part of the "double" value stored in the field with
   *        the specified index
   *************************************************************************/
  public double getFractionField(int nIdx) throws IndexOutOfBoundsException
  {
    switch(getFieldType(nIdx)) {
      case 3: // float
        return getFloatField(nIdx);
      case 4: // double
        return getDoubleField(nIdx);
      default: throw new IllegalArgumentException(ErrorType.DATASET_TYPE_MISMATCH.toString());
    }
  }

  /**************************************************************************
   * Sets the "short" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "short" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setShortField(int nIdx, short value) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "blob" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "blob" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setBlobField(int nIdx, byte[] value) throws IndexOutOfBoundsException, NullPointerException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "date" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "date" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setDateField(int nIdx, Date value) throws IndexOutOfBoundsException, NullPointerException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "datetime" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "datetime" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setDateTimeField(int nIdx, Date value) throws IndexOutOfBoundsException, NullPointerException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "time" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "time" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setTimeField(int nIdx, Date value) throws IndexOutOfBoundsException, NullPointerException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "double" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "double" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setDoubleField(int nIdx, double value) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "float" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "float" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setFloatField(int nIdx, float value) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "long" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "long" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setLongField(int nIdx, int value) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "long" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the value to pass to the field with the specified
   *             index
   *************************************************************************/
  public void setLongLongField(int nIdx, long value) throws IndexOutOfBoundsException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "number" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "number" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setNumberField(int nIdx, BigDecimal value) throws IndexOutOfBoundsException, NullPointerException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the "string" value of the specified field to the desired value
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "string" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setStringField(int nIdx, String value) throws IndexOutOfBoundsException, NullPointerException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Sets the field at specified index to the desired sub dataset value.
   * 
   * @param nIdx zero-based index of the 'sub dataset' field
   * @param value the 'new' sub dataset field value
   *************************************************************************/
  public void setDataSetField(int nIdx, AbstractDataSet value) throws IndexOutOfBoundsException, NullPointerException
  {
    raiseMethodNotImplementedError();
  }

  /**************************************************************************
   * Returns the value of the field at the specified index converted into
   * a string.
   * 
   * @param nIdx zero-based index of the field
   * @return the field value as string
   *************************************************************************/
  public String getString(int nIdx) throws IndexOutOfBoundsException
  {
    // Types 9 and 15 render as an empty string. Type 10 has no case and ends in the
    // RuntimeException, which is why writeFields never calls this for types 9 and 10. Type 12
    // calls toString on the returned number, so a null BigDecimal throws NullPointerException.
    int type=getFieldType(nIdx);
    switch(type) {
      case 1:
        return String.valueOf(getShortField(nIdx));
      case 2:
        return String.valueOf(getLongField(nIdx));
      case 3:
        return String.valueOf(getFloatField(nIdx));
      case 4:
        return String.valueOf(getDoubleField(nIdx));
      case 5:
      case 14: { return getStringField(nIdx); }
      case 6:
        return CMDate.dateToLocaleIndependentString(getDateField(nIdx));
      case 7:
        return StringConversion.toTimeString(getTimeField(nIdx));
      case 8:
        return CMDate.datetimeToLocaleIndependentString(getDateTimeField(nIdx));
      case 9: { return emptyString; }
      case 12:
        return (getNumberField(nIdx).toString());
      case 15:
        return emptyString;
      case 16:
        return String.valueOf(getLongLongField(nIdx));
      default:
        throw new RuntimeException("Unknown field type '"+type+"' for field index '"+nIdx+"'.");
    }
  }

  /**************************************************************************
   * Sets the field at specified index to the desired value by converting
   * the input string into the appropriate data format supported by the field.
   * 
   * @param nIdx zero-based index of the field
   * @param value specifies the "string" value to pass to the field with the
   *             specified index
   *************************************************************************/
  public void setString(int nIdx, String value) throws IndexOutOfBoundsException, NullPointerException, IllegalArgumentException
  {
    // A null value is rejected before the field type is looked up, so the missing value is
    // reported even for an out-of-range index.
    if(value == null)
      throw new NullPointerException("Value missing");

    final int type=getFieldType(nIdx);

    // Only ComoException is turned into IllegalArgumentException. This covers types with no case
    // here, such as 9, 10 and 15. Exceptions of other types from the parsers or setters pass
    // through unchanged.
    try {
      switch(type) {
        case 1:
          setShortField(nIdx, StringConversion.parseShort(value));
          break;
        case 2:
          setLongField(nIdx, StringConversion.parseInteger(value));
          break;
        // The text is parsed as a double and then narrowed, so precision beyond float is dropped.
        case 3:
          setFloatField(nIdx, (float)StringConversion.parseDouble(value));
          break;
        case 4:
          setDoubleField(nIdx, StringConversion.parseDouble(value));
          break;
        case 5:
        case 14:
          setStringField(nIdx, value);
          break;
        case 6:
          Date date=CMDate.stringLocaleIndependentToDate(value);
          if(null == date) date=CMDate.getDefaultDate(); // store default date for invalid dates
          setDateField(nIdx, date);
          break;
        case 7:
          setTimeField(nIdx, StringConversion.parseTime(value));
          break;
        case 8:
          date=CMDate.stringLocaleIndependentToDatetime(value);
          if(null == date) date=CMDate.getDefaultDate(); // store default date for invalid dates
          setDateTimeField(nIdx, date);
          break;
        case 12:
          BigDecimal n=StringConversion.parseNumber(value);
          setNumberField(nIdx, n);
          break;
        case 16:
          setLongLongField(nIdx, StringConversion.parseLong(value));
          break;
        default:
          throw new ComoException("Unknown field value type for String value: "+value, ErrorType.DATASET_TYPE_NOT_SUPPORTED);
      }
    }
    catch(ComoException e) {
      throw new IllegalArgumentException("Error converting String value into field value: "+value);
    }
  }


  /***************************************************************************
   *  Operators
   **************************************************************************/

  /**************************************************************************
   * Null-safe equality check; false if either object is null.
   * 
   * @return
   *************************************************************************/
  private static boolean isEqual(Object obj1, Object obj2)
  {
    return (obj1 != null && obj2 != null?(obj1).equals(obj2):false);
  }

  /**************************************************************************
   * Compares the field value at the specified with the same field's value
   * in the input dataset object
   * 
   * @param nIdx zero-based index of the field
   * @param other
   * @return true if the value at the specified field index, is equqla to
   *        that of the input dataset object
   * @exception IllegalArgumentException
   *************************************************************************/
  public boolean isFieldValueEqual(int nIdx, AbstractDataSet other) throws IllegalArgumentException
  {
    // Self comparison
    if(other == this) return true;
    if(other == null) return false;
    // The type comes from this data set, and other is assumed to have the same type at nIdx; its
    // class is not checked. Types 3 and 4 compare with ==, so NaN never equals itself and 0.0
    // equals -0.0. Object types go through isEqual, so a field that is null in both data sets
    // counts as unequal. For type 12, BigDecimal.equals also compares scale, so 1.0 and 1.00
    // differ.
    int type=getFieldType(nIdx);
    switch(type) {
      case 1:
        return other.getShortField(nIdx) == getShortField(nIdx);
      case 2:
        return other.getLongField(nIdx) == getLongField(nIdx);
      case 3:
        return other.getFloatField(nIdx) == getFloatField(nIdx);
      case 4:
        return other.getDoubleField(nIdx) == getDoubleField(nIdx);
      case 5:
      case 14:
        return isEqual(other.getStringField(nIdx), getStringField(nIdx));
      case 6:
        return isEqual(other.getDateField(nIdx), getDateField(nIdx));
      case 7:
        return isEqual(other.getTimeField(nIdx), getTimeField(nIdx));
      case 8:
        return isEqual(other.getDateTimeField(nIdx), getDateTimeField(nIdx));
      case 12:
        return isEqual(other.getNumberField(nIdx), getNumberField(nIdx));
      case 16:
        return (other.getLongLongField(nIdx) == getLongLongField(nIdx));
      default:
        throw new IllegalArgumentException("Unknown field type for index "+nIdx);
    }
  }

  /**************************************************************************
   * Returns the indices of the fields whose values differ from the other
   * data set.
   *
   * @param other
   * @return
   *************************************************************************/
  public int[] getNotEqualFields(AbstractDataSet other)
  {
    // Both data sets must be of exactly the same class. Differing indices are returned in
    // ascending order, and the array is empty when all fields match.
    SafeGuard.notNull(other);
    SafeGuard.isTrue(this.getClass().equals(other.getClass()), "Must be equal AbstractDataSet's");
    IntArray fields=new IntArray();
    for(int field=0;field < this.numFields();field++)
      if(!FieldComparator.equalsField(this, other, field)) fields.add(field);
    return fields.getArray();
  }

  /**************************************************************************
   * @param other
   * @return
   *************************************************************************/
  @Override
  public boolean equals(Object other)
  {
    if(other == this) return true;
    if(other == null) return false;
    // Classes must match exactly, so a subclass instance never equals a parent instance, even when
    // all shared fields match. For two non-null objects of the same class this uses the same
    // FieldComparator check as getNotEqualFields, so equals is true exactly when that method
    // returns an empty array.
    if(other.getClass() != this.getClass()) return false;
    AbstractDataSet dataSet=(AbstractDataSet)other;
    int nCount=numFields();
    for(int nIdx=0;nIdx < nCount;nIdx++) {
      if(!FieldComparator.equalsField(this, dataSet, nIdx)) return false;
    }
    return true;
  }

  @Override
  public int getCMHash()
  {
    // Delegates to hashCode, so both values always agree.
    return this.hashCode();
  }

  /**************************************************************************
   * Returns the hashcode of the DataSet.
   * 
   * @return
   *************************************************************************/
  @Override
  public int hashCode()
  {
    int hashcode=HashCodeUtil.hash(this);
    return hashcode;
  }

  /**************************************************************************
   * String representation of a dataset.
   * 
   * @return a string
   *************************************************************************/
  @Override
  public String toString()
  {
    StringBuilder sb=new StringBuilder();
    sb.append('[').append(StringConversion.getClassName(getClass())).append(": ");
    writeFields(sb);
    sb.append(']');
    return sb.toString();
  }

  /**************************************************************************
   * Writes all fields as name=value pairs, truncating long values.
   * 
   * @param buffer target buffer; a new one is created if null
   * @return
   *************************************************************************/
  protected final StringBuilder writeFields(StringBuilder buffer)
  {
    if(buffer == null) buffer=new StringBuilder();

    int nCount=numFields();
    StringBuilder aValue=new StringBuilder();
    for(int nIdx=0;nIdx < nCount;nIdx++) {
      aValue.setLength(0);
      boolean isBlob, isMemo;
      int nFieldType=getFieldType(nIdx);
      // true when the field is NOT of the respective binary type
      isBlob=nFieldType != 9;
      isMemo=nFieldType != 10;
      if(nIdx != 0) buffer.append(", ");
      buffer.append(getFieldName(nIdx)).append('=');
      // Only type 5 is quoted; type 14 is written bare, even though getString treats 5 and 14
      // alike.
      if(nFieldType == 5) buffer.append('\'');
      // Types 9 and 10 print a fixed marker instead of their content, which also keeps getString,
      // with no case for type 10, from being called.
      if(!isBlob)
        aValue.append("BLOB-DATA");
      else if(!isMemo)
        aValue.append("MEMO-DATA");
      else
        aValue.append(getString(nIdx));
      // Values longer than 20 characters are cut to their first 20 and followed by "...". A
      // 25-character value therefore prints as 23 characters. The cut happens before the closing
      // quote for type 5.
      if(aValue.length() > 20) {
        aValue.delete(20, aValue.length());
        aValue.append("...");
      }
      buffer.append(aValue);
      if(nFieldType == 5) buffer.append('\'');
    }
    return buffer;
  }

  /**************************************************************************
   * Default serializer for fields marked as key details.
   * 
   * @param buffer
   * @return
   *************************************************************************/
  protected final StringBuilder writeKeyFields(StringBuilder buffer)
  {
    if(buffer == null) buffer=new StringBuilder();

    // Keys are collected in a separate builder so the ", " separator depends only on key fields
    // already written, not on text the caller put in buffer.
    StringBuilder keyFields=new StringBuilder();
    int nCount=numFields();
    for(int nIdx=0;nIdx < nCount;nIdx++) {
      // flag bit 1 marks a key field
      boolean isKeyField=((getFieldFlags(nIdx) & 1) != 0);
      if(isKeyField) {
        int nFieldType=getFieldType(nIdx);
        boolean isBinary=(nFieldType == 9 || nFieldType == 10);
        // A key field of type 9 or 10 fails the guard because it has no printable value. Unlike
        // writeFields, key values are written in full without truncation.
        SafeGuard.isFalse(isBinary, "Key fields must not be binary");
        if(keyFields.length() > 0) keyFields.append(", ");
        keyFields.append(getFieldName(nIdx)).append('=');
        if(nFieldType == 5) keyFields.append('\'');
        keyFields.append(getString(nIdx));
        if(nFieldType == 5) keyFields.append('\'');
      }
    }
    buffer.append(keyFields);
    return buffer;
  }

  @JsonIgnore
  public int[] getKeyList()
  {
    // Zero-length default shared by all instances; DataSet.hasKey treats it as having no key.
    return emptyKeyIndexList;
  }

  public int[] getKeyList(int... extraFields)
  {
    // The key list comes first, then the extras in the order given, with duplicates kept. Keys {0,
    // 2} with extras 5, 2 give {0, 2, 5, 2}. A null array throws NullPointerException.
    int[] keyList=this.getKeyList();
    int[] xKeyList=new int[keyList.length+extraFields.length];
    System.arraycopy(keyList, 0, xKeyList, 0, keyList.length);
    System.arraycopy(extraFields, 0, xKeyList, keyList.length, extraFields.length);
    return xKeyList;
  }

  @JsonIgnore
  public int[] getFieldList()
  {
    // Per-class cache of the indices 0 to numFields()-1; for example, 4 fields give {0, 1, 2, 3}.
    // The cache is filled once, so numFields() must not change for a class, or later calls return
    // the stale list.
    IntArray fields=fieldListLookUps.get(this.getClass());
    if(fields == null) synchronized(fieldListLookUps) {
      fields=fieldListLookUps.get(this.getClass());
      if(fields == null) {
        int n=numFields();
        fields=new IntArray(n);
        for(int i=0;i < n;i++) {
          fields.add(i);
        }
        fieldListLookUps.put(this.getClass(), fields);
      }
    }
    return fields.getArray();
  }

  public int[] getFieldList(int... exclude)
  {
    int[] fields=this.getFieldList();
    // Each excluded value is removed wherever it occurs. A null or empty exclude returns the full
    // list. With 4 fields and exclude 1, 3, the result is {0, 2}.
    if(exclude != null && exclude.length > 0) {
      IntArray temp=IntArray.newInstance(fields.clone());
      for(int value: exclude) {
        temp.removeAll(value);
      }
      fields=temp.getArray();
    }
    return fields;
  }

}
