/*
 * Final step of the count chain: it hands the target class and the accumulated selector to
 * DataSetTools.countRows.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class CountExecute<T extends AbstractDataSet> {
  protected Class<T> cls;
  /**
   * Shared with the bind subclasses, which mutate it; execute sees every binding made before it.
   */
  protected DataSetSelector selector;

  CountExecute(Class<T> cls, DataSetSelector selector) {
    this.cls = cls;
    this.selector = selector;
  }

  /**
   * Returns the value of DataSetTools.countRows unchanged; the given SQLAccess is used only for
   * this call.
   */
  public int execute(SQLAccess sqlAcc) throws ComoException {
    return DataSetTools.countRows(sqlAcc, cls, selector);
  }
}
