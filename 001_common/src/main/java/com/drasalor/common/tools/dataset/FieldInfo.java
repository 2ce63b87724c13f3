/*
 * Describes one table column: its position, name, type code, length, a minimum version and a bit
 * set of flags that the is... methods test. Every value except version can be changed after
 * construction, and the copy constructor duplicates all six values.
 */
package com.drasalor.common.tools.dataset;

/**
 * class containing field info through table info object
 */
public final class FieldInfo {
  /**
   * Each flag is its own power of two, so flags can be combined with OR; for example 1 | 4 = 5
   * marks a global key field.
   */
  public static final  int ROW_KEY = 1;
  public static final int ROW_NULL   = 2;

  public static final  int ROW_GLOBAL = 4;
  public static final  int ROW_FOREIGN = 8;

  private int index;
  private int flags;
  private int type;
  private String field;
  private int length;
  
  private final int version;
  
  
  /**
   * Sets index, flags, type, length and version to 0 and the field name to an empty string.
   */
  public FieldInfo() {
    this(0, "");
  }

  public FieldInfo(int type, String field) {
    this(0, 0, type, field, 0);
  }  
  
  public FieldInfo(int flags, int type, String field, int length) {
    this(0, flags, type, field, length);
  }  
  
  public FieldInfo(int index, int flags, int type, String field, int length) {
    this(index, flags, type, field, length, 0);
  }
  
  public FieldInfo(int index, int flags, int type, String field, int length, int version) {
    this.index = index;
    this.flags = flags;
    this.type = type;
    this.field = field;
    this.length = length;
    this.version = version;
  }

  /**
   * Copies every value, including the final version, so later setter calls on the copy leave the
   * source unchanged.
   */
  public FieldInfo(FieldInfo field){  
    this.index = field.index;
    this.flags = field.flags;
    this.type = field.type;
    this.field = field.field;
    this.length = field.length;
    this.version = field.version;
  }
  
  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public String getField() {
    return field;
  }

  public void setField(String field) {
    this.field = field;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }
  
  public boolean isGlobal() {
    return (flags & ROW_GLOBAL) != 0;
  }
  
  public boolean isKey() {
    return (flags & ROW_KEY) != 0;
  }
  
  public boolean isForeignKey() {
    return (flags & ROW_FOREIGN) != 0;
  }
  
  
  public boolean isNullable() {
    return (flags & ROW_NULL) != 0;
  }
  
  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getVersion() {
    return version;
  }
  
  /**
   * A zero on either side always matches; otherwise the field matches when its version is not
   * above v. With version 3, v = 5 gives true and v = 2 gives false.
   */
  public boolean matchVersion(int v) {
    return (v == 0) || (version == 0) || (version <= v);
  }
  
  
  @Override
  public String toString() {
    return "FieldInfo [index=" + index + ", flags=" + flags + ", type=" + type + ", field=" + field + ", length="
        + length + ", version=" + version + "]";
  }
  
  

}
