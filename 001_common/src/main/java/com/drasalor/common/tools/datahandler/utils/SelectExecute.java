/*
 * Final stage of a multi-row select. It holds the row class and the selector built by earlier
 * steps, runs the query through DataSetTools.getRows and returns the rows as a list of T.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

public class SelectExecute<T extends AbstractDataSet> 
{
  protected Class<T> cls;
  protected DataSetSelector selector;
  
  SelectExecute(Class<T> cls, DataSetSelector selector)
  {
    this.cls = cls;
    this.selector = selector;
  }
  
  
  
  public List<T> execute(SQLAccess sqlAcc) throws ComoException
  {
    return DataSetTools.getRows(sqlAcc, cls, selector);
  }
  
  
  
  /**
   * The fields array is passed through to getRows together with the selector.
   */
  public List<T> execute(SQLAccess sqlAcc, int[] fields) throws ComoException
  {
    return DataSetTools.getRows(sqlAcc, cls, selector, fields);
  }
  
  
  
}
