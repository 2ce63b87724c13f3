/*
 * Grouping stage reached from groupBy; each further groupBy adds another data set's fields to the
 * same selector and returns this for chaining.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class SelectGroup <T extends AbstractDataSet> extends AbstarctSelectGroup<T>
{
  public SelectGroup(Class<T> cls, DataSetSelector selector)
  {
    super(cls, selector);
  }
  
  
  public <U extends AbstractDataSet> SelectGroup<T> groupBy(U dataSet, int... fields)
  {
    selector.addDataSetsGrouping(dataSet, fields);
    return this;
  }
}
