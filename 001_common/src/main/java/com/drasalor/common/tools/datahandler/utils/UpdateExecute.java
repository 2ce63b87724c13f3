/*
 * Runs the update: the data set given at construction and the selector built by earlier bind calls
 * go to DataSetTools.updRows, and its int result is returned unchanged.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class UpdateExecute<T extends AbstractDataSet> 
{
  protected T dataSet;
  protected DataSetSelector selector;
  
  
  UpdateExecute(T dataSet, DataSetSelector selector)
  {
    this.dataSet = dataSet;
    this.selector = selector;
  }
  
  
  
  public int execute(SQLAccess sqlAcc) throws ComoException
  {
    return DataSetTools.updRows(sqlAcc, dataSet, selector);
  }
  
  
  
  /**
   * The updateKeyFields flag is forwarded to updRows along with the data set and the selector.
   */
  public int execute(SQLAccess sqlAcc, boolean updateKeyFields) throws ComoException
  {
    return DataSetTools.updRows(sqlAcc, dataSet, selector, updateKeyFields);
  }  
}
