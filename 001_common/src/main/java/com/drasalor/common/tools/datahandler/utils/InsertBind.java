/*
 * Adds related datasets to the shared selector before an insert; it has only varargs and list
 * forms, with no class-based bind.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

import java.util.List;

public class InsertBind<T extends AbstractDataSet> extends InsertExecute<T> {

  public InsertBind(T dataSet, DataSetSelector selector) {
    super(dataSet, selector);
  }

  @SafeVarargs
  public final <U extends AbstractDataSet> InsertBind<T> bind(U... dataSets){
    selector.add(dataSets);
    return this;
  }

  public <U extends AbstractDataSet> InsertBind<T> bind(List<U> dataSets) {
    selector.add(dataSets);
    return this;
  }
}
