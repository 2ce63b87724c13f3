/*
 * Copies field values between data sets of different classes by matching field names, and indexes
 * data sets by primary key. getFieldMap builds a source-to-target field index map once per class
 * pair and caches it in a static map shared by all instances. copyFields applies that map through
 * FieldCopier.
 */
package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.datahandler.FieldCopier;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.types.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSetConverter {

  /**
   * Keyed by a Pair of source and target class, so every converter reuses one map per class pair.
   */
  private static final Map<Object, Map<Integer, Integer>> lookUps = new ConcurrentHashMap<>();

  public Map<Integer, Integer> getFieldMap(AbstractDataSet fromDs, AbstractDataSet toDs) {
    Object key = Pair.createPair(fromDs.getClass(), toDs.getClass());
    Map<Integer, Integer> lookUp = lookUps.get(key);
    if (lookUp == null) {
      // The second get inside the lock stops two threads from both building and storing a map for
      // the same pair.
      synchronized (lookUps) {
        lookUp = lookUps.get(key);
        if (lookUp == null) {
          lookUp = new HashMap<>();
          int tabLength = fromDs.getTabName().length();
          int n = fromDs.numFields();
          for (int fromIdx = 0; fromIdx < n; fromIdx++) {
            String fieldName = fromDs.getFieldName(fromIdx);
            // Drops the first tabLength characters and prefixes the target table name; e.g. source
            // table "ORD", field "ORDNO", target table "HIST" looks up "HISTNO". Unmatched source
            // fields are left out of the map.
            fieldName = toDs.getTabName() + fieldName.substring(tabLength);
            int toIdx = toDs.indexOf(fieldName);
            if (toIdx > -1) {
              lookUp.put(fromIdx, toIdx);
            }
          }
          lookUps.put(key, Collections.unmodifiableMap(lookUp));
        }
      }
    }
    return lookUp;
  }

  public void copyFields(AbstractDataSet fromDs, AbstractDataSet toDs) {
    Map<Integer, Integer> lookUp = getFieldMap(fromDs, toDs);
    copyFields(fromDs, toDs, lookUp);
  }

  
  public void copyFields(AbstractDataSet fromDs, AbstractDataSet toDs, Map<Integer, Integer> lookUp) {
    for (Map.Entry<Integer, Integer> entry : lookUp.entrySet()) {
      try {
        FieldCopier.copyField(entry.getKey(), fromDs, entry.getValue(), toDs);
      } catch (Throwable t) {
        Logger.APPLICATION.error(t);
      }
    }
  }  
  
  
  public <K extends DataSetKey, V extends DataSet> Map<K,V> getPrimaryKeyMap(Collection<V> list) {
    Map<K,V> lookUp = new HashMap<>();
    for (V value : list){
      // When two data sets produce equal keys, the later one replaces the earlier one.
      K key = (K)value.createKeyObj();
      lookUp.put(key, value);
    }
    return lookUp;    
  }

  public Date getDate(DataSet historyDataSet) {
    final int[] fieldList = historyDataSet.getFieldList();
    for (int i : fieldList) {
      Integer idx = i;
      // Returns the date-time value of the first field in getFieldList order whose name contains
      // "hatsd", or null if there is none.
      if (historyDataSet.getFieldName(idx).contains("hatsd")) {
        return historyDataSet.getDateTimeField(idx);
      }
    }
    return null;
  }

}
