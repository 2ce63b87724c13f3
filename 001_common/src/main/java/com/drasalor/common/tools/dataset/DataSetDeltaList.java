package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.ListsEntryDiffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 *
 * A DataSetDeltaList object contains the results of comparing two lists of datasets by their primary keys.
 *
 * The method getInsert() returns the datasets of the second list that are not present in the first list.
 * The method getUpdate() returns the datasets of the second list that are present in the first list, but have changed.
 * The method getDelete() returns the datasets of the first list that are no longer present in the second list.
 * 
 */
public class DataSetDeltaList<T extends DataSet> {

  /**
   * The getters return these lists themselves, so callers share and can modify them.
   */
  private final List<T> insert = new ArrayList<>();
  private final List<T> update = new ArrayList<>();
  private final List<T> delete = new ArrayList<>();

  /**
   * The constructor compares the two lists and collects the inserted,
   * updated and deleted data sets, comparing all fields.
   *
   * @param oldList result list of data sets before a modification
   * @param newList result list of data sets after a modification
   */
  public DataSetDeltaList(Collection<T> oldList, Collection<T> newList) {
    this(oldList, newList, null);
  }
  
  /**
   * The constructor compares the two lists and collects the inserted,
   * updated and deleted data sets; a change is determined by the specified fields.
   *
   * @param oldList result list of data sets before a modification
   * @param newList result list of data sets after a modification
   * @param fieldIndexes the data set field list that determines a change
   */
  public DataSetDeltaList(Collection<T> oldList, Collection<T> newList, int[] fieldIndexes) {
    // If both lists are empty, all three results stay empty; this also keeps iterator().next() off
    // an empty collection.
    if ((oldList.size() > 0) || (newList.size() > 0)) {
      DataSetConverter converter = new DataSetConverter();
      // Data sets with equal primary keys collapse to the last one in each list.
      Map<DataSetKey, T> oldLookUp = converter.getPrimaryKeyMap(oldList);
      Map<DataSetKey, T> newLookUp = converter.getPrimaryKeyMap(newList);
      ListsEntryDiffer<DataSetKey> differ = new ListsEntryDiffer<>(oldLookUp.keySet(), newLookUp.keySet());
      // create insert list
      for (DataSetKey key : differ.getAddedEntries()) {
        insert.add(newLookUp.get(key));
      }
      // create update list
      T type;
      // The first data set supplies the field types, so both lists must hold the same field
      // layout.
      if (oldList.size() > 0) {
        type = oldList.iterator().next();
      } else {
        type = newList.iterator().next();
      }
      // With no fieldIndexes, every field in the field list decides a change.
      if (fieldIndexes == null) {
        fieldIndexes = type.getFieldList();
      }
      // Fields whose type gets the all-equal comparator never count as a change, even if their
      // values differ.
      Comparator<T> comparator = DataSetComparator.createComparator(type, fieldIndexes);
      for (DataSetKey key : differ.getUnchangedEntries()) {
        T oldData = oldLookUp.get(key);
        T newData = newLookUp.get(key);
        if (comparator.compare(oldData, newData) != 0) {
          // The update list receives the new version of the data set.
          update.add(newData);
        }
      }
      // create delete list
      for (DataSetKey key : differ.getRemovedEntries()) {
        delete.add(oldLookUp.get(key));
      }
    }
  }

  /**
   * Returns a list containing the datasets of the second list that are not present in the first list.
   *
   * @return list of inserted datasets
   */
  public List<T> getInsert() {
    return insert;
  }

  /**
   * Returns a list containing the datasets of the second list that are present in the first list, but have changed.
   *
   * @return list of updated datasets
   */
  public List<T> getUpdate() {
    return update;
  }

  /**
   * Returns a list containing the datasets of the first list that are no longer present in the second list.
   *
   * @return list of deleted datasets
   */
  public List<T> getDelete() {
    return delete;
  }

}
