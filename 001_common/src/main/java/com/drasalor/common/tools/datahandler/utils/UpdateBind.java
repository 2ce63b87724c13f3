/*
 * Bind stage of an update. Each bind overload adds data sets to the shared selector and returns
 * this for chaining, and the execute methods inherited from UpdateExecute then run the update.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

public class UpdateBind<T extends AbstractDataSet> extends UpdateExecute<T> 
{
  UpdateBind(T dataSet, DataSetSelector selector)
  {
    super(dataSet, selector);
  }
  
  
  
  public <U extends AbstractDataSet> UpdateBind<T> bind(U... dataSets)
  {
    selector.add(dataSets);
    return this;
  }
  
  
  
  public <U extends AbstractDataSet> UpdateBind<T> bind(List<U> dataSets)
  {
    selector.add(dataSets);
    return this;
  }
  
  
  
  
  /**
   * Classes are turned into instances by DataSetAllocator and added one by one, and with no
   * arguments nothing is added.
   */
  @SafeVarargs
  public final <U extends AbstractDataSet> UpdateBind<T> bind(Class<U>... clss) throws ComoException
  {
    for (Class<U> cls : clss)
    {
      U dataSet = DataSetAllocator.getInstance(cls);
      selector.add(dataSet);
    }
    
    return this;
  } 
}
