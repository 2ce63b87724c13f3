/*
 * Public entry point of the exists chain; it exists because ExistsBind's constructor is
 * package-private.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class Exists<T extends AbstractDataSet> extends ExistsBind<T> {

  public Exists(Class<T> cls, DataSetSelector selector) {
    super(cls, selector);
  }
}
