/*
 * Links two table descriptions with a relation type. The type is NORMAL unless the three-argument
 * constructor names CONSISTENCY, and all three values are fixed at construction.
 */
package com.drasalor.common.tools.dataset;

public final class TableRefInfo {
  
  public static enum Type { NORMAL, CONSISTENCY };
  
  private final Type type;
  private final TableInfo tableInfo1;
  private final TableInfo tableInfo2;
  
  public TableRefInfo(TableInfo tableInfo1, TableInfo tableInfo2) {
    this(Type.NORMAL, tableInfo1, tableInfo2);
  }
  
  public TableRefInfo(Type type, TableInfo tableInfo1, TableInfo tableInfo2) {
    super();
    this.type = type;
    this.tableInfo1 = tableInfo1;
    this.tableInfo2 = tableInfo2;
  }
  
  public Type getType() {
    return type;
  }


  public TableInfo getTableInfo1() {
    return tableInfo1;
  }

  public TableInfo getTableInfo2() {
    return tableInfo2;
  }

  @Override
  public String toString() {
    // The text names both tables but leaves out the relation type.
    return "TableRefInfo [tableInfo1=" + tableInfo1 + ", tableInfo2=" + tableInfo2 + "]";
  }
  
  
  

}
