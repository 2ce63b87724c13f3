/*
 * Final step of the exists chain: it passes the target class and the accumulated selector to
 * DataSetTools.exists.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class ExistsExecute<T extends AbstractDataSet> {
  protected Class<T> cls;
  /**
   * Mutated by the bind subclasses; execute reads whatever they added before it is called.
   */
  protected DataSetSelector selector;

  ExistsExecute(Class<T> cls, DataSetSelector selector) {
    this.cls = cls;
    this.selector = selector;
  }

  /**
   * Returns DataSetTools.exists' boolean unchanged; the SQLAccess is given per call and never
   * stored.
   */
  public boolean execute(SQLAccess sqlAcc) throws ComoException {
    return DataSetTools.exists(sqlAcc, cls, selector);
  }
}
