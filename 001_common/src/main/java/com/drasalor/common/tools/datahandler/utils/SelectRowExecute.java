/*
 * Final stage of a single-row select: it runs the built-up selector through DataSetTools.getRow
 * and returns one T rather than a list.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class SelectRowExecute<T extends AbstractDataSet> 
{
  protected Class<T> cls;
  protected DataSetSelector selector;
  
  SelectRowExecute(Class<T> cls, DataSetSelector selector)
  {
    this.cls = cls;
    this.selector = selector;
  }
  
  
  public T execute(SQLAccess sqlAcc) throws ComoException
  {
    return DataSetTools.getRow(sqlAcc, cls, selector);
  }
  
  
  
  /**
   * The field indexes are passed straight to getRow as varargs, whereas the multi-row counterpart
   * takes an int array.
   */
  public T execute(SQLAccess sqlAcc, int... fields) throws ComoException
  {
    return DataSetTools.getRow(sqlAcc, cls, selector, fields);
  }
  
  
  
}
