/*
 * Public entry point of the count chain; it exists because CountBind's constructor is
 * package-private.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class Count<T extends AbstractDataSet> extends CountBind<T>{

  public Count(Class<T> cls, DataSetSelector selector) {
    super(cls, selector);
  }
}
