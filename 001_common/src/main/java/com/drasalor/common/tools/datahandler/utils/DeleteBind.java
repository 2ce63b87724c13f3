/*
 * Adds datasets to the shared selector before a delete runs; each overload returns this so binds
 * chain before execute.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

import java.util.List;

public class DeleteBind<T extends AbstractDataSet> extends DeleteExecute<T> {
  DeleteBind(Class<T> cls, DataSetSelector selector) {
    super(cls, selector);
  }

  @SafeVarargs
  public final <U extends AbstractDataSet> DeleteBind<T> bind(U... dataSets){
    selector.add(dataSets);
    return this;
  }

  public <U extends AbstractDataSet> DeleteBind<T> bind(List<U> dataSets) {
    selector.add(dataSets);
    return this;
  }

  /**
   * Binds an empty, freshly allocated instance of cls; allocation failure surfaces as
   * ComoException.
   */
  public <U extends AbstractDataSet> DeleteBind<T> bind(Class<U> cls) throws ComoException {
    selector.add(DataSetAllocator.getInstance(cls));
    return this;
  }
}
