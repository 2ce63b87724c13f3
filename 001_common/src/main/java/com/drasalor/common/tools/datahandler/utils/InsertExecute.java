/*
 * Final step of the insert chain, with three execute overloads that forward to
 * DataSetTools.insRow.
 */
package com.drasalor.common.tools.datahandler.utils;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataSetSelector;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;

public class InsertExecute<T extends AbstractDataSet> {
  /**
   * The single dataset instance whose values are inserted, as given to the constructor.
   */
  protected T dataSet;
  protected DataSetSelector selector;

  public InsertExecute(T dataSet, DataSetSelector selector) {
    this.dataSet = dataSet;
    this.selector = selector;
  }

  /**
   * Only this overload passes the selector, so datasets bound through InsertBind reach insRow
   * solely through this call.
   */
  public int execute(SQLAccess sqlAcc, boolean allocateNewKey, boolean existsStatement) throws ComoException {
    return DataSetTools.insRow(sqlAcc, dataSet, allocateNewKey, existsStatement, selector);
  }
  /**
   * Omits the selector and the existsStatement flag, so any bound datasets are not used.
   */
  public int execute(SQLAccess sqlAcc, boolean allocateNewKey) throws ComoException {
    return DataSetTools.insRow(sqlAcc, dataSet, allocateNewKey);
  }
  /**
   * Same as passing allocateNewKey true to the two-argument form.
   */
  public int execute(SQLAccess sqlAcc) throws ComoException {
    return DataSetTools.insRow(sqlAcc, dataSet, true);
  }
}
