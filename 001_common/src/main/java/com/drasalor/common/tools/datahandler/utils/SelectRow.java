/*
 * Public entry point for a single-row select; it only makes SelectRowBind's package-private
 * constructor public.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class SelectRow<T extends AbstractDataSet> extends SelectRowBind<T> 
{
  public SelectRow(Class<T> cls, DataSetSelector selector)
  {
    super(cls, selector);
  }
}
