/*
 * Public entry point of the max chain; the field index is handed up the superclass chain together
 * with the class and selector.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class Max<T extends AbstractDataSet> extends MaxBind<T> {

  public Max(Class<T> cls, int field, DataSetSelector selector) {
    super(cls, field, selector);
  }
}
