package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.database.SQLBinding;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.dataset.FieldInfo;
import com.drasalor.common.tools.dataset.TableInfo;
import com.drasalor.common.tools.dataset.TableRefInfo;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.misc.FlagTools;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.ConditionEnum;
import com.drasalor.common.tools.types.IntArray;
import com.drasalor.common.tools.types.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * This class allows to handle data sets.
 */
public class DataSetTools {

	/**
	 * Exception message for data set is null.
	 */
	public final static String DATASET_MUST_NOT_BE_NULL = "Data set must not be null.";
	/**
	 * Exception message for DataSet tools failed.
	 */
	public final static String DATASETTOOLS_FAILED = "DataSet tools failed.";
	/**
	 * Exception message for the condition data sets must have at least one specified returned dataset
	 */
	public static final String RETURNED_DATASET_MISSING = "The condition data sets must have at least one specified returned dataset.";
	/**
	 * Exception message for cursor must not be null
	 */
	public static final String CURSOR_MUST_NOT_BE_NULL = "Cursor must not be null.";
	/**
	 * Exception message for unsupported field
	 */
	public final static String UNSUPPORTED_FIELD_TYPE = "Unsupported field type.";
	/**
	 * Exception message for data sets can not be bound
	 */
	public final static String DATASET_CAN_NOT_BE_BINDED = "Datasets can not be bound";
	/**
	 * Exception message for a set method called with a null value
	 */
	public final static String VALUE_MUST_NOT_BE_NULL = "Set method called with null value";
	/**
	 * bind index limit
	 */
	private static final int BINDING_INDEX_LIMIT = 1000;

	/**
	 * Max number of tuples providing to an IN clause
	 */
	public static final int IN_CLAUSE_TUPLE_LIMIT = 1000;

	/**
	 * limit for insert rows batch
	 */
	public static final int INSROWS_LIMIT = 100;
	
	// used commands
	private static final String CMD_ORDERBY = " ORDER BY ";
	/**
	 * Closes the column list of a tuple IN and opens the value list.
	 */
	private static final String CMD_IN = ") IN (";
	private static final String CMD_AND = " AND ";
	private static final String CMD_OR = " OR ";
	/**
	 * Marker for a bind position inside fragments. prepareWhereParams and updRows replace it with
	 * ":n".
	 */
	private static final String CMD_IDX = "%IDX%";
	private static final String CMD_DISTINCT = "DISTINCT ";
	private static final String CMD_EXISTS_SELECT_DITINCT1 = " AND EXISTS ( SELECT DISTINCT 1 FROM ";
	private static final String CMD_SELECT = "SELECT ";
	private static final String CMD_FROM = " FROM ";
	private static final String CMD_WHERE = " WHERE ";
	private static final String CMD_IN_SELECT = " ) IN ( SELECT ";
	private static final String CMD_COALESCE = "COALESCE(";

	/**
	 * private constructor. All tools are static.
	 */
	private DataSetTools() {
	}

	/**
	 * Allows to retrieve a row and its content of a single table as data set
	 * identified by a data set key.
	 *
	 * @param sqlAcc
	 *            to use
	 * @param key
	 *            to search for and to use as return class
	 * @return The found data set with its data.
	 * @throws ComoException
	 *             occurred errors
	 */
	public static <T extends DataSet> T getRow(SQLAccess sqlAcc, DataSetKey key) throws ComoException {
		T dataSet = castObject(key.createReferencedDataSet());
		DataSetSelector selector = new DataSetSelector(key);
		return getRow(sqlAcc, castClass(dataSet.getClass()), selector);
	}

	/**
	 * Allows to retrieve fields of a row and its content of a single table as
	 * data set identified by a data set key.
	 *
	 * @param sqlAcc
	 *            to use
	 * @param key
	 *            to search for and to use as return class
	 * @param fields
	 *            fields to get from database
	 * @return The found data set with its data.
	 * @throws ComoException
	 *             occurred errors
	 */
	public static <T extends DataSet> T getRow(SQLAccess sqlAcc, DataSetKey key, int... fields) throws ComoException {
		DataSet dataSet = key.createReferencedDataSet();
		DataSetSelector selector = new DataSetSelector(key);
		return getRow(sqlAcc, castClass(dataSet.getClass()), selector, fields);
	}

	/**
	 * Allows to retrieve a row and its content of a single table as data set
	 * identified by a data set and return the class type.
	 *
	 * @param sqlAcc
	 *            to use
	 * @param cls
	 *            to create returned data set
	 * @param conditionDataSets
	 *            as condition values for the search
	 * @return The first found data set with its data.
	 * @throws ComoException
	 *             occurred errors
	 */
	public static <T extends AbstractDataSet> T getRow(SQLAccess sqlAcc, Class<T> cls, AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return getRow(sqlAcc, cls, selector);
	}

	/**
	 * Allows to retrieve a row and its content of a single table as data set
	 * identified by a data set.
	 *
	 * @param sqlAcc
	 *            to use
	 * @param cls
	 *            to create returned data set
	 * @param conditionDataSets
	 *            as condition values for the search
	 * @return The first found data set with its data.
	 * @throws ComoException
	 *             occurred errors
	 */
	public static <T extends AbstractDataSet> T getRow(SQLAccess sqlAcc, Class<T> cls, List<? extends AbstractDataSet> conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return getRow(sqlAcc, cls, selector);
	}

	/**
	 * Allows to retrieve a row and its content of a tables and joins as data
	 * set in a fetcher identified by a collection of data sets.
	 *
	 * @param sqlAcc
	 *            to use
	 * @param cls
	 *            to create return data
	 * @param selector
	 *            with conditions and/or additional other selections
	 * @param fields
	 *            optional fields to return
	 * @return the fetcher with the single data set.
	 * @throws ComoException
	 *             occurred errors
	 */
	public static <T extends AbstractDataSet> T getRow(SQLAccess sqlAcc, Class<T> cls, DataSetSelector selector, int... fields) throws ComoException {
		IDataSetFetcher fetcher = fetchRows(sqlAcc, cls, selector, fields);
		// fetchRows returns null only for a null selector, and then this returns null as well.
		return fetcher != null ? fetcher.fetchRow(cls) : null;
	}

