package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.TableRefInfo;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.types.ConditionEnum;
import com.drasalor.common.tools.types.IntArray;
import com.drasalor.common.tools.types.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The class for adding DataSets with their field conditions and orderings
 */
public class DataSetSelector
{
	// list of DataSets with their field conditions to select 
	private final List<AbstractDataSet> conditionDataSets = new ArrayList<AbstractDataSet>();

	// list of table references with the selectors of the existing DataSets
	private final List<Pair<TableRefInfo[], DataSetSelector>> existingDataSets = 
		                            new ArrayList<Pair<TableRefInfo[], DataSetSelector>>();

	// list of DataSets with their field orderings
	private final List<Pair<AbstractDataSet, IntArray>> dataSetsOrdering = new ArrayList<Pair<AbstractDataSet, IntArray>>();

	// list of DataSets with their field groupings
	private final List<Pair<AbstractDataSet, IntArray>> dataSetsGrouping = new ArrayList<Pair<AbstractDataSet, IntArray>>();

	// logical switch between ascending and descending order
	private Boolean ascendingOrder = null;

	// logical switch for distinct SQL commands
	private Boolean distinct = false;


	/**
	 * Constructor of the DataSetSelector
	 */
	public <T extends AbstractDataSet> DataSetSelector(T ... conditionDataSets)
	{
		// An empty argument list gives a selector without condition data sets, which
		// containsConditionDatas treats as matching any data set.
		for (T abstractDataSet : conditionDataSets)
			this.conditionDataSets.add(abstractDataSet);
	}


	/**
	 * Constructor of the DataSetSelector
	 */
	public <T extends AbstractDataSet> DataSetSelector(List<T> conditionDataSets)
	{
		// Unlike the varargs constructor, this one rejects a null or empty list.
		SafeGuard.isTrue(conditionDataSets != null && !conditionDataSets.isEmpty(),
		                 "List of condional's data sets has to be not empty.");
		this.conditionDataSets.addAll(conditionDataSets);
	}


	/**
	 * Clears the orderings and adds the given array of condition DataSets
	 * 
	 * @param conditionDataSets - Array of conditional DataSets
	 */
	public <T extends AbstractDataSet> void set(T ... conditionDataSets)
	{
		// Only the orderings are dropped. Condition data sets already held stay, and the new ones
		// are appended after them. Groupings, existing data sets and both switches are kept.
		if (!dataSetsOrdering.isEmpty())
			dataSetsOrdering.clear();

		for (AbstractDataSet abstractDataSet : conditionDataSets)
			this.conditionDataSets.add(abstractDataSet);
	}


	/**
	 * Adds the given array of condition DataSets
	 * 
	 * @param conditionDataSets - Array of conditional DataSets
	 */
	public <T extends AbstractDataSet> void add(T ... conditionDataSets)
	{
		for (AbstractDataSet abstractDataSet : conditionDataSets)
			this.conditionDataSets.add(abstractDataSet);
	}


	/**
	 * Adds the given list of condition DataSets
	 * 
	 * @param conditionDataSets - List of conditional DataSets
	 */
	public <T extends AbstractDataSet> void add(List<T> conditionDataSets)
	{
		// A null or empty list is reported through SafeGuard, whereas the varargs overload accepts
		// an empty call.
		SafeGuard.isTrue(conditionDataSets != null && !conditionDataSets.isEmpty(),
		                 "List of condional's data sets has to be not empty.");

		if (conditionDataSets != null)
			for (AbstractDataSet abstractDataSet : conditionDataSets)
				this.conditionDataSets.add(abstractDataSet);
	}


	/**
	 * Sets a type of field conditions for condition DataSets and adds them
	 * 
	 * @param condition - condition for the field comparing
	 * @param conditionDataSets - Array of conditional DataSets
	 */
	public <T extends AbstractDataSet> void add(final ConditionEnum condition, T ... conditionDataSets)
	{
		// The condition is set on the fields already marked as modified, so field values must be
		// set before this call. The data set itself is changed and then stored by reference.
		for (AbstractDataSet abstractDataSet : conditionDataSets)
		{
			Set<Integer> modifiedFields = abstractDataSet.getModifiedFields();
			abstractDataSet.setFieldCondition(condition, modifiedFields);
			this.conditionDataSets.add(abstractDataSet);
		}
	}


