package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.datahandler.utils.Count;
import com.drasalor.common.tools.datahandler.utils.Delete;
import com.drasalor.common.tools.datahandler.utils.Exists;
import com.drasalor.common.tools.datahandler.utils.Insert;
import com.drasalor.common.tools.datahandler.utils.Max;
import com.drasalor.common.tools.datahandler.utils.Select;
import com.drasalor.common.tools.datahandler.utils.SelectRow;
import com.drasalor.common.tools.datahandler.utils.Update;
import com.drasalor.common.tools.dataset.AbstractDataSet;

/**
 * DataSet utilities (SQL commands)
 */
public class DataSetUtils
{
	// Utility class. Private constructor.
	private DataSetUtils()
	{
	}


	/**
	 * Configurate a SelectRow constructor for reading one row from database applying conditions for rows reading
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @return SelectRow for further reading one row applying conditions for rows reading
	 */
	public static <T extends AbstractDataSet> SelectRow<T> selectRow(Class<T> clazz)
	{
		// Every overload without a selector creates a fresh empty one, so calls never share
		// selector state. An empty selector accepts any ordering, grouping or existing data set.
		return selectRow(clazz, new DataSetSelector());
	}


	/**
	 * Configurate a SelectRow constructor for reading one row from database applying conditions for rows reading
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param selector - a selector with condition to select rows
	 * @return SelectRow for further reading one row applying conditions for rows reading
	 */
	public static <T extends AbstractDataSet> SelectRow<T> selectRow(Class<T> clazz, DataSetSelector selector)
	{
		// The selector is handed over by reference. Passing the same selector to several builders
		// makes them share conditions, orderings and switches.
		return new SelectRow<T>(clazz, selector);
	}

	/**
	 * Configurate a Select constructor for reading rows from database
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @return select for further reading DataSets applying conditions for rows reading
	 */
	public static <T extends AbstractDataSet> Select<T> select(Class<T> clazz)
	{
		return select(clazz, new DataSetSelector());
	}


	/**
	 * Configurate a Select constructor for reading rows from database
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param selector - a Selector with condition to select rows
	 * @return select for further reading DataSets applying conditions for rows reading
	 */
	public static <T extends AbstractDataSet> Select<T> select(Class<T> clazz, DataSetSelector selector)
	{
		return new Select<T>(clazz, selector);
	}


	/**
	 * Configurate a distinct Select constructor for reading rows from database
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @return select for further reading DataSets applying conditions for rows reading
	 */
	public static <T extends AbstractDataSet> Select<T> selectDistinct(Class<T> clazz)
	{
		return selectDistinct(clazz, new DataSetSelector());
	}


	/**
	 * Configurate a distinct Select constructor for reading rows from database
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param selector - a Selector with condition to select rows
	 * @return select for further reading DataSets applying conditions for rows reading
	 */
	public static <T extends AbstractDataSet> Select<T> selectDistinct(Class<T> clazz, DataSetSelector selector)
	{
		// This changes the caller's selector. The distinct switch stays on for any later Select
		// built from it until setDistinctSelect(false) or clear() is called.
		selector.setDistinctSelect(true);
		return new Select<T>(clazz, selector);
	}


	/**
	 * Configurate a count constructor for reading the amount of rows in the table applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @return count for further reading the amount of rows in the table applying conditions
	 */
	public static <T extends AbstractDataSet> Count<T> count(Class<T> clazz)
	{
		return count(clazz, new DataSetSelector());
	}


	/**
	 * Configurate a count constructor for reading the amount of rows in the table applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param selector - a selector with condition to count rows
	 * @return count for further reading the amount of rows in the table applying conditions
	 */
	public static <T extends AbstractDataSet> Count<T> count(Class<T> clazz, DataSetSelector selector)
	{
		return new Count<T>(clazz, selector);
	}


	/**
	 * Configurate a max constructor for finding maximal value in the field applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param fieldNo - a field for max evaluation
	 * @return maximal value in the field applying conditions
	 */
	public static <T extends AbstractDataSet> Max<T> max(Class<T> clazz, int fieldNo)
	{
		// fieldNo is passed through without a range check.
		return max(clazz, fieldNo, new DataSetSelector());
	}


