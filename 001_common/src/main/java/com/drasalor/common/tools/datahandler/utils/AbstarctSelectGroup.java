/*
 * A fluent select step that records grouping fields of any dataset class on the shared selector
 * and then continues to the inherited execution step.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class AbstarctSelectGroup<T extends AbstractDataSet> extends SelectExecute<T> {
  AbstarctSelectGroup(Class<T> cls, DataSetSelector selector) {
    super(cls, selector);
  }

  /**
   * An empty instance of cls is allocated only to tell the selector which dataset the field
   * indexes refer to; returns this so that more groupBy calls can chain.
   */
  public <U extends AbstractDataSet> AbstarctSelectGroup<T> groupBy(Class<U> cls, int... fields) throws ComoException {
    U dataSet = DataSetAllocator.getInstance(cls);
    selector.addDataSetsGrouping(dataSet, fields);
    return this;
  }
}
