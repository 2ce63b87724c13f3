/*
 * Public entry point for an update chain; it only makes UpdateBind's package-private constructor
 * public.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.dataset.AbstractDataSet;

public class Update<T extends AbstractDataSet> extends UpdateBind<T> 
{
  public Update(T dataSet, DataSetSelector selector)
  {
    super(dataSet, selector);
  }
}