	/**
	 * Configurate a max constructor for finding maximal value in the field applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param fieldNo - a field for max evaluation
	 * @param selector - a selector with condition to count rows
	 * @return maximal value in the field applying conditions
	 */
	public static <T extends AbstractDataSet> Max<T> max(Class<T> clazz, int fieldNo, DataSetSelector selector)
	{
		return new Max<T>(clazz, fieldNo, selector);
	}


	/**
	 * Configurate a exists constructor for checking the existence of the rows in the table applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @return exists for checking the existence of the rows in the table applying conditions
	 */
	public static <T extends AbstractDataSet> Exists<T> exists(Class<T> clazz)
	{
		// Builds the empty selector directly instead of delegating to the two-argument overload;
		// the result is the same.
		return new Exists<T>(clazz, new DataSetSelector());
	}


	/**
	 * Configurate a exists constructor for checking the existence of the rows in the table applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param selector - a selector with condition to check the existence rows
	 * @return exists for checking the existence of the rows in the table applying conditions
	 */
	public static <T extends AbstractDataSet> Exists<T> exists(Class<T> clazz, DataSetSelector selector)
	{
		return new Exists<T>(clazz, selector);
	}


	/**
	 * Configurate a insert constructor for inserting new rows to the table applying conditions to exclude repeated insertion
	 * 
	 * @param dataset - DataSet for inserting data
	 * @return inserting for inserting new rows to the table applying conditions to exclude rows repetition
	 */
	public static <T extends AbstractDataSet> Insert<T> insert(T dataset)
	{
		// With the empty selector the Insert has no conditions against repeated rows.
		return insert(dataset, new DataSetSelector());
	}


	/**
	 * Configurate a insert constructor for inserting new rows to the table applying conditions to exclude repeated insertion
	 * 
	 * @param dataset - DataSet for inserting data
	 * @param selector - a selector with condition to check repetition before insertion
	 * @return inserting for inserting new rows to the table applying conditions to exclude rows repetition
	 */
	public static <T extends AbstractDataSet> Insert<T> insert(T dataset, DataSetSelector selector)
	{
		// The data set and the selector are passed by reference, so changing either before
		// execution affects the Insert.
		return new Insert<T>(dataset, selector);
	}


	/**
	 * Configurate a update constructor for updating the rows in the table applying conditions to exclude repeated updating
	 * 
	 * @param dataset - a DataSet with updating data
	 * @return update for updating the rows in the table applying conditions to exclude rows repetition
	 */
	public static <T extends AbstractDataSet> Update<T> update(T dataset)
	{
		// With the empty selector the Update carries no conditions of its own.
		return update(dataset, new DataSetSelector());
	}


	/**
	 * Configurate a update constructor for updating the rows in the table applying conditions to exclude repeated updating
	 * 
	 * @param dataset - a DataSet with updating data
	 * @param selector - a Selector with condition to check repetition before updating
	 * @return update for updating the rows in the table applying conditions to exclude rows repetition
	 */
	public static <T extends AbstractDataSet> Update<T> update(T dataset, DataSetSelector selector)
	{
		return new Update<T>(dataset, selector);
	}


	/**
	 * Configurate a delete constructor for deleting the rows in the table applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @return delete for deleting the rows in the table applying conditions
	 */
	public static <T extends AbstractDataSet> Delete<T> delete(Class<T> clazz)
	{
		// With the empty selector the Delete carries no conditions of its own.
		return delete(clazz, new DataSetSelector());
	}


	/**
	 * Configurate a delete constructor for deleting the rows in the table applying conditions
	 * 
	 * @param clazz - class for reflection instantiation of an object
	 * @param selector - a Selector with condition to check repetition before deleting
	 * @return delete for deleting the rows in the table applying conditions
	 */
	public static <T extends AbstractDataSet> Delete<T> delete(Class<T> clazz, DataSetSelector selector)
	{
		return new Delete<T>(clazz, selector);
	}

}
