/*
 * Holds a row class, a field index and a selector, and on execute passes all three with the
 * caller's SQL access to DataSetTools.maxRows, returning its int result unchanged.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class MaxExecute<T extends AbstractDataSet>
{
  protected Class<T> cls;
  protected int field;
  protected DataSetSelector selector;
  
  /**
   * Package-private, so instances can only be created from within this package.
   */
  MaxExecute(Class<T> cls, int field, DataSetSelector selector)
  {
    this.cls = cls;
    this.field = field;
    this.selector = selector;
  }
  
  
  
  public int execute(SQLAccess sqlAcc) throws ComoException
  {
    return DataSetTools.maxRows(sqlAcc, cls, field, selector);
  }
}
