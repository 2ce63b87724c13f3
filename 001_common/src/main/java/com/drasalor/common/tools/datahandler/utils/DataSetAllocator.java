/*
 * Creates empty dataset instances for the fluent builders in this package.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

public class DataSetAllocator {
  /**
   * Needs an accessible no-argument constructor; any failure is wrapped in ComoException with
   * ErrorType.UNDEFINED, unlike Query, which throws unchecked.
   */
  static <U extends AbstractDataSet> U getInstance(Class<U> cls) throws ComoException {
    try {
      return cls.newInstance();
    } catch (Exception t){
      throw new ComoException("DataSet tools failed.", ErrorType.UNDEFINED, t);
    }
  }
}