	/**
	 * Sets a type of field conditions for condition DataSets and adds them
	 * 
	 * @param condition - condition for the field comparing
	 * @param conditionDataSets - List of conditional DataSets
	 */
	public <T extends AbstractDataSet> void add(final ConditionEnum condition, List<T> conditionDataSets)
	{
		SafeGuard.isTrue(conditionDataSets != null && !conditionDataSets.isEmpty(),
		                 "List of condional's data sets has to be not empty.");

		if (conditionDataSets != null)
			for (AbstractDataSet abstractDataSet : conditionDataSets)
			{
				// Same order as the varargs overload: the condition covers only fields modified
				// before this call.
				Set<Integer> modifiedFields = abstractDataSet.getModifiedFields();
				abstractDataSet.setFieldCondition(condition, modifiedFields);
				this.conditionDataSets.add(abstractDataSet);
			}
	}


	/**
	 * Clears the orderings and adds the given list of condition DataSets
	 * 
	 * @param conditionDataSets - List of conditional DataSets
	 */
	public <T extends AbstractDataSet> void set(List<T> conditionDataSets)
	{
		// Same guard as add(List). Afterwards the orderings are cleared and the list is appended,
		// not substituted.
		SafeGuard.isTrue(conditionDataSets != null && !conditionDataSets.isEmpty(),
		                 "List of condional's data sets has to be not empty.");

		if (!dataSetsOrdering.isEmpty())
			dataSetsOrdering.clear();
		this.conditionDataSets.addAll(conditionDataSets);
	}


	/**
	 * @return list of added condition DataSets
	 */
	public List<AbstractDataSet> getConditionDataSets()
	{
		// Returns the live list, so changes made by the caller change this selector.
		return conditionDataSets;
	}


	/**
	 * @return list of added DataSet Orderings
	 */
	public List<Pair<AbstractDataSet, IntArray>> getDataSetsOrdering()
	{
		return dataSetsOrdering;
	}


	/**
	 * Cleans all ordering of stored DataSets
	 */
	public void clearDataSetsOrdering()
	{
		dataSetsOrdering.clear();
	}


	/**
	 * Cleans the conditions, orderings, groupings and switches stored in DataSetSelector
	 */
	public void clear()
	{
		// existingDataSets is not touched here; clearExistingDataSets empties it.
		conditionDataSets.clear();
		dataSetsOrdering.clear();
		dataSetsGrouping.clear();
		ascendingOrder = null;
		distinct = false;
	}


	/**
	 * Adds a DataSet with its field Ordering
	 * 
	 * @param dataSet - DataSet for ordering
	 * @param fields - fields [field int. id] for ordering
	 */
	public <T extends AbstractDataSet> void addDataSetsOrdering(T dataSet, int... fields)
	{
		// The ordering data set must match a condition data set by table name. With no condition
		// data sets, any data set passes.
		SafeGuard.isTrue(containsConditionDatas(dataSet),
		                 "The ordering data set must have at least one of specified condionals data sets");
		// initialization of field ordering
		IntArray orderFields = new IntArray();
		// Field ids keep the given order. No fields gives an empty IntArray that is still added.
		for (int field : fields)
			orderFields.add(field);

		dataSetsOrdering.add(new Pair<AbstractDataSet, IntArray>(dataSet, orderFields));
	}


	/**
	 * @return list of added DataSet Groupings
	 */
	public List<Pair<AbstractDataSet, IntArray>> getDataSetsGrouping()
	{
		return dataSetsGrouping;
	}


	/**
	 * Cleans all Grouping of stored DataSets
	 */
	public void clearDataSetsGrouping()
	{
		dataSetsGrouping.clear();
	}


