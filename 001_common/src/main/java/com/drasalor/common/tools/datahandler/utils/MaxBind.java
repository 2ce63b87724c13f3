/*
 * Adds datasets to the shared selector before a max query; each overload returns this so binds
 * chain before execute.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

public class MaxBind<T extends AbstractDataSet> extends MaxExecute<T> {
  MaxBind(Class<T> cls, int field, DataSetSelector selector) {
    super(cls, field, selector);
  }

  public <U extends AbstractDataSet> MaxBind<T> bind(List<U> dataSets) {
    selector.add(dataSets);
    return this;
  }

  @SafeVarargs
  public final <U extends AbstractDataSet> MaxBind<T> bind(U... dataSets){
    selector.add(dataSets);
    return this;
  }

  /**
   * Binds an empty, freshly allocated instance of cls; allocation failure surfaces as
   * ComoException.
   */
  public <U extends AbstractDataSet> MaxBind<T> bind(Class<U> cls) throws ComoException {
    selector.add(DataSetAllocator.getInstance(cls));
    return this;
  }

}
