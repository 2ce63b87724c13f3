/*
 * Gives read access to a record's fields by index, with size as the field count.
 */
package com.drasalor.common.tools.imptools;

public interface IImportDataSet {

  public int size();

  public String getField(int idx);

}
