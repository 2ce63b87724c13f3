/*
 * Final step of the delete chain: it passes the target class and the accumulated selector to
 * DataSetTools.delRows.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class DeleteExecute<T extends AbstractDataSet> {
  protected Class<T> cls;
  /**
   * Filled by the bind subclasses, so execute uses every dataset bound before the call.
   */
  protected DataSetSelector selector;

  DeleteExecute(Class<T> cls, DataSetSelector selector) {
    this.cls = cls;
    this.selector = selector;
  }

  /**
   * Returns DataSetTools.delRows' int result unchanged; the SQLAccess is supplied only at this
   * point, not stored.
   */
  public int execute(SQLAccess sqlAcc) throws ComoException {
    return DataSetTools.delRows(sqlAcc, cls, selector);
  }
}
