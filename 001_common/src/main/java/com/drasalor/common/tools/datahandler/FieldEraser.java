package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.misc.FlagTools;
import com.drasalor.common.tools.types.CMDate;

import java.math.BigDecimal;

/**
 * Functionality for resetting one or multiple fields to NULL or their default values
 */
public final class FieldEraser
{

	private FieldEraser()
	{
	}


	/**
	 * Constructs an UPDATE statement which resets the fields to NULL or their default values.
	 * 
	 * @param table - a table to get the table name and the instance of the iField
	 * @param fieldArray - array with field indices which should be reset
	 * @return constructed UPDATE statement. Empty string if nothing is to be done
	 */
	public static String getUpdateStmt(AbstractDataSet table, int[] fieldArray)
	{
		// Null or empty input yields an empty string rather than a statement.
		if (table == null || fieldArray == null || fieldArray.length == 0)
			return "";

		String tableName = table.getTabName();
		StringBuilder fieldClause = getSetStmts(table, fieldArray);

		// Every field may have been skipped for range, flag or type, which leaves nothing to set.
		if (fieldClause.isEmpty())
			return "";

		// No WHERE clause is added, so the statement as built affects every row of the table.
		StringBuilder cmd = new StringBuilder("UPDATE ");
		cmd.append(tableName);
		cmd.append(" SET ");
		cmd.append(fieldClause);

		return cmd.toString();
	}


	/**
	 * Composes the SET parts of an UPDATE statement which resets the fields
	 * 
	 * @param table - a DataSet with available fields and field names
	 * @param fields - an array of the DataSet field indexes which should be reset
	 * @return composed SET statements
	 */
	static private StringBuilder getSetStmts(AbstractDataSet table, int[] fields)
	{
		String tableName = table.getTabName();
		StringBuilder fieldClause = new StringBuilder();
		for (int field : fields)
		{
			// Out-of-range indices and fields with flag 1 are skipped silently.
			if (!mayUpdate(table, field))
				continue;

			// fields with flag 2 are set to NULL, all others to their type's default value
			String value = FlagTools.isFlag(table.getFieldFlags(field), 2) ? "=NULL"
			    : getUpdateStmt(table, field);
			// Types without a default literal, such as 9, are left out of the SET list.
			if (value == null)
				continue;

			if (fieldClause.length() > 0)
				fieldClause.append(',');

			// The name is qualified with the table name unless that name is empty, e.g.
			// "T.A=0,T.B=''".
			if (tableName.length() > 0)
			{
				fieldClause.append(tableName);
				fieldClause.append('.');
			}
			fieldClause.append(table.getFieldName(field));
			fieldClause.append(value);
		}
		return fieldClause;
	}


	/**
	 * Checks that the field index is in range and the field does not carry flag 1
	 * 
	 * @param table - a DataSet with available fields and field names
	 * @param field - the field which should be checked
	 * @return TRUE if the field may be reset
	 */
	static private boolean mayUpdate(AbstractDataSet table, int field)
	{
		// The range check comes first, so getFieldFlags is never called with an out-of-range
		// index.
		return field >= 0 && field < table.numFields() && !FlagTools.isFlag(table.getFieldFlags(field), 1);
	}


	/**
	 * @param table - table defined of fields with types which have to be reset
	 * @param field - a field in the DataSet which should be reset
	 * @return the value part of the SET statement for the field, or null for unsupported field types
	 */
	public static String getUpdateStmt(AbstractDataSet table, int field)
	{
		// No range or flag check is made here; callers use mayUpdate first.
		int type = table.getFieldType(field);

		switch (type)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 12:
			case 16:
				return "=0";

			case 5:
			case 10:
			case 14:
				return "=''";

			case 6: // date
				return "=TO_DATE('1900:01:01','yyyy:mm:dd')";

			case 7: // time
				return "=TO_DATE('00:00', 'HH24:MI')";

			case 8: // date and time
				return "=TO_DATE('1900:01:01::00:00','yyyy:mm:dd::HH24:MI')";
		}

		// null marks an unsupported type; getSetStmts skips such fields.
		return null;
	}


	/**
	 * @param anItem - items with fields which should be erased
	 * @param fields - an array of the DataSet field indexes which should be reset
	 * @return a new data set with default values in the given fields
	 */
	public static AbstractDataSet eraseFields(AbstractDataSet anItem, int[] fields)
	{
		if (anItem == null)
			return null;

		// Works on a copy, so anItem itself is never changed. Unlike the SQL path, fields with
		// flag 2 get type defaults here, not null.
		AbstractDataSet newAnItem = anItem.createDataSet();
		newAnItem.assign(anItem);

		if (fields == null || fields.length == 0)
			return newAnItem;

		// mayUpdate is checked against the original, which has the same fields as the copy.
		for (int field : fields)
			if (mayUpdate(anItem, field))
				eraseField(newAnItem, field);

		return newAnItem;
	}


	/**
	 * @param anItem - item with field which should be erased
	 * @param field - the DataSet field index which should be reset to its default value
	 */
	public static void eraseField(AbstractDataSet anItem, int field)
	{
		// No range or flag check is made here. Types without a case, such as 15, throw
		// IllegalArgumentException.
		int type = anItem.getFieldType(field);

		switch (type)
		{
			case 12: // number
				anItem.setNumberField(field, new BigDecimal(0));
				break;

			case 1: // short
				anItem.setShortField(field, (short) 0);
				break;

			case 2: // long
				anItem.setLongField(field, 0);
				break;

			case 3: // float
				anItem.setFloatField(field, 0f);
				break;

			case 4: // double
				anItem.setDoubleField(field, 0.0);
				break;

			case 16: // long long
				anItem.setLongLongField(field, 0L);
				break;

			case 5:
			case 10:
			case 14:
				anItem.setStringField(field, "");
				break;

			case 6: // date
				anItem.setDateField(field, CMDate.getDefaultDate());
				break;

			case 7: // time
				anItem.setTimeField(field, CMDate.getDefaultDate());
				break;

			case 8: // date and time
				anItem.setDateTimeField(field, CMDate.getDefaultDate());
				break;

			case 9: // blob
				// Blobs are reset to an empty array, not null.
				anItem.setBlobField(field, new byte[0]);
				break;

			default:
				throw new IllegalArgumentException("Unknown field type: " + type);
		}
	}

}