	/**
	 * Adds a DataSet with its field Grouping
	 * 
	 * @param dataSet - DataSet for grouping
	 * @param fields - fields [field int. id] for grouping
	 */
	public <T extends AbstractDataSet> void addDataSetsGrouping(T dataSet, int... fields)
	{
		// Same rule as for orderings: match by table name, or no condition data sets at all.
		SafeGuard.isTrue(containsConditionDatas(dataSet),
		                 "The grouping data set must have at least one of specified condionals data sets");
		// initialization of field grouping
		IntArray orderFields = new IntArray();
		for (int field : fields)
			orderFields.add(field);

		dataSetsGrouping.add(new Pair<AbstractDataSet, IntArray>(dataSet, orderFields));
	}


	/**
	 * Checks if the specified DataSet is a condition data set
	 * 
	 * @param dataSet - DataSet for search
	 * @return TRUE if the specified DataSet is a condition data set or no condition data sets exist, otherwise FALSE
	 */
	public <T extends AbstractDataSet> boolean containsConditionDatas(T dataSet)
	{
		boolean result = false;
		SafeGuard.notNull(dataSet, "Data set has to be not empty.");

		// Matching is by table name, not identity, so another instance of the same table also
		// counts as contained.
		for (AbstractDataSet abstractDataSet : conditionDataSets)
			if (abstractDataSet.getTabName().equals(dataSet.getTabName()))
			{
				result = true;
				break;
			}

		// An empty condition list accepts every data set, so selectors made without arguments
		// impose no restriction.
		if (conditionDataSets.isEmpty())
			result = true;

		return result;
	}


	/**
	 * Checks if the specified DataSet is a condition data set
	 * 
	 * @param dataSet - DataSet for search
	 * @return position of the specified DataSet in the list of condition data sets otherwise  index = -1
	 */
	public <T extends AbstractDataSet> int indexOfConditionDatas(T dataSet)
	{
		int result = -1;
		SafeGuard.notNull(dataSet, "Data set has to be not empty.");

		// Returns the first entry with the same table name. Unlike containsConditionDatas, an
		// empty list gives -1.
		for (int index = 0; index < conditionDataSets.size(); index++)
		{
			AbstractDataSet abstractDataSet = conditionDataSets.get(index);
			if (abstractDataSet.getTabName().equals(dataSet.getTabName()))
			{
				result = index;
				break;
			}
		}

		return result;
	}


	/**
	 * @return logical switch between ascending and descending order
	 */
	public Boolean getAscendingOrder()
	{
		return ascendingOrder;
	}


	/**
	 * Sets the new logical switch value between ascending and descending order
	 * 
	 * @param isAscending - the new logical switch
	 */
	public void setAscendingOrder(Boolean isAscending)
	{
		// null is a valid third state; it is the initial value and the value clear() restores.
		ascendingOrder = isAscending;
	}


	/**
	 * @return logical switch for distinct SQL commands
	 */
	public Boolean getDistinctSelect()
	{
		return distinct;
	}


	/**
	 * Sets the new logical switch for distinct SQL commands
	 * 
	 * @param isDistinct - the new logical switch
	 */
	public void setDistinctSelect(Boolean isDistinct)
	{
		// Accepts null, although the field starts as false and clear() resets it to false.
		distinct = isDistinct;
	}


	/**
	 * Adds table references with a selector of an existing DataSet to the existingDataSets list
	 * 
	 * @param tableRefInfo - table reference information
	 * @param selector - DataSetSelector with the condition to add
	 */
	public void addExistingDataSets(TableRefInfo[] tableRefInfo, DataSetSelector selector)
	{
		// The given selector must hold at least one condition data set. get(0) on an empty list
		// throws IndexOutOfBoundsException, and only that first entry is checked.
		SafeGuard.isTrue(containsConditionDatas(selector.conditionDataSets.get(0)),
		                 "The existing data set must have at least one of specified condionals data sets");
		// The array and the selector are stored by reference, so later changes to them show up
		// here.
		existingDataSets.add(new Pair<TableRefInfo[], DataSetSelector>(tableRefInfo, selector));
	}


	/**
	 * @return list of existing DataSets (pairs of table references and selectors)
	 */
	public List<Pair<TableRefInfo[], DataSetSelector>> getExistingDataSets()
	{
		return existingDataSets;
	}


	/**
	 * Cleans existing DataSets
	 */
	public void clearExistingDataSets()
	{
		existingDataSets.clear();
	}

}
