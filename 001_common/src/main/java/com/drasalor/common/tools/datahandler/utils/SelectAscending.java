/*
 * Select step that can either run the query or start grouping through the inherited execute
 * methods and groupBy.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class SelectAscending<T extends AbstractDataSet> extends SelectExecute<T> 
{
  public SelectAscending(Class<T> cls, DataSetSelector selector)
  {
    super(cls, selector);
  }
  
  
  
  /**
   * Records the given data set's fields on the shared selector and continues the chain over that
   * same selector.
   */
  public <U extends AbstractDataSet> AbstarctSelectGroup<T> groupBy(U dataSet, int... fields)
  {
    selector.addDataSetsGrouping(dataSet, fields);
    return new AbstarctSelectGroup<>(cls, selector);
  }  
}
