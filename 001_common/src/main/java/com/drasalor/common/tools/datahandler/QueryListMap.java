/*
 * Runs a compiled SQL statement whose rows carry a key dataset's columns followed by a value
 * dataset's columns, and collects each pair into a ListMap. Unlike Query, the statement is
 * compiled exactly as given, with no rewriting. The bind calls fill parameters after construction.
 * map then executes the statement and reads every row through the private next into one result map
 * held by the object.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.types.ListMap;

import java.math.BigDecimal;
import java.util.Date;

public final class QueryListMap<K extends AbstractDataSet, T extends AbstractDataSet> {
  private final SQLAccess sqlAcc;
  private final Class<K> keyType;
  private final Class<T> datasetType;
  /**
   * Kept across calls; a second map call executes again and puts more pairs into this same map.
   */
  private final ListMap<K, T> result = new ListMap<K, T>();
  
  public QueryListMap(String sqlStatement, Class<K> keyType, Class<T> resultType, SQLAccess sqlAcc) throws ComoException{
    SafeGuard.notEmptyString(sqlStatement, "SQL query missing");
    SafeGuard.notNull(keyType, "Key type missing");
    SafeGuard.notNull(resultType, "Dataset type missing");
    SafeGuard.notNull(sqlAcc, "SQLAccess instance missing");
    this.keyType = keyType;
    this.datasetType = resultType;
    this.sqlAcc = sqlAcc;
    this.sqlAcc.compile(sqlStatement);
  }
  
  public QueryListMap<K, T> bind(int idx, short value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryListMap<K, T> bind(int idx, int value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryListMap<K, T> bind(int idx, double value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryListMap<K, T> bind(int idx, float value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryListMap<K, T> bind(int idx, String value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryListMap<K, T> bind(int idx, Date value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryListMap<K, T> bind(int idx, byte[] value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  public QueryListMap<K, T> bind(int idx, BigDecimal value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }
  public QueryListMap<K, T> bind(int idx, DbBinding value) throws ComoException {
    sqlAcc.bind(idx,value);
    return this;
  }

  /**
   * The key is read from column offset 0 and the value from offset key.numFields(); a key with two
   * fields makes the value start at offset 2. Returns false, reading nothing, once fetch reports
   * no more rows.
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
   * Fresh key and value instances are made after each put because the map keeps the objects it was
   * given; reusing them would let the next row overwrite stored entries. One spare pair is created
   * after the last row and never stored.
   */
  public ListMap<K, T> map() throws ComoException{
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
