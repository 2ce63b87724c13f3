/*
 * Public entry point for a multi-row select; it only makes SelectBind's package-private
 * constructor public.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class Select<T extends AbstractDataSet> extends SelectBind<T> 
{
  public Select(Class<T> cls, DataSetSelector selector)
  {
    super(cls, selector);
  }
}
