/*
 * Public entry point of the insert chain; it takes the concrete dataset to insert, not its class.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class Insert<T extends AbstractDataSet> extends InsertBind<T> {

  public Insert(T dataSet, DataSetSelector selector) {
    super(dataSet, selector);
  }
}