	/**
	 * Allows to retrieve a row and its content of a single table as data set
	 * fetcher identified by a data set key.
	 *
	 * @param sqlAcc
	 *            to use
	 * @param key
	 *            to search for and to use as return class
	 * @return The fetcher with the found data set with its data.
	 * @throws ComoException
	 *             occurred errors
	 */
	public static IDataSetFetcher fetchRow(SQLAccess sqlAcc, DataSetKey key) throws ComoException {
		// The executed statement stays open for the returned fetcher, which reads the rows from
		// sqlAcc.
		IDataSetFetcher fetcher = null;
		SafeGuard.notNull(key, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		DataSet dataSet = key.createReferencedDataSet();
		DataHandler.compile(dataSet, sqlAcc, 1, null, null, null, -1);
		DataHandler.bindKey(key, sqlAcc);
		sqlAcc.execute();
		fetcher = new DataSetFetcher(sqlAcc);
		return fetcher;
	}

	/**
	 * Allows to retrieve a rows and its content of a single table as 
	 * data set fetcher identified by a data set.
	 * 
	 * @param sqlAcc to use
	 * @param dataSet to retrieve data with the condition field
	 * @param conditionFields to use
	 * @return The fetcher with the found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSet> IDataSetFetcher fetchRows(SQLAccess sqlAcc, T dataSet, int[] conditionFields) throws ComoException {
		IDataSetFetcher fetcher = null;
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		DataHandler.compile(dataSet, sqlAcc, 1, null, null, conditionFields, -1);
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		sqlAcc.execute();
		fetcher = new DataSetFetcher(sqlAcc);
		return fetcher;
	}

	/**
	 * Allows to count the rows and its content of a single table as data set
	 * identified by a data set key.
	 * 
	 * @param sqlAcc  to use
	 * @param dataSet to count data set (with condition fields)
	 * @param conditionFields an array with conditional fields
	 * @return The found number of data set
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSet> int countRows(SQLAccess sqlAcc, T dataSet, int[] conditionFields) throws ComoException {
		int result = 0;
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		// Without condition fields a different compile variant is used. endSelect below closes the
		// cursor in every case.
		if (conditionFields.length != 0) {
			DataHandler.compile(dataSet, sqlAcc, 11, null, null, conditionFields, -1);
		} else {
			DataHandler.compile(dataSet, sqlAcc, 12, null, null, conditionFields, -1);
		}
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		try {
			sqlAcc.execute();
			if (sqlAcc.fetch()) {
				result = sqlAcc.getLongValue(0);
			}
		} catch (ComoException e) {
			throw e;
		} catch (Exception ex) {
			throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
		} finally {
			sqlAcc.endSelect();
		}
		return result;
	}
	
	/**
	 * Returns true, if the specified dataset exists.
	 * 
	 * @param sqlAcc to use
	 * @param dataSet to count data set (with condition fields)
	 * @param conditionFields an array with conditional fields
	 * @return true (exists) or false (does not exist)
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> boolean exists(SQLAccess sqlAcc, T dataSet, int[] conditionFields) throws ComoException {
		boolean result = false;
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		DataHandler.compile(dataSet, sqlAcc, 13, null, null, conditionFields, -1);
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		try {
			sqlAcc.execute();
			if (sqlAcc.fetch()) {
				result = true;
			}
		} catch (ComoException e) {
			throw e;
		} catch (Exception ex) {
			throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
		} finally {
			sqlAcc.endSelect();
		}
		return result;
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as list of
	 * data set identified by a data set.
	 *
	 * @param sqlAcc to use
	 * @param dataSet to retrieve data
	 * @param conditionFields an array with condition fields
	 * @return The list with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getRows(SQLAccess sqlAcc, T dataSet, int[] conditionFields) throws ComoException {
		String cmd;
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		// Without condition fields the command has no conditions and reads every row of the table.
		if (conditionFields.length != 0) {
			cmd = DataHandler.getCommand(dataSet, 1, null, null, conditionFields, -1);
		} else {
			cmd = DataHandler.getCommand(dataSet, 0, null, null, null, -1);
		}
		sqlAcc.compile(cmd);
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		sqlAcc.execute();
        IDataSetFetcher fetcher = new DataSetFetcher(sqlAcc);
        return fetcher.fetchRows(castClass(dataSet.getClass()));
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as list of
	 * data set keys identified by a data set.
	 *
	 * @param sqlAcc to use
	 * @param dataSet to retrieve key
	 * @param conditionFields an array with condition fields
	 * @return The list with found data set keys with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getKeys(SQLAccess sqlAcc, DataSet dataSet, int[] conditionFields) throws ComoException {
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		// Only the key fields are selected, and the rows are read as instances of the key class
		// from createKeyObj.
		int[] keyFields = dataSet.getKeyList();
		String cmd;
		if (conditionFields.length != 0) {
			cmd = DataHandler.getCommand(dataSet, 1, null, keyFields, conditionFields, -1);
		} else {
			cmd = DataHandler.getCommand(dataSet, 0, null, keyFields, null, -1);
		}
		sqlAcc.compile(cmd);
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		sqlAcc.execute();
		AbstractDataSet dataSetKey = dataSet.createKeyObj();
        IDataSetFetcher fetcher = new DataSetFetcher(sqlAcc);
        return fetcher.fetchRows(castClass(dataSetKey.getClass()));
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as a sorted
	 * list of data sets identified by a data set.
	 *
	 * @param sqlAcc to use
	 * @param dataSet to retrieve data
	 * @param conditionFields an array with condition field indexes
	 * @param orderFields an array with column indexes
	 * @return The list with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getRows(SQLAccess sqlAcc, DataSet dataSet, int[] conditionFields, int[] orderFields)
			throws ComoException {
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		StringBuilder cmd = new StringBuilder(DataHandler.getCommand(dataSet, 1, null, null, conditionFields, -1));
		// The ORDER BY columns are written unqualified.
		if (orderFields != null && orderFields.length != 0) {
			cmd.append(CMD_ORDERBY);
			appendFields(dataSet, StringUtils.EMPTY, orderFields, cmd);
		}
		sqlAcc.compile(cmd.toString());
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		sqlAcc.execute();
        IDataSetFetcher fetcher = new DataSetFetcher(sqlAcc);
        return fetcher.fetchRows(castClass(dataSet.getClass()));
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as a list
	 * sorted of data set keys identified by a data set.
	 *
	 * @param sqlAcc to use
	 * @param dataSet to retrieve keys
	 * @param conditionFields an array with condition field indexes
	 * @param orderFields an array with column indexes
	 * @return The sorted list with found data set keys with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getKeys(SQLAccess sqlAcc, DataSet dataSet, int[] conditionFields, int[] orderFields) throws ComoException {
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		int[] keyFields = dataSet.getKeyList();
		StringBuilder cmd = new StringBuilder(DataHandler.getCommand(dataSet, 1, null, keyFields, conditionFields, -1));
		if (orderFields != null && orderFields.length != 0) {
			cmd.append(CMD_ORDERBY);
			appendFields(dataSet, StringUtils.EMPTY, orderFields, cmd);
		}
		sqlAcc.compile(cmd.toString());
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		sqlAcc.execute();
		T dataSetKey = castObject(dataSet.createKeyObj());
        IDataSetFetcher fetcher = new DataSetFetcher(sqlAcc);
        return fetcher.fetchRows(castClass(dataSetKey.getClass()));
	}

	/**
	 * Allows to retrieve a row and its content of a single table as data set
	 * identified by a data set.
	 *
	 * @param sqlAcc to use
	 * @param dataSet to retrieve the data
	 * @param conditionFields an array with condition fields
	 * @return The data set with its data or null.
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSet> T getRow(SQLAccess sqlAcc, DataSet dataSet, int[] conditionFields) throws ComoException {
		SafeGuard.notNull(dataSet, DATASET_MUST_NOT_BE_NULL);
		SafeGuard.notNull(sqlAcc, CURSOR_MUST_NOT_BE_NULL);
		DataHandler.compile(dataSet, sqlAcc, 1, null, null, conditionFields, -1);
		DataHandler.bindFields(dataSet, sqlAcc, conditionFields, 0, false);
		sqlAcc.execute();
        IDataSetFetcher fetcher = new DataSetFetcher(sqlAcc);
		return fetcher.fetchRow(castClass(dataSet.getClass()));
	}

	/**
	 * Allows to delete a rows of a single table as specified data set.
	 *
	 * @param sqlAcc to use
	 * @param data to delete
	 * @param conditionFields an array with condition field indexes
	 * @return number of deleted rows
	 * @throws ComoException occurred errors
	 */
	public static int delRows(SQLAccess sqlAcc, DataSet data, int[] conditionFields) throws ComoException {
		DataHandler.delRows(data, sqlAcc, conditionFields);
		return sqlAcc.getCount();
	}

	/**
	 * Allows to delete a row of a single table specified by a data set key.
	 *
	 * @param sqlAcc to use
	 * @param key to delete
	 * @return number of deleted rows
	 * @throws ComoException occurred errors
	 */
	public static int delRow(SQLAccess sqlAcc, DataSetKey key) throws ComoException {
		DataHandler.delRow(key, sqlAcc);
		return sqlAcc.getCount();
	}

	/**
	 * Deletes the specified data sets. If all data sets contains a key, they
	 * are deleted all inside a delete statement using the IN clause.
	 *
	 * @param sqlAcc to use
	 * @param keys a list of the keys
	 * @return number of deleted rows
	 * @throws ComoException occurred errors
	 */
	public static int delRows(SQLAccess sqlAcc, List<? extends DataSetKey> keys) throws ComoException {
		// One key uses delRow, several keys use the batched IN delete, and an empty list deletes
		// nothing.
		if (keys.size() == 1) {
			return delRow(sqlAcc, keys.get(0));
		} else if (!keys.isEmpty()) {
			return deleteItems(sqlAcc, keys);
		}
		return 0;
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as a list
	 * of data sets identified by a list of keys.
	 *
	 * @param sqlAcc to use
	 * @param keys as list of keys with the identified row
	 * @param <T> return datat set extending abstract data set
	 * @param <K> key data set extending data set key
	 * @return The list with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractDataSet, K extends DataSetKey> List<T> getRows(SQLAccess sqlAcc, List<K> keys) throws ComoException {
		// All keys must reference the same data set class as the first key. A single key is read
		// with getRow, and a missing row gives an empty list. On PostgreSQL with a single key
		// field all keys go into one query; otherwise they are queried in chunks of
		// IN_CLAUSE_TUPLE_LIMIT keys.
		List<T> result = new ArrayList<>();
		if (keys.isEmpty()) {
			return result;
		}
		T dataSet = castObject(keys.get(0).createReferencedDataSet());
		Class<T> cls = castClass(dataSet.getClass());
		if (keys.size() == 1) {
			K key = keys.get(0);
			T dataSet1 = getRow(sqlAcc, cls, key);
			if (dataSet1 != null) {
				result.add(dataSet1);
			}
		} else {
			if (!keys.isEmpty() && isAnySupported(sqlAcc, keys.get(0).getKeyList())) {
				return DataSetTools.getRows(sqlAcc, cls, keys);
			} else {
				for (List<K> selKeys : split(keys, IN_CLAUSE_TUPLE_LIMIT)) {
					result.addAll(DataSetTools.getRows(sqlAcc, cls, selKeys));
				}
			}
		}
		return result;
	}

	/**
	 * Gets all data set from a table.
	 *
	 * @param sqlAcc to use
	 * @param cls data set to create return list
	 * @return the list with all records
	 * @param <T> any specific data set
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSet> List<T> allRows(SQLAccess sqlAcc, Class<T> cls) throws ComoException {
		List<T> result = new ArrayList<>();
		T dataSet = newInstance(cls);
		String cmd = DataHandler.parseSQL(dataSet, "SELECT %A FROM %T", null, null, false);
		sqlAcc.compile(cmd);
		try {
			sqlAcc.execute();
			while (sqlAcc.fetch()) {
				// Each row is read into a clone of one template instance, so every returned object
				// is separate.
				T newDataSet = castObject(dataSet.clone());
				DataHandler.getRow(newDataSet, sqlAcc, 0);
				result.add(newDataSet);
			}
		} catch (ComoException e) {
			throw e;
		} catch (Exception ex) {
			throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
		} finally {
			sqlAcc.endSelect();
		}
		return result;
	}

	/**
	 * Gets all keys from a table.
	 *
	 * @param sqlAcc to use
	 * @param cls data set key to create the list
	 * @return the list with all records
	 * @param <T> any specific data set key
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSetKey> List<T> allKeys(SQLAccess sqlAcc, Class<T> cls) throws ComoException {
		List<T> result = new ArrayList<>();
		T dataSet = newInstance(cls);
		String cmd = DataHandler.parseSQL(dataSet, "SELECT %A FROM %T", null, null, false);
		sqlAcc.compile(cmd);
		try {
			sqlAcc.execute();
			while (sqlAcc.fetch()) {
				T newDataSet = castObject(dataSet.clone());
				DataHandler.getRow(newDataSet, sqlAcc, 0);
				result.add(newDataSet);
			}
		} catch (ComoException e) {
			throw e;
		} catch (Exception ex) {
			throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
		} finally {
			sqlAcc.endSelect();
		}
		return result;
	}

	/**
	 * Appends the placeholder tuples of an IN list plus the ")" that closes it, and returns how
	 * many placeholders were written. Numbering starts at :1. A tuple is written only when all of
	 * its positions fit below the limit, which is itself capped at BINDING_INDEX_LIMIT. Two key
	 * fields with limit 5 give "(:1,:2),(:3,:4))" and return 4.
	 */
	private static int appendBindIndexes(StringBuilder buf, int[] keyFields, int bindLimit) {
		bindLimit = Math.min(bindLimit, BINDING_INDEX_LIMIT);
		int bindIndex = 0;
		// offset is the last position inside a tuple, so "i + offset < bindLimit" checks that the
		// whole tuple fits.
		for (int i = 0, offset = keyFields.length - 1; i + offset < bindLimit; i += keyFields.length) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append('(');
			for (int j = 0; j < keyFields.length; j++) {
				if (j > 0) {
					buf.append(',');
				}
				buf.append(':');
				bindIndex++;
				buf.append(bindIndex);
			}
			buf.append(')');
		}
		buf.append(')');
		return bindIndex;
	}

	/**
	 * Builds "DELETE FROM T WHERE (k1,k2) IN ((:1,:2),...)" with unqualified key columns. CMD_IN
	 * closes the column list and opens the value list, which appendBindIndexes closes.
	 */
	private static String buildDeleteSQLCommand(DataSetKey key, int[] keyFields, int keyCount) throws ComoException {
		StringBuilder buf = new StringBuilder(DataHandler.parseSQL(key.createReferencedDataSet(), "DELETE FROM %T WHERE (", null, null, false));
		appendFields(key, StringUtils.EMPTY, keyFields, buf);
		buf.append(DataSetTools.CMD_IN);
		appendBindIndexes(buf, keyFields, Math.min(DataSetTools.BINDING_INDEX_LIMIT / keyFields.length, keyCount * keyFields.length));
		return buf.toString();
	}

	/**
	 * Deletes many keys with one compiled statement "DELETE FROM T WHERE (k1,...) IN
	 * ((:1,...),...)", executed once per batch. All keys must belong to the same table and share
	 * the key list of the first key. The result is the sum of the row counts of all executions.
	 */
	@SuppressWarnings("unchecked")
	private static <K extends DataSetKey> int deleteItems(SQLAccess sqlAcc, List<K> keys) throws ComoException {
		int deletedCount = 0;

		DataSetKey key = keys.get(0);
		int[] keyFields = key.getKeyList();
		StringBuilder buf = new StringBuilder(DataHandler.parseSQL(key.createReferencedDataSet(), "DELETE FROM %T WHERE (", null, null, false));
		appendFields(key, StringUtils.EMPTY, keyFields, buf);
		buf.append(DataSetTools.CMD_IN);
		// Placeholders per statement are capped at BINDING_INDEX_LIMIT / key width and never
		// exceed what the keys need. Two key fields and 3 keys give min(500, 6) = 6 placeholders,
		// three tuples. Two key fields and 2000 keys give 500 placeholders, 250 tuples.
		int bindLimit = Math.min(BINDING_INDEX_LIMIT / keyFields.length, keys.size() * keyFields.length);
		int maxBinding = appendBindIndexes(buf, keyFields, bindLimit);
		// The compiled text comes from buildDeleteSQLCommand with the same limit, so it holds
		// maxBinding placeholders.
		String cmd = buildDeleteSQLCommand(key, keyFields, keys.size());
		sqlAcc.compile(cmd);
		int offset = keyFields.length - 1;
		// Each pass binds keys while bound + offset stays below the limit, so a pass fills the
		// tuples of the compiled statement.
		Iterator<K> iter = keys.iterator();
		while (iter.hasNext()) {
			int bindIndex = 0;
			for (int bound = 0; iter.hasNext() && bound + offset < bindLimit; bound += keyFields.length) {
				key = iter.next();
				DataHandler.bindFields(key, sqlAcc, keyFields, bindIndex, true);
				bindIndex += keyFields.length;
			}
			// Tuples left over in a pass are filled from key.createDataSet(), so every placeholder
			// of the compiled statement is bound before execute.
			if (bindIndex < maxBinding) {
				key = (DataSetKey) key.createDataSet();
			}
			while (bindIndex < maxBinding) {
				DataHandler.bindFields(key, sqlAcc, keyFields, bindIndex, true);
				bindIndex += keyFields.length;
			}
			sqlAcc.execute();
			// The counts of all batches are summed.
			deletedCount += sqlAcc.getCount();
		}
		return deletedCount;
	}

	/**
	 * A reference can join the two data sets only if it is a NORMAL reference whose first table is
	 * data2's table and at least one field pair is bindable on both sides. Pairs beyond the
	 * shorter field array are ignored.
	 */
	private static boolean mayBindFields(TableRefInfo tableRefInfo, AbstractDataSet data1, AbstractDataSet data2) {
		boolean result = false;
		if (tableRefInfo.getType() == TableRefInfo.Type.NORMAL && tableRefInfo.getTableInfo1().getTable().equals(data2.getTabName())) {
			FieldInfo[] fieldInfoArr1 = tableRefInfo.getTableInfo1().getFieldInfo();
			FieldInfo[] fieldInfoArr2 = tableRefInfo.getTableInfo2().getFieldInfo();
			for (int index = 0; !result && index < fieldInfoArr1.length && index < fieldInfoArr2.length; index++) {
				if (!data1.isNotBindable(fieldInfoArr2[index].getIndex()) && !data2.isNotBindable(fieldInfoArr1[index].getIndex())) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Joins the bindable field pairs of a reference with AND, for example "B.ID=A.B_ID AND
	 * B.TYPE=A.TYPE". A pair involving a global field is bracketed together with its "=0"
	 * alternative.
	 */
	private static StringBuilder bindFields(TableRefInfo tableRefInfo, AbstractDataSet data1, AbstractDataSet data2, boolean withTableName,
			String tablePostfix1, String tablePostfix2) {
		StringBuilder builder = new StringBuilder();
		FieldInfo[] fieldInfoArr1 = tableRefInfo.getTableInfo1().getFieldInfo();
		FieldInfo[] fieldInfoArr2 = tableRefInfo.getTableInfo2().getFieldInfo();
		for (int index = 0; index < fieldInfoArr1.length && index < fieldInfoArr2.length; index++) {
			if (data1.isNotBindable(fieldInfoArr2[index].getIndex()) || data2.isNotBindable(fieldInfoArr1[index].getIndex())) {
				continue;
			}
			if (!builder.isEmpty()) {
				builder.append(CMD_AND);
			}

			if (fieldInfoArr1[index].isGlobal() || fieldInfoArr2[index].isGlobal()) {
				if (index == 0) {
					builder.append(StringUtils.SPACE);
				}
				builder.append("( ");
			}

			bindField(builder, tableRefInfo, fieldInfoArr1[index], fieldInfoArr2[index], withTableName, tablePostfix1, tablePostfix2);

		}
		return builder;
	}

	/**
	 * Writes the second table's field on the left. A global field also accepts 0: "( B.ID=A.B_ID
	 * OR A.B_ID=0 )". The caller opens the "( " and this method closes it.
	 */
	private static void bindField(StringBuilder builder, TableRefInfo tableRefInfo, FieldInfo field1, FieldInfo field2, boolean withTableName,
			String tablePostfix1, String tablePostfix2) {
		appendTableField(builder, withTableName, tableRefInfo.getTableInfo2(), tablePostfix2, field2, "=");
		appendTableField(builder, withTableName, tableRefInfo.getTableInfo1(), tablePostfix1, field1, StringUtils.EMPTY);

		if (field1.isGlobal() || field2.isGlobal()) {
			if (field1.isGlobal()) {
				builder.append(CMD_OR);
				appendTableField(builder, withTableName, tableRefInfo.getTableInfo1(), tablePostfix1, field1, "=0");
			}
			if (field2.isGlobal()) {
				builder.append(CMD_OR);
				appendTableField(builder, withTableName, tableRefInfo.getTableInfo2(), tablePostfix2, field2, "=0");
			}
			builder.append(" )");

		}
	}

	/**
	 * The postfix is appended directly to the table name, forming the alias "T1" of "T T1" in
	 * FROM.
	 */
	private static StringBuilder appendTableField(StringBuilder builder, boolean withTableName, TableInfo table, String tablePostfix, FieldInfo field,
			String operatorValue) {
		if (withTableName) {
			builder.append(table.getTable());
			if (!tablePostfix.isEmpty()) {
				builder.append(tablePostfix);
			}
			builder.append(".");
		}
		builder.append(field.getField());
		builder.append(operatorValue);
		return builder;
	}

	/**
	 * Keys are replaced by their referenced data sets only to read table names and references.
	 * When both use the same table, the first data set's references are used and the order is
	 * kept. Otherwise the second's references are used, and the data sets and postfixes are
	 * swapped.
	 */
	private static StringBuilder bindDatasets(String operator, AbstractDataSet tempData1, AbstractDataSet tempData2, boolean withTableName,
			String tablePostfix1, String tablePostfix2) {
		AbstractDataSet data1 = tempData1 instanceof DataSetKey ? ((DataSetKey) tempData1).createReferencedDataSet() : tempData1;
		AbstractDataSet data2 = tempData2 instanceof DataSetKey ? ((DataSetKey) tempData2).createReferencedDataSet() : tempData2;
		boolean sameTabName = data1.getTabName().equals(data2.getTabName());
		return internalBindDatasets(sameTabName ? data1.getTableRefInfo() : data2.getTableRefInfo(), new DataSetBindParam(operator,
				sameTabName ? tempData1 : tempData2, sameTabName ? tempData2 : tempData1, withTableName, sameTabName ? tablePostfix1 : tablePostfix2,
				sameTabName ? tablePostfix2 : tablePostfix1));
	}

	private static StringBuilder bindDatasets(AbstractDataSet tempData1, AbstractDataSet tempData2, boolean withTableName, String tablePostfix1,
			String tablePostfix2) {
		// tableName of data1 should ever be equal to main table
		AbstractDataSet data1 = tempData1 instanceof DataSetKey ? ((DataSetKey) tempData1).createReferencedDataSet() : tempData1;
		AbstractDataSet data2 = tempData2 instanceof DataSetKey ? ((DataSetKey) tempData2).createReferencedDataSet() : tempData2;
		boolean sameTabName = data1.getTabName().equals(data2.getTabName());
		return internalBindDatasets(sameTabName ? data1.getTableRefInfo() : data2.getTableRefInfo(), new DataSetBindParam(StringUtils.EMPTY,
				sameTabName ? data1 : data2, sameTabName ? data2 : data1, withTableName, sameTabName ? tablePostfix1 : tablePostfix2, sameTabName ? tablePostfix2
						: tablePostfix1));
	}

    private record DataSetBindParam(String operator, AbstractDataSet data1, AbstractDataSet data2, boolean withTableName, String tablePostfix1, String tablePostfix2) {}

	/**
	 * Each reference that can join the data sets gives one alternative. Alternatives are joined by
	 * OR, and the whole result is bracketed when there is more than one. A null reference array
	 * gives an empty result, which callers reject.
	 */
	private static StringBuilder internalBindDatasets(TableRefInfo[] tableRefInfoArr, DataSetBindParam param) {
		StringBuilder builder = new StringBuilder();
		boolean moreThenOne = false;
		for (int index = 0; tableRefInfoArr != null && index < tableRefInfoArr.length; index++) {
			TableRefInfo tableRefInfo = tableRefInfoArr[index];
			if (mayBindFields(tableRefInfo, param.data1, param.data2)) {
				moreThenOne = internalBindDatasetPair(param, builder, moreThenOne, tableRefInfo);
			}
		}
		if (moreThenOne) {
			builder.insert(0, "(");
			builder.append(")");
		}
		// A non-empty operator is put in front with spaces, as in " AND B.ID=A.B_ID", so the
		// result can follow an earlier fragment directly.
		if (!param.operator.isEmpty()) {
			int indexOf = builder.indexOf("AND");
			if (indexOf != 0) {
				builder.insert(0, StringUtils.SPACE);
				builder.insert(1, param.operator);
				builder.insert(param.operator.length() + 1, StringUtils.SPACE);
			}
		}
		return builder;
	}

	/**
	 * When a second alternative arrives, an earlier AND list is bracketed first, and the new
	 * alternative is bracketed if it contains AND. The alternatives "a=b AND c=d" and "e=f" give
	 * "((a=b AND c=d) OR e=f)" after the caller adds the outer brackets.
	 */
	private static boolean internalBindDatasetPair(DataSetBindParam param, StringBuilder builder, boolean moreThenOne, TableRefInfo tableRefInfo) {
		StringBuilder fields = bindFields(tableRefInfo, param.data1, param.data2, param.withTableName, param.tablePostfix1, param.tablePostfix2);
		if (!builder.isEmpty()) {
			if (!moreThenOne && builder.indexOf("AND") != -1) {
				builder.insert(0, "(");
				builder.append(")");
			}
			moreThenOne = true;
			builder.append(CMD_OR);
		}
		int indexOfAnd = -1;
		if (moreThenOne && (indexOfAnd = fields.indexOf("AND")) != -1) {
			builder.append("(");
		}
		builder.append(fields);
		if (moreThenOne && indexOfAnd != -1) {
			builder.append(")");
		}
		return moreThenOne;
	}

	/**
	 * withTableName qualifies columns with the table name plus tablePostfix. setFields builds
	 * assignments rather than conditions.
	 */
	private static record PrepareParam(boolean withTableName, String tablePostfix, boolean allowEquals, boolean setFields) {}

	/**
	 * Collects the fragments for the given fields of one data set. With allowEquals they are
	 * joined by AND into a single entry, which lets prepareWhereParams fold equal entries of
	 * several data sets into one IN list. Without it each field stays its own entry, as the SET
	 * list of updRows needs. Fields without a condition use ConditionEnum.Default.
	 */
	private static void prepareSQLParam(SQLAccess sqlAcc, AbstractDataSet data, int[] fields, List<StringBuilder> whereArr, List<SQLBinding<?>> bindArr,
			PrepareParam prepareParam) {
		List<StringBuilder> tempWhereArr = new ArrayList<>(fields.length);
		Map<Integer, ConditionEnum> fieldConditions = data.getFieldConditions();
		for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
			int field = fields[fieldIndex];
			ConditionEnum condition = fieldConditions.getOrDefault(field, ConditionEnum.Default);
			prepareSQLParamField(sqlAcc, data, field, condition, tempWhereArr, bindArr, prepareParam);
		}
		if (prepareParam.allowEquals && !tempWhereArr.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (StringBuilder temp : tempWhereArr) {
				if (!builder.isEmpty()) {
					builder.append(DataSetTools.CMD_AND);
				}
				builder.append(temp);
			}
			whereArr.add(builder);
		} else {
			whereArr.addAll(tempWhereArr);
		}
	}

	/**
	 * True when the field has flag bit 2 and holds 0 (types 1, 2 and 16) or an empty string (types
	 * 5 and 14). Such a value also matches NULL in conditions.
	 */
	private static boolean isNullFieldAndZeroValue(AbstractDataSet data, int fieldIndex) {
		int fieldFlags = data.getFieldFlags(fieldIndex);
		return (fieldFlags & 2) != 0 && (
				data.getFieldType(fieldIndex) == 1 && data.getShortField(fieldIndex) == 0 
				|| data.getFieldType(fieldIndex) == 2 && data.getLongField(fieldIndex) == 0 
				|| data.getFieldType(fieldIndex) == 16 && data.getLongLongField(fieldIndex) == 0L
				|| (data.getFieldType(fieldIndex) == 5 
				|| data.getFieldType(fieldIndex) == 14) && data.getStringField(fieldIndex).isEmpty());
	}

	/**
	 * Builds one condition or SET fragment for a field, using ":%IDX%" as the value marker, and
	 * adds the matching binding. Default gives "T.F=:%IDX%". Upper wraps both sides in the
	 * database's upper function. For a zero value in a field with flag bit 2, Default gives
	 * "(T.F=:%IDX% OR T.F IS NULL )" and NotEqual gives "(T.F!=:%IDX% AND T.F IS NOT NULL )". With
	 * setFields, Increase and Decrease give "F=F+:%IDX%" and "F=F-:%IDX%".
	 */
	private static void prepareSQLParamField(SQLAccess sqlAcc, AbstractDataSet data, int fieldIndex, ConditionEnum condition,
			List<StringBuilder> whereArr, List<SQLBinding<?>> bindArr, PrepareParam prepareParam) {
		StringBuilder builder = new StringBuilder();
		String tabName = data.getTabName();
		String fieldName = data.getFieldName(fieldIndex);
		// Every bracket or function opened here must be closed by the matching case after the
		// marker.
		switch (condition) {
		case Upper -> {
			builder.append(sqlAcc.getDb().getUpperFunc());
			builder.append("(");
		}
		// BitAnd reads "BITAND(T.F,:%IDX%)!=0" on Oracle and H2, and "(T.F&:%IDX%)!=0" on
		// PostgreSQL.
		case BitAnd -> {
			if (sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE) || sqlAcc.getDb().getVendor().equals(DbVendor.H2)) {
				builder.append("BITAND");
			}
			builder.append("(");
		}
		// BitOr reads "(T.F+5-BITAND(T.F,:%IDX%))!=0" on Oracle and H2 for the value 5, and
		// "(T.F|:%IDX%)!=0" on PostgreSQL.
		case BitOr -> {
			if (sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE) || sqlAcc.getDb().getVendor().equals(DbVendor.H2)) {
				builder.append("(");
				if (prepareParam.withTableName) {
					builder.append(tabName);
					if (!prepareParam.tablePostfix.isEmpty()) {
						builder.append(prepareParam.tablePostfix);
					}
					builder.append(".");
				}
				builder.append(fieldName);
				builder.append("+");
				switch (data.getFieldType(fieldIndex)) {
				case 1 -> builder.append(data.getShortField(fieldIndex));
				case 2 -> builder.append(data.getLongField(fieldIndex));
				case 16 -> builder.append(data.getLongLongField(fieldIndex));
				default -> SafeGuard.isTrue(false, UNSUPPORTED_FIELD_TYPE);
				}
				builder.append("-");
				builder.append("BITAND");
			}
			builder.append("(");
		}
		// The NULL alternative applies only to conditions. In a SET list the field is simply
		// assigned.
		case Equal, NotEqual, Default -> {
			if (!prepareParam.setFields) {
				if (isNullFieldAndZeroValue(data, fieldIndex)) {
					builder.append("(");
				}
			}
		}
		default -> {
		}
		}

		if (prepareParam.withTableName) {
			builder.append(tabName);
			if (!prepareParam.tablePostfix.isEmpty()) {
				builder.append(prepareParam.tablePostfix);
			}
			builder.append(".");
		}
		builder.append(fieldName);

		switch (condition) {
		case Upper -> builder.append(")=");
		case BitAnd -> {
			if (sqlAcc.getDb().getVendor().equals(DbVendor.POSTGRES)) {
				builder.append("&");
			} else {
				builder.append(",");
			}
		}
		case BitOr -> {
			if (sqlAcc.getDb().getVendor().equals(DbVendor.POSTGRES)) {
				builder.append("|");
			} else {
				builder.append(",");
			}
		}
		case NotEqual -> builder.append("!=");
		case Less -> builder.append("<");
		case Greater -> builder.append(">");
		case LessOrEqual -> builder.append("<=");
		case GreaterOrEqual -> builder.append(">=");
		case Increase -> {
			if (!prepareParam.setFields) {
				break;
			}
			builder.append("=");
			if (prepareParam.withTableName) {
				builder.append(tabName);
				builder.append(".");
			}
			builder.append(fieldName);
			builder.append("+");
		}
		case Decrease -> {
			if (!prepareParam.setFields) {
				break;
			}
			builder.append("=");
			if (prepareParam.withTableName) {
				builder.append(tabName);
				builder.append(".");
			}
			builder.append(fieldName);
			builder.append("-");
		}
		case Like -> {
			builder.append(" LIKE('%");
			// quotes are doubled to keep the value inside the SQL literal
			builder.append(StringUtils.replace(data.getStringField(fieldIndex), "'", "''"));
			builder.append("%')");
		}
		default -> builder.append("=");
		}

		if (!ConditionEnum.Like.equals(condition)) {
			switch (condition) {
			case Upper -> {
				builder.append(sqlAcc.getDb().getUpperFunc());
				builder.append("(");
			}
			}
			builder.append(":");
			builder.append(DataSetTools.CMD_IDX);

			switch (condition) {
			case BitAnd -> {
				builder.append(")!=0");
			}
			case BitOr -> {
				if (sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE) || sqlAcc.getDb().getVendor().equals(DbVendor.H2)) {
					builder.append(")");
				}
				builder.append(")!=0");
			}
			}
		}

		if (!ConditionEnum.Like.equals(condition)) {
			switch (condition) {
			case Upper -> builder.append(")");
			case Equal, Default -> {
					if (!prepareParam.setFields) {
						if (isNullFieldAndZeroValue(data, fieldIndex)) {
							builder.append(" OR ");
							if (prepareParam.withTableName) {
								builder.append(tabName);
								builder.append(".");
							}
							builder.append(fieldName);
							builder.append(" IS NULL )");
						}
					}
				}
			case NotEqual -> {
					if (!prepareParam.setFields) {
						if (isNullFieldAndZeroValue(data, fieldIndex)) {
							builder.append(" AND ");
							if (prepareParam.withTableName) {
								builder.append(tabName);
								builder.append(".");
							}
							builder.append(fieldName);
							builder.append(" IS NOT NULL )");
						}
					}
				}
			}
		}

		if (prepareParam.allowEquals || !whereArr.contains(builder)) {
			// just add bind values for not allowed equals (OR operator)
			if (!ConditionEnum.Like.equals(condition)) {
				// The binding is added at the current list size, so bindings follow the order of
				// the markers in the fragments. prepareWhereParams and updRows rely on that order.
				switch (data.getFieldType(fieldIndex)) {
				case 1 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getShortField(fieldIndex)));
				case 2 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getLongField(fieldIndex)));
				case 3 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getFloatField(fieldIndex)));
				case 4 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getDoubleField(fieldIndex)));
				case 5, 14 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getStringField(fieldIndex)));
				case 6 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getDateField(fieldIndex)));
				case 7 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getTimeField(fieldIndex)));
				case 8 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getDateTimeField(fieldIndex)));
				case 9 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getBlobField(fieldIndex)));
				case 12 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getNumberField(fieldIndex)));
				case 16 -> bindArr.add(SQLBinding.bind(bindArr.size(), data.getLongLongField(fieldIndex)));
				default -> SafeGuard.isTrue(false, UNSUPPORTED_FIELD_TYPE);
				}
			}
			whereArr.add(builder);
		}
	}

	/**
	 * A key without modified fields is matched on all of its key fields, so a bare key selects
	 * exactly its row.
	 */
	private static int[] getModifiedFields(AbstractDataSet dataSet1) {
		return dataSet1.getModifiedFields().isEmpty() && dataSet1 instanceof DataSetKey ? dataSet1.getKeyList() : dataSet1.getModifiedFields().stream()
				.mapToInt((Number e) -> e.intValue()).toArray();
	}

	/**
	 * With a postfix the table gets an alias, for example "ORDERS ORDERS1", and the columns then
	 * use the "ORDERS1." prefix. Without table names the postfix is ignored.
	 */
	private static String getFromTableName(AbstractDataSet dataSet1, boolean withTableName, String tablePostfix) {
		String tableName1 = dataSet1.getTabName();
		String fromTableName1 = tableName1;
		if (withTableName && !tablePostfix.isEmpty()) {
			fromTableName1 += StringUtils.SPACE;
			fromTableName1 += tableName1;
			fromTableName1 += tablePostfix;
		}
		return fromTableName1;
	}

	/**
	 * Builds the FROM tables, condition fragments with ":%IDX%" markers, and bindings for a list
	 * of condition data sets. The output collections are cleared first. Tables are kept in a set,
	 * so each table appears once in FROM. When two neighbouring data sets use different tables,
	 * their join condition is added, and an empty join raises DATASET_CAN_NOT_BE_BINDED.
	 */
	private static void prepareSQLParams(SQLAccess sqlAcc, List<? extends AbstractDataSet> dataArr, Set<String> fromArr, List<StringBuilder> whereArr,
			List<SQLBinding<?>> bindArr, boolean withTableName, String tablePostfix) {
		fromArr.clear();
		whereArr.clear();
		bindArr.clear();
		for (int tabeIndex = 0; tabeIndex < dataArr.size(); tabeIndex++) {
			AbstractDataSet dataSet1 = dataArr.get(tabeIndex);
			String tableName1 = dataSet1.getTabName();
			String fromTableName1 = getFromTableName(dataSet1, withTableName, tablePostfix);
			fromArr.add(fromTableName1);
			int[] modifiedFields = getModifiedFields(dataSet1);
			prepareSQLParam(sqlAcc, dataSet1, modifiedFields, whereArr, bindArr, new PrepareParam(withTableName, tablePostfix, true, false));
			if (tabeIndex + 1 < dataArr.size()) {
				AbstractDataSet dataSet2 = dataArr.get(tabeIndex + 1);
				String tableName2 = dataSet2.getTabName();
				if (!tableName1.equals(tableName2)) {
					String fromTableName2 = getFromTableName(dataSet2, withTableName, tablePostfix);
					fromArr.add(fromTableName2);
					StringBuilder where = DataSetTools.bindDatasets(dataSet1, dataSet2, withTableName, tablePostfix, tablePostfix);
					SafeGuard.isFalse(where.isEmpty(), DATASET_CAN_NOT_BE_BINDED);
					if (!whereArr.contains(where)) {
						whereArr.add(where);
					}
				}
			}
		}
	}

	/**
	 * Cursor for dataset groups
	 */
	static class Cursor {
		/**
		 * A cursor marks a run of consecutive condition data sets that are written as one group.
		 * index is the first one in the list and count is the run length. index -1 with count 1 is
		 * the start state, so the first next() moves to 0.
		 */
		int index;
		int count;
		boolean hasConditionalFields;
		/**
		 * notIN is set only for groups of more than one data set where every modified field has a
		 * condition and the first modified field's condition is NotEqual.
		 */
		boolean notIN;

		Cursor() {
			index = -1;
			count = 1;
			hasConditionalFields = false;
			notIN = false;
		}

		Cursor(int index, int count, boolean hasConditionalFields, boolean notIN) {
			this.index = index;
			this.count = count;
			this.hasConditionalFields = hasConditionalFields;
			this.notIN = notIN;
		}

		/**
		 * Brackets are needed only when the group holds more than one data set, since the members
		 * are joined with OR.
		 */
		void appendOpen(StringBuilder builder) {
			if (count > 1) {
				builder.append("(");
			}
		}

		void appendClose(StringBuilder builder) {
			if (count > 1) {
				builder.append(")");
			}
		}
		
		private static class FieldsComparator {
			private final AbstractDataSet dataSet1;
			private final String tableName1;
			private final int numFields1;
			private final Set<Integer> modifiedFields1;
			private final Map<Integer, ConditionEnum> fieldConditions1;
			
			public FieldsComparator(AbstractDataSet dataSet1) {
				this.dataSet1 = dataSet1;
				tableName1 = dataSet1.getTabName();
				numFields1 = dataSet1.numFields();
				modifiedFields1 = dataSet1.getModifiedFields();
				fieldConditions1 = dataSet1.getFieldConditions();
			}
			
			/**
			 * Data sets match when they use the same table, the same field count, the same number
			 * of field conditions and the same set of modified fields. Only the number of
			 * conditions is compared, not which condition each field has.
			 */
			public boolean matchModifiedFields(AbstractDataSet dataSet2) {
				String tableName2 = dataSet2.getTabName();
				int numFields2 = dataSet2.numFields();
				Set<Integer> modifiedFields2 = dataSet2.getModifiedFields();
				Map<Integer, ConditionEnum> fieldConditions2 = dataSet2.getFieldConditions();
				return tableName1.equals(tableName2)
						&& numFields1 == numFields2
						&& fieldConditions1.size() == fieldConditions2.size()
						&& modifiedFields1.equals(modifiedFields2);
			}
			
			/**
			 * A data set counts as conditional when it has any field condition, or when it has
			 * modified fields that all carry flag bit 2 in the first data set of the group.
			 * Conditional groups are written field by field instead of as a tuple list.
			 */
			public boolean hasConditionalFields(AbstractDataSet dataSet2) {
				Set<Integer> modifiedFields2 = dataSet2.getModifiedFields();
				return !dataSet2.getFieldConditions().isEmpty() 
						|| !modifiedFields2.isEmpty() && modifiedFields2.stream()
							.allMatch(field -> FlagTools.isFlag(dataSet1.getFieldFlags(field), 2));
			}
		}

		/**
		 * Extends count over the following data sets up to the first one that does not match. A
		 * run never skips a data set, so list order decides the grouping. hasConditionalFields
		 * becomes true if any member is conditional.
		 */
		private boolean match(int index, List<? extends AbstractDataSet> dataArr) {
			AbstractDataSet dataSet1 = dataArr.get(index);
			FieldsComparator fieldsComparator = new FieldsComparator(dataSet1);
			hasConditionalFields = fieldsComparator.hasConditionalFields(dataSet1);
			boolean equals = true;
			for (int nextIndex = index + 1; equals && nextIndex < dataArr.size(); nextIndex++) {
				AbstractDataSet dataSet2 = dataArr.get(nextIndex);
				if (fieldsComparator.matchModifiedFields(dataSet2)) {
					if (!hasConditionalFields) {
						hasConditionalFields = fieldsComparator.hasConditionalFields(dataSet2);
					}
					count++;
				} else {
					equals = false;
				}
			}
			return equals;
		}

		/**
		 * Moves to the group after the current one. For [A1, A2, A3, B1], where the A items match
		 * each other, the calls yield (index 0, count 3), then (3, 1), then false.
		 */
		boolean next(List<? extends AbstractDataSet> dataArr) {
			if (index + count < dataArr.size()) {
				// next index possible
				index += count;
				count = 1;
				notIN = false;
				match(index, dataArr);
			} else {
				// reset index to invalid
				index = -1;
				count = 1;
			}
			// A conditional group whose conditions are all NotEqual, one on each modified field,
			// is turned back into a tuple group written as NOT IN.
			if (hasConditionalFields && count > 1) {
				AbstractDataSet dataSet1 = dataArr.get(index);
				Map<Integer, ConditionEnum> fieldConditions1 = dataSet1.getFieldConditions();
				Set<Integer> modifiedFields1 = dataSet1.getModifiedFields();
				if (!modifiedFields1.isEmpty() && fieldConditions1.size() == modifiedFields1.size()) {
					int fieldIndex1 = modifiedFields1.iterator().next();
					ConditionEnum condition = fieldConditions1.get(fieldIndex1);
					if (ConditionEnum.NotEqual.equals(condition)) {
						hasConditionalFields = false;
						notIN = true;
					}
				}
			}
			// Returns false once index has been reset to -1 after the last group.
			return index >= 0 && index < dataArr.size() && count > 0;
		}
	}

	/**
	 * Each group is copied because next() keeps changing the single working cursor.
	 */
	private static List<Cursor> collectCursors(List<? extends AbstractDataSet> dataArr) {
		List<Cursor> cursorArr = new ArrayList<>();
		Cursor cursor = new Cursor();
		while (cursor.next(dataArr)) {
			cursorArr.add(new Cursor(cursor.index, cursor.count, cursor.hasConditionalFields, cursor.notIN));
		}
		return cursorArr;
	}
	
	private static final String getTableName(AbstractDataSet dataSet, String tablePostfix) {
		String result = dataSet.getTabName();
		if (!tablePostfix.isEmpty()) {
			result += StringUtils.SPACE;
			result += dataSet.getTabName();
			result += tablePostfix;
		}
		return result;
	}
	
	/**
	 * The ANY(ARRAY[...]) form is used only for exactly one field on PostgreSQL. PostgreSQL is
	 * detected from the connection URL or, when the URL is not an H2 one, from the DBI vendor
	 * name. A missing URL counts as an empty one.
	 */
	private static boolean isAnyArraySupported(SQLAccess sqlAcc, int[] modifiedFields) {
		String connectionURL = sqlAcc.getDb().getDatabase().getProperty("ConnectionURL");
		if (connectionURL == null) {
			connectionURL = "";
		}
		
		return modifiedFields.length == 1 && (
				connectionURL.startsWith("jdbc:postgresql")
				|| !connectionURL.startsWith("jdbc:h2") && sqlAcc.getDb().getDbiVendor().equalsIgnoreCase("PostgreSQL"));
	}

	private static boolean isAnySupported(SQLAccess sqlAcc, int[] modifiedFields) {
		return isAnyArraySupported(sqlAcc, modifiedFields);
	}
		
	/**
	 * Text counterpart of the operator part in prepareSQLParamField, used by the select fragments.
	 * On PostgreSQL, bit conditions use the & and | operators. On other vendors a comma separates
	 * field and value inside the bracket or BITAND( opened by the prefix.
	 */
	private static String getConditionalOperator(SQLAccess sqlAcc, AbstractDataSet dataSet2, int fieldIndex, ConditionEnum condition) {
		String s = switch (condition) {
			case BitAnd -> sqlAcc.getDb().getVendor().equals(DbVendor.POSTGRES) ? "&" : ",";
			case BitOr -> sqlAcc.getDb().getVendor().equals(DbVendor.POSTGRES) ? "|" : ",";
			case NotEqual -> "!=";
			case Less -> "<";
			case Greater -> ">";
			case LessOrEqual -> "<=";
			case GreaterOrEqual -> ">=";
			// quotes are doubled to keep the value inside the SQL literal
			case Like -> " LIKE('%" + StringUtils.replace(dataSet2.getStringField(fieldIndex), "'", "''") + "%')";
			default -> "=";
		};
		return s;
	}
	
	/**
	 * Closes what getConditionalOperatorPrefix opened. Bit tests compare with 0, and a zero value
	 * in a field with flag bit 2 also matches NULL. Example for Default: "(T.F=0 OR T.F IS NULL
	 * )".
	 */
	private static String getConditionalOperatorSufix(SQLAccess sqlAcc, String tableName1, AbstractDataSet dataSet2, int fieldIndex, ConditionEnum condition) {
		String s = switch (condition) {
			case BitAnd -> ")!=0";
            case BitOr -> (sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE) || sqlAcc.getDb().getVendor().equals(DbVendor.H2) ? ")" : "") + ")!=0";
            case Equal, Default -> isNullFieldAndZeroValue(dataSet2, fieldIndex) ? (" OR " + tableName1 + "." + dataSet2.getFieldName(fieldIndex) + " IS NULL )") : "";
            case NotEqual -> isNullFieldAndZeroValue(dataSet2, fieldIndex) ? (" AND " + tableName1 + "." + dataSet2.getFieldName(fieldIndex) + " IS NOT NULL )") : "";
            default -> "";
		};
		return s;
	}
			
	/**
	 * Prefix example for BitAnd on Oracle or H2: the full condition reads "BITAND(T.F,:1)!=0" once
	 * operator and suffix are added.
	 */
	private static String getConditionalOperatorPrefix(SQLAccess sqlAcc, String tablePostfix, String tableName1, AbstractDataSet dataSet2, int fieldIndex, ConditionEnum condition) {
		String s = switch (condition) {
			case BitAnd -> !sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE) && !sqlAcc.getDb().getVendor().equals(DbVendor.H2) ? "(" : "BITAND(";
            case BitOr -> getConditionalBitOrPrefix(sqlAcc, tablePostfix, tableName1, dataSet2, fieldIndex);
            case Equal, NotEqual, Default -> isNullFieldAndZeroValue(dataSet2, fieldIndex) ? "(" : "";
            default -> "";
        };
		return s;
	}
	
	/**
	 * On Oracle and H2 the BitOr test reads "(T.F+5-BITAND(T.F,5))!=0" for the value 5, with the
	 * value written literally in the prefix. Only the three integer types are accepted here.
	 */
	private static String getConditionalBitOrPrefix(SQLAccess sqlAcc, String tablePostfix, String tableName1, AbstractDataSet dataSet2, int fieldIndex) {
		StringBuilder builder = new StringBuilder();
		if (!sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE) && !sqlAcc.getDb().getVendor().equals(DbVendor.H2)) {
			builder.append("(");
		} else {
			builder.append("(");
			builder.append(tableName1);
			if (!tablePostfix.isEmpty()) {
				builder.append(tablePostfix);
			}
			builder.append(".");
			builder.append(dataSet2.getFieldName(fieldIndex));
			builder.append("+");
			switch (dataSet2.getFieldType(fieldIndex)) {
			case 1 -> builder.append(dataSet2.getShortField(fieldIndex));
			case 2 -> builder.append(dataSet2.getLongField(fieldIndex));
			case 16 -> builder.append(dataSet2.getLongLongField(fieldIndex));
			default -> SafeGuard.isTrue(false, UNSUPPORTED_FIELD_TYPE);
			}
			builder.append("-");
			builder.append("BITAND(");
		}
		return builder.toString();
	}
	
	/**
	 * Builds WHERE fragments with final bind numbers for the row, count and max selects. Unlike
	 * prepareSQLParams, consecutive data sets of one table are grouped by Cursor and written as IN
	 * or ANY tuple lists, or as OR-joined field conditions. Callers concatenate the fragments
	 * without a separator, so every fragment after the first starts with " AND ". Bind numbers
	 * start at :1.
	 */
	private static void prepareSelectWhereSQLParams(SQLAccess sqlAcc, List<? extends AbstractDataSet> dataArr, Set<String> fromArr, List<String> whereArr,
			List<SQLBinding<?>> bindArr, String tablePostfix) {
		fromArr.clear();
		whereArr.clear();
		bindArr.clear();
		List<Cursor> cursorArr = collectCursors(dataArr);
		ParamBinder paramBinder = new ParamBinder(bindArr, 1);
		for (int cursorIndex = 0; cursorIndex < cursorArr.size(); cursorIndex++) {
			Cursor cursor1 = cursorArr.get(cursorIndex);
			AbstractDataSet dataSet1 = dataArr.get(cursor1.index);
			String tableName1 = dataSet1.getTabName();
			String fromTableName1 = getTableName(dataSet1, tablePostfix);
			fromArr.add(fromTableName1);
			int[] modifiedFields = dataSet1.getModifiedFields().isEmpty() && dataSet1 instanceof DataSetKey ? dataSet1.getKeyList() : dataSet1
					.getModifiedFields().stream().mapToInt((Number e) -> e.intValue()).toArray();
			StringBuilder builder = new StringBuilder();
			// The AND prefix is needed only once a fragment exists and this group actually writes
			// fields. A group without modified fields writes nothing.
			if (!whereArr.isEmpty() && modifiedFields.length > 0) {
				builder.append(CMD_AND);
			}

			// Plain groups of more than one data set become tuple lists. Single data sets and
			// conditional groups are written as field conditions joined by AND and OR.
			if (cursor1.count > 1 && !cursor1.hasConditionalFields) {
				builder.append(collectForMutipleDataSets(sqlAcc, dataArr, tablePostfix, paramBinder, cursor1, modifiedFields));
			} else {
				builder.append(collectForSingleDataSet(sqlAcc, dataArr, tablePostfix, paramBinder, cursor1, tableName1, modifiedFields));
			}
			if (!builder.isEmpty()) {
				whereArr.add(builder.toString());
			}
			// Only neighbouring groups are joined, so the condition data sets must be ordered so
			// that each table follows a table it references.
			if (cursorIndex + 1 < cursorArr.size()) {
				collectForNextCursor(dataArr, whereArr, tablePostfix, cursorArr, cursorIndex, dataSet1, tableName1);
			}
		}
	}

	/**
	 * Adds the join condition between this group's table and the next group's table when the two
	 * differ. The condition is qualified with table names and gets an "AND" operator when it is
	 * not the first fragment. A join text already present is not added twice. An empty join means
	 * no reference links the tables, which raises DATASET_CAN_NOT_BE_BINDED.
	 */
	private static void collectForNextCursor(List<? extends AbstractDataSet> dataArr, List<String> whereArr, String tablePostfix, List<Cursor> cursorArr,
			int cursorIndex, AbstractDataSet dataSet1, String tableName1) {
		Cursor cursor2 = cursorArr.get(cursorIndex + 1);
		AbstractDataSet dataSet2 = dataArr.get(cursor2.index);
		String tableName2 = dataSet2.getTabName();
		if (!tableName1.equals(tableName2)) {
			StringBuilder where = DataSetTools.bindDatasets(!whereArr.isEmpty() ? "AND" : "", dataSet1, dataSet2, true, tablePostfix,
					tablePostfix);
			SafeGuard.isFalse(where.isEmpty(), DATASET_CAN_NOT_BE_BINDED);
			if (!whereArr.contains(where.toString())) {
				whereArr.add(where.toString());
			}
		}
	}

	/**
	 * Writes one condition per modified field, joined by AND, and joins the data sets of the group
	 * by OR. Two data sets with string fields a and b give "((T.a=:1 AND T.b=:2) OR (T.a=:3 AND
	 * T.b=:4))". Integer values appear as literals instead of ":n". The field list comes from the
	 * first data set of the group and is applied to every member.
	 */
	private static StringBuilder collectForSingleDataSet(SQLAccess sqlAcc, List<? extends AbstractDataSet> dataArr, String tablePostfix, ParamBinder paramBinder,
			Cursor cursor1, String tableName1, int[] modifiedFields) {
		StringBuilder builder = new StringBuilder();
		cursor1.appendOpen(builder);
		for (int tableIndex = 0; tableIndex < cursor1.count; tableIndex++) {
			AbstractDataSet dataSet2 = dataArr.get(cursor1.index + tableIndex);
			Map<Integer, ConditionEnum> fieldConditions2 = dataSet2.getFieldConditions();
			if (tableIndex > 0) {
				builder.append(CMD_OR);
			}
			cursor1.appendOpen(builder);
			for (int modifiedIndex = 0; modifiedIndex < modifiedFields.length; modifiedIndex++) {
				int fieldIndex = modifiedFields[modifiedIndex];
				if (modifiedIndex > 0) {
					builder.append(CMD_AND);
				}
				ConditionEnum condition = fieldConditions2.getOrDefault(fieldIndex, ConditionEnum.Default);
				builder
					.append(getConditionalOperatorPrefix(sqlAcc, tablePostfix, tableName1, dataSet2, fieldIndex, condition))
					.append(tableName1);
				if (!tablePostfix.isEmpty()) {
					builder.append(tablePostfix);
				}
				builder
					.append(".")
					.append(dataSet2.getFieldName(fieldIndex))
					.append(getConditionalOperator(sqlAcc, dataSet2, fieldIndex, condition));
				
				// A Like condition carries its value inside the SQL text, so no binding is added
				// for it.
				if (!ConditionEnum.Like.equals(condition)) {
					builder.append(paramBinder.add(dataSet2, fieldIndex));
				}
				builder.append(getConditionalOperatorSufix(sqlAcc, tableName1, dataSet2, fieldIndex, condition));
			}
			cursor1.appendClose(builder);
		}
		cursor1.appendClose(builder);
		return builder;
	}

	private static StringBuilder collectForMutipleDataSets(SQLAccess sqlAcc, List<? extends AbstractDataSet> dataArr,
			String tablePostfix, ParamBinder paramBinder, Cursor cursor1, int[] modifiedFields) {
		boolean isAnySupported = isAnySupported(sqlAcc, modifiedFields);
		if (isAnySupported) {
			return collectMutipleTulpeWithAny(sqlAcc, dataArr, paramBinder, tablePostfix, cursor1, modifiedFields);
		} else {
			return collectMutipleTulpeWithInOr(dataArr, paramBinder, tablePostfix, cursor1, modifiedFields);
		}
	}

	/**
	 * Hands out bind markers for the select fragments and collects the matching bindings. Values
	 * of types 1, 2 and 16 are written into the SQL as literals and get no binding. The marker
	 * number starts at the constructor value and grows by one per binding. Each binding's position
	 * is the list size at the time it is added, so starting at 1 keeps position 0 paired with
	 * ":1".
	 */
	private static class ParamBinder {
		private final List<SQLBinding<?>> bindArr;
		private int indexOfBind;
		
		public ParamBinder(List<SQLBinding<?>> bindArr, int indexOfBind) {
			this.bindArr = bindArr;
			this.indexOfBind = indexOfBind;
		}
		
		private String add(AbstractDataSet dataSet2, int fieldIndex) {
			return add(dataSet2, fieldIndex, false);
		}
		
		/**
		 * withTypeCast appends a PostgreSQL cast to literal integers, for example "42::int4" for
		 * type 2, as used inside ARRAY[...].
		 */
		private String add(AbstractDataSet dataSet2, int fieldIndex, boolean withTypeCast) {
			switch (dataSet2.getFieldType(fieldIndex)) {
			case 1, 2, 16 -> {
				// Hard code immediate value for short or integer
			}
			case 3 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getFloatField(fieldIndex)));
			case 4 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getDoubleField(fieldIndex)));
			case 5, 14 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getStringField(fieldIndex)));
			case 6 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getDateField(fieldIndex)));
			case 7 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getTimeField(fieldIndex)));
			case 8 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getDateTimeField(fieldIndex)));
			case 9 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getBlobField(fieldIndex)));
			case 12 -> bindArr.add(SQLBinding.bind(bindArr.size(), dataSet2.getNumberField(fieldIndex)));
			default -> SafeGuard.isTrue(false, UNSUPPORTED_FIELD_TYPE);
			}
			return getIndexOfBindParam(dataSet2, fieldIndex, withTypeCast);
		}
		
		/**
		 * These two sets must agree with the switch in add(). A type in indexBindedFields gets a
		 * marker and must have produced a binding there.
		 */
		private static Set<Integer> indexBindedFields = Set.of(4, 3, 5, 14, 6, 8, 7, 12, 9);
		private static Set<Integer> valueBindedFields = Set.of(1, 2, 16);

		/**
		 * The counter advances only for bound types, so literal values leave no gaps in the
		 * numbering.
		 */
		private int getIndexOfBind(AbstractDataSet dataSet2, int fieldIndex) {
			if (indexBindedFields.contains(dataSet2.getFieldType(fieldIndex))) {
				return indexOfBind++;
			} else {
				return indexOfBind;
			}
		}

		private String getIndexOfBindParam(AbstractDataSet dataSet2, int fieldIndex, boolean withTypeCast) {
			int fieldType = dataSet2.getFieldType(fieldIndex);
			if (valueBindedFields.contains(fieldType)) {
				if (withTypeCast) {
					// immediate value with an explicit integer type cast
					String result = dataSet2.getString(fieldIndex);
					return switch (fieldType) {
						case 1 -> result + "::int2";
						case 2 -> result + "::int4";
						case 16 -> result + "::int8";
						default -> result;
					};
				} else {
					return dataSet2.getString(fieldIndex);					
				}
			} else if (indexBindedFields.contains(fieldType)) {
				return ":" + getIndexOfBind(dataSet2, fieldIndex);
			} else {
				return StringUtils.EMPTY;
			}
		}
	}
	
	/**
	 * A single column is written bare. Several columns are written as "(T.a,T.b)" to match the
	 * tuple values.
	 */
	private static void appendAnyInFields(AbstractDataSet dataSet1, String tableName1, String tablePostfix, int[] modifiedFields, StringBuilder builder) {
		if (modifiedFields.length > 1) {
			builder.append("(");
		}
		for (int modifiedIndex = 0; modifiedIndex < modifiedFields.length; modifiedIndex++) {
			int fieldIndex = modifiedFields[modifiedIndex];
			if (modifiedIndex > 0) {
				builder.append(",");
			}
			builder.append(tableName1);
			if (!tablePostfix.isEmpty()) {
				builder.append(tablePostfix);
			}
			builder.append(".");
			builder.append(dataSet1.getFieldName(fieldIndex));
		}
		if (modifiedFields.length > 1) {
			builder.append(")");
		}
	}
	
	/**
	 * Builds "T.id = ANY(ARRAY[ 1::int4,2::int4 ]) " for a group of data sets. This form is chosen
	 * only on PostgreSQL with a single modified field.
	 */
	private static StringBuilder collectMutipleTulpeWithAny(SQLAccess sqlAcc, List<? extends AbstractDataSet> dataArr,
			ParamBinder paramBinder, String tablePostfix, Cursor cursor1, int[] modifiedFields) {
		StringBuilder builder = new StringBuilder();
		boolean isAnyArraySupported = isAnyArraySupported(sqlAcc, modifiedFields);
		AbstractDataSet dataSet1 = dataArr.get(cursor1.index);
		String tableName1 = dataSet1.getTabName();
		appendAnyInFields(dataSet1, tableName1, tablePostfix, modifiedFields, builder);
		if (cursor1.notIN) {
			builder.append(isAnyArraySupported ? " != ALL(ARRAY[ " : " != ALL( ");
		} else {
			builder.append(isAnyArraySupported ? " = ANY(ARRAY[ " : " = ANY( ");
		}
		for (int tupleIndex = 0; tupleIndex < cursor1.count; tupleIndex ++) {
			if (tupleIndex > 0) {
				builder.append(",");
			}
			if (modifiedFields.length > 1) {
				builder.append("(");
			}
			AbstractDataSet dataSet2 = dataArr.get(cursor1.index + tupleIndex);
			for (int modifiedIndex = 0; modifiedIndex < modifiedFields.length; modifiedIndex ++) {
				int fieldIndex = modifiedFields[modifiedIndex];
				if (modifiedIndex > 0) {
					builder.append(",");
				}
				builder.append(paramBinder.add(dataSet2, fieldIndex, true));
			}
			if (modifiedFields.length > 1) {
				builder.append(")");
			}
		}
		builder.append(isAnyArraySupported ? " ]) " : " ) ");
		return builder;
	}

	/**
	 * Writes the group as "(fields) IN ( (v),(v),... )" with at most IN_CLAUSE_TUPLE_LIMIT tuples
	 * per list. Larger groups are split into several lists joined by OR (by AND for NOT IN) and wrapped in brackets,
	 * so 2500 data sets give lists of 1000, 1000 and 500.
	 */
	private static StringBuilder collectMutipleTulpeWithInOr(List<? extends AbstractDataSet> dataArr, ParamBinder paramBinder,
		String tablePostfix, Cursor cursor1, int[] modifiedFields) {
		StringBuilder builder = new StringBuilder();
		if (cursor1.count > IN_CLAUSE_TUPLE_LIMIT) {
			builder.append("(");
		}
		for (int tupleIndex = 0; tupleIndex < cursor1.count; tupleIndex += IN_CLAUSE_TUPLE_LIMIT) {
			appendCursorTuple(builder, dataArr, paramBinder, tablePostfix, tupleIndex, cursor1, modifiedFields);
		}
		if (cursor1.count > IN_CLAUSE_TUPLE_LIMIT) {
			builder.append(")");
		}
		return builder;
	}

	private static void appendCursorTuple(StringBuilder builder, List<? extends AbstractDataSet> dataArr, ParamBinder paramBinder,
		String tablePostfix, int tupleIndex, Cursor cursor1, int[] modifiedFields) {
		AbstractDataSet dataSet1 = dataArr.get(cursor1.index);
		String tableName1 = dataSet1.getTabName();
		if (cursor1.count > IN_CLAUSE_TUPLE_LIMIT) {
			if (tupleIndex > 0) {
				builder.append(cursor1.notIN ? CMD_AND : CMD_OR);
			}
			builder.append("(");
		}
		appendAnyInFields(dataSet1, tableName1, tablePostfix, modifiedFields, builder);
		if (cursor1.notIN) {
			builder.append(" NOT");
		}
		builder.append(" IN ( ");
		// This chunk covers positions tupleIndex to tupleIndex + 999 inside the group, stopping at
		// count.
		for (int tableIndex = tupleIndex; tableIndex < tupleIndex + IN_CLAUSE_TUPLE_LIMIT && tableIndex < cursor1.count; tableIndex++) {
			if (tableIndex > tupleIndex) {
				builder.append(",");
			}
			AbstractDataSet dataSet2 = dataArr.get(cursor1.index + tableIndex);
			appendModifiedFields(builder, paramBinder, dataSet2, modifiedFields);
		}
		builder.append(")");
		if (cursor1.count > IN_CLAUSE_TUPLE_LIMIT) {
			builder.append(")");
		}
	}

	/**
	 * Every value tuple is bracketed, even with a single field, for example "(7)".
	 */
	private static void appendModifiedFields(StringBuilder builder, ParamBinder paramBinder, AbstractDataSet dataSet2, int[] modifiedFields) {
		builder.append("(");
		for (int modifiedIndex = 0; modifiedIndex < modifiedFields.length; modifiedIndex++) {
			int fieldIndex = modifiedFields[modifiedIndex];
			if (modifiedIndex > 0) {
				builder.append(",");
			}
			builder.append(paramBinder.add(dataSet2, fieldIndex));
		}
		builder.append(")");
	}

	/**
	 * Turns the condition fragments built by prepareSQLParam into one WHERE body and renumbers the
	 * bindings to match. Each ":%IDX%" marker becomes ":n", with n counted from bindIndex + 1.
	 * Fragments with identical text are folded into one IN or NOT IN list. bindArr must hold one
	 * binding per marker, in fragment order, and it is edited in place.
	 */
	private static StringBuilder prepareWhereParams(int bindIndex, List<StringBuilder> whereArr, List<SQLBinding<?>> bindArr) {
		int startBindIndex = bindIndex;
		StringBuilder builder = new StringBuilder();
		IntArray whereIndexArr = new IntArray();
		Map<Integer, IntArray> bindMap = new HashMap<>();
		// Fragments already folded into an earlier group are listed in whereIndexArr and skipped,
		// so each text is written once.
		for (int whereIndex1 = 0; whereIndex1 < whereArr.size(); whereIndex1++) {
			if (!whereIndexArr.contains(whereIndex1)) {
				StringBuilder where1 = whereArr.get(whereIndex1);
				if (whereIndex1 != 0) {
					builder.append(CMD_AND);
				}
				List<Integer> allEqualsArr = new ArrayList<>();
				for (int whereIndex2 = whereIndex1; whereIndex2 < whereArr.size(); whereIndex2++) {
					if (!whereIndexArr.contains(whereIndex2)) {
						StringBuilder where2 = whereArr.get(whereIndex2);
						Integer mapKey = Integer.valueOf(whereIndex2);
						IntArray mapData = bindMap.get(mapKey);
						// The numbers of a fragment are assigned once and cached in bindMap,
						// because the inner scan visits later fragments again for every outer
						// fragment.
						if (mapData == null) {
							mapData = new IntArray();
							int pos = -1;
							// Every marker gets the next number, in the order the fragments
							// appear. With bindIndex 0, the fragments "A=:%IDX%" and "B=:%IDX% AND
							// C=:%IDX%" map to {0:[0]} and {1:[1,2]}, which are later written as
							// :1, :2 and :3.
							while ((pos = where2.indexOf(DataSetTools.CMD_IDX, pos + 1)) != -1) {
								mapData.add(bindIndex++);
							}
							bindMap.put(mapKey, mapData);
						}
						// Only fragments whose text equals the current one are grouped. They
						// differ only in their bound values, which is what lets them share one IN
						// list.
						if (where1.toString().equals(where2.toString())) {
							whereIndexArr.add(whereIndex2);
							allEqualsArr.add(mapKey);
						}
					}
				}
				boolean firstEntry = true;
				boolean orClause = true;
				// equal clauses are grouped in chunks of 1000 entries
				Map<Integer, List<Integer>> allEqualsMap = allEqualsArr.stream().collect(Collectors.groupingBy(index -> (Integer)(index.intValue()/1000)));
				if (allEqualsMap.size() > 1) {
					builder.append("(");
				}
				for (Map.Entry<Integer, List<Integer>> entrySet : allEqualsMap.entrySet()) {
					List<Integer> equalsArr = entrySet.getValue();
					if (firstEntry) {
						firstEntry = false;
					} else {
						// Chunks of an IN group are joined with OR, and chunks of a NOT IN group
						// with AND. orClause is set while the head of the first chunk is written,
						// before any separator is needed.
						builder.append(orClause ? DataSetTools.CMD_OR : DataSetTools.CMD_AND);
					}
					for (int whereIndex3 = 0; whereIndex3 < equalsArr.size(); whereIndex3++) {
						Integer mapKey = equalsArr.get(whereIndex3);
						StringBuilder where3 = whereArr.get(mapKey);
						IntArray mapData = bindMap.get(mapKey);
						if (equalsArr.size() > 1) {
							if (whereIndex3 == 0) {
								// 1st index should return back where clause
								StringBuilder where4 = whereArr.get(mapKey);
								// The head of a group comes from its first fragment. "T.a=:%IDX%"
								// becomes "T.a IN (", and "T.a=:%IDX% AND T.b=:%IDX%" becomes
								// "(T.a,T.b) IN (". A fragment holding "!=" gives the NOT IN form
								// instead.
								int indexOf = where4.indexOf("!=:%IDX%");
								if (indexOf != -1) {
									// where clause with NOT IN
									orClause = false;
									if (mapData.size() > 1) {
										where4 = StringTools.searchAndReplace(where4, "!=:%IDX% AND ", ",", true);
									}
									where4 = StringTools.searchAndReplace(where4, "!=:%IDX%", StringUtils.EMPTY, true);
									if (mapData.size() > 1) {
										where4.insert(0, "(");
										where4.append(") NOT IN (");
									} else if (mapData.size() > 0){
										where4.append(" NOT IN (");
									}
								} else {
									if (mapData.size() > 1) {
										where4 = StringTools.searchAndReplace(where4, "=:%IDX% AND ", ",", true);
									}
									where4 = StringTools.searchAndReplace(where4, "=:%IDX%", StringUtils.EMPTY, true);
									if (mapData.size() > 1) {
										where4.insert(0, "(");
										where4.append(") IN (");
									} else if (mapData.size() > 0){
										where4.append(" IN (");
									}
								}
								builder.append(where4);
							}
							// Each member of the group is reduced to its bind numbers only. Three
							// equal fragments "T.a=:%IDX%" end as "T.a IN (:1,:2,:3)", and
							// two-field fragments end as "(T.a,T.b) IN ((:1,:2),(:3,:4))".
							where3.delete(0, where3.length());
							if (mapData.size() > 1) {
								where3.append("(");
							}
							for (int mapIndex = 0; mapIndex < mapData.size(); mapIndex++) {
								String indexOfBind = String.valueOf(mapData.get(mapIndex) + 1);
								if (mapIndex > 0) {
									where3.append(",");
								}
								where3.append(":");
								where3.append(indexOfBind);
							}
							if (mapData.size() > 1) {
								where3.append(")");
							}
							// The last member of a chunk closes the list opened by the head.
							if (whereIndex3 + 1 == equalsArr.size() && mapData.size() > 0) {
								where3.append(")");
							}
						} else {
							// A fragment without equal twins keeps its text. The loop writes its
							// numbers into its markers, one call per number.
							for (int mapIndex = 0; mapIndex < mapData.size(); mapIndex++) {
								String indexOfBind = String.valueOf(mapData.get(mapIndex) + 1);
								where3 = StringTools.searchAndReplace(where3, "%IDX%", indexOfBind, false);
							}
						}
						if (whereIndex3 > 0 && !where3.isEmpty()) {
							builder.append(",");
						}
						builder.append(where3);
					}
				}
				if (allEqualsMap.size() > 1) {
					builder.append(")");
				}
			}
		}

		// Second pass over the bindings. For the binding originally at list position i, the
		// expected marker is ":(startBindIndex + i + 1)", because bindIndex also advances for
		// removed entries. Bindings that report IsShortOrInteger are written into the SQL as
		// literals and removed. The rest are renumbered without gaps from startBindIndex + 1.
		int bufferPos = -1;
		bindIndex = startBindIndex;
		for (int mapIndex = 0; mapIndex < bindArr.size(); mapIndex++) {
			SQLBinding<?> bind = bindArr.get(mapIndex);
			String indexOfBind = ":" + (bindIndex + 1);
			bufferPos = builder.indexOf(indexOfBind);
			// Example with startBindIndex 0 and bindings [integer 5, string]: ":1" becomes "5",
			// ":2" becomes ":1", and the string binding gets index 0.
			if (bind.IsShortOrInteger()) {
				String stringValue = bind.getStringValue();
				builder.replace(bufferPos, bufferPos + indexOfBind.length(), stringValue);
				bindArr.remove(mapIndex--);
			} else {
				String newIndexOfBind = ":" + (startBindIndex + 1);
				builder.replace(bufferPos, bufferPos + indexOfBind.length(), newIndexOfBind);
				bind.setIndex(startBindIndex++);
			}
			bindIndex++;
		}

		return builder;
	}
	
	/**
	 * Allows to count the rows of a single table as specified data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets array of conditional dataset objects
	 * @return number of counted rows or 0
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int countRows(SQLAccess sqlAcc, Class<T> cls, AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		// count all or count distinct count
		selector.setDistinctSelect(true);
		return countRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to count the rows of a single table as specified data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets list of conditional dataset objects
	 * @return number of counted rows or 0
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int countRows(SQLAccess sqlAcc, Class<T> cls, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		// count all or count distinct count
		selector.setDistinctSelect(true);
		return countRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to count the rows of a single table as specified data set.
	 *
	 * @param <T>      DataSet type
	 * @param sqlAcc   to use
	 * @param cls      to create return the list with return datasets
	 * @param selector with condition data sets and/or additional values like
	 *                 order by,...
	 * @return number of counted rows or 0
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int countRows(SQLAccess sqlAcc, Class<T> cls, DataSetSelector selector) throws ComoException {
		// Counts the rows matching the selector's conditions. The target class's data set must be
		// among the condition data sets. With DISTINCT and a single key field the count is
		// COUNT(DISTINCT key); with several key fields COUNT(*) is used. A null selector returns 0
		// without a query.
		int result = 0;
		if (selector != null) {
			T dataSet = newInstance(cls);
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			Set<String> fromArr = new HashSet<>();
			List<String> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSelectWhereSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, bindArr, "");
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT COUNT(");
			if (mayAppendDistinct(dataSet, selector)) {
				int[] keyFields = dataSet.getKeyList();
				if (keyFields.length == 1) {
					builder.append(CMD_DISTINCT);
					appendFields(dataSet, StringUtils.EMPTY, keyFields, builder);
				} else {
					builder.append("*");
				}
			} else {
				builder.append("*");
			}
			builder.append(") FROM ");
			// The target table is added last. FROM is a set, so a table already joined by a
			// condition is not repeated, and the order of tables in FROM is not fixed.
			fromArr.add(tableName);
			appendFields(StringUtils.EMPTY, fromArr, builder);
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				for (String where : whereArr) {
					builder.append(where);
				}
			}
			if (!selector.getExistingDataSets().isEmpty()) {
				List<Pair<TableRefInfo[], DataSetSelector>> existingDataSets = selector.getExistingDataSets();
				// Each existing data set becomes an "AND EXISTS ( SELECT DISTINCT 1 FROM ... )"
				// subquery. Its tables carry the alias postfix "1", so "T T1" can name the same
				// table as the outer query. The join ties the sub-selector's first data set
				// (aliased) to the matching outer condition data set (unaliased).
				for (Pair<TableRefInfo[], DataSetSelector> existingDataSet : existingDataSets) {
					Set<String> fromArr1 = new HashSet<String>();
					List<StringBuilder> whereArr1 = new ArrayList<>(conditionDataSets.size());
					List<SQLBinding<?>> bindArr1 = new ArrayList<>();
					List<AbstractDataSet> conditionDataSets1 = existingDataSet.getSecond().getConditionDataSets();
					AbstractDataSet dataSet1 = conditionDataSets1.get(0);
					int indexOfExiting = selector.indexOfConditionDatas(dataSet1);
					AbstractDataSet dataSet2 = (AbstractDataSet) selector.getConditionDataSets().get(indexOfExiting);
					TableRefInfo[] tableRefInfoArr = existingDataSet.getFirst();
					StringBuilder where = DataSetTools.internalBindDatasets(tableRefInfoArr, new DataSetBindParam(StringUtils.EMPTY, dataSet1,
							dataSet2, true, "1", StringUtils.EMPTY));
					SafeGuard.isFalse(where.isEmpty(), DATASET_CAN_NOT_BE_BINDED);
					DataSetTools.prepareSQLParams(sqlAcc, conditionDataSets1, fromArr1, whereArr1, bindArr1, true, "1");
					whereArr1.add(where);
					// Subquery markers continue after the outer ones, so with 2 outer bindings
					// they start at :3. The subquery's bindings are then appended, keeping the
					// list in marker order.
					StringBuilder where1 = prepareWhereParams(bindArr.size(), whereArr1, bindArr1);
					bindArr.addAll(bindArr1);
					builder.append(CMD_EXISTS_SELECT_DITINCT1);
					builder.append(fromArr1.stream().collect(Collectors.joining(", ")));
					builder.append(CMD_WHERE);
					builder.append(where1);
					builder.append(" ) ");
				}
			}
			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			// Bindings are applied after compile, in list order, which is marker order.
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			try {
				sqlAcc.execute();
				if (sqlAcc.fetch()) {
					result = sqlAcc.getLongValue(0);
				}
			} catch (ComoException e) {
				throw e;
			} catch (Exception ex) {
				throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
			} finally {
				// endSelect runs in finally, so the cursor is closed on failure too. A
				// ComoException is rethrown as is, and other exceptions are wrapped.
				sqlAcc.endSelect();
			}
		}
		return result;
	}
	
	/**
	 * Allows to get a max value from a single column table as specified data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param field index of column
	 * @param conditionDataSets array of conditional dataset objects
	 * @return the max value of the column
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int maxRows(SQLAccess sqlAcc, Class<T> cls, int field, AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		// max select should be always distinct
		selector.setDistinctSelect(true);
		return maxRows(sqlAcc, cls, field, selector);
	}

	/**
	 * Allows to get a max value from a single column table as specified data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param field index of column
	 * @param conditionDataSets list of conditional dataset objects
	 * @return the max value of the column
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int maxRows(SQLAccess sqlAcc, Class<T> cls, int field, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		// max select should be always distinct
		selector.setDistinctSelect(true);
		return maxRows(sqlAcc, cls, field, selector);
	}

	/**
	 * Allows to get a max value from a single column table as specified data set.
	 *
	 * @param <T>      DataSet type
	 * @param sqlAcc   to use
	 * @param cls      to create return the list with return datasets
	 * @param field index of column
	 * @param selector with condition data sets and/or additional values like
	 *                 order by,...
	 * @return the max value of the column
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int maxRows(SQLAccess sqlAcc, Class<T> cls, int field, DataSetSelector selector) throws ComoException {
		// Same query structure as countRows, selecting MAX of the given column.
		int result = 0;
		if (selector != null) {
			T dataSet = newInstance(cls);
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			Set<String> fromArr = new HashSet<>();
			List<String> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSelectWhereSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, bindArr, "");
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT MAX(");
			builder.append(dataSet.getFieldName(field));
			builder.append(") FROM ");
			fromArr.add(tableName);
			builder.append(fromArr.stream().collect(Collectors.joining(", ")));
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				for (String where : whereArr) {
					builder.append(where);
				}
			}
			if (!selector.getExistingDataSets().isEmpty()) {
				List<Pair<TableRefInfo[], DataSetSelector>> existingDataSets = selector.getExistingDataSets();
				for (Pair<TableRefInfo[], DataSetSelector> existingDataSet : existingDataSets) {
					Set<String> fromArr1 = new HashSet<String>();
					List<StringBuilder> whereArr1 = new ArrayList<>(conditionDataSets.size());
					List<SQLBinding<?>> bindArr1 = new ArrayList<>();
					List<AbstractDataSet> conditionDataSets1 = existingDataSet.getSecond().getConditionDataSets();
					AbstractDataSet dataSet1 = conditionDataSets1.get(0);
					int indexOfExiting = selector.indexOfConditionDatas(dataSet1);
					AbstractDataSet dataSet2 = (AbstractDataSet) selector.getConditionDataSets().get(indexOfExiting);
					TableRefInfo[] tableRefInfoArr = existingDataSet.getFirst();
					StringBuilder where = DataSetTools.internalBindDatasets(tableRefInfoArr, new DataSetBindParam(StringUtils.EMPTY, dataSet1,
							dataSet2, true, "1", StringUtils.EMPTY));
					SafeGuard.isFalse(where.isEmpty(), DATASET_CAN_NOT_BE_BINDED);
					DataSetTools.prepareSQLParams(sqlAcc, conditionDataSets1, fromArr1, whereArr1, bindArr1, true, "1");
					whereArr1.add(where);
					StringBuilder where1 = prepareWhereParams(bindArr.size(), whereArr1, bindArr1);
					bindArr.addAll(bindArr1);
					builder.append(CMD_EXISTS_SELECT_DITINCT1);
					builder.append(fromArr1.stream().collect(Collectors.joining(", ")));
					builder.append(CMD_WHERE);
					builder.append(where1);
					builder.append(" ) ");
				}
			}
			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			try {
				sqlAcc.execute();
				if (sqlAcc.fetch()) {
					result = sqlAcc.getLongValue(0);
				}
			} catch (ComoException e) {
				throw e;
			} catch (Exception ex) {
				throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
			} finally {
				sqlAcc.endSelect();
			}
		}
		return result;
	}

	/**
	 * Returns true, if the specified dataset exists.
	 * 
	 * @param <T> DataSet type
	 * @param sqlAcc  to use
	 * @param cls     to create return the list with return datasets
	 * @param conditionDataSets array of conditional dataset objects
	 * @return true (exists) or false (does not exist)
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> boolean exists(SQLAccess sqlAcc, Class<T> cls, AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return exists(sqlAcc, cls, selector);
	}

	/**
	 * Returns true, if the specified dataset exists.
	 * 
	 * @param <T> DataSet type
	 * @param sqlAcc  to use
	 * @param cls     to create return the list with return datasets
	 * @param conditionDataSets list of conditional dataset objects
	 * @return true (exists) or false (does not exist)
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> boolean exists(SQLAccess sqlAcc, Class<T> cls, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return exists(sqlAcc, cls, selector);
	}

	/**
	 * Returns true, if the specified dataset exists.
	 * 
	 * @param <T> DataSet type
	 * @param sqlAcc   to use
	 * @param cls      to create return the list with return datasets
	 * @param selector with condition data sets and/or additional values like
	 *                 order by,...
	 * @return true (exists) or false (does not exist)
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> boolean exists(SQLAccess sqlAcc, Class<T> cls, DataSetSelector selector) throws ComoException {
		// Uses the %IDX% path of prepareSQLParams and prepareWhereParams. Columns are qualified
		// with table names only when a condition data set has a class other than the target or its
		// key.
		boolean result = false;
		if (selector != null) {
			T dataSet = newInstance(cls);
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			boolean sameDataSet = isSameDataSet(dataSet, conditionDataSets);
			Set<String> fromArr = new HashSet<>();
			List<StringBuilder> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, bindArr, !sameDataSet, StringUtils.EMPTY);
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT DISTINCT 1 FROM ");
			fromArr.add(tableName);
			builder.append(fromArr.stream().collect(Collectors.joining(", ")));
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				StringBuilder where = DataSetTools.prepareWhereParams(0, whereArr, bindArr);
				builder.append(where);
			}
			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			try {
				sqlAcc.execute();
				if (sqlAcc.fetch()) {
					result = sqlAcc.getLongValue(0) != 0;
				}
			} catch (ComoException e) {
				throw e;
			} catch (Exception ex) {
				throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
			} finally {
				sqlAcc.endSelect();
			}
		}
		return result;
	}

	/**
	 * Allows to retrieve rows and their fields of a single table as list of data
	 * set keysidentified by a data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets array of conditional dataset objects
	 * @return the list of found keys
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSetKey> List<T> getKeys(SQLAccess sqlAcc, Class<T> cls, AbstractDataSet... conditionDataSets) throws ComoException {
		return getRows(sqlAcc, cls, conditionDataSets);
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as list of data
	 * set identified by a data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets array of conditional dataset objects
	 * @return the list with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getRows(SQLAccess sqlAcc, Class<T> cls, AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return getRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to retrieve rows and their fields of a single table as list of data
	 * set keysidentified by a data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets list of conditional dataset object objects
	 * @return the list of found keys
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSetKey> List<T> getKeys(SQLAccess sqlAcc, Class<T> cls, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		return getRows(sqlAcc, cls, conditionDataSets);
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as list of data
	 * set identified by a data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets list of conditional dataset objects
	 * @return the list with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getRows(SQLAccess sqlAcc, Class<T> cls, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		if (conditionDataSets.isEmpty()) {
			return Collections.emptyList();
		}
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return getRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to retrieve rows and their fields of a single table as list of data
	 * set keysidentified by a data set.
	 *
	 * @param <T>      DataSet type
	 * @param sqlAcc   to use
	 * @param cls      to create return the list with return datasets
	 * @param selector with condition data sets and/or additional values like
	 *                 order by,...
	 * @return the list of found keys
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSetKey> List<T> getKeys(SQLAccess sqlAcc, Class<T> cls, DataSetSelector selector) throws ComoException {
		return getRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to retrieve rows and their fields of a single table as list of data
	 * set identified by a data set.
	 *
	 * @param <T>      DataSet type
	 * @param sqlAcc   to use
	 * @param dataSet for data set for table information
	 * @param selector with condition data sets and/or additional values like
	 *                 order by,...
	 * @param fields   optional fields to return
	 * @return the list with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getOldRows(SQLAccess sqlAcc, T dataSet, DataSetSelector selector, int... fields) throws ComoException {
		// Selects through the prepareSQLParams path, which folds equal condition entries into IN
		// lists via prepareWhereParams, instead of the cursor grouping used by getRows.
		List<T> result = new ArrayList<>();
		if (selector != null) {
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			boolean sameDataSet = isSameDataSet(dataSet, conditionDataSets);
			Set<String> fromArr = new HashSet<>();
			List<StringBuilder> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, bindArr, !sameDataSet, StringUtils.EMPTY);
			StringBuilder builder = new StringBuilder();
			builder.append(CMD_SELECT);
			if (mayAppendDistinct(dataSet, selector)) {
				builder.append(CMD_DISTINCT);
			}
			if (fields != null && fields.length != 0) {
				appendFields(dataSet, tableName, fields, builder);
			} else {
				appendFields(dataSet, tableName, dataSet.getFieldList(), builder);
			}
			builder.append(CMD_FROM);
			fromArr.add(tableName);
			appendFields(StringUtils.EMPTY, fromArr, builder);
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				StringBuilder where = DataSetTools.prepareWhereParams(0, whereArr, bindArr);
				builder.append(where);
			}
			appendGroupBy(builder, selector);
			appendOrderBy(builder, selector);

			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			sqlAcc.execute();
			IDataSetFetcher fetcher = new DataSetFetcher(sqlAcc, fields);
			result = fetcher.fetchRows(castClass(dataSet.getClass()));
		}
		return result;
	}

	/**
	 * Type 9 counts as blob, and so does type 14 declared with length Integer.MAX_VALUE.
	 */
	private static <T extends AbstractDataSet> boolean isBlob(T dataSet, int field) {
		return dataSet.getFieldType(field) == 9
				|| dataSet.getFieldType(field) == 14 && dataSet.getFieldLen(field) == Integer.MAX_VALUE;
	}

	/**
	 * Writes table-qualified columns and reports whether any of them is a blob. A null or empty
	 * field list selects every field from 0 to numFields() - 1.
	 */
	private static <T extends AbstractDataSet> boolean appendFields(StringBuilder fieldsBuilder, T dataSet, int... fields) {
		boolean containsBlob = false;
		if (fields != null && fields.length != 0) {
			for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
				int field = fields[fieldIndex];
				if (appendField(fieldsBuilder, dataSet, field, fieldIndex == 0)) {
					containsBlob = true;
				}
			}
		} else {
			for (int field = 0; field < dataSet.numFields(); field++) {
				if (appendField(fieldsBuilder, dataSet, field, field == 0)) {
					containsBlob = true;
				}
			}
		}
		return containsBlob;
	}

	private static <T extends AbstractDataSet> boolean appendField(StringBuilder fieldsBuilder, T dataSet, int field, boolean firstField) {
		if (!firstField) {
			fieldsBuilder.append(",");
		}
		fieldsBuilder.append(dataSet.getTabName());
		fieldsBuilder.append(".");
		fieldsBuilder.append(dataSet.getFieldName(field));
		return isBlob(dataSet, field);
	}

	/**
	 * Allows to retrieve rows and their fields of a single table as list of data
	 * set identified by a data set.
	 *
	 * @param <T>      DataSet type
	 * @param sqlAcc   to use
	 * @param cls      to create return the list with return datasets
	 * @param selector with condition data sets and/or additional values like
	 *                 order by,...
	 * @param fields   optional fields to return
	 * @return the list with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> List<T> getRows(SQLAccess sqlAcc, Class<T> cls, DataSetSelector selector, int... fields) throws ComoException {
		// Returns the rows of the target table that match the selector. fields limits the columns
		// read; an empty array reads all of them.
		List<T> result = new ArrayList<>();
		if (selector != null) {
			T dataSet = newInstance(cls);
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			Set<String> fromArr = new HashSet<>();
			List<String> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSelectWhereSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, bindArr, "");
			StringBuilder builder = new StringBuilder();
			builder.append(CMD_SELECT);
			StringBuilder fieldsBuilder = new StringBuilder();
			boolean containsBlob = appendFields(fieldsBuilder, dataSet, fields);
			// With a blob column DISTINCT is not applied. Rows are picked by key instead: "SELECT
			// cols FROM T WHERE (T.k) IN ( SELECT T.k FROM ... WHERE ... ) ". The subquery bracket
			// is closed after the EXISTS parts and before GROUP BY and ORDER BY.
			if (containsBlob) {
				// Special solution for blob fields
				builder.append(fieldsBuilder);
				builder.append(CMD_FROM);
				builder.append(tableName);
				builder.append(CMD_WHERE);
				builder.append("(");
				int[] keyFields = dataSet.getKeyList();
				StringBuilder keysBuffer = new StringBuilder();
				appendFields(dataSet, tableName, keyFields, keysBuffer);
				builder.append(keysBuffer);
				builder.append(") IN ( SELECT ");
				builder.append(keysBuffer);
			} else {
				if (mayAppendDistinct(dataSet, selector)) {
					builder.append(CMD_DISTINCT);
				}
				builder.append(fieldsBuilder);
			}
			fromArr.add(tableName);
			builder.append(CMD_FROM);
			builder.append(fromArr.stream().collect(Collectors.joining(", ")));
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				// Fragments are joined with no separator because each fragment after the first
				// already starts with " AND ".
				builder.append(whereArr.stream().collect(Collectors.joining()));
			}
			if (!selector.getExistingDataSets().isEmpty()) {
				List<Pair<TableRefInfo[], DataSetSelector>> existingDataSets = selector.getExistingDataSets();
				for (Pair<TableRefInfo[], DataSetSelector> existingDataSet : existingDataSets) {
					Set<String> fromArr1 = new HashSet<String>();
					List<StringBuilder> whereArr1 = new ArrayList<>(conditionDataSets.size());
					List<SQLBinding<?>> bindArr1 = new ArrayList<>();
					List<AbstractDataSet> conditionDataSets1 = existingDataSet.getSecond().getConditionDataSets();
					AbstractDataSet dataSet1 = conditionDataSets1.get(0);
					int indexOfExiting = selector.indexOfConditionDatas(dataSet1);
					AbstractDataSet dataSet2 = (AbstractDataSet) selector.getConditionDataSets().get(indexOfExiting);
					TableRefInfo[] tableRefInfoArr = existingDataSet.getFirst();
					StringBuilder where = DataSetTools.internalBindDatasets(tableRefInfoArr, new DataSetBindParam(StringUtils.EMPTY, dataSet1,
							dataSet2, true, "1", StringUtils.EMPTY));
					SafeGuard.isFalse(where.isEmpty(), DATASET_CAN_NOT_BE_BINDED);
					DataSetTools.prepareSQLParams(sqlAcc, conditionDataSets1, fromArr1, whereArr1, bindArr1, true, "1");
					whereArr1.add(where);
					StringBuilder where1 = prepareWhereParams(bindArr.size(), whereArr1, bindArr1);
					bindArr.addAll(bindArr1);
					builder.append(CMD_EXISTS_SELECT_DITINCT1);
					builder.append(fromArr1.stream().collect(Collectors.joining(", ")));
					builder.append(CMD_WHERE);
					builder.append(where1);
					builder.append(" ) ");
				}
			}
			if (containsBlob) {
				builder.append(" ) ");
			}
			appendGroupBy(builder, selector);
			appendOrderBy(builder, selector);

			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			sqlAcc.execute();
			// An empty field array is passed to the fetcher as null, the same as no field list.
			IDataSetFetcher fetcher = new DataSetFetcher(sqlAcc, fields != null && fields.length == 0 ? null : fields);
			result = fetcher.fetchRows(castClass(dataSet.getClass()));
		}
		return result;
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as list of data
	 * set identified by a data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets array of conditional dataset objects
	 * @return the fetcher with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> IDataSetFetcher fetchRows(SQLAccess sqlAcc, Class<T> cls, AbstractDataSet... conditionDataSets)
			throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return fetchRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as list of data
	 * set identified by a data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets list of conditional dataset objects
	 * @return the fetcher with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> IDataSetFetcher fetchRows(SQLAccess sqlAcc, Class<T> cls, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return fetchRows(sqlAcc, cls, selector);
	}

	/**
	 * Keys are always selected DISTINCT. Other data sets are selected DISTINCT only when the
	 * selector asks for it and the data set has no blob-like column.
	 */
	private static <T extends AbstractDataSet> boolean mayAppendDistinct(T dataSet, DataSetSelector selector) {
		return dataSet instanceof DataSetKey
				|| selector.getDistinctSelect() && Arrays.stream(dataSet.getFieldInfoArr())
					.noneMatch(field -> isBlob(dataSet, field.getIndex()));
	}

	/**
	 * Allows to retrieve rows and their contents of a single table as list of data
	 * set identified by a data set.
	 *
	 * @param <T>      DataSet type
	 * @param sqlAcc   to use
	 * @param cls      to create return the list with return datasets
	 * @param selector with condition data sets and/or additional values like
	 *                 order by,...
	 * @param fields   optional fields to return
	 * @return the fetcher with found data sets with their data.
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> IDataSetFetcher fetchRows(SQLAccess sqlAcc, Class<T> cls, DataSetSelector selector, int... fields)
			throws ComoException {
		// The executed statement is left open for the returned fetcher; unlike the count methods,
		// endSelect is not called here. A null selector returns null.
		IDataSetFetcher fetcher = null;
		if (selector != null) {
			T dataSet = newInstance(cls);
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			boolean sameDataSet = isSameDataSet(dataSet, conditionDataSets);
			Set<String> fromArr = new HashSet<>();
			List<StringBuilder> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, bindArr, !sameDataSet, StringUtils.EMPTY);
			StringBuilder builder = new StringBuilder();
			builder.append(CMD_SELECT);
			if (mayAppendDistinct(dataSet, selector)) {
				builder.append(CMD_DISTINCT);
			}
			if (fields != null && fields.length != 0) {
				appendFields(dataSet, tableName, fields, builder);
			} else {
				appendFields(dataSet, tableName, dataSet.getFieldList(), builder);
			}
			builder.append(CMD_FROM);
			fromArr.add(tableName);
			appendFields(StringUtils.EMPTY, fromArr, builder);
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				StringBuilder where = DataSetTools.prepareWhereParams(0, whereArr, bindArr);
				builder.append(where);
			}
			if (!selector.getExistingDataSets().isEmpty()) {
				List<Pair<TableRefInfo[], DataSetSelector>> existingDataSets = selector.getExistingDataSets();
				for (Pair<TableRefInfo[], DataSetSelector> existingDataSet : existingDataSets) {
					Set<String> fromArr1 = new HashSet<String>();
					List<StringBuilder> whereArr1 = new ArrayList<>(conditionDataSets.size());
					List<SQLBinding<?>> bindArr1 = new ArrayList<>();
					List<AbstractDataSet> conditionDataSets1 = existingDataSet.getSecond().getConditionDataSets();
					AbstractDataSet dataSet1 = conditionDataSets1.get(0);
					int indexOfExiting = selector.indexOfConditionDatas(dataSet1);
					AbstractDataSet dataSet2 = (AbstractDataSet) selector.getConditionDataSets().get(indexOfExiting);
					TableRefInfo[] tableRefInfoArr = existingDataSet.getFirst();
					StringBuilder where = DataSetTools.internalBindDatasets(tableRefInfoArr, new DataSetBindParam(StringUtils.EMPTY, dataSet1,
							dataSet2, true, "1", StringUtils.EMPTY));
					SafeGuard.isFalse(where.isEmpty(), DATASET_CAN_NOT_BE_BINDED);
					DataSetTools.prepareSQLParams(sqlAcc, conditionDataSets1, fromArr1, whereArr1, bindArr1, true, "1");
					whereArr1.add(where);
					StringBuilder where1 = prepareWhereParams(bindArr.size(), whereArr1, bindArr1);
					bindArr.addAll(bindArr1);
					builder.append(CMD_EXISTS_SELECT_DITINCT1);
					builder.append(fromArr1.stream().collect(Collectors.joining(", ")));
					builder.append(CMD_WHERE);
					builder.append(where1);
					builder.append(" ) ");
				}
			}

			appendGroupBy(builder, selector);
			appendOrderBy(builder, selector);

			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			sqlAcc.execute();
			if (fields != null && fields.length != 0) {
				fetcher = new DataSetFetcher(sqlAcc, fields);
			} else {
				fetcher = new DataSetFetcher(sqlAcc);
			}
		}
		return fetcher;
	}

	private static void appendFields(List<Pair<AbstractDataSet, IntArray>> dataSetsFields, StringBuilder builder) {
		boolean firstOrder = true;
		for (Pair<AbstractDataSet, IntArray> pair : dataSetsFields) {
			AbstractDataSet orderDataSet = pair.getFirst();
			String orderTableName = orderDataSet.getTabName();
			IntArray orderFields = pair.getSecond();
			if (!firstOrder) {
				builder.append(",");
			}
			appendFields(orderDataSet, orderTableName, orderFields.getArray(), builder);
			firstOrder = false;
		}
	}

	private static <T extends AbstractDataSet> void appendFields(T dataSet, String tableName, int[] fields, StringBuilder builder) {
		boolean firstOrder = true;
		for (int field : fields) {
			if (!firstOrder) {
				builder.append(",");
			}
			if (!StringUtils.isBlank(tableName)) {
				builder.append(tableName);
				builder.append(".");
			}
			builder.append(dataSet.getFieldName(field));
			firstOrder = false;
		}
	}

	/**
	 * A blank table name writes the names unqualified. This is also used for FROM lists, where
	 * each entry is a table name.
	 */
	private static void appendFields(String tableName, Collection<String> fields, StringBuilder builder) {
		boolean firstOrder = true;
		for (String field : fields) {
			if (!firstOrder) {
				builder.append(",");
			}
			if (!StringUtils.isBlank(tableName)) {
				builder.append(tableName);
				builder.append(".");
			}
			builder.append(field);
			firstOrder = false;
		}
	}

	private static void appendGroupBy(StringBuilder builder, DataSetSelector selector) {
		List<Pair<AbstractDataSet, IntArray>> dataSetsGrouping = selector.getDataSetsGrouping();
		if (!dataSetsGrouping.isEmpty()) {
			builder.append(" GROUP BY ");
			appendFields(dataSetsGrouping, builder);
		}
	}

	/**
	 * The direction is written once after the whole list, so in SQL it applies to the last
	 * ordering column only. A null ascending flag leaves the database default.
	 */
	private static void appendOrderBy(StringBuilder builder, DataSetSelector selector) {
		List<Pair<AbstractDataSet, IntArray>> dataSetsOrdering = selector.getDataSetsOrdering();
		if (!dataSetsOrdering.isEmpty()) {
			builder.append(DataSetTools.CMD_ORDERBY);
			appendFields(dataSetsOrdering, builder);
			if (selector.getAscendingOrder() != null) {
				builder.append(selector.getAscendingOrder() ? " ASC " : " DESC ");
			}
		}
	}

	/**
	 * Allows to delete a rows of a single table as specified data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets array of conditional dataset objects
	 * @return number of deleted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int delRows(SQLAccess sqlAcc, Class<T> cls, AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return delRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to delete a rows of a single table as specified data set.
	 *
	 * @param <T>               DataSet type
	 * @param sqlAcc            to use
	 * @param cls               to create return the list with return datasets
	 * @param conditionDataSets list of conditional dataset objects
	 * @return number of deleted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int delRows(SQLAccess sqlAcc, Class<T> cls, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return delRows(sqlAcc, cls, selector);
	}

	/**
	 * Allows to delete a rows of a single table as specified data set.
	 *
	 * @param <T>      DataSet type
	 * @param sqlAcc   to use
	 * @param cls      to create return the list with return datasets
	 * @param selector with condition data sets and other additional values
	 * @return number of deleted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int delRows(SQLAccess sqlAcc, Class<T> cls, DataSetSelector selector) throws ComoException {
		// With more than one table in FROM, rows are picked by key through a subquery: "DELETE
		// FROM T WHERE ( k ) IN ( SELECT T.k FROM T, U WHERE ... )". A table without a key list is
		// matched on all its fields. With no condition fragments the statement has no WHERE and
		// deletes every row of the table.
		if (selector != null) {
			T dataSet = newInstance(cls);
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			boolean sameDataSet = isSameDataSet(dataSet, conditionDataSets);
			Set<String> fromArr = new HashSet<>();
			List<StringBuilder> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, bindArr, !sameDataSet, StringUtils.EMPTY);
			StringBuilder builder = new StringBuilder();
			builder.append("DELETE FROM ");
			builder.append(tableName);
			if (!whereArr.isEmpty()) {
				if (fromArr.size() > 1) {
					builder.append(" WHERE ( ");
					int[] fields = dataSet.getKeyList();
					if (fields == null || fields.length == 0) {
						fields = dataSet.getFieldList();
					}
					appendFields(dataSet, StringUtils.EMPTY, fields, builder);
					builder.append(" ) IN ( SELECT ");
					appendFields(dataSet, tableName, fields, builder);
					builder.append(CMD_FROM);
					appendFields(StringUtils.EMPTY, fromArr, builder);
				}
				builder.append(CMD_WHERE);
				StringBuilder where = DataSetTools.prepareWhereParams(0, whereArr, bindArr);
				builder.append(where);
				if (fromArr.size() > 1) {
					builder.append(" )");
				}
			}
			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			sqlAcc.execute();
		}
		return sqlAcc.getCount();
	}

	/**
	 * Inserts the specified data set.
	 *
	 * @param <T>            DataSet data type
	 * @param sqlAcc         to use
	 * @param dataSet        the new data
	 * @param allocateNewKey true to allocate a new key
	 * @return number of inserted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int insRow(SQLAccess sqlAcc, T dataSet, boolean allocateNewKey) throws ComoException {
		return DataHandler.insRow(dataSet, sqlAcc, allocateNewKey);
	}

	/**
	 * Inserts the specified data set.
	 *
	 * @param <T>               DataSet data type
	 * @param sqlAcc            to use
	 * @param dataSet           the new data
	 * @param allocateNewKey    true to allocate a new key
	 * @param existsStatement   true for exists clause (or for not exists clause)
	 * @param conditionDataSets the array of condition datasets (or keys)
	 * @return number of inserted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int insRow(SQLAccess sqlAcc, T dataSet, boolean allocateNewKey, boolean existsStatement,
			AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return insRow(sqlAcc, dataSet, allocateNewKey, existsStatement, selector);
	}

	/**
	 * Inserts the specified data set.
	 *
	 * @param <T>        DataSet data type
	 * @param sqlAcc     to use
	 * @param dataArr    the list of new data to insert
	 * @return number of inserted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int insRows(SQLAccess sqlAcc, List<T> dataArr) throws ComoException {
		// Oracle uses DataHandler.insRows. Other vendors send multi-row INSERT statements of at
		// most INSROWS_LIMIT rows, so 250 rows go as 100, 100 and 50. The result is the sum of the
		// inserted counts.
		if (sqlAcc.getDb().getVendor() == DbVendor.ORACLE) {
			// Oracle
			return DataHandler.insRows(dataArr, sqlAcc);
		}
		// other vendors: multi row insert in chunks
		int count = 0;
		int chunk = DataSetTools.INSROWS_LIMIT;
		for (int index = 0; index < dataArr.size(); index += chunk) {
			// subList is a view on dataArr, so the list must not be changed while its chunks are
			// inserted.
			List<T> chunkDataArr = dataArr.subList(index,  Math.min(dataArr.size(), index + chunk));			
			count += insRowsPostgre(sqlAcc, chunkDataArr, null);
		}
		return count;
	}

	/**
	 * Inserts the specified data set.
	 *
	 * @param <T>        DataSet data type
	 * @param sqlAcc     to use
	 * @param dataArr    the list of new data to insert
	 * @param fields     the fields to insert
	 * @return number of inserted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int insRows(SQLAccess sqlAcc, List<T> dataArr, int[] fields) throws ComoException {
		if (sqlAcc.getDb().getVendor() == DbVendor.ORACLE) {
			// Oracle
			return DataHandler.insRows(dataArr, fields, sqlAcc);
		}
		int count = 0;
		int chunk = DataSetTools.INSROWS_LIMIT;
		for (int index = 0; index < dataArr.size(); index += chunk) {
			List<T> chunkDataArr = dataArr.subList(index,  Math.min(dataArr.size(), index + chunk));			
			count += insRowsPostgre(sqlAcc, chunkDataArr, fields);
		}
		return count;
	}


	/**
	 * Builds "INSERT INTO T (a,b,c) VALUES (5,:1,null),(...)" for all rows, using the column list
	 * of the first row or the given fields. Integer types are written as literals. Null strings,
	 * dates, blobs and numbers are written as the literal null. Every other value gets the next
	 * marker, with binding position = marker - 1. An empty or null list inserts nothing and
	 * returns 0.
	 */
	private static <T extends AbstractDataSet> int insRowsPostgre(SQLAccess sqlAcc, List<T> dataArr, int[] fields)
			throws ComoException {
		if (dataArr != null && !dataArr.isEmpty()) {
			AbstractDataSet dataSet0 = dataArr.get(0);
			String tableName = dataSet0.getTabName();
			StringBuilder builder = new StringBuilder();
			builder.append("INSERT INTO ");
			builder.append(tableName);
			builder.append(" (");
			int[] valueFields = fields != null ? fields : dataSet0.getFieldList();
			appendFields(dataSet0, StringUtils.EMPTY, valueFields, builder);
			builder.append(") VALUES ");
			int bindIndex = 0;
			List<SQLBinding<?>> bindArr = new ArrayList<>();
			for (int dataIndex = 0; dataIndex < dataArr.size(); dataIndex++) {
				AbstractDataSet data = dataArr.get(dataIndex);
				if (dataIndex > 0) {
					builder.append(",");
				}
				builder.append("(");
				for (int fieldIndex = 0; fieldIndex < valueFields.length; fieldIndex++) {
					double fvalue;
					String svalue;
					Date dvalue;
					byte[] bvalue;
					BigDecimal nvalue;
					int valueField = valueFields[fieldIndex];
					int fieldType = data.getFieldType(valueField);
					if (fieldIndex != 0) {
						builder.append(",");
					}
					switch (fieldType) {
						case 1, 2, 16 -> {
							// Hard code immediate value for short or integer
							builder.append(data.getString(valueField));
						}
						case 3, 4 -> {
							fvalue = fieldType == 3 ? data.getFloatField(valueField) : data.getDoubleField(valueField);
							builder.append(":");
							bindIndex++;
							builder.append(String.valueOf(bindIndex));
							bindArr.add(SQLBinding.bind(bindArr.size(), fvalue));
						}
						case 5, 14 -> {
							svalue = data.getStringField(valueField);
							if (svalue == null) {
								builder.append("null");
							} else {
								builder.append(":");
								bindIndex++;
								builder.append(String.valueOf(bindIndex));
								bindArr.add(SQLBinding.bind(bindArr.size(), svalue));
							}
						}
						case 6, 7, 8 -> {
							dvalue = fieldType == 6 ? data.getDateField(valueField) : fieldType == 7 ? data.getTimeField(valueField) : data.getDateTimeField(valueField);
							if (dvalue == null) {
								builder.append("null");
							} else {
								builder.append(":");
								bindIndex++;
								builder.append(String.valueOf(bindIndex));
								bindArr.add(SQLBinding.bind(bindArr.size(), dvalue));
							}
						}
						case 9 -> {
							bvalue = data.getBlobField(valueField);
							if (bvalue == null) {
								builder.append("null");
							} else {
								builder.append(":");
								bindIndex++;
								builder.append(String.valueOf(bindIndex));
								bindArr.add(SQLBinding.bind(bindArr.size(), bvalue));
							}
						}
						case 12 -> {
							nvalue = data.getNumberField(valueField);
							if (nvalue == null) {
								builder.append("null");
							} else {
								builder.append(":");
								bindIndex++;
								builder.append(String.valueOf(bindIndex));
								bindArr.add(SQLBinding.bind(bindArr.size(), nvalue));
							}
						}
						default -> SafeGuard.isTrue(false, UNSUPPORTED_FIELD_TYPE);
					}
				}
				builder.append(")");
			}
			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> sqlBinding : bindArr) {
				sqlBinding.bindValue(sqlAcc);
			}
			sqlAcc.execute();
			return sqlAcc.getCount();
		}
		return 0;
	}

	/**
	 * Inserts the specified data set.
	 *
	 * @param <T>            DataSet class type
	 * @param sqlAcc         to use
	 * @param dataSet        the new data
	 * @param allocateNewKey true to allocate a new key
	 * @param existsStatement true for exists clause (or for not exists clause)
	 * @param selector with condition data sets and other additional values
	 * @return number of inserted rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int insRow(SQLAccess sqlAcc, T dataSet, boolean allocateNewKey, boolean existsStatement,
			DataSetSelector selector) throws ComoException {
		// Builds "INSERT INTO T (cols) SELECT :1,...,:n [FROM dual] [WHERE [NOT] EXISTS ( SELECT
		// DISTINCT 1 FROM ... WHERE ... )]", so the row is inserted only when the condition holds.
		// The value markers are 1 to n for the n fields, the condition markers continue from n +
		// 1, and bindings are applied in that order.
		boolean newKeySet = false;
		if (allocateNewKey) {
			// A zero result from setKey marks a newly set key. If nothing is inserted, the key is
			// reset below so the data set does not keep a key for a row that does not exist.
			newKeySet = DataHandler.setKey(dataSet, sqlAcc) == 0;
		}
		String tableName = dataSet.getTabName();
		StringBuilder builder = new StringBuilder();
		builder.append("INSERT INTO ");
		builder.append(tableName);
		builder.append(" (");
		int[] allFields = dataSet.getFieldList();
		appendFields(dataSet, StringUtils.EMPTY, allFields, builder);
		builder.append(") SELECT ");
		int bindIndex = 0;
		for (int fieldIndex = 0; fieldIndex < allFields.length; fieldIndex++) {
			if (fieldIndex != 0) {
				builder.append(",");
			}
			builder.append(":");
			bindIndex++;
			builder.append(String.valueOf(bindIndex));
		}
		// Oracle needs a FROM clause in a SELECT, hence dual.
		if (DbVendor.ORACLE.equals(sqlAcc.getDb().getVendor())) {
			builder.append(" FROM dual ");
		}
		List<StringBuilder> setArr = new ArrayList<>();
		List<SQLBinding<?>> setBindArr = new ArrayList<>();
		List<SQLBinding<?>> whereBindArr = new ArrayList<>();
		// Every field is bound in field order, matching the markers written above.
		prepareSQLParam(sqlAcc, dataSet, allFields, setArr, setBindArr, new PrepareParam(false, StringUtils.EMPTY, false, false));
		if (selector != null) {
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			boolean sameDataSet = isSameDataSet(dataSet, conditionDataSets);
			Set<String> fromArr = new HashSet<>();
			List<StringBuilder> whereArr = new ArrayList<>(conditionDataSets.size());
			prepareSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, whereBindArr, !sameDataSet, StringUtils.EMPTY);
			builder.append(CMD_WHERE);
			if (!existsStatement) {
				builder.append("NOT ");
			}
			builder.append("EXISTS ( SELECT DISTINCT 1 FROM ");
			fromArr.add(tableName);
			builder.append(fromArr.stream().collect(Collectors.joining(", ")));
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				StringBuilder where = DataSetTools.prepareWhereParams(bindIndex, whereArr, whereBindArr);
				builder.append(where);
			}
			builder.append(")");
		}
		String cmd = builder.toString();
		sqlAcc.compile(cmd);
		for (SQLBinding<?> sqlBinding : setBindArr) {
			sqlBinding.bindValue(sqlAcc);
		}
		for (SQLBinding<?> sqlBinding : whereBindArr) {
			sqlBinding.bindValue(sqlAcc);
		}
		sqlAcc.execute();
		if (newKeySet && sqlAcc.getCount() == 0) {
			DataHandler.resetKey(dataSet);
		}
		return sqlAcc.getCount();
	}

	/**
	 * The specified data set is updated.
	 *
	 * @param <T>     DataSet class type
	 * @param sqlAcc  to use
	 * @param dataSet the identified data
	 * @return number of updated rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSet> int updRow(SQLAccess sqlAcc, T dataSet) throws ComoException {
		// Updates the row identified by the data set's own key. Without a key nothing is updated
		// and 0 is returned.
		AbstractDataSet key = dataSet.createKeyObj();
		if (key != null) {
			return DataSetTools.updRows(sqlAcc, dataSet, key);
		}
		return 0;
	}

	/**
	 * The specified data set is updated.
	 *
	 * @param <T>               DataSet class type
	 * @param sqlAcc            to use
	 * @param dataSet           the new data set object
	 * @param conditionDataSets array of conditional dataset objects
	 * @return number of updated rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int updRows(SQLAccess sqlAcc, T dataSet, AbstractDataSet... conditionDataSets) throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return updRows(sqlAcc, dataSet, selector);
	}

	/**
	 * The specified list of data sets is updated.
	 *
	 * @param <T>               DataSet class type
	 * @param sqlAcc            to use
	 * @param dataSet           the new data set object
	 * @param conditionDataSets list of conditional dataset objects
	 * @return number of updated rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int updRows(SQLAccess sqlAcc, T dataSet, List<? extends AbstractDataSet> conditionDataSets)
			throws ComoException {
		DataSetSelector selector = new DataSetSelector(conditionDataSets);
		return updRows(sqlAcc, dataSet, selector);
	}

	/**
	 * The change filter of updRows is used only when all of these hold: the connection URL is
	 * known and is neither H2 nor Oracle, the DBI vendor is not H2, the data set has no field
	 * conditions, and no modified field is a blob.
	 */
	private static <T extends AbstractDataSet> boolean isCoalesceSupported(SQLAccess sqlAcc, T dataSet) {
		String connectionURL = sqlAcc.getDb().getDatabase().getProperty("ConnectionURL");
		return !sqlAcc.getDb().getDbiVendor().equalsIgnoreCase("H2") && connectionURL != null
			&& !connectionURL.startsWith("jdbc:h2") && !connectionURL.startsWith("jdbc:oracle")
			&& dataSet.getFieldConditions().isEmpty() && dataSet.getModifiedFields().stream().noneMatch(field -> isBlob(dataSet, field));
	}
	
	/**
	 * The specified list of data sets is updated.
	 *
	 * @param <T> DataSet class type
	 * @param sqlAcc to use
	 * @param dataSet the new data set object
	 * @param selector with condition data sets and other additional values
	 * @return number of updated rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int updRows(SQLAccess sqlAcc, T dataSet, DataSetSelector selector) throws ComoException {
		return DataSetTools.updRows(sqlAcc, dataSet, selector, false);
	}

	/**
	 * The specified list of data sets is updated.
	 *
	 * @param <T>               DataSet class type
	 * @param sqlAcc            to use
	 * @param dataSet           the new data set object
	 * @param selector          with condition data sets and other additional
	 *                          values
	 * @param updateKeyFields   true to update key fields
	 * @return number of updated rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int updRows(SQLAccess sqlAcc, T dataSet, DataSetSelector selector, boolean updateKeyFields) throws ComoException {
		// Key fields are left out of the change filter unless updateKeyFields is set. Where the
		// filter is not supported, compareFields is empty and rows are updated even when they
		// already hold the new values.
		Set<Integer> keyFields = Arrays.stream(dataSet.getKeyList()).boxed().collect(Collectors.toSet());
		int[] compareFields = isCoalesceSupported(sqlAcc, dataSet) ? dataSet.getModifiedFields().stream()
				.filter(field -> updateKeyFields || !keyFields.contains(field))
				.mapToInt(Number::intValue).toArray() : new int[0];
		return DataSetTools.updRows(sqlAcc, dataSet, compareFields, selector, updateKeyFields);
	}
	
	/**
	 * Tells if the data sets use the same table
	 * 
	 * @param <T>           data set param
	 * @param dataSet       the data set
	 * @param conditionDataSets the dataset to check
	 * @return true (same table) or false (not the same table)
	 */
	public static <T extends AbstractDataSet> boolean isSameDataSet(T dataSet, List<AbstractDataSet> conditionDataSets) {
		// True when every condition data set is of the data set's class or of its key class; an
		// empty list gives true. Callers then write unqualified columns and no join subquery.
		Class<?> c1 = dataSet.getClass();
		Class<?> tempClass = c1;
		if (dataSet instanceof DataSet) {
			DataSet data = (DataSet) dataSet;
			DataSetKey key = data.createKeyObj();
			if (key != null) {
				tempClass = key.getClass();
			}
		}
		Class<?> c2 = tempClass;
		return conditionDataSets.stream().allMatch(conditionSet -> conditionSet.getClass().equals(c1) || conditionSet.getClass().equals(c2));
	}

	/**
	 * The specified list of data sets is updated.
	 *
	 * @param <T>               DataSet class type
	 * @param sqlAcc            to use
	 * @param dataSet           the new data set
	 * @param compareFields     an array of field index for additional comparison
	 * @param selector          with condition data sets and additional values
	 * @return number of updated rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int updRows(SQLAccess sqlAcc, T dataSet, int[] compareFields, DataSetSelector selector)
			throws ComoException {
		return DataSetTools.updRows(sqlAcc, dataSet, compareFields, selector, false);
	}

	/**
	 * The specified list of data sets is updated.
	 *
	 * @param <T>               DataSet class type
	 * @param sqlAcc            to use
	 * @param dataSet           the new data set
	 * @param compareFields     an array of field index for additional comparison
	 * @param selector          with condition datasets and other additional values
	 * @param updateKeyFields   true to update key fields
	 * @return number of updated rows
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> int updRows(SQLAccess sqlAcc, T dataSet, int[] compareFields, DataSetSelector selector, boolean updateKeyFields)
			throws ComoException {
		// Builds "UPDATE T SET a=:1,b=:2 WHERE ..." from the modified fields; key fields are
		// assigned only with updateKeyFields. When condition data sets come from other tables,
		// rows are picked by key: "WHERE ( k ) IN ( SELECT T.k FROM T, U WHERE ... )". Bindings
		// are applied SET first, then WHERE, then the compare values.
		if (selector != null) {
			SafeGuard.isTrue(selector.containsConditionDatas(dataSet), RETURNED_DATASET_MISSING);
			List<AbstractDataSet> conditionDataSets = selector.getConditionDataSets();
			Set<String> fromArr = new HashSet<>();
			List<StringBuilder> setArr = new ArrayList<>();
			List<SQLBinding<?>> setBindArr = new ArrayList<>();
			int[] keyFields = dataSet.getKeyList();
			Set<Integer> keyFieldsSet = Arrays.stream(keyFields).boxed().collect(Collectors.toSet());
			int[] modifiedFields = dataSet.getModifiedFields().stream().filter(field -> updateKeyFields || !keyFieldsSet.contains(field)).mapToInt((Number e) -> e.intValue()).toArray();
			prepareSQLParam(sqlAcc, dataSet, modifiedFields, setArr, setBindArr, new PrepareParam(false, StringUtils.EMPTY, false, true));
			boolean sameDataSet = isSameDataSet(dataSet, conditionDataSets);
			List<StringBuilder> whereArr = new ArrayList<>(conditionDataSets.size());
			List<SQLBinding<?>> whereBindArr = new ArrayList<>();
			String tableName = dataSet.getTabName();
			prepareSQLParams(sqlAcc, conditionDataSets, fromArr, whereArr, whereBindArr, !sameDataSet, StringUtils.EMPTY);
			StringBuilder builder = new StringBuilder();
			builder.append("UPDATE ");
			builder.append(tableName);
			builder.append(" SET ");
			int bindIndex = 0;
			for (int setIndex = 0; setIndex < setArr.size(); setIndex++) {
				if (setIndex != 0) {
					builder.append(",");
				}
				StringBuilder set = setArr.get(setIndex);
				// SET markers are numbered in order, and a fragment without a marker takes no
				// number. The WHERE numbering then starts after the last SET number.
				if (set.indexOf(DataSetTools.CMD_IDX) != -1) {
					bindIndex++;
					set = StringTools.searchAndReplace(set, DataSetTools.CMD_IDX, String.valueOf(bindIndex));
				}
				builder.append(set);
			}
			if (!sameDataSet) {
				builder.append(CMD_WHERE);
				builder.append("( ");
				if (keyFields.length != 0) {
					appendFields(dataSet, StringUtils.EMPTY, keyFields, builder);
					builder.append(CMD_IN_SELECT);
					appendFields(dataSet, tableName, keyFields, builder);
				} else {
					appendFields(dataSet, StringUtils.EMPTY, dataSet.getFieldList(), builder);
					builder.append(CMD_IN_SELECT);
					appendFields(dataSet, tableName, dataSet.getFieldList(), builder);
				}
				fromArr.add(tableName);
				builder.append(CMD_FROM);
				appendFields(StringUtils.EMPTY, fromArr, builder);
			}
			if (!whereArr.isEmpty()) {
				builder.append(CMD_WHERE);
				StringBuilder where = DataSetTools.prepareWhereParams(bindIndex, whereArr, whereBindArr);
				builder.append(where);
				// ORDER BY ends up inside the key subquery when the tables differ.
				appendOrderBy(builder, selector);
			}
			if (!sameDataSet) {
				builder.append(" )");
			}
			// The change filter adds "( a!=5 OR COALESCE(b,0)!=:4 )". Rows whose compared columns
			// already hold the new values are not matched, so the count covers only changed rows.
			if (compareFields.length != 0) {
				if (whereArr.isEmpty()) {
					builder.append(CMD_WHERE);
				}
				StringBuilder compareBuffer = new StringBuilder();
				Map<Integer, ConditionEnum> fieldConditions = dataSet.getFieldConditions();
				// Compare bindings follow the SET and WHERE bindings. With 2 SET bindings and 1
				// WHERE binding left after prepareWhereParams, the first compare value gets
				// position 3 and marker ":4".
				int indexOfBind = whereBindArr.size() + setBindArr.size();
				for (int compareIndex = 0; compareIndex < compareFields.length; compareIndex++) {
					int fieldIndex = compareFields[compareIndex];
					final ConditionEnum condition = fieldConditions.get(fieldIndex);
					// Increase and Decrease assign relative values, so there is no fixed value to
					// compare with.
					if (ConditionEnum.Increase.equals(condition) || ConditionEnum.Decrease.equals(condition)) {
						continue;
					}
					if (!compareBuffer.isEmpty()) {
						compareBuffer.append(" OR ");
					}
					int fieldFlags = dataSet.getFieldFlags(fieldIndex);
					// For fields with flag bit 2, NULL is compared as 0, '' or get_default_date(),
					// depending on the type.
					if ((fieldFlags & 2) != 0) {
						switch (dataSet.getFieldType(fieldIndex)) {
						case 1, 2, 3, 4, 16 -> compareBuffer.append(CMD_COALESCE).append(dataSet.getFieldName(fieldIndex)).append(",0)");
                        case 5, 9, 14 -> compareBuffer.append(CMD_COALESCE).append(dataSet.getFieldName(fieldIndex)).append(",'')");
                        case 8 -> compareBuffer.append(CMD_COALESCE).append(dataSet.getFieldName(fieldIndex)).append(",get_default_date())");
                        default -> compareBuffer.append(dataSet.getFieldName(fieldIndex));
                        }
					} else {
						compareBuffer.append(dataSet.getFieldName(fieldIndex));
					}
					compareBuffer.append("!=");
					switch (dataSet.getFieldType(fieldIndex)) {
					case 1 -> {
						// Negative literals are bracketed, for example "F!=(-3)".
						if (dataSet.getShortField(fieldIndex) < 0) {
							compareBuffer.append("(").append(dataSet.getString(fieldIndex)).append(")");
						} else {
							compareBuffer.append(dataSet.getString(fieldIndex));
						}
					}
					case 2 -> {
						if (dataSet.getLongField(fieldIndex) < 0) {
							compareBuffer.append("(").append(dataSet.getString(fieldIndex)).append(")");
						} else {
							compareBuffer.append(dataSet.getString(fieldIndex));
						}
					}
					case 3, 4 -> {
						whereBindArr.add(SQLBinding.bind(indexOfBind, dataSet.getFieldType(fieldIndex) == 3 ? dataSet.getFloatField(fieldIndex) : dataSet.getDoubleField(fieldIndex)));
						compareBuffer.append(":");
						compareBuffer.append(String.valueOf(++indexOfBind));
					}
					case 5, 14 -> {
						whereBindArr.add(SQLBinding.bind(indexOfBind, dataSet.getStringField(fieldIndex)));
						compareBuffer.append(":").append(String.valueOf(++indexOfBind));
					}
					case 6, 7, 8 -> {
						int type = dataSet.getFieldType(fieldIndex);
						whereBindArr.add(SQLBinding.bind(indexOfBind, type == 6 ? dataSet.getDateField(fieldIndex) : type == 7 ? dataSet.getTimeField(fieldIndex) : dataSet.getDateTimeField(fieldIndex)));
						compareBuffer.append(":").append(String.valueOf(++indexOfBind));
					}
					case 9 -> {
						whereBindArr.add(SQLBinding.bind(indexOfBind, dataSet.getBlobField(fieldIndex)));
						compareBuffer.append(":").append(String.valueOf(++indexOfBind));
					}
					case 12 -> {
						whereBindArr.add(SQLBinding.bind(indexOfBind, dataSet.getNumberField(fieldIndex)));
						compareBuffer.append(":").append(String.valueOf(++indexOfBind));
					}
					case 16 -> {
						if (dataSet.getLongLongField(fieldIndex) < 0) {
							compareBuffer.append("(").append(dataSet.getString(fieldIndex)).append(")");
						} else {
							compareBuffer.append(dataSet.getString(fieldIndex));
						}
					}
					default -> SafeGuard.isTrue(false, UNSUPPORTED_FIELD_TYPE);
					}
				}
				if (!compareBuffer.isEmpty()) {
					if (!whereArr.isEmpty()) {
						builder.append(CMD_AND);
					}
					builder.append("( ").append(compareBuffer).append(" )");
				}
			}
			String cmd = builder.toString();
			sqlAcc.compile(cmd);
			for (SQLBinding<?> setBind : setBindArr) {
				setBind.bindValue(sqlAcc);
			}
			for (SQLBinding<?> whereBind : whereBindArr) {
				whereBind.bindValue(sqlAcc);
			}
			sqlAcc.execute();
		}
		return sqlAcc.getCount();
	}
	
	/**
	 * Gets a list of key from a list of datsets
	 *
	 * @param <K>       data set key to use
	 * @param dataSetArr data sets to get the keys
	 * @param keyClass data set key class
	 * @return list of keys
	 * @param <T> any specific data set
	 */
	public static <K extends DataSetKey, T extends DataSet> List<K> getKeys(List<T> dataSetArr, Class<K> keyClass) {
		// Each key comes from createKeyObj of its data set and is cast to keyClass. A key of
		// another class throws ClassCastException.
		return dataSetArr.stream().map(d -> keyClass.cast(d.createKeyObj())).toList();
	}

	/**
	 * Sorts the incoming list of datasets by the list of
	 * keys 
	 *
	 * @param dataSetArr data sets to sort
	 * @param keySetArr keys to used as base of list sorting
	 * @param <T> any specific data set
	 * @param <K> any defined key
	 * @return list of sorted list of data sets
	 */	
	public static <K extends DataSetKey, T extends DataSet> List<T> sortByKeys(List<T> dataSetArr, List<K> keySetArr) {
		// The linked map keeps the order of keySetArr, and data sets are placed under their keys
		// by the keys' equals and hashCode. Keys without a data set are dropped. Data sets whose
		// key is not in keySetArr follow at the end. For duplicate keys the last data set wins.
		Map<K, T> dataMap = new LinkedHashMap<>();
		keySetArr.forEach(key -> dataMap.put(key, null));
		dataSetArr.forEach(data -> dataMap.put(DataSetTools.castObject(data.createKeyObj()), data));
		return dataMap.values().stream().filter(Objects::nonNull).toList();		
	}
	
	/**
	 * Gets a list of key from a list of datsets
	 *
	 * @param <K>       data set key parameter
	 * @param <T>       data set parameter
	 * @param cls       data set key to use
	 * @param dataSetArr data sets to get the keys
	 * @param fields  fields which represent data set key
	 * @return list of keys
	 * @throws ComoException
	 *             occurred errors
	 */
	public static <K extends DataSetKey, T extends AbstractDataSet> List<K> getKeys(Class<K> cls, List<T> dataSetArr, int... fields) throws ComoException {
		// Copies the given fields positionally into key fields 0, 1, ... of a new key. Only types
		// 1, 2 and 16 are supported; any other type throws. A null or empty list or field array
		// gives an empty list.
		List<K> result = new ArrayList<>();
		if (dataSetArr == null || dataSetArr.isEmpty() || fields == null || fields.length == 0) {
			// do nothing
		} else {
			for (T dataSet : dataSetArr) {
				K key = newInstance(cls);
				for (int index = 0; index < fields.length; index++) {
					int field = fields[index];
					int fieldType = dataSet.getFieldType(field);
					switch (fieldType) {
					case 1 -> key.setShortField(index, dataSet.getShortField(field));
					case 2 -> key.setLongField(index, dataSet.getLongField(field));
					case 16 -> key.setLongLongField(index, dataSet.getLongLongField(field));
					default -> throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED);
					}
				}
				result.add(key);
			}
		}
		return result;
	}

	/**
	 * Split the larger list into smaller
	 *
	 * @param <T>       data set key parameter
	 * @param dataSetArr list to split
	 * @param limit max size of every list to return
	 * @return split list to several lists with defined limit
	 */
	public static <T extends AbstractDataSet> List<List<T>> split(List<T> dataSetArr, int limit) {
		// The parts are subList views on the input list. limit must be positive, since it is the
		// loop step. 2500 entries with limit 1000 give parts of 1000, 1000 and 500.
		List<List<T>> result = new ArrayList<>();
		if (dataSetArr != null && !dataSetArr.isEmpty()) {
			for (int index = 0; index < dataSetArr.size(); index += limit) {
				result.add(dataSetArr.subList(index, Math.min(dataSetArr.size(), index + limit)));
			}
		}
		return result;
	}

	/**
	 * Drops the entire data table and the related sequence.
	 * (Only DB vendors Oracle and Postgres are supported)
	 *
	 * @param sqlAcc to use
	 * @param cls to create the data set of the table
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSet> void dropTable(SQLAccess sqlAcc, Class<T> cls) throws ComoException {

		// The sequence is named after the table with "_seq". Only Oracle and PostgreSQL are
		// handled; other vendors throw before any statement runs. On PostgreSQL a missing table is
		// ignored, but a missing sequence is not.
		T dataSet = newInstance(cls);

		// Oracle

		if (sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE)) {

				String command = "DROP TABLE " + dataSet.getTabName() + " CASCADE CONSTRAINTS";
				sqlAcc.compile(command);
				sqlAcc.execute();

				command = "DROP SEQUENCE " + dataSet.getTabName() + "_seq";
				sqlAcc.compile(command);
				sqlAcc.execute();

		// Postgres

		} else if (sqlAcc.getDb().getVendor().equals(DbVendor.POSTGRES)) {

				String command = "DROP TABLE IF EXISTS " + dataSet.getTabName() + " CASCADE";
				sqlAcc.compile(command);
				sqlAcc.execute();

				command = "DROP SEQUENCE " + dataSet.getTabName() + "_seq";
				sqlAcc.compile(command);
				sqlAcc.execute();

		// Default

		} else {
			throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED);
		}
	}

	/**
	 * Drops the specified fields from the table.
	 * (Only DB vendors Oracle and Postgres are supported)
	 *
	 * @param sqlAcc to use
	 * @param cls  to create DataSet
	 * @param fields an array with the fields to drop
	 * @throws ComoException occurred errors
	 */
	public static <T extends DataSet> void dropTableFields(SQLAccess sqlAcc, Class<T> cls, int... fields) throws ComoException {

			T dataSet = newInstance(cls);

			// Each column is dropped by its own statement. On another vendor the first iteration
			// throws, and an empty field list executes nothing.
			for(int field : fields) {

					// Oracle

					if (sqlAcc.getDb().getVendor().equals(DbVendor.ORACLE)) {

							String command = "ALTER  TABLE " + dataSet.getTabName() + " DROP COLUMN " + dataSet.getFieldName(field);
							sqlAcc.compile(command);
							sqlAcc.execute();

					// Postgres

					} else if (sqlAcc.getDb().getVendor().equals(DbVendor.POSTGRES)) {

							String command = "ALTER TABLE " + dataSet.getTabName() + " DROP COLUMN " + dataSet.getFieldName(field);
							sqlAcc.compile(command);
							sqlAcc.execute();

					// Default

					} else {
							throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED);
					}
			}
	}

	/**
	 * Unchecked cast with no runtime check, so a wrong type fails only where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> castClass(Class<?> clazz) {
		return (Class<T>) clazz;
	}

    @SuppressWarnings("unchecked")
    public static <T> T castObject(Object obj) {
        return (T) obj;
    }

	/**
	 * Creates an instance from the specified class.
	 * 
	 * @param <T> any data set constrained by abstract data set
	 * @param cls  to create new instance
	 * @return the new instance
	 * @throws ComoException occurred errors
	 */
	public static <T extends AbstractDataSet> T newInstance(Class<T> cls) throws ComoException {
		// The class needs a no-argument constructor that can be called reflectively. Any failure
		// is wrapped in a ComoException.
		T dataSet = null;
		try {
			dataSet = cls.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			throw new ComoException(DATASETTOOLS_FAILED, ErrorType.UNDEFINED, ex);
		}
		return dataSet;
	}
	
}
