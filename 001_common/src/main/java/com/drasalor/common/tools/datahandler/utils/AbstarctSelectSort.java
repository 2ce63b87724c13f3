/*
 * A fluent select step that records ordering fields on the shared selector and can move on to
 * choosing the sort direction.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class AbstarctSelectSort<T extends AbstractDataSet> extends SelectExecute<T> {
  protected AbstarctSelectSort(Class<T> cls, DataSetSelector selector) {
    super(cls, selector);
  }

  /**
   * An empty instance of cls only identifies the dataset whose field indexes are given; repeated
   * calls add further orderings.
   */
  public <U extends AbstractDataSet> AbstarctSelectSort<T> orderBy(Class<U> cls, int... fields) throws ComoException {
    U dataSet = DataSetAllocator.getInstance(cls);
    selector.addDataSetsOrdering(dataSet, fields);
    return this;
  }

  /**
   * Sets the direction on the same selector and wraps that selector in a new SelectAscending, so
   * this object and the new step share one state.
   */
  public <U extends AbstractDataSet> SelectAscending<T> ascending(boolean ascendingOrder) throws ComoException {
    selector.setAscendingOrder(ascendingOrder);
    return new SelectAscending<>(cls, selector);
  }
}
