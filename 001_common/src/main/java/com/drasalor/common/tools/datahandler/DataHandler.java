package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.KeyMgr;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.dataset.DataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.StringPool;
import com.drasalor.common.tools.types.CMDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that turn a dataset's field metadata into SQL, bind its values and read rows back
 * into it. Throughout this class, flag 1 marks a key field, and the type codes are the ones
 * handled in bindField and getField. The instance cannot be created.
 */
public final class DataHandler {
    /**
     * This is the stringpool used by getField. It is threadlocal to allow multithreaded access.
     */
    private static ThreadLocal<StringPool> dataHandlerStringPool = new ThreadLocal<StringPool>();

    /**
     * This method replaces the existing datahandler stringpool.
     * It may be null to disable use of stringpool.
     * <p><b>Note:</b> The datahandler stringpool must be set in every thread that uses the datahandler.</p>
     * - <a href=StringPool.html><code>StringPool</code></a>
     *
     * @param aStringPool new stringpool to use
     */
    public static void setStringPool(StringPool aStringPool) {
        // The pool is stored per thread. A pool set in one thread is not seen by any other.
        if (aStringPool != null) {
            dataHandlerStringPool.set(aStringPool);
        } else {
            // Passing null removes this thread's entry rather than storing null, which turns the
            // pool off for this thread.
            dataHandlerStringPool.remove();
        }
    }

    /**
     * This method returns the existing datahandler stringpool.
     * Returns null if no pool exists for the current thread.
     *
     * @return datahandler stringpool
     */
    public static StringPool getStringPool() {
        return dataHandlerStringPool.get();
    }

    /**
     * The versionfield auto detection constant, use when passing a versionfield.
     */
    public static final int VERSIONFIELD_AUTODETECT = -1;
    /**
     * Internal exception message for the "keymgt not initialized" case.
     */
    private static final String KEYMGT_NOT_INITIALZED = "The key management has not been initialized";


    /* Commands supported by dataset tools.
     *
     *
     * Parsing rules:
     *
     * A % sign followed by any of the parameters A, C, F, I, K, N, P, Q, T or V
     * has a special meaning. % must be doubled to produce
     * a single % sign in the output. Any other character following a % sign is
     * output AS IS, preceded by the % sign.
     * Text inside single quotes is copied unchanged.
     *
     * Parameters are as follows:
     * %F like %N, additionally the version field is set to MOD( version, 32767 ) + 1
     * %C like %K, additionally the version field is compared with its bound value
     * %N field = :val list for update command; key fields are omitted
     * %P primary key field on the table
     * %A column list for select command, prefixed with the table name
     * %I column list for insert command
     * %V :val list for insert command
     * %K field = :val  for keyfield(s)
     * %T table_name
     * %Q parenthesised list of the key column(s)
     * */
    private static final Command[] commonCommands = {
            new Command(0, 1, "SELECT %A FROM %T"),
            new Command(1, 3, "SELECT %A FROM %T WHERE %K"),
            new Command(2, 3, "DELETE FROM %T WHERE %K"),
            new Command(3, 2, "INSERT INTO %T ( %I ) VALUES ( %V )"),
            new Command(4, 2, "UPDATE %T SET %N WHERE %K"),
            new Command(5, 1, "SELECT MAX( %P ) FROM %T"),
            new Command(8, 2, "UPDATE %T SET %F WHERE %C"),
            new Command(9, 5, "UPDATE %T SET %F WHERE %K"),
            new Command(11, 3, "SELECT COUNT(*) FROM %T WHERE %K"),
            new Command(12, 1, "SELECT COUNT(*) FROM %T"),
            new Command(13, 3, "SELECT DISTINCT 1 FROM %T WHERE %K"),
            new Command(14, 2, "INSERT INTO %T ( %I ) SELECT %V FROM DUAL WHERE NOT EXISTS ( SELECT DISTINCT 1 FROM %T WHERE %K )")};

