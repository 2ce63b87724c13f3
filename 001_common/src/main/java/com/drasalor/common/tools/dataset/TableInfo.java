/*
 * Holds a table name with its field descriptions and a version. It builds narrower table
 * descriptions that list only chosen fields, optionally with extra fields flagged global.
 */
package com.drasalor.common.tools.dataset;

import java.util.Arrays;

public final class TableInfo {
  
  private String table;
  private FieldInfo[] fieldInfo = null;
  
  private final int version;
  
  public TableInfo(String table, FieldInfo[] fieldInfo) {
    this(table, fieldInfo, 0);
  }
  
  public TableInfo(String table, FieldInfo[] fieldInfo, int version) {
    super();
    this.table = table;
    this.fieldInfo = fieldInfo;
    this.version = version;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }
  
  public FieldInfo[] getFieldInfo() {
    return fieldInfo;
  }

  public void setFieldInfo(FieldInfo[] fieldInfo) {
    this.fieldInfo = fieldInfo;
  }
  
  /**
   * Returns the fields at the given indexes in that order, sharing the same FieldInfo objects. The
   * new table gets version 0, and an out-of-range index throws ArrayIndexOutOfBoundsException.
   */
  public TableInfo getTableInfo(int ... fields) {
    FieldInfo[] fieldInfoArr = new FieldInfo[fields.length];
    for(int index = 0; index < fields.length; index++) 
      fieldInfoArr[index] = fieldInfo[fields[index]];
    return new TableInfo(table, fieldInfoArr);
  }

  /**
   * Regular fields come first and are shared. Global fields are appended as copies so that setting
   * ROW_GLOBAL leaves the originals unchanged. For example, fields {0, 2} and globals {1} give
   * three entries, the last a flagged copy of field 1.
   */
  public TableInfo getTableInfo(int[] fields, int[] globalFields) {
    FieldInfo[] fieldInfoArr = new FieldInfo[fields.length + globalFields.length];
    for(int index = 0; index < fields.length; index++) 
      fieldInfoArr[index] = fieldInfo[fields[index]];
    for(int index = 0; index < globalFields.length; index++) {
      FieldInfo result = new FieldInfo(fieldInfo[globalFields[index]]);
      result.setFlags(result.getFlags() | FieldInfo.ROW_GLOBAL);
      fieldInfoArr[fields.length + index] = result;
    }
    return new TableInfo(table, fieldInfoArr);
  }
  
  public int getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "TableInfo [table=" + table + ", fieldInfo=" + Arrays.toString(fieldInfo) + ", version=" + version + "]";
  }

  
  
}
