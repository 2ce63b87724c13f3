/*
 * Runs a compiled SQL statement whose rows carry a key dataset's columns followed by a value
 * dataset's columns, and stores each pair in a HashMap. The statement is compiled as given, with
 * no rewriting. The bind calls fill parameters. map executes the statement and reads every row
 * through the private next into one result map held by the object.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.SafeGuard;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class QueryMap<K extends AbstractDataSet, T extends AbstractDataSet> {
  private final SQLAccess sqlAcc;
  private final Class<K> keyType;
  private final Class<T> datasetType;
  /**
   * A HashMap, so rows whose keys are equal under K's equals and hashCode replace one another and
   * the last such row wins.
   */
  private final Map<K, T> result = new HashMap<K, T>();
  
  public QueryMap(String sqlStatement, Class<K> keyType, Class<T> resultType, SQLAccess sqlAcc) throws ComoException{
    SafeGuard.notEmptyString(sqlStatement, "SQL query missing");
    SafeGuard.notNull(keyType, "Key type missing");
    SafeGuard.notNull(resultType, "Dataset type missing");
    SafeGuard.notNull(sqlAcc, "SQLAccess instance missing");
    this.keyType = keyType;
    this.datasetType = resultType;
    this.sqlAcc = sqlAcc;
    this.sqlAcc.compile(sqlStatement);
  }
  
  public QueryMap<K, T> bind(int idx, short value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryMap<K, T> bind(int idx, int value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryMap<K, T> bind(int idx, double value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryMap<K, T> bind(int idx, float value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryMap<K, T> bind(int idx, String value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryMap<K, T> bind(int idx, Date value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryMap<K, T> bind(int idx, byte[] value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryMap<K, T> bind(int idx, BigDecimal value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }
  public QueryMap<K, T> bind(int idx, DbBinding value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  /**
   * The key is read from column offset 0 and the value from offset key.numFields(); a three-field
   * key makes the value start at offset 3.
   */
  private boolean next(K key, T data)  throws ComoException{
    if (sqlAcc.fetch()){
      DataHandler.getRow(key, sqlAcc, 0);
      DataHandler.getRow(data, sqlAcc, key.numFields());
      return true;
    }
    return false;
  }
  
  /**
   * New key and value instances follow each put because the map stores references; reusing them
   * would corrupt earlier entries. Repeated calls re-execute and add into the same map.
   */
  public Map<K, T> map() throws ComoException{
    sqlAcc.execute();
    K key = DataSetTools.newInstance(keyType);
    T data = DataSetTools.newInstance(datasetType);
    while(next(key, data)){
      result.put(key, data);
      key = DataSetTools.newInstance(keyType);
      data = DataSetTools.newInstance(datasetType);
    }
    SafeGuard.notNull(result, "Result must not be null");
    return result;
  }
}
