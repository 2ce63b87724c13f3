/*
 * Runs one SQL statement through an SQLAccess and turns each result row into a new instance of the
 * dataset class T. The constructor checks its inputs. It rewrites the statement with
 * DataHandler.parseSQL, using a fresh dataset and the optional field list, and then compiles the
 * rewritten text. The bind calls then fill parameters. execute runs the statement once and returns
 * the first row, and next returns each following row. Every fetched dataset is also appended to
 * one shared result list, so list and get also return rows that earlier next calls fetched.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.SafeGuard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Query<T extends AbstractDataSet> {
  private final String cmd;
  /**
   * May be null, as the three-argument constructor passes; it goes unchanged to both parseSQL and
   * fetchRow, so the compiled text and row reading use the same field selection.
   */
  private final int[] fields;
  private final SQLAccess sqlAcc;
  private final Class<T> datasetType;
  /**
   * Grows with every successful next call and is never cleared, so it holds all rows fetched
   * during this object's life.
   */
  private final ArrayList<T> result = new ArrayList<>();
  /**
   * Set on the first execute so the statement runs at most once; later execute calls only fetch
   * the next row.
   */
  private boolean isExecuted = false;

  public Query(String sqlStatement, Class<T> resultType, SQLAccess sqlAcc) throws ComoException{
    this(sqlStatement, null, resultType, sqlAcc);
  }
  
  public Query(String sqlStatement, int[] fields, Class<T> resultType, SQLAccess sqlAcc) throws ComoException{
      SafeGuard.notEmptyString(sqlStatement, "SQL query missing");
      SafeGuard.notNull(resultType, "Dataset type missing");
      SafeGuard.notNull(sqlAcc, "SQLAccess instance missing");
      this.datasetType = resultType;
      this.sqlAcc = sqlAcc;
      // A throwaway instance of T is built only to describe the dataset to parseSQL; the rewritten
      // text, not sqlStatement, is what gets compiled.
      this.cmd = DataHandler.parseSQL(createDataset(), sqlStatement, fields, null, false);
      this.fields = fields;
      this.sqlAcc.compile(cmd);
  }

  public Query<T> bind(int idx, short value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public Query<T> bind(int idx, int value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public Query<T> bind(int idx, double value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public Query<T> bind(int idx, float value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public Query<T> bind(int idx, String value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public Query<T> bind(int idx, Date value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public Query<T> bind(int idx, byte[] value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public Query<T> bind(int idx, BigDecimal value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }
  public Query<T> bind(int idx, DbBinding value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }


  /**
   * The first call runs the statement and each call returns the next row, or null once rows run
   * out; for example, two calls return rows one and two.
   */
  public T execute() throws ComoException {
    if (!isExecuted){
      sqlAcc.execute();
      isExecuted = true;
    }
    return next();
  }

  /**
   * A new dataset is created per row, so datasets already stored in result are never overwritten
   * by later fetches.
   */
  public T next() throws ComoException {
    if (!isExecuted){
      throw new IllegalStateException("Can't get next dataset. Query has to be executed first.");
    }
    T dataset = createDataset();
    if (DataHandler.fetchRow(dataset, sqlAcc, fields)){
      result.add(dataset);
      return dataset;
    } else {
      return null;
    }
  }
  /**
   * Drains all remaining rows into result and returns that internal list itself, including rows
   * fetched before this call.
   */
  public List<T> list() throws ComoException{
    if (execute() != null){
      while(next() != null);
    }
    SafeGuard.notNull(result, "Result must not be null");
    return result;
  }

  /**
   * Fetches at most two rows and calls endSelect when the second exists; the returned value is
   * result's first element, which may come from an earlier call.
   */
  public T get() throws ComoException {
    if (execute() != null){
      if (next() != null)
      {
        sqlAcc.endSelect();
      }
    }
    return result.isEmpty() ? null : result.get(0);
  }

  /**
   * When the given list is empty, the internal result list is returned instead of the argument;
   * otherwise all rows are appended to the argument, e.g. two given plus three fetched returns
   * five.
   */
  public List<T> list(List<T> result) throws ComoException{
    if (result.isEmpty()){
      result = list();
    } else {
      result.addAll(list());
    }
    return result;
  }

  /**
   * T needs an accessible no-argument constructor; any reflection failure is rethrown unchecked,
   * not as ComoException.
   */
  private T createDataset(){
    try {
      return datasetType.newInstance();
    } catch (Exception e){
      throw new RuntimeException(e);
    }
  }
}
