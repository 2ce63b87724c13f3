/*
 * Adds datasets to the shared selector before a count runs; each overload returns this so binds
 * can be chained and then executed.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

public class CountBind<T extends AbstractDataSet> extends CountExecute<T> {
  CountBind(Class<T> cls, DataSetSelector selector) {
    super(cls, selector);
  }

  /**
   * The whole list is handed to the selector in one call.
   */
  public <U extends AbstractDataSet> CountBind<T> bind(List<U> dataSets) {
    selector.add(dataSets);
    return this;
  }

  @SafeVarargs
  public final <U extends AbstractDataSet> CountBind<T> bind(U... dataSets){
    selector.add(dataSets);
    return this;
  }
  /**
   * Binds an empty, freshly allocated instance of cls; allocation failure surfaces as
   * ComoException from DataSetAllocator.
   */
  public <U extends AbstractDataSet> CountBind<T> bind(Class<U> cls) throws ComoException {
    selector.add(DataSetAllocator.getInstance(cls));
    return this;
  }
}
