package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.types.CMDate;

import java.util.Arrays;
import java.util.Date;

/**
 * FieldComparator compares the values of a field in the given positions in two different DataSets. There
 * are handlers for every field type, returning TRUE in case of identity and FALSE otherwise
 */
public final class FieldComparator
{
	// Constructor of the FieldComparator. Private constructor.
	private FieldComparator()
	{
	}

	/* ************************************************
	 * Generic compare functions for all possible types
	 * ************************************************/

	// Comparator for Object type elements
	private final static boolean equalsObjects(Object o1, Object o2)
	{
		// This identity test also covers the case where both values are null.
		if (o1 == o2)
			return true;
		// Both-null was caught above, so this returns false whenever exactly one side is null.
		if (o1 == null || o2 == null)
			return o1 == null && o2 == null;

		// Unequal hash codes end the test early; this relies on equals and hashCode agreeing for
		// the field types.
		if (o1.hashCode() != o2.hashCode())
			return false;

		return o1.equals(o2);
	}


	// Comparator for dates, which applies special NULL-handling.
	private final static boolean equalsDates(Date d1, Date d2)
	{
		// A default date on either side equals only another default date. Otherwise millisecond
		// times are compared.
		if (CMDate.isDefaultDate(d1))
			return CMDate.isDefaultDate(d2);
		else if (CMDate.isDefaultDate(d2))
			return false;
		else
			return d1.getTime() == d2.getTime();
	}


	/*********************************************************/

	/*
	 * *************************************************************************************
	 * Comparisons accessing AbstractDataSet fields numerically (no name-index calculation)
	 * *************************************************************************************
	 */
	public final static boolean equalsField(AbstractDataSet ds1, AbstractDataSet ds2, int fieldIndex)
	{
		// The type is taken from ds1 only, so ds2 must have the same type at this index.
		switch (ds1.getFieldType(fieldIndex))
		{
			case 12: // number
				return equalsObjects(ds1.getNumberField(fieldIndex), ds2.getNumberField(fieldIndex));

			case 9: // blob
				// Compares array contents; two null arrays count as equal.
				return Arrays.equals(ds1.getBlobField(fieldIndex), ds2.getBlobField(fieldIndex));

			case 5:
			case 10:
			case 14:
				return equalsObjects(ds1.getStringField(fieldIndex), ds2.getStringField(fieldIndex));

			case 8: // date and time
				return equalsDates(ds1.getDateTimeField(fieldIndex), ds2.getDateTimeField(fieldIndex));

			case 6: // date
				return equalsDates(ds1.getDateField(fieldIndex), ds2.getDateField(fieldIndex));

			case 7: // time
				return equalsDates(ds1.getTimeField(fieldIndex), ds2.getTimeField(fieldIndex));

			case 1: // short
				return ds1.getShortField(fieldIndex) == ds2.getShortField(fieldIndex);

			case 3: // float
				// Primitive ==: NaN never equals itself, and 0.0 equals -0.0.
				return ds1.getFloatField(fieldIndex) == ds2.getFloatField(fieldIndex);

			case 2: // long
				return ds1.getLongField(fieldIndex) == ds2.getLongField(fieldIndex);

			case 4: // double
				return ds1.getDoubleField(fieldIndex) == ds2.getDoubleField(fieldIndex);

			case 16: // long long
				return ds1.getLongLongField(fieldIndex) == ds2.getLongLongField(fieldIndex);

			case 15: // nested data set
				return equalsObjects(ds1.getDataSetField(fieldIndex), ds2.getDataSetField(fieldIndex));
		}

		// other field types are treated as equal
		return true;
	}

}
