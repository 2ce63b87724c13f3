/*
 * Public entry point of the delete chain; it exists because DeleteBind's constructor is
 * package-private.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class Delete<T extends AbstractDataSet> extends DeleteBind<T>{

  public Delete(Class<T> cls, DataSetSelector selector) {
    super(cls, selector);
  }

}