    /**
     * Helper method for SQLAccess.bind...<p>
     * Bind all fields in the passed {@link com.drasalor.common.tools.dataset.AbstractDataSet AbstractDataSet} to the cursor.<p>
     * Each field is bound at the position equal to its index in the dataset, with null checking enabled
     * (see {@link #bindField(AbstractDataSet, SQLAccess, int, int, boolean)}).
     *
     * @param dataSet            data set to retrieve data from.
     * @param acc                cursor to bind.
     * @param omitVersionField   <code>true</code> to omit the version field from the binding process.
     * @param versionFieldIndex  <code>VERSIONFIELD_AUTODETECT</code> to autodetect the version field location,
     *                           an int equal or greater than zero to cause the field of that index to be omitted
     *                           from the binding process.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void bindAll(AbstractDataSet dataSet, SQLAccess acc, boolean omitVersionField, int versionFieldIndex) throws ComoException {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        // The version field is detected only when it is to be omitted. If detection finds none
        // (-1), no field is omitted, because no loop index equals -1.
        if (omitVersionField && (versionFieldIndex == VERSIONFIELD_AUTODETECT)) {
            versionFieldIndex = findVersionField(dataSet);
        }
        for (int i = 0, count = dataSet.numFields(); i < count; i++) {
            // Binding position equals field index even when the version is skipped. That leaves a
            // gap exactly where parseSQL left out the version placeholder.
            if (!omitVersionField || i != versionFieldIndex) { // do we omit the version?
                bindField(dataSet, acc, i, i, true);
            }
        }
    }

    /**
     * Bind a number of fields in the passed dataset based on their index in the provided array to the cursor.<p>
     * The field fields[i] is bound at position startpos + i.<p>
     * Position numbering is based on the SQLAccess objects binding conventions (positions are zero based).
     *
     * @param dataSet       dataset to retrieve data from.
     * @param acc           cursor to be bound.
     * @param fields        an array of integers containing the indices - based on the dataset's indices - of the fields that should be bound.
     *                      The array size also specifies the amount of fields to be bound.
     * @param startpos      the starting position for binding.
     * @param bCheckNull    boolean value of whether or not the method should check for the NULL property.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void bindFields(AbstractDataSet dataSet, SQLAccess acc, int[] fields, int startpos, boolean bCheckNull) throws ComoException {
        // The positions are consecutive from startpos, regardless of which dataset indices are
        // listed.
        for (int i = 0; i < fields.length; i++) {
            bindField(dataSet, acc, fields[i], startpos + i, bCheckNull);
        }
    }

    /**
     * Binds a single field in the dataset (specified by its index in the dataset) to the specified position of the cursor.
     * <p>If bCheckNull is set and the field carries both flags 2 and 8, an empty value (zero, empty string,
     * default date, empty blob) is bound as NULL.</p>
     *
     * @param dataSet     data set to retrieve data from.
     * @param acc         cursor to bind.
     * @param idx         index of the field in the dataset.
     * @param pos         position to bind the actual field within the given cursor.
     * @param bCheckNull  true if the method should check for the NULL property.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void bindField(AbstractDataSet dataSet, SQLAccess acc, int idx, int pos, boolean bCheckNull) throws ComoException {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        SafeGuard.isTrue(idx < dataSet.numFields(), "Field index out of bounds");
        boolean checkNull = false;
        int nFlags = dataSet.getFieldFlags(idx);
        // NULL substitution applies only to fields carrying both flag 2 and flag 8. It also
        // requires the caller to ask for it. Otherwise empty values are bound as ordinary values.
        if (((nFlags & 2) != 0) && ((nFlags & 8) != 0)) {
            checkNull = bCheckNull;
        }
        switch (dataSet.getFieldType(idx)) {
            case 1: {
                short s = dataSet.getShortField(idx);
                // In this mode 0 stands for NULL, so a real zero cannot be stored in such a field.
                if (checkNull && (s == 0)) {
                    acc.bindNull(pos, 1);
                } else {
                    acc.bind(pos, s);
                }
            }
            break;

            case 2: {
                int i = dataSet.getLongField(idx);
                if (checkNull && (i == 0)) {
                    acc.bindNull(pos, 2);
                } else {
                    acc.bind(pos, i);
                }
            }
            break;

            case 16: {
                long l = dataSet.getLongLongField(idx);
                if (checkNull && (l == 0)) {
                    acc.bindNull(pos, 16);
                } else {
                    acc.bind(pos, l);
                }
            }
            break;

            case 3: {
                float f = dataSet.getFloatField(idx);
                if (checkNull && (f == 0)) {
                    acc.bindNull(pos, 3);
                } else {
                    acc.bind(pos, f);
                }
            }
            break;

            case 4: {
                double d = dataSet.getDoubleField(idx);
                if (checkNull && (d == 0)) {
                    acc.bindNull(pos, 4);
                } else {
                    acc.bind(pos, d);
                }
            }
            break;

            case 5:
            case 14: {
                String str = dataSet.getStringField(idx);
                // Types 5 and 14 share this branch, so the NULL is bound with the field's own type
                // code.
                if (checkNull && str.isEmpty()) {
                    acc.bindNull(pos, dataSet.getFieldType(idx));
                } else {
                    acc.bind(pos, str);
                }
            }
            break;

            case 6: {
                Date dateDate = dataSet.getDateField(idx);
                // A default date marks "no value" and is stored as NULL.
                if (checkNull && CMDate.isDefaultDate(dateDate)) {
                    acc.bindNull(pos, 6);
                } else {
                    acc.bind(pos, dateDate);
                }
            }
            break;

            case 7: {
                Date timeDate = dataSet.getTimeField(idx);
                if (checkNull && CMDate.isDefaultDate(timeDate)) {
                    acc.bindNull(pos, 7);
                } else {
                    acc.bind(pos, timeDate);
                }
            }
            break;

            case 8: {
                Date datetimeDate = dataSet.getDateTimeField(idx);
                if (checkNull && CMDate.isDefaultDate(datetimeDate)) {
                    acc.bindNull(pos, 8);
                } else {
                    acc.bind(pos, datetimeDate);
                }
            }
            break;

            case 9: {
                byte[] blob = dataSet.getBlobField(idx);
                if (checkNull && (blob.length == 0)) {
                    acc.bindNull(pos, 9);
                } else {
                    acc.bind(pos, blob);
                }
            }
            break;

            case 12: {
                BigDecimal number = dataSet.getNumberField(idx);
                // The zero test goes through doubleValue, so 0, 0.00 and -0 all bind as NULL.
                if (checkNull && (number.doubleValue() == 0)) {
                    acc.bindNull(pos, 12);
                } else {
                    acc.bind(pos, number);
                }
            }
            break;

            default:
                // Any type code not listed above aborts the bind.
                SafeGuard.isTrue(false, "Unsupported datatype");
        }
    }

    /**
     * <b>INTERNAL METHOD</b>
     * Helper method for SQLAccess.bind...<p>
     * Bind all key fields (flag 1) in the given dataset to the cursor, starting from position 0.
     *
     * @param dataSet data to be retrieved from
     * @param acc     cursor to be bound
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void bindKey(AbstractDataSet dataSet, SQLAccess acc) throws ComoException {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        int nCount = dataSet.numFields();
        int bindingIndex = 0;
        for (int idx = 0; idx < nCount; idx++) {
            if ((dataSet.getFieldFlags(idx) & 1) != 0) {
                // Key fields are bound at 0, 1, ... in field order, with no NULL substitution.
                // These positions meet the %K placeholders only when the dataset's key list names
                // the flag-1 fields in field order.
                bindField(dataSet, acc, idx, bindingIndex++, false);
            }
        }
    }

    /**
     * Compile the appropriate SQL statement for the given dataset. Works much like {@link #execute} except this method only compiles the cursor
     * with the generated SQL. The method does not perform any bindings.
     *
     * @param dataset    source dataset
     * @param acc        cursor to compile
     * @param commandId  command id to look up
     * @param commandV   contains override command forms. If null, it is ignored
     * @param fields     optional indices to fields used for %A or %I or %V.
     * @param keys       optional indices to fields used for %K
     * @param versionFld version is optional. Set to <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field
     *                   (field name ending in vnrs)
     * @throws ComoException thrown upon problems communicating with the database or profiler or if command id was not found
     * @see #execute
     * @see #getCommand(AbstractDataSet, int, com.drasalor.common.tools.datahandler.Command[], int[], int[], int)
     */
    public static void compile(AbstractDataSet dataset, SQLAccess acc, int commandId, Command[] commandV, int[] fields, int[] keys, int versionFld) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        // Only the SQL is prepared. The caller must bind in the same order that parseSQL numbered
        // the placeholders.
        String cmd = getCommand(dataset, commandId, commandV, fields, keys, versionFld);
        acc.compile(cmd);
    }

    /**
     * Fetch the next row from a cursor into a dataset (destructive write).<p>
     * The fields parameter determines which part of the dataset is written and in which order. Set fields to null to
     * write the entire dataset in native sequence (dataset.index[] = 0, 1, 2, ...)
     *
     * @param dataSet dataset to receive the fetched data
     * @param acc     cursor to fetch from
     * @param fields  optional array of indices to fields indicating which fields to write.
     * @return <code>true</code> if a row has been fetched (success), <code>false</code> if not
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #selRow
     */
    public static boolean fetchRow(AbstractDataSet dataSet, SQLAccess acc, int[] fields) throws ComoException {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        boolean gotData = acc.fetch();
        if (gotData) {
            // Without a fields list, the whole row is read, with field i taken from cursor
            // position i.
            if (fields != null) {
                getFields(dataSet, acc, fields, 0);
            } else { // all fields
                getRow(dataSet, acc, 0);
            }
        }
        return gotData;
    }

    /**
     * Helper for parseSQL. Builds an array of all fields in default order
     *
     * @param dataSet         dataset used
     * @param skipBlobsAndClob <code>true</code> to skip fields of type 9 and 10 in the result list.
     * @return an array of integers containing the indices of each field in the given dataset.
     */
    private static int[] fieldList(AbstractDataSet dataSet, boolean skipBlobsAndClob) {
        SafeGuard.notNull(dataSet, "Dataset must not be null");
        int count = dataSet.numFields();
        int realCount = 0;
        // The first pass fills Arr only until the first skipped field. That covers the common case
        // where nothing is skipped and Arr is already complete.
        boolean skipped = false;
        int[] Arr = new int[count];
        for (int i = 0; i < count; i++) {
            int type = dataSet.getFieldType(i);
            if (skipBlobsAndClob && ((type == 9) || (type == 10))) {
                skipped = true;
            } else {
                realCount++;
                if (!skipped) {
                    Arr[i] = i;
                }
            }
        }
        // If anything was skipped, the list is rebuilt compactly. Example: types [2, 9, 5] with
        // skipping give [0, 2].
        if (skipped) {
            Arr = new int[realCount];
            for (int i = 0, idx = 0; i < count; i++) {
                int type = dataSet.getFieldType(i);
                if ((type == 9) || (type == 10)) {
                    continue;
                }
                Arr[idx] = i;
                idx++;
            }
        }
        return Arr;
    }

    /**
     * This is an internal method for linear search in <code>Command</code> arrays for <code>Command</code> entries via their
     * associated command id.
     *
     * @param id  command id to search for
     * @param cmd array of <code>Command</code> objects representing the command set to search in.
     * @return <code>Command</code> object associated with the given command id, null if no such association exists in the given array.
     */
    private static Command findCommand(int id, Command[] cmd) {
        for (int i = 0; i < cmd.length; i++) {
            Command ptr = cmd[i];
            // The first entry with a matching id wins, so a later duplicate id in the same array
            // is never reached.
            if (ptr.getCommandId() == id) {
                return ptr;
            }
        }
        return null;
    }

    /**
     * Returns the index of the field in the given dataset that is considered to be
     * the dataset's primary key, or -1 if no field could be considered to be a key.<p>
     * The key field is the first field flagged as key (flag 1), provided it does not carry flag 8
     * and every further key field carries flag 8.
     *
     * @param dataSet the dataset to search in
     * @return index into dataset fieldlist of key field, -1 if unknown
     */
    public static int findKeyFld(AbstractDataSet dataSet) {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        int i;
        int ret = -1;
        // The first flag-1 field becomes the candidate. Any later flag-1 field must also carry
        // flag 8, otherwise there is no single key. Example: flags [1, 1|8] gives 0, [1, 1] gives
        // -1, and [1|8, 1] gives -1.
        for (i = 0; i < dataSet.numFields(); i++) {
            int f = dataSet.getFieldFlags(i);
            if ((f & 1) != 0) {
                if (ret < 0) {
                    ret = i;
                } else if ((f & 8) == 0) {
                    ret = -1;
                    break; // more than one key field, and no tiebreaker
                }
            }
        }
        // A candidate that itself carries flag 8 is rejected.
        if ((ret >= 0) && ((dataSet.getFieldFlags(ret) & 8) != 0)) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Returns the specified command from the provided command vector or from the DataSet-Tools command vector,
     * with all % elements substituted.
     * Note: this method never binds fields but it can expose exceptions caused by the parsing procedure itself.
     *
     * @param dataset         source dataset
     * @param command         id of the command to look up
     * @param commandV        contains override command forms. If null, it is ignored
     * @param selectedValues optional indices to fields
     * @param keyOrFieldValue optional indices to fields, overwrites key-retrieval from dataset
     * @param versionFld      version is optional. Set to <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field
     * @return the SQL/DDL command
     * @throws ComoException thrown if the command id was not found or the command could not be parsed
     */
    public static String getCommand(AbstractDataSet dataset, int command, Command[] commandV, int[] selectedValues, int[] keyOrFieldValue, int versionFld) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        // An unknown id is reported as an error rather than producing an empty statement.
        Command cmd = sqlTemplate(command, commandV);
        if (cmd == null) {
            throw new ComoException("Command id " + command + " not found", ErrorType.DATAHANDLER_COMMANDID_NOT_FOUND);
        }
        return parseSQL(dataset, cmd.getCommand(), selectedValues, keyOrFieldValue, false, versionFld);
    }

    /**
     * Reads the value at the given cursor position into the dataset field with the given index.
     * String values are passed through the thread's stringpool if one is set.
     *
     * @param dataSet  dataset to receive the fetched data
     * @param acc      cursor to fetch from
     * @param index    index of the field to receive
     * @param position position of the field to fetch
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #getFields(AbstractDataSet, com.drasalor.common.tools.database.SQLAccess, int[], int)
     */
    private static void getField(AbstractDataSet dataSet, SQLAccess acc, int index, int position) throws ComoException {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        SafeGuard.isTrue(index < dataSet.numFields(), "Index out of bounds");

        switch (dataSet.getFieldType(index)) {
            case 1:
                dataSet.setShortField(index, acc.getShortValue(position));
                break;
            case 2:
                dataSet.setLongField(index, acc.getLongValue(position));
                break;
            case 16:
                dataSet.setLongLongField(index, acc.getLongLongValue(position));
                break;
            case 3:
                dataSet.setFloatField(index, acc.getFloatValue(position));
                break;
            case 4:
                dataSet.setDoubleField(index, acc.getDoubleValue(position));
                break;
            case 5:
            case 14:
                String value = acc.getStringValue(position);
                // The pool belongs to the current thread. Without one, strings are stored exactly
                // as read from the cursor.
                StringPool sp = dataHandlerStringPool.get();
                if (sp != null) {
                    value = sp.checkOut(value);
                }
                dataSet.setStringField(index, value);
                break;
            case 6:
                dataSet.setDateField(index, acc.getDateValue(position));
                break;
            case 7:
                // Time and datetime columns are read through the same date getter and differ only
                // in the dataset setter.
                dataSet.setTimeField(index, acc.getDateValue(position));
                break;
            case 8:
                dataSet.setDateTimeField(index, acc.getDateValue(position));
                break;
            case 9:
                dataSet.setBlobField(index, acc.getBlobValue(position));
                break;
            case 12:
                dataSet.setNumberField(index, acc.getNumberValue(position));
                break;
            default:
                SafeGuard.isTrue(false, "Unsupported data type");
        }
    }

    /**
     * Get a subset of fields in the given order (array) into a dataset.
     * The field fields[i] is read from cursor position lastPosition + i.
     *
     * @param dataset      dataset to receive the fetched fields
     * @param acc          cursor to fetch from
     * @param fields       indices of the fields to be fetched from the cursor
     * @param lastPosition offset of the first cursor position to read, 0 for none.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #bindFields(AbstractDataSet, SQLAccess, int[], int, boolean)
     */
    public static void getFields(AbstractDataSet dataset, SQLAccess acc, int[] fields, int lastPosition) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        SafeGuard.notNull(fields, "Field array must not be null");
        for (int i = 0; i < fields.length; i++) {
            getField(dataset, acc, fields[i], lastPosition + i);
        }
        // Loaded values are marked as unmodified, so a freshly read row carries no pending
        // changes.
        dataset.clearModifiedFields();
    }

    /**
     * Get a subset of fields in a dataset. Fields are read from specific positions in the cursor into the specified positions in the dataset.
     *
     * @param dataset     dataset to receive the fetched fields
     * @param acc         cursor to fetch from
     * @param indexFields mapping cursorIndex-&gt;datasetIndex determining which cursorVariable is written
     *                    to which dataset position.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void getFields(AbstractDataSet dataset, SQLAccess acc, Map<Integer, Integer> indexFields) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        SafeGuard.notNull(indexFields, "Fields must not be null");
        // The map key is the cursor position and the value is the dataset index. Reads follow the
        // map's iteration order.
        for (Map.Entry<Integer, Integer> entry : indexFields.entrySet()) {
            getField(dataset, acc, entry.getValue(), entry.getKey());
        }
        dataset.clearModifiedFields();
    }

    /**
     * Get values for all fields of the given dataset (in their native order) from the given cursor.
     * Field i is read from cursor position lastPosition + i.
     *
     * @param dataset      dataset to receive the data
     * @param acc          cursor to fetch from
     * @param lastPosition offset of the first cursor position to read, 0 for none.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #bindAll
     */
    public static void getRow(AbstractDataSet dataset, SQLAccess acc, int lastPosition) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        int count = dataset.numFields();
        for (int i = 0; i < count; i++) {
            getField(dataset, acc, i, lastPosition + i);
        }
        dataset.clearModifiedFields();
    }

    /**
     * Get values for all fields of a newly created dataset based on the provided class.
     * Dataset fields are read in their native order from the given cursor.
     * Field i is read from cursor position lastPosition + i.
     *
     * @param datasetClass class of dataset to receive the data
     * @param acc          cursor to fetch from
     * @param lastPosition offset of the first cursor position to read, 0 for none.
     * @param <T>          type of the dataset
     * @return builded dataset
     * @throws ComoException thrown upon problems communicating with the database or profiler or if the dataset could not be created
     */
    public static <T extends AbstractDataSet> T getRow(Class<T> datasetClass, SQLAccess acc, int lastPosition) throws ComoException {
        T dataset = newDataSet(datasetClass);
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        int count = dataset.numFields();
        for (int i = 0; i < count; i++) {
            getField(dataset, acc, i, lastPosition + i);
        }
        dataset.clearModifiedFields();
        return dataset;
    }

    /**
     * Searches the given integer array for the given search value.<p>
     * The array index of the first match will be returned, or -1 if no match was found
     * or the array is null.
     *
     * @param lookFor search value.
     * @param arr     array to search in, may be null.
     * @return index into arr of the first array element containing the search value.
     */
    private static int indexOf(int lookFor, int[] arr) {
        // A null array is treated like an empty one, so a missing key list means "not a key"
        // rather than an error.
        if (arr != null) for (int i = 0; i < arr.length; i++)
            if (arr[i] == lookFor) return i;
        return -1;
    }

    /**
     * Insert a row based on DataSet.
     * If requested and the key field is 0, a new key is fetched from the key management and placed in the dataset.
     *
     * @param dataset         source dataset
     * @param acc             cursor to execute in
     * @param wantGeneratedID set to true to allocate a new key if the key field is 0
     * @return returns number of rows inserted
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static int insRow(AbstractDataSet dataset, SQLAccess acc, boolean wantGeneratedID) throws ComoException {
        return insRow(dataset, acc, wantGeneratedID, false);
    }

    /**
     * Helper method for SQLAccess::bind...<p>
     * Insert a row based on DataSet, fetches the value for the key automatically (KEYMGT) and places it in the dataset if 0.
     *
     * @param dataset         source dataset
     * @param acc             cursor to execute in
     * @param wantGeneratedID set to true to allocate a new key if the key field is 0.
     *                        Only available if the dataset has a single key field
     * @param doesNotExists   true to insert only if the table does not contain the row yet
     * @return returns number of rows inserted (0 if the row already existed)
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static int insRow(AbstractDataSet dataset, SQLAccess acc, boolean wantGeneratedID, boolean doesNotExists) throws ComoException {

        // on Postgres or without blob fields the existence check is done by the INSERT ... WHERE NOT EXISTS statement
        if (doesNotExists &&
                (DbVendor.POSTGRES.equals(acc.getDb().getVendor()) ||
                        Arrays.stream(dataset.getFieldInfoArr()).noneMatch(field -> field.getType() == 9))) {
            // INSERT ... WHERE NOT EXISTS makes the existence check part of the statement, so a
            // row that already exists yields a count of 0. This path is taken on Postgres, or when
            // the dataset has no type-9 field.
            return insRowImpl(dataset, acc, wantGeneratedID, doesNotExists);
        }

        // get keys of table
        int[] keys = dataset.getKeyList();
        // Without declared keys, all fields identify the row for the existence check.
        if (keys == null || keys.length == 0) {
            keys = dataset.getFieldList();
        }

        // Otherwise the existence check is a separate query before a plain insert, and it returns
        // 0 without inserting when a match is found.
        if (doesNotExists && DataSetTools.exists(acc, dataset, keys)) {       // exists check
            return 0;
        }

        return insRowImpl(dataset, acc, wantGeneratedID, false);
    }

    private static int insRowImpl(AbstractDataSet dataset, SQLAccess acc, boolean wantGeneratedID, boolean doesNotExists) throws ComoException {

        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");

        // The key is allocated before compiling, so the new value is part of the bound row.
        if (wantGeneratedID) {
            int ret = setKey(dataset, acc);
            // setKey returns -1 when no key was allocated. The uniqueness handling below then
            // leaves the key management untouched, because the key came from the caller.
            if (ret == -1) {
                wantGeneratedID = false;
            }
        }
        if (doesNotExists) {
            String cmd = getCommand(dataset, 14, null, null, null, VERSIONFIELD_AUTODETECT);
            acc.compile(cmd);
        } else {
            compile(dataset, acc, 3, null, null, null, VERSIONFIELD_AUTODETECT);
        }
        try {
            bindAll(dataset, acc, false, VERSIONFIELD_AUTODETECT);
            acc.execute();
        } catch (ComoException ce) {
            // A duplicate on a freshly allocated key means the key management is behind the
            // table's contents. Its keys are initialized again for this table and field before the
            // error is passed on. The insert itself is not retried here.
            if ((ce.getErrorType() == ErrorType.DATABASE_UNIQUENESS_VIOLATION) && (wantGeneratedID)) {
                KeyMgr keyMgr = acc.getDb().getKeyMgr();
                int index = findKeyFld(dataset);
                if ((keyMgr != null) && (index >= 0)) {
                    keyMgr.initKeys(acc, dataset.getTabName(), dataset.getFieldName(index));
                }
            }
            throw ce;
        }
        return acc.getCount();
    }

    /**
     * Insert one (1) row for each dataset in the given list into the given database.
     * On Oracle via JDBC the rows are inserted as a batch.
     *
     * @param dataSets       list of datasets to insert
     * @param acc            cursor used to insert data
     * @param <T>            dataset class type
     * @return number of rows inserted
     * @throws ComoException thrown upon processing exceptions
     */

    public static <T extends AbstractDataSet> int insRows(List<T> dataSets, SQLAccess acc) throws ComoException {
        // Only Oracle through JdbcDb uses batching. Every other combination inserts row by row.
        if (DbVendor.ORACLE.equals(acc.getDb().getVendor()) && acc.getDb() instanceof JdbcDb) {
            return insRowsJdbcOracle(dataSets, null, acc);
        } else {
            return insRowsOthers(dataSets, null, acc);
        }
    }

    /**
     * Insert one (1) row for each dataset in the given list into the given database.
     * On Oracle via JDBC the rows are inserted as a batch.
     * Binds and inserts only field in the provided list
     *
     * @param dataSets       list of datasets to insert
     * @param indices        array of field indices of field to bind
     * @param acc            cursor used to insert data
     * @param <T>            dataset class type
     * @return number of rows inserted
     * @throws ComoException thrown upon processing exceptions
     */
    public static <T extends AbstractDataSet> int insRows(List<T> dataSets, int[] indices, SQLAccess acc) throws ComoException {
        if (DbVendor.ORACLE.equals(acc.getDb().getVendor()) && acc.getDb() instanceof JdbcDb) {
            return insRowsJdbcOracle(dataSets, indices, acc);
        } else {
            return insRowsOthers(dataSets, indices, acc);
        }
    }

    private static <T extends AbstractDataSet> int insRowsJdbcOracle(List<T> dataSets, int[] indices, SQLAccess acc) throws ComoException {
        int count = 0;

        SafeGuard.notNull(dataSets, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        if (dataSets.isEmpty()) {
            return count;
        }

        // The statement is built from the first dataset only. Every dataset in the list must share
        // its table and field layout.
        compile(dataSets.get(0), acc, 3, null, indices, null, VERSIONFIELD_AUTODETECT);

        for (T dataSet : dataSets) {
            if (indices != null) {
                bindFields(dataSet, acc, indices, 0, false);
            } else {
                bindAll(dataSet, acc, false, VERSIONFIELD_AUTODETECT);
            }
            // Rows are only queued here. Nothing reaches the database until executeBatch.
            acc.addBatch();
        }
        // The batch reports one count per row, and they are summed. A null result counts as 0
        // rows.
        int[] counts = acc.executeBatch();
        if (counts != null) {
            for (int i = 0; i < counts.length; i++) {
                count += counts[i];
            }
        }
        return count;
    }

    private static <T extends AbstractDataSet> int insRowsOthers(List<T> dataSets, int[] indices, SQLAccess acc) throws ComoException {
        int count = 0;
        SafeGuard.notNull(dataSets, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        if (dataSets.isEmpty()) {
            return count;
        }

        compile(dataSets.get(0), acc, 3, null, indices, null, VERSIONFIELD_AUTODETECT);

        for (T dataset : dataSets) {
            if (indices != null) {
                bindFields(dataset, acc, indices, 0, false);
            } else {
                bindAll(dataset, acc, false, VERSIONFIELD_AUTODETECT);
            }
            // Each row is executed on its own, so a failure leaves earlier rows inserted. The
            // count covers only the rows executed before it.
            acc.execute();
            count += acc.getCount();
        }

        return count;
    }

    /**
     * This creates a newly constructed dataset of the given type using its copy constructor.
     *
     * @param cls the dataset's class.
     * @param ds  existing DataSet from which the new DataSet should be constructed.
     * @param <T> dataset class type
     * @return a pointer to the newly generated AbstractDataSet or derived object, never null
     * @throws ComoException thrown if newly built dataset couldn't be created for whatever reason
     */
    public static <T extends AbstractDataSet> T newDataSet(Class<T> cls, T ds) throws ComoException {
        try {
            // This needs a public constructor that takes the dataset's own class. Any reflection
            // failure is wrapped in a ComoException.
            return cls.getConstructor(cls).newInstance(ds);
        } catch (Exception t) {
            throw new ComoException("DataSet tools failed.", ErrorType.UNDEFINED, t);
        }
    }

    /**
     * This creates a newly constructed dataset of the given type using the default constructor.
     *
     * @param cls     the dataset's class.
     * @param <T>     dataset class type
     * @return a pointer to the newly generated AbstractDataSet or derived object, never null
     * @throws ComoException thrown if newly built dataset couldn't be created for whatever reason
     */
    public static <T extends AbstractDataSet> T newDataSet(Class<T> cls) throws ComoException {
        try {
            // A missing or inaccessible no-argument constructor is reported as a ComoException
            // carrying the cause.
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception t) {
            throw new ComoException("DataSet tools failed.", ErrorType.UNDEFINED, t);
        }

    }

    /**
     * Fetches new keys for the key field of the dataset's table from the key management.
     * If the fetch fails, the keys are initialized if necessary and the fetch is retried once.
     *
     * @param dataSet dataset providing table and field name
     * @param field   fieldpos of key
     * @param acc     cursor to be used
     * @param count   number of keys
     * @return array with the new keys
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    private static int[] newKeys(AbstractDataSet dataSet, int field, SQLAccess acc, int count) throws ComoException {
        int[] vals;
        KeyMgr keyMgr = acc.getDb().getKeyMgr();
        if (keyMgr == null) {
            throw new ComoException(KEYMGT_NOT_INITIALZED, ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED);
        }
        String fieldName = dataSet.getFieldName(field);
        String tableName = dataSet.getTabName();
        // Any failure to fetch keys leads to exactly one more attempt. The keys are initialized
        // first only when the error says they were never initialized. A second failure propagates.
        try {
            vals = keyMgr.newKeys(acc, tableName, fieldName, count);
        } catch (ComoException ce) {
            if (ce.getErrorType() == ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED) {
                keyMgr.initKeys(acc, tableName, fieldName);
            }
            vals = keyMgr.newKeys(acc, tableName, fieldName, count);
        }
        return vals;
    }

    /**
     * Creates dataSets with filled key fields, database must have valid access.
     *
     * @param cls    the dataset's class.
     * @param acc    the cursor to use.
     * @param count  number of keys.
     * @param <T>    type of the dataset
     * @return a list with the specified the dataSets with filled key fields
     * @throws ComoException thrown whenever the database or the profiler doesn't work properly
     */

    public static <T extends AbstractDataSet> List<T> newKeys(Class<T> cls, SQLAccess acc, int count) throws ComoException {
        List<T> ret = new ArrayList<>();

        SafeGuard.notNull(acc, "Cursor must not be null");
        T dataSet = newDataSet(cls);

        int keyIdx = findKeyFld(dataSet);
        if (keyIdx >= 0) {
            int type;
            // Only integer key types 16, 2 and 1 can take keys from the key management.
            if (((type = dataSet.getFieldType(keyIdx)) == 16) || (type == 2) || (type == 1)) {
                int[] keys = newKeys(dataSet, keyIdx, acc, count);
                for (int key : keys) {
                    // Each key goes into its own dataset. A new empty dataset is created for the
                    // next key, so the list never shares one instance.
                    setDataSetKeyField(dataSet, keyIdx, type, key);
                    ret.add(dataSet);
                    dataSet = newDataSet(cls);
                }
            } else {
                throw new ComoException("Key management is only available for field types long and short", ErrorType.DATABASE_KEYMGT_NOT_AVAILABLE);
            }
        } else {
            throw new ComoException("No key field available", ErrorType.DATABASE_KEYMGT_NOT_AVAILABLE);
        }
        return ret;
    }

    /**
     * Create a Key for this DataSet. Database must have valid access.
     *
     * @param dataset source dataset
     * @param acc     cursor to be used
     * @throws ComoException thrown whenever the database or the profiler doesn't work properly
     */
    public static void newKey(AbstractDataSet dataset, SQLAccess acc) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");

        int keyIdx = findKeyFld(dataset);
        if (keyIdx >= 0) {
            int type;
            if (((type = dataset.getFieldType(keyIdx)) == 16) || (type == 2) || (type == 1)) {
                // One key is requested, and the dataset receives it even if its key field was
                // already set. setKey is the variant that only fills a zero key.
                int[] k = newKeys(dataset, keyIdx, acc, 1);
                setDataSetKeyField(dataset, keyIdx, type, k[0]);
            } else {
                throw new ComoException("Key management is only available for field types long and short", ErrorType.DATABASE_KEYMGT_NOT_AVAILABLE);
            }
        } else {
            throw new ComoException("No key field available", ErrorType.DATABASE_KEYMGT_NOT_AVAILABLE);
        }
    }

    /**
     * Set the keyfield with the given key of the given type
     *
     * @param dataset dataset the keyfield is added
     * @param field   index of keyfield to be set
     * @param type    type of field to be set
     * @param key     the value of the key
     * @throws ComoException in case of truncation of value of type short
     */
    private static void setDataSetKeyField(AbstractDataSet dataset, int field, int type, int key) throws ComoException {
        switch (type) {
            case 16:
                dataset.setLongLongField(field, key);
                break;
            case 2:
                dataset.setLongField(field, key);
                break;
            case 1:
                // A short key is accepted only in the range 0..32767. A larger or negative key is
                // not cast, because the cast would wrap it to an unrelated value.
                if ((key > 0x7FFF) || (key < 0)) {
                    // The field is cleared before throwing so the dataset does not keep a previous
                    // key that looks valid.
                    dataset.setShortField(field, (short) 0);
                    throw new ComoException("A value read from the database has been truncated", ErrorType.DATABASE_VALUE_TRUNCATED);
                }
                dataset.setShortField(field, (short) key);
                break;
            // Other types are never passed, because callers accept only 16, 2 and 1.
            default:
                break;
        }
    }

    /**
     * Parse a SQL/DDL command, replace bindings as necessary.
     * Bind numbers for %N, %F, %V and for %K/%C in update commands are derived from the position
     * of the field in the fields list, starting at bindOffset + 1.
     * <p>
     * Works much like {@link #execute} except this method does not bind or compile the query.
     *
     * @param dataSet           source dataset for %binds
     * @param command           command to parse
     * @param bindOffset        starting position for binds - binds start at offset+1
     * @param fields            optional indices to fields used like %I, %V or %A
     * @param keys              optional indices to fields used like %K same as fields
     * @param skipBlobsAndClobs optional set true to skip fields of type 9 and 10 (only used if fields==null)
     * @param versionFld        version is optional. Set to <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field
     *                          (field name ending in vnrs)
     * @return SQL statement where substitutions have been performed
     * @throws ComoException thrown if the version field or the key fields could not be determined
     */
    public static String parseSQL(AbstractDataSet dataSet, String command, int bindOffset, int[] fields, int[] keys, boolean skipBlobsAndClobs, int versionFld) throws ComoException {
        SafeGuard.notNull(dataSet, "Dataset must not be null");
        SafeGuard.notNull(command, "Command must not be null");
        int pos, idx, bindIdx;
        StringBuilder out = new StringBuilder();
        boolean isUpd = false;
        boolean doVers = false, skipVers = false;
        int ds_count = dataSet.numFields();
        // When no fields list is passed, all fields are used in native order, minus types 9 and 10
        // if requested. Bind numbers in %N, %V and update-style %K refer to positions in this
        // list.
        if (fields == null) {
            fields = DataHandler.fieldList(dataSet, skipBlobsAndClobs);
        }
        pos = 0;
        int len = command.length();
        boolean instring = false;
        while (pos < len) {
            char chr = command.charAt(pos++);
            // Text inside quotes is copied unchanged. A doubled quote closes and immediately
            // reopens the literal, so an escaped quote survives.
            if (instring) {
                out.append(chr);
                if (chr == '\'') instring = false;
                continue;
            }
            if (chr == '\'') {
                out.append(chr);
                instring = true;
                continue;
            }
            if (chr == '%') {
                boolean pref;
                // The character after % is consumed here. It selects one of the substitutions, or
                // the default branch writes it out literally.
                switch (command.charAt(pos++)) {
                    case '%':
                        out.append(chr);
                        break;
                    case 'Q':
                        // %Q and %K fall back to the dataset's own key list when no keys were
                        // passed.
                        if (keys == null) {
                            keys = dataSet.getKeyList();
                        }
                        out.append("( ");
                        for (idx = 0; idx < keys.length; idx++) {
                            int keyIndex = keys[idx];
                            SafeGuard.isTrue(keyIndex < ds_count, "Index out of bounds");

                            if (idx > 0) {
                                out.append(", ");
                            }
                            out.append(dataSet.getFieldName(keyIndex));
                        }
                        out.append(" )");
                        break;
                    case 'F':
                        doVers = true;
                        // Auto detection happens at most once per parse. The detected index is
                        // reused by a later %C or %K.
                        if (versionFld == VERSIONFIELD_AUTODETECT) {
                            versionFld = DataHandler.findVersionField(dataSet);
                        }
                        if (versionFld == -1) {
                            throw new ComoException("Version field not found in dataset " + dataSet.getTabName(), ErrorType.DATAHANDLER_VERSIONFIELD_NOT_FOUND);
                        }
                        // %F continues like %N and appends the version increment
                    case 'N':
                        isUpd = true;
                        bindIdx = 0;
                        // Key fields must be known here so %N can leave them out of the SET list.
                        // When no keys were passed, or a version update is being built, the rest
                        // of the command is scanned for the first %K or %C.
                        if ((keys == null) || doVers) { // key entries are used for WHERE clause in UPDATE version of parseSQL
                            int i = pos;
                            while (i < len) {
                                chr = command.charAt(i);
                                i++;
                                if (chr == '%') {
                                    chr = command.charAt(i);
                                    if (chr == 'K' || chr == 'C') {
                                        if (chr == 'K') {
                                            // %F followed by %K is the forced update (command 9).
                                            // There the version field is neither set from a bind
                                            // nor checked, so it does not need to be in the fields
                                            // list.
                                            skipVers = doVers;
                                        }
                                        if (keys == null) {
                                            keys = dataSet.getKeyList(); // get key from dataset if not in command and append this key
                                        }
                                        break;
                                    }
                                }
                            }
                            // With %C the version value is bound for the WHERE condition, so it
                            // must be in the fields list.
                            if (doVers && !skipVers && (indexOf(versionFld, fields) == -1)) {
                                throw new ComoException("Version field not found in fieldList " + dataSet.getTabName(), ErrorType.DATAHANDLER_VERSIONFIELD_NOT_FOUND);
                            }
                            // keys is still null only when no %K or %C follows. Without them, %N
                            // could not tell which fields to omit.
                            if (keys == null) {
                                throw new ComoException("Could not determine key fields. Missing %K or %C in command " + command, ErrorType.DATAHANDLER_KEYFIELDS_NOT_FOUND);
                            }
                        }
                        boolean started = false;
                        for (idx = 0; idx < fields.length; idx++) {
                            int fieldIndex = fields[idx];
                            SafeGuard.isTrue(fieldIndex < ds_count, "Index out of bounds");
                            // bindIdx is counted here but the text below numbers binds by idx.
                            if (!((fieldIndex == versionFld) && skipVers)) {
                                bindIdx++;
                            }
                            // Under %F the version column is written by the MOD expression below,
                            // never from a bind.
                            if (!doVers || fieldIndex != versionFld) { // omit version in update
                                if (indexOf(fieldIndex, keys) < 0) {
                                    if (started) {
                                        out.append(", ");
                                    }
                                    out.append(dataSet.getFieldName(fieldIndex));
                                    out.append(" = :");
                                    // The placeholder number is the field's position in the fields
                                    // list, not a count of the columns written so far. Skipped key
                                    // and version fields therefore leave gaps. With fields
                                    // [id(key), name, xvnrs] the %N text is "name = :2, xvnrs =
                                    // :3", and binding every field at its own position fills each
                                    // placeholder.
                                    out.append(bindOffset + idx + 1);
                                    started = true;
                                }
                            }
                        }
                        if (doVers) {
                            if (started) {
                                out.append(", ");
                            }
                            out.append(dataSet.getFieldName(versionFld));
                            // The version counts 1 to 32767 and then wraps: 5 becomes 6, and 32767
                            // becomes MOD(32767, 32767) + 1 = 1. The value always fits a signed
                            // short.
                            out.append(" = MOD( ");
                            out.append(dataSet.getFieldName(versionFld));
                            out.append(", 32767 ) + 1");
                        }
                        // Reset so that a later %K or %N in the same command does not inherit the
                        // version handling.
                        doVers = false;
                        skipVers = false;
                        break;
                    case 'A':
                        pref = false;
                        // Columns get a "table." prefix only when the dataset has a table name. An
                        // empty name yields bare column names.
                        if (dataSet.getTabName().length() > 0) {
                            pref = true;
                        }
                        for (idx = 0; idx < fields.length; idx++) {
                            int fieldIndex = fields[idx];
                            SafeGuard.isTrue(fieldIndex < ds_count, "Index out of bounds");
                            if (idx > 0) {
                                out.append(", ");
                            }
                            if (pref) {
                                out.append(dataSet.getTabName());
                                out.append('.');
                            }
                            out.append(dataSet.getFieldName(fieldIndex));
                        }
                        break;
                    case 'I':
                        for (idx = 0; idx < fields.length; idx++) {
                            int fieldIndex = fields[idx];
                            SafeGuard.isTrue(fieldIndex < ds_count, "Index out of bounds");
                            if (idx > 0) {
                                out.append(", ");
                            }
                            out.append(dataSet.getFieldName(fieldIndex));
                        }
                        break;
                    case 'V':
                        // A later %K reuses these value binds for the key fields.
                        isUpd = true;
                        for (idx = 0; idx < fields.length; idx++) {
                            if (idx > 0) {
                                out.append(", ");
                            }
                            out.append(':');
                            out.append(bindOffset + idx + 1);
                        }
                        break;
                    case 'C':
                        doVers = true;
                        if (versionFld == VERSIONFIELD_AUTODETECT) {
                            versionFld = DataHandler.findVersionField(dataSet);
                        }
                        // Unlike %F, %C needs the version field both to exist and to be among the
                        // selected fields, because its old value is bound for the comparison.
                        if ((versionFld == -1) || (DataHandler.indexOf(versionFld, fields) == -1)) {
                            throw new ComoException("Version field not found in dataset " + dataSet.getTabName(), ErrorType.DATAHANDLER_VERSIONFIELD_NOT_FOUND);
                        }
                        // %C continues like %K and appends the version condition
                    case 'K':
                        bindIdx = 0;
                        if (keys == null) {
                            keys = dataSet.getKeyList();
                        }
                        for (idx = 0; idx < keys.length; idx++) {
                            int keyIndex = keys[idx];
                            SafeGuard.isTrue(keyIndex < ds_count, "Index out of bounds");
                            if (idx > 0) {
                                out.append(" AND ");
                            }
                            out.append(dataSet.getFieldName(keyIndex));
                            out.append(" = :");
                            // After %N, %F or %V, the value for a key is the same bind as its
                            // SET-list or value-list entry. Its number is therefore the key's position in the fields
                            // list, and the key must appear there. Example: fields [id, name,
                            // xvnrs] with key id gives "id = :1".
                            if (isUpd) {
                                bindIdx = DataHandler.indexOf(keyIndex, fields);
                                SafeGuard.isTrue(bindIdx >= 0, "Index out of bounds");
                            }
                            // Otherwise, keys are numbered 1, 2, ... in key-list order, plus
                            // bindOffset. This matches bindKey and bindFields with startpos 0.
                            ++bindIdx;
                            out.append(bindOffset + bindIdx);
                        }
                        // %C appends "version = :n", where n is the version field's position in
                        // the fields list. The version field was already checked to be in that
                        // list.
                        if (doVers) {
                            bindIdx = DataHandler.indexOf(versionFld, fields);
                            if (keys.length > 0) {
                                out.append(" AND ");
                            }
                            out.append(dataSet.getFieldName(versionFld));
                            out.append(" = :");
                            ++bindIdx;
                            out.append(bindOffset + bindIdx);
                        }
                        doVers = false;
                        break;
                    case 'T':
                        out.append(dataSet.getTabName());
                        break;
                    case 'P':
                        // %P expands to nothing when the dataset has no single usable key (see
                        // findKeyFld).
                        if ((idx = DataHandler.findKeyFld(dataSet)) >= 0) {
                            out.append(dataSet.getFieldName(idx));
                        }
                        break;
                    default:
                        // pos is stepped back and only the % is written, so the next loop pass
                        // writes the following character as ordinary text. Example: "%x" stays
                        // "%x".
                        --pos;
                        out.append(chr);
                        break;
                }
            } else {
                out.append(chr);
            }
        }
        return out.toString();
    }

    /**
     * Parse a SQL/DDL command, replace bindings as necessary, with binds starting at 1.
     * Allows to restrict the fields list (select or insert) as well as providing an alternative way to specify the key field(s) in the WHERE clause,
     * in case they need to be different from the key(s) as specified by the passed dataSet.
     *
     * @param dataSet         source dataset for %binds
     * @param command         SQL statement with term to be replaced.
     * @param selectedValues optional indices to fields used like %I, %V or %A
     * @param keysArg         optional indices to fields used like %K same as fields
     * @param skipBlobsAndClobs optional set true to skip fields of type 9 and 10 (only used if fields==null)
     * @param versionFld      <code>VERSIONFIELD_AUTODETECT</code> to auto detect the version field, or its index
     * @return an SQL statement where substitutions have been performed
     * @throws ComoException thrown if the version field or the key fields could not be determined
     * @see #parseSQL(AbstractDataSet, String, int, int[], int[], boolean, int)
     */
    public static String parseSQL(AbstractDataSet dataSet, String command, int[] selectedValues, int[] keysArg, boolean skipBlobsAndClobs, int versionFld) throws ComoException {
        return parseSQL(dataSet, command, 0, selectedValues, keysArg, skipBlobsAndClobs, versionFld);
    }

    /**
     * Parse a SQL/DDL command, replace bindings as necessary, with binds starting at 1
     * and an auto detected version field.
     *
     * @param dataSet         source dataset for %binds
     * @param command         SQL statement with term to be replaced.
     * @param selectedValues optional indices to fields used like %I, %V or %A
     * @param keysArg         optional indices to fields used like %K same as fields
     * @param skipBlobsAndClobs optional set true to skip fields of type 9 and 10 (only used if fields==null)
     * @return an SQL statement where substitutions have been performed
     * @throws ComoException thrown if the version field or the key fields could not be determined
     * @see #parseSQL(AbstractDataSet, String, int, int[], int[], boolean, int)
     */
    public static String parseSQL(AbstractDataSet dataSet, String command, int[] selectedValues, int[] keysArg, boolean skipBlobsAndClobs) throws ComoException {
        return parseSQL(dataSet, command, 0, selectedValues, keysArg, skipBlobsAndClobs, VERSIONFIELD_AUTODETECT);
    }

    /**
     * Parse a SQL/DDL command, replace bindings as necessary, with an auto detected version field.
     * Allows to restrict the fields list (select or insert) as well as providing an alternative way to specify the key field(s) in the WHERE clause,
     * in case they need to be different from the key(s) as specified by the passed dataSet.
     *
     * @param dataSet         source dataset for %binds
     * @param command         SQL statement with term to be replaced.
     * @param bindOffset      starting position for binds - binds now start at bindOffset+1
     * @param selectedValues optional indices to fields used like %I, %V or %A
     * @param keysArg         optional indices to fields used like %K same as fields
     * @param skipBlobsAndClobs optional set true to skip fields of type 9 and 10 (only used if fields==null)
     * @return an SQL statement where substitutions have been performed
     * @throws ComoException thrown if the version field or the key fields could not be determined
     * @see #parseSQL(AbstractDataSet, String, int[], int[], boolean)
     */
    public static String parseSQL(AbstractDataSet dataSet, String command, int bindOffset, int[] selectedValues, int[] keysArg, boolean skipBlobsAndClobs) throws ComoException {
        return parseSQL(dataSet, command, bindOffset, selectedValues, keysArg, skipBlobsAndClobs, VERSIONFIELD_AUTODETECT);
    }

    /**
     * Parse a SQL/DDL command, replace bindings as necessary, using all fields and the dataset's key fields.
     *
     * @param dataset source dataset for %binds
     * @param command SQL statement with term to be replaced.
     * @return an SQL statement where substitutions have been performed
     * @throws ComoException thrown if the version field or the key fields could not be determined
     * @see #parseSQL(AbstractDataSet, String, int[], int[], boolean)
     */
    public static String parseSQL(AbstractDataSet dataset, String command) throws ComoException {
        return parseSQL(dataset, command, null, null, false, VERSIONFIELD_AUTODETECT);
    }

    /**
     * Read the first row matching the search key (dataset key field contents) into the given dataset.<p>
     * Runs compile, bind, execute, fetchRow.
     *
     * @param dataSet dataset to receive the fetched data
     * @param acc     cursor to use
     * @return true: the selection was successful / false: no matching row exists.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #fetchRow
     * @see #compile(AbstractDataSet, SQLAccess, int, Command[], int[], int[], int)
     */
    public static boolean selRow(DataSet dataSet, SQLAccess acc) throws ComoException {
        return selRow(dataSet, acc, null);
    }

    /**
     * Read the first row matching the search key (dataset key field contents) into the given dataset.
     * You can optionally provide an array that determines which fields of the given dataset should be loaded by the method.<p>
     * Runs compile, bind, execute, fetchRow.
     *
     * @param dataSet dataset to receive the fetched data
     * @param acc     cursor to use
     * @param fields  optional array with indices into the given dataset which specifies which fields will be read.
     * @return true: the selection was successful / false: no matching row exists.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #fetchRow
     * @see #compile(AbstractDataSet, SQLAccess, int, Command[], int[], int[], int)
     */
    public static boolean selRow(DataSet dataSet, SQLAccess acc, int[] fields) throws ComoException {
        return selRow(dataSet, acc, fields, null);
    }

    /**
     * Read the first row matching the given selection key into the given dataset.
     * You can optionally provide an array that determines which fields of the given dataset should be loaded by the method.<p>
     * Runs compile, bind, execute, fetchRow.
     *
     * @param dataSet dataset to receive the fetched data
     * @param acc     cursor to use
     * @param fields  optional array of dataset indices which specifies which fields will be read.
     * @param keys    optional array of indices of the key fields used for selection of the row, the key values are expected to be loaded in the dataset.
     * @return true: the selection was successful / false: no matching row exists.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #fetchRow
     * @see #compile(AbstractDataSet, SQLAccess, int, Command[], int[], int[], int)
     */
    public static boolean selRow(DataSet dataSet, SQLAccess acc, int[] fields, int[] keys) throws ComoException {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        // The fields list limits the %A columns, and the keys override the %K condition. The binds
        // below must follow the same keys.
        compile(dataSet, acc, 1, null, fields, keys, VERSIONFIELD_AUTODETECT);
        if (keys == null) {
            bindKey(dataSet, acc);
        } else {
            bindFields(dataSet, acc, keys, 0, false);
        }
        acc.execute();
        // Only the first matching row is read. The select is then ended whether or not a row was
        // found.
        boolean gotData = fetchRow(dataSet, acc, fields);
        acc.endSelect();
        return gotData;
    }

    /**
     * Deletes the row identified by the key fields of the given dataset.
     *
     * @param dataset source dataset
     * @param acc     cursor used to delete the row
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void delRow(AbstractDataSet dataset, SQLAccess acc) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");

        // The row is identified by the dataset's key fields. A dataset with no key list cannot
        // form this statement.
        compile(dataset, acc, 2, null, null, null, VERSIONFIELD_AUTODETECT);
        bindKey(dataset, acc);
        acc.execute();
    }

    /**
     * Deletes one or several rows matching the values of the given fields of the dataset.
     *
     * @param dataSet  source dataset
     * @param acc      cursor to use
     * @param bindFields indices of the fields used in the WHERE clause and bound from the dataset
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void delRows(AbstractDataSet dataSet, SQLAccess acc, int[] bindFields) throws ComoException {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        // The given fields serve as the WHERE keys, so every row matching their values is deleted.
        compile(dataSet, acc, 2, null, null, bindFields, VERSIONFIELD_AUTODETECT);
        bindFields(dataSet, acc, bindFields, 0, false);
        acc.execute();
    }

    /**
     * Fetches a new key for the given dataset and writes it directly in that set (key field is automatically determined),
     * if the key field is currently 0.
     *
     * @param dataSet source dataset
     * @param acc cursor to be used
     * @return 0 if a new key was allocated, -1 if no key field is available or the key was already set
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static int setKey(AbstractDataSet dataSet, SQLAccess acc) throws ComoException {
        int ret = -1;
        SafeGuard.notNull(dataSet, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        int keyIdx = DataHandler.findKeyFld(dataSet);
        if (keyIdx >= 0) {
            int type;
            // The key starts at 1 so that a key field of any other type never counts as empty and
            // never triggers allocation.
            long key = 1;
            if ((type = dataSet.getFieldType(keyIdx)) == 16) {
                key = dataSet.getLongLongField(keyIdx);
            } else if (type == 2) {
                key = dataSet.getLongField(keyIdx);
            } else if (type == 1) {
                key = dataSet.getShortField(keyIdx);
            }
            // Only a zero key is treated as unset. Any other value, including a negative one, is
            // left as it is.
            if (key == 0) {
                ret = 0;
                newKey(dataSet, acc);
            }
        }
        return ret;
    }

    /**
     * Fetches a new key for every given dataset whose key field is 0 and writes it directly in that key field
     * (key field is automatically determined from the first dataset).
     *
     * @param dataSets datasets considered for key allocation
     * @param acc      cursor to be used
     * @param <T>      dataset class type
     * @return 0 if new keys were allocated, -1 if no key field is available or no key was needed
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */

    public static <T extends AbstractDataSet> int setKeys(List<T> dataSets, SQLAccess acc) throws ComoException {
        int ret = -1;
        SafeGuard.notNull(dataSets, "Data set must not be null");
        // An empty list is rejected, because the key field and table are taken from its first
        // element.
        SafeGuard.isFalse(dataSets.isEmpty(), "Data set must not be empty");

        SafeGuard.notNull(acc, "Cursor must not be null");
        // The key index from the first dataset is applied to every dataset in the list.
        int keyIdx = DataHandler.findKeyFld(dataSets.get(0));
        if (keyIdx >= 0) {
            int type;
            int count = 0;
            long key;
            for (AbstractDataSet dataset : dataSets) {
                key = 1;
                if ((type = dataset.getFieldType(keyIdx)) == 16) {
                    key = dataset.getLongLongField(keyIdx);
                } else if (type == 2) {
                    key = dataset.getLongField(keyIdx);
                } else if (type == 1) {
                    key = dataset.getShortField(keyIdx);
                }
                if (key == 0) {
                    count++;
                }
            }
            // When every key is already set, no keys are requested and -1 is returned.
            if (count == 0) {
                return ret;
            }
            KeyMgr keyMgr = acc.getDb().getKeyMgr();
            if (keyMgr == null) {
                throw new ComoException(KEYMGT_NOT_INITIALZED, ErrorType.DATABASE_KEYMGT_NOT_INITIALIZED);
            }
            String fieldName = dataSets.get(0).getFieldName(keyIdx);
            String tableName = dataSets.get(0).getTabName();
            // All missing keys are fetched in one request, so the key management is contacted once
            // however many datasets need a key.
            int[] keys = keyMgr.newKeys(acc, tableName, fieldName, count);
            int index = 0;
            // The second pass hands out the fetched keys in list order, only to datasets whose key
            // is still 0. Example: keys [0, 7, 0] with fetched [40, 41] become [40, 7, 41].
            for (T dataset : dataSets) {
                key = 1;
                if ((type = dataset.getFieldType(keyIdx)) == 16) {
                    key = dataset.getLongLongField(keyIdx);
                } else if (type == 2) {
                    key = dataset.getLongField(keyIdx);
                } else if (type == 1) {
                    key = dataset.getShortField(keyIdx);
                }
                if (key == 0) {
                    if (type == 16) {
                        dataset.setLongLongField(keyIdx, keys[index]);
                    } else if (type == 2) {
                        dataset.setLongField(keyIdx, keys[index]);
                    } else if (type == 1) {
                        dataset.setShortField(keyIdx, (short) keys[index]);
                    }
                    index++;
                }
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Resets the dataset's key field to 0.<p>
     * This allows for reinserting the dataset with a new key into the database.
     *
     * @param dataSet the dataset subject to editing.
     */
    public static void resetKey(AbstractDataSet dataSet) {
        SafeGuard.notNull(dataSet, "Data set must not be null");
        int keyIdx = DataHandler.findKeyFld(dataSet);
        // Only integer key types are cleared. A dataset without a single usable key is left
        // unchanged.
        if (keyIdx >= 0) {
            int type;
            if ((type = dataSet.getFieldType(keyIdx)) == 16) {
                dataSet.setLongLongField(keyIdx, 0);
            } else if (type == 2) {
                dataSet.setLongField(keyIdx, 0);
            } else if (type == 1) {
                dataSet.setShortField(keyIdx, (short) 0);
            }
        }
    }

    /**
     * <b>INTERNAL METHOD</b>
     * <p>
     * This looks up the actual sql command in two steps.
     * First, passed command vector is searched for a matching command.
     * If not found, commonCommands is searched.
     *
     * @param command         command_id of the command that should be looked up
     * @param commands        command vector with additional commands, if null, it is ignored
     * @return <code>Command</code> object corresponding to the given command or null if no object with the
     *         given command number was found.
     */
    private static Command sqlTemplate(int command, Command[] commands) {
        Command cmd = null;
        // Try parameter block first
        if (commands != null) {
            cmd = findCommand(command, commands);
        }
        // A caller's array overrides the built-in templates by id. Ids not found there fall back
        // to commonCommands.
        if (cmd == null) {
            cmd = findCommand(command, commonCommands);
        }
        return cmd;
    }

    /**
     * <b>INTERNAL METHOD</b>
     * Helper for updRowCheckCount and saveRow.
     *
     * @param sqlAcc               cursor used to execute and bind
     * @param dataSet              dataset that contains updated data
     * @param fields               optional array of field indices which limits the update of values to this set of fields
     * @param forceUpdate          wether do the update by force
     * @param versionFieldIndex    <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field location if needed,
     *                             or a zero-based integer index to use a specific field for optimistic locking.
     * @param checkVersion         If <code>true</code>, the method will add the version as the sql constraint, otherwise, only the key will be used.
     * @throws ComoException thrown upon problems communicating with the database or profiler, version field not found in dataset
     * @see #updRow
     * @see #updRowVersCheck
     * @see #updRowVersForce
     * @see #updRowFieldsVersCheck
     * @see #updRowFieldsVersForce
     */
    private static void updRowImpl(SQLAccess sqlAcc, DataSet dataSet, int[] fields, boolean forceUpdate,
                                   int versionFieldIndex, boolean checkVersion) throws ComoException {
        SafeGuard.notNull(sqlAcc, "Cursor must not be null");
        SafeGuard.notNull(dataSet, "Data set must not be null");

        int vnrs = versionFieldIndex;
        if (vnrs == VERSIONFIELD_AUTODETECT) {
            vnrs = findVersionField(dataSet);
        }
        // An update with a version check cannot proceed without a version field, so this fails
        // before anything is compiled.
        if (checkVersion && (vnrs == -1)) {
            throw new ComoException("Version field not found in dataset " + dataSet.getTabName(),
                    ErrorType.DATAHANDLER_VERSIONFIELD_NOT_FOUND);
        }
        int commandId;
        // A forced update uses command 9 only when a version field exists: it increments the
        // version without checking it. Without a version field, a forced update falls back to the
        // plain command 4.
        if (forceUpdate && vnrs > -1) {
            commandId = 9;
        } else if (checkVersion) {
            commandId = 8;
        } else {
            commandId = 4;
        }
        // The same resolved index is passed to parseSQL, so the SQL and the binding agree on which
        // field is the version.
        compile(dataSet, sqlAcc, commandId, null, fields, null, vnrs);
        if (fields != null) {
            bindFields(dataSet, sqlAcc, fields, 0, false);
        } else {
            // For command 9 the version field has no placeholder (see %F before %K), so it is left
            // out of the binds. For command 8, all fields including the version are bound at their
            // own positions.
            bindAll(dataSet, sqlAcc, forceUpdate, vnrs);
        }
        sqlAcc.execute();
    }

    /**
     * <b>INTERNAL METHOD</b>
     * Performs the update and throws if no row was updated.
     *
     * @param sqlAcc            cursor used to execute and bind
     * @param dataSet           dataset that contains updated data
     * @param fields            optional array of field indices which limits the update of values to this set of fields
     * @param forceUpdate       wether do the update by force
     * @param versionFieldIndex <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field location if needed,
     *                          or a zero-based integer index to use a specific field for optimistic locking.
     * @param checkVersion      If <code>true</code>, the method will add the version as the sql constraint, otherwise, only the key will be used.
     * @throws ComoException thrown upon problems communicating with the database or profiler, version field not found in dataset,
     *                       or no row was updated
     * @see #updRow
     * @see #updRowVersCheck
     * @see #updRowVersForce
     * @see #updRowFieldsVersCheck
     * @see #updRowFieldsVersForce
     */
    private static void updRowCheckCount(SQLAccess sqlAcc, DataSet dataSet, int[] fields, boolean forceUpdate,
                                         int versionFieldIndex, boolean checkVersion) throws ComoException {
        updRowImpl(sqlAcc, dataSet, fields, forceUpdate, versionFieldIndex, checkVersion);
        // A zero count means no row with that key exists. For a version-checked update, it also
        // means the stored version differs from the dataset's version.
        if (sqlAcc.getCount() == 0) {
            throw new ComoException("The row to be updated was not found (table: " + dataSet.getTabName() + ", row data:" + dataSet
                    + ")", ErrorType.DATAHANDLER_UPDROW_NOT_FOUND);
        }
    }

    /**
     * Updates a row from the given data set.
     * If no row could be found, an error is generated. The row identification
     * is performed using the key fieldgroup.
     *
     * @param dataSet source dataset
     * @param acc     cursor to be used
     * @throws ComoException thrown upon problems communicating with the database or profiler, or
     *                        if row could not be updated
     * @see #insRow
     * @see #updRowVersCheck
     * @see #updRowVersForce
     * @see #updRowFieldsVersCheck
     * @see #updRowFieldsVersForce
     */
    public static void updRow(DataSet dataSet, SQLAccess acc) throws ComoException {
        updRowCheckCount(acc, dataSet, null, false, VERSIONFIELD_AUTODETECT, false);
    }

    /**
     * Updates a row from the given dataset for the given array of field indices.
     * The row identification is performed using the key fieldgroup.
     *
     * @param dataSet source dataset
     * @param fields  array of integers specifying the field positions which will be updated in the dataset.
     * @param acc     cursor to be used
     * @throws ComoException thrown upon problems communicating with the database or profiler, throws  exception if row could not be updated
     */
    public static void updRow(DataSet dataSet, int[] fields, SQLAccess acc) throws ComoException {
        updRowCheckCount(acc, dataSet, fields, false, VERSIONFIELD_AUTODETECT, false);
    }

    /**
     * Updates a row from the given data set using optimistic locking (needs version field).
     *
     * @param dataSet        source dataset
     * @param acc            cursor to be used
     * @param versionFieldIndex <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field location if needed,
     *                       or a zero-based integer index to use a specific field for optimistic locking.
     * @throws ComoException thrown upon problems communicating with the database or profiler, or if no row with
     *                        matching key and version was found
     * @see #updRow(DataSet, SQLAccess)
     * @see #updRowVersForce
     * @see #updRowFieldsVersCheck
     * @see #updRowFieldsVersForce
     */
    public static void updRowVersCheck(DataSet dataSet, SQLAccess acc, int versionFieldIndex) throws ComoException {
        updRowCheckCount(acc, dataSet, null, false, versionFieldIndex, true);
    }

    /**
     * Updates a row from the given dataset forcing the update even though the
     * dataset may be old. The version field is incremented, but not checked.
     *
     * @param dataSet        source dataset
     * @param acc            cursor to be used
     * @param versionFieldIndex <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field location if needed,
     *                       or a zero-based integer index to use a specific field for optimistic locking.
     * @throws ComoException thrown on reading values from or writing values to database, or if no row was updated
     * @see #updRow(DataSet, SQLAccess)
     * @see #updRowVersCheck
     * @see #updRowFieldsVersCheck
     * @see #updRowFieldsVersForce
     */
    public static void updRowVersForce(DataSet dataSet, SQLAccess acc, int versionFieldIndex) throws ComoException {
        updRowCheckCount(acc, dataSet, null, true, versionFieldIndex, false);
    }

    /**
     * Updates a row from the given dataset for the given array of field indices
     * using optimistic locking (needs version field).
     *
     * @param dataSet        source dataset
     * @param fields         array of integers specifying the field positions
     * @param acc            cursor to be used
     * @param versionFieldIndex <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field location if needed,
     *                       or a zero-based integer index to use a specific field for optimistic locking.
     * @throws ComoException thrown in case of updating or reading error
     * @see #updRow(DataSet, int[], SQLAccess)
     * @see #updRowVersForce
     * @see #updRowVersCheck
     * @see #updRowFieldsVersForce
     */
    public static void updRowFieldsVersCheck(DataSet dataSet, int[] fields, SQLAccess acc, int versionFieldIndex) throws ComoException {
        updRowCheckCount(acc, dataSet, fields, false, versionFieldIndex, true);
    }

    /**
     * Updates a row from the given dataset for the given array of field indices
     * even though the dataset may be old. The version field is incremented, but not checked.
     *
     * @param dataSet        source dataset
     * @param fields         array of integers specifying the field positions from the dataset
     * @param acc            cursor used to update
     * @param versionFieldIndex <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field location if needed,
     *                       or a zero-based integer index to use a specific field for optimistic locking.
     * @throws ComoException thrown in case of updating or reading error
     * @see #updRow(DataSet, int[], SQLAccess)
     * @see #updRowVersCheck
     * @see #updRowVersForce
     * @see #updRowFieldsVersCheck
     */
    public static void updRowFieldsVersForce(DataSet dataSet, int[] fields, SQLAccess acc, int versionFieldIndex) throws ComoException {
        updRowCheckCount(acc, dataSet, fields, true, versionFieldIndex, false);
    }

    /**
     * Updates a row from the given dataset, or inserts it if no row was updated.
     *
     * @param dataSet source dataset
     * @param acc     cursor to be used
     * @throws ComoException thrown upon problems communicating with the database or profiler
     */
    public static void saveRow(DataSet dataSet, SQLAccess acc) throws ComoException {
        Logger.DATABASE.trace("Saving row. DataSet = " + dataSet);
        Logger.DATABASE.trace("Trying to update row. DataSet = " + dataSet);
        // updRowImpl is called without the count check because a zero count is the normal signal
        // to insert instead.
        updRowImpl(acc, dataSet, null, false, VERSIONFIELD_AUTODETECT, false);
        if (acc.getCount() == 0) { // failed update
            Logger.DATABASE.trace("Updating row failed");
            Logger.DATABASE.trace("Trying to insert row. DataSet = " + dataSet);
            // The insert allocates a key only if the dataset's key field is still 0. An existing
            // nonzero key is inserted as given.
            insRow(dataSet, acc, true); // so, insert the row
        }
        Logger.DATABASE.trace("Row saved. DataSet = " + dataSet);
    }

    /**
     * Parse the SQL-string of the given command and perform the required I/O using the fieldlists specified by <code>fields</code> and <code>keysField</code>.
     * This method compiles, binds according to the command's bind type and executes.
     *
     * @param dataset     source dataset
     * @param acc         cursor used to execute and bind if necessary
     * @param commandId   command to be looked up
     * @param commandV    contains override command forms. If null, it is ignored
     * @param fields      optional indices to fields used for %A or %I or %V.
     *                    If not provided, the full fieldlist will be used.
     * @param keysField   optional indices to fields used for %K
     * @param versionFld  <code>VERSIONFIELD_AUTODETECT</code> to auto detect version field location if
     *                    needed, or a zero-based integer index to use a specific field for optimistic locking.
     * @throws ComoException thrown upon problems communicating with the database or profiler
     * @see #getCommand(AbstractDataSet, int, Command[], int[], int[], int)
     */
    public static void execute(AbstractDataSet dataset, SQLAccess acc, int commandId, Command[] commandV, int[] fields, int[] keysField, int versionFld) throws ComoException {
        SafeGuard.notNull(dataset, "Data set must not be null");
        SafeGuard.notNull(acc, "Cursor must not be null");
        Command cmd = sqlTemplate(commandId, commandV);
        if (cmd == null) {
            throw new ComoException("Command id " + commandId + " not found", ErrorType.DATAHANDLER_COMMANDID_NOT_FOUND);
        }
        // Bind type 5 leaves the version field out of the binds, so it must be resolved before
        // parsing. That way the SQL and the binding use the same index.
        if (cmd.getBindType() == 5 && versionFld == VERSIONFIELD_AUTODETECT) {
            versionFld = findVersionField(dataset);
            if (versionFld < 0) {
                throw new ComoException("Version field not found in dataset " + dataset.getTabName(),
                        ErrorType.DATAHANDLER_VERSIONFIELD_NOT_FOUND);
            }
        }
        String tmpl = parseSQL(dataset, cmd.getCommand(), fields, keysField, false, versionFld);
        acc.compile(tmpl);
        switch (cmd.getBindType()) {
            case 3:
                // In contrast to bindKey, caller-supplied key fields are bound with NULL
                // substitution enabled.
                if (keysField != null) {
                    bindFields(dataset, acc, keysField, 0, true);
                } else {
                    bindKey(dataset, acc);
                }
                break;
            case 5:
                // Bind type 5 binds all fields except the version, matching the update that
                // increments the version instead of binding it.
                bindAll(dataset, acc, true, versionFld);
                break;
            case 2:
                bindAll(dataset, acc, false, versionFld);
                break;
            // Bind type 1 and any unknown type execute without binds. Only the plain SELECT with
            // bind type 1 needs none.
            default:
                break;
        }
        acc.execute();
    }

    /**
     * Finds the field in the given DataSet that contains the optimistic locking information:
     * the first field carrying neither flag 1 nor flag 8 whose name ends in "vnrs" (and is longer than that).
     *
     * @param dataset the DataSet to be checked
     * @return index of the field to use as the optimistic locking field of the dataset, or -1 if none could be found
     */
    public static int findVersionField(AbstractDataSet dataset) {
        SafeGuard.notNull(dataset, "Data set must not be null");
        for (int i = 0; i < dataset.numFields(); i++) {
            // Mask 9 combines flags 1 and 8, so key fields and flag-8 fields are never taken as
            // the version field.
            if ((dataset.getFieldFlags(i) & 9) == 0) {
                String name = dataset.getFieldName(i);
                // The name must end in "vnrs" and have something before it, so a field named just
                // "vnrs" is not chosen. The comparison is case sensitive.
                if (name.endsWith("vnrs") && name.length() > 4)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Private constructor (to prevent instantiation).
     *
     */
    private DataHandler() {
        super();
    }
}
