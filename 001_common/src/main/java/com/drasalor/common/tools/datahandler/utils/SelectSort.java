/*
 * Ordering stage reached from orderBy. groupBy records the given data set's fields on the same
 * selector and moves the chain on to an AbstarctSelectGroup.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class SelectSort <T extends AbstractDataSet> extends AbstarctSelectSort<T>
{
  
  public SelectSort(Class<T> cls, DataSetSelector selector)
  {
    super(cls, selector);
  }
  
  

  public <U extends AbstractDataSet> AbstarctSelectGroup<T> groupBy(U dataSet, int... fields)
  {
    selector.addDataSetsGrouping(dataSet, fields);
    return new AbstarctSelectGroup<T>(cls, selector);
  }

}
