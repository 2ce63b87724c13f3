/*
 * Maps the fields of an AbstractDataSet to and from records of a StructuredBinary. Writing emits
 * the class name under a tag the caller chooses. Then, for each field holding a non-default value,
 * it emits either a name, type and value triple or an index and value pair, and the type code from
 * getFieldType selects the typed writer. Reading is driven by the caller: readAbstractDataSet
 * turns a class-name value into a fresh instance, and the readContents overloads load one value
 * record into a field after the caller has read its tag.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.CMDate;

import java.util.Date;

/**
 * Tool Class containing methods for serialization of {@code AbstractDataSet} obejcts.
 * 
 */
public class DataSetBinaryTools {

	/**
	 * Tag Feldname
	 */
	public static final int CMDATASET2ARRSTRUCT_FIELDNAME = 4;
	/**
	 * Tag Feldtyp
	 */
	public static final int CMDATASET2ARRSTRUCT_FIELDTYPE = 5;
	/**
	 * Tag Feldwert
	 */
	public static final int CMDATASET2ARRSTRUCT_FIELDVALUE = 6;
	/** Fieldindex */
	public static final int CMDATASET2ARRSTRUCT_FIELDINDEX = 7;

	/**
	 * Serializes the dataset to bytestream. Only content is optionally serialized. If values are empty the fields are
	 * not serialized.
	 * 
	 * @param structuredBinary
	 * @param tag
	 * @param dataSet
	 * @param fSerializeClassname
	 * @param fSerializeFieldnames
	 * @throws ComoException
	 */
	public static void writeContents(StructuredBinary structuredBinary, int tag, AbstractDataSet dataSet,
			boolean fSerializeClassname, boolean fSerializeFieldnames) throws ComoException {
		String classname;
		if (fSerializeClassname) {
			// Only the simple name is stored; the reader supplies the package. With
			// fSerializeClassname false the class-name record is still written, holding an empty
			// string.
			classname = dataSet.getClass().getSimpleName();
		} else {
			classname = "";
		}
		structuredBinary.writeStringValue(tag, classname);

		int field;
		int fieldType;

		// write contents according to field type; unknown types are not written
		for (int it = 0; it < dataSet.getFieldList().length; it++) {
			// getFieldList is evaluated again on each pass. In named mode the reader does not
			// depend on field order, since each value is preceded by its own name.
			field = dataSet.getFieldList()[it];
			fieldType = dataSet.getFieldType(field);

			// Type codes share writers: 5 and 12 go through writeStringValue, and 6, 7 and 8
			// through writeDateTimeValue. A code not listed writes nothing for that field, while
			// readContents throws on a code it does not know.
			switch (fieldType) {
			case 1:
				writeSignedShortValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 2:
				writeSignedLongValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 3:
				writeFloatValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 4:
				writeDoubleValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 5:
			case 12:
				writeStringValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 14:
				writeWidestringValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 6:
			case 7:
			case 8:
				writeDateTimeValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 9:
				writeBlobValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			case 16:
				writeSignedLongLongValue(structuredBinary, dataSet, field, fSerializeFieldnames);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Serializes the dataset to bytestream. Classname and field names are serialized.
	 * 
	 * @param structuredBinary
	 * @param tag
	 * @param dataSet
	 * @throws ComoException
	 */
	public static void writeContents(StructuredBinary structuredBinary, int tag, AbstractDataSet dataSet)
			throws ComoException {
		// The form DataSetArrayBinary uses: both class name and field names are written, which the
		// name-based readContents overload needs.
		writeContents(structuredBinary, tag, dataSet, true, true);
	}

	/**
	 * Write the expected datatype into the wrapper class
	 */
	public static void writeSignedShortValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		short value = dataSet.getShortField(field);
		// Zero is treated as unset and is not written, so after reading, such a field keeps
		// whatever value the new instance was created with.
		if (value != 0) {
			// Named mode writes three records: the name, the type code as a short, and the value.
			// Index mode writes the field index as a short followed by the value.
			if (fSerializeFieldnames) {
				String fieldName = dataSet.getFieldName(field);
				int fieldType = (int) dataSet.getFieldType(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * Write the expected datatype into the wrapper class
	 */
	public static void writeSignedLongValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		// The long accessor yields an int here; fields of type 16 go through
		// writeSignedLongLongValue instead.
		int value = dataSet.getLongField(field);
		if (value != 0) {
			if (fSerializeFieldnames) {
				int fieldType = (int) dataSet.getFieldType(field);
				String fieldName = dataSet.getFieldName(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeSignedLongValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeSignedLongValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * Write a long int (64 bit) value into the bytestream. ({@link #CMDATASET2ARRSTRUCT_FIELDNAME} or
	 * {@link #CMDATASET2ARRSTRUCT_FIELDINDEX}, {@link #CMDATASET2ARRSTRUCT_FIELDVALUE}
	 */
	public static void writeSignedLongLongValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		long value = dataSet.getLongLongField(field);
		if (value != 0) {
			if (fSerializeFieldnames) {
				int fieldType = (int) dataSet.getFieldType(field);
				String fieldName = dataSet.getFieldName(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeSignedInt64Value(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeSignedInt64Value(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * Write the expected datatype into the wrapper class
	 */
	public static void writeFloatValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		// The float is widened to double and stored as a double record, and readFloatValue narrows
		// it back, so the round trip returns the same float.
		double value = dataSet.getFloatField(field);
		// -0.0 compares equal to 0.0 and is therefore skipped as well, while NaN is not equal and
		// is written.
		if (value != 0.0) {
			if (fSerializeFieldnames) {
				int fieldType = (int) dataSet.getFieldType(field);
				String fieldName = dataSet.getFieldName(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeDoubleValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeDoubleValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * Write the expected datatype into the wrapper class
	 */
	public static void writeDoubleValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		double value = dataSet.getDoubleField(field);
		if (value != 0.0) {
			if (fSerializeFieldnames) {
				int fieldType = (int) dataSet.getFieldType(field);
				String fieldName = dataSet.getFieldName(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeDoubleValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeDoubleValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * Write the expected datatype into the wrapper class
	 */
	public static void writeStringValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		// An empty string counts as unset, so a field holding "" is not transmitted and reads back
		// as the instance's initial value.
		String value = dataSet.getString(field);
		if (value.length() != 0) {
			if (fSerializeFieldnames) {
				int fieldType = (int) dataSet.getFieldType(field);
				String fieldName = dataSet.getFieldName(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * Write the expected datatype into the wrapper class
	 */
	public static void writeWidestringValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		// Same skip rule as writeStringValue; only the record encoding differs, and the type-code
		// dispatch routes the value back through readWidestringValue.
		String value = dataSet.getString(field);
		if (value.length() != 0) {
			if (fSerializeFieldnames) {
				int fieldType = (int) dataSet.getFieldType(field);
				String fieldName = dataSet.getFieldName(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeWidestringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeWidestringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * Write the expected datatype into the wrapper class.
	 */
	public static void writeDateTimeValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		// Dates equal to the CMDate default are skipped. Other dates travel as locale-independent
		// strings, so parsing on the reading side does not depend on its locale.
		Date date = dataSet.getDateTimeField(field);
		if (!CMDate.isDefaultDate(date)) {
			String value = CMDate.datetimeToLocaleIndependentString(date);
			if (value.length() != 0) {
				if (fSerializeFieldnames) {
					int fieldType = (int) dataSet.getFieldType(field);
					String fieldName = dataSet.getFieldName(field);
					structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
					structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
					structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
				} else {
					structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
					structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
				}
			}
		}
	}

	/**
	 * Write the expected datatype into the wrapper class
	 */
	public static void writeBlobValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field,
			boolean fSerializeFieldnames) throws ComoException {
		byte[] value = dataSet.getBlobField(field);
		// Only null counts as unset here; an empty array is written as a zero-length binary
		// record.
		if (value != null) {
			if (fSerializeFieldnames) {
				int fieldType = (int) dataSet.getFieldType(field);
				String fieldName = dataSet.getFieldName(field);
				structuredBinary.writeStringValue(CMDATASET2ARRSTRUCT_FIELDNAME, fieldName);
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDTYPE, fieldType);
				structuredBinary.writeBinaryValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			} else {
				structuredBinary.writeSignedShortValue(CMDATASET2ARRSTRUCT_FIELDINDEX, field);
				structuredBinary.writeBinaryValue(CMDATASET2ARRSTRUCT_FIELDVALUE, value);
			}
		}
	}

	/**
	 * *****
	 * 
	 * reading
	 * 
	 * *****
	 */

	/**
	 * Read the contents of the last tag and fill the field of the given dataset
	 * 
	 * @throws ComoException
	 */
	public static boolean readContents(StructuredBinary structuredBinary, AbstractDataSet dataSet, String fieldName,
			int fieldType) throws ComoException {
		// findField maps the name from the stream onto this class's field. The value is read only
		// when the type code in the stream equals the class's, so a field whose type differs is
		// left untouched.
		int field = dataSet.findField(fieldName);
		// if the datatype on the binary and class data are not equal the field will be skipped.
		if ((fieldType == dataSet.getFieldType(field))) {
			switch (fieldType) {
			case 1:
				readShortValue(structuredBinary, dataSet, field);
				break;
			case 2:
				readLongValue(structuredBinary, dataSet, field);
				break;
			case 3:
				readFloatValue(structuredBinary, dataSet, field);
				break;
			case 4:
				readDoubleField(structuredBinary, dataSet, field);
				break;
			case 5:
			case 12:
				readStringValue(structuredBinary, dataSet, field);
				break;
			case 14:
				readWidestringValue(structuredBinary, dataSet, field);
				break;
			case 6:
			case 7:
			case 8:
				readDateTimeValue(structuredBinary, dataSet, field);
				break;
			case 9:
				readBlobValue(structuredBinary, dataSet, field);
				break;
			case 16:
				readLongLongValue(structuredBinary, dataSet, field);
				break;
			// Reached only when both sides agree on a code that has no reader; the exception
			// aborts the whole read.
			default:
				throw new ComoException("Unknown type in GenericBinary.writeContents",
						ErrorType.INVALID_BLOB_STRUCTURE);
			}
			// true means exactly one value record was consumed. On false nothing was read, and the
			// caller must skip the value, as DataSetArrayBinary does.
			return true;
		}

		return false;
	}

	/**
	 * Read the contents of the last tag and fill the field of the given dataset
	 * 
	 * @throws ComoException
	 */
	public static boolean readContents(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		// Index-based overload: no type comparison is made, so the stream value must have been
		// written with the type this class declares for the field. It returns true or throws.
		int fieldType = dataSet.getFieldType(field);

		switch (fieldType) {
		case 1:
			readShortValue(structuredBinary, dataSet, field);
			break;
		case 2:
			readLongValue(structuredBinary, dataSet, field);
			break;
		case 3:
			readFloatValue(structuredBinary, dataSet, field);
			break;
		case 4:
			readDoubleField(structuredBinary, dataSet, field);
			break;
		case 5:
		case 12:
			readStringValue(structuredBinary, dataSet, field);
			break;
		case 14:
			readWidestringValue(structuredBinary, dataSet, field);
			break;
		case 6:
		case 7:
		case 8:
			readDateTimeValue(structuredBinary, dataSet, field);
			break;
		case 9:
			readBlobValue(structuredBinary, dataSet, field);
			break;
		case 16:
			readLongLongValue(structuredBinary, dataSet, field);
			break;
		default:
			throw new ComoException("Unknown type in GenericBinary.writeContents", ErrorType.INVALID_BLOB_STRUCTURE);
		}

		return true;
	}

	/**
	 * read short value from stream and set to dataset.
	 */
	public static void readShortValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		// The cast narrows the value returned by readSignedShortValue to short before storing it.
		short value = (short) structuredBinary.readSignedShortValue();
		dataSet.setShortField(field, value);
	}

	/**
	 * read long value from stream and set to dataset.
	 */
	public static void readLongValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		// Narrowed to int to match setLongField.
		int value = (int) structuredBinary.readSignedLongValue();
		dataSet.setLongField(field, value);
	}

	/**
	 * Read a 64 bit int value from the bytestream and set to dataset.
	 */
	public static void readLongLongValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		long value = structuredBinary.readSignedInt64Value();
		dataSet.setLongLongField(field, value);
	}

	/**
	 * read float value from stream and set to dataset.
	 */
	public static void readFloatValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		// Float fields are stored as doubles (see writeFloatValue), so a double is read and then
		// narrowed.
		double value = structuredBinary.readDoubleValue();
		dataSet.setFloatField(field, (float) value);
	}

	/**
	 * read double value from stream and set to dataset.
	 */
	public static void readDoubleField(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		double value = structuredBinary.readDoubleValue();
		dataSet.setDoubleField(field, value);
	}

	/**
	 * read string value from stream and set to dataset.
	 */
	public static void readStringValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		String value = structuredBinary.readStringValue();
		dataSet.setStringField(field, value);
	}

	/**
	 * read string date-time value from stream and set to dataset.
	 */
	public static void readDateTimeValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		try {
			// An IllegalArgumentException from parsing or from setting the field is rethrown as a
			// ComoException with INVALID_ARGUMENT.
			String str = structuredBinary.readStringValue();
			Date date = CMDate.stringLocaleIndependentToDatetime(str);
			dataSet.setDateTimeField(field, date);
		} catch (IllegalArgumentException exc) {
			throw new ComoException(ErrorType.INVALID_ARGUMENT, exc);
		}
	}

	/**
	 * read widestring value from stream and set to dataset.
	 */
	public static void readWidestringValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		String value = structuredBinary.readWidestringValue();
		dataSet.setStringField(field, value);
	}

	/**
	 * read blob value from stream and set to dataset.
	 */
	public static void readBlobValue(StructuredBinary structuredBinary, AbstractDataSet dataSet, int field)
			throws ComoException {
		// getBinLen gives the length of the current value record, so the array is sized exactly; a
		// length of zero yields an empty array, not null.
		int size = structuredBinary.getBinLen();
		byte[] value = new byte[size];
		structuredBinary.readBinaryValue(value, 0, size);
		dataSet.setBlobField(field, value);
	}

	/**
	 * Read the expected abstract dataset from the serializes bytestream.
	 * 
	 * @return Abstract dataset with content depending on the content of the given bytestream.
	 * @throws ComoException
	 *             <ul>
	 *             <li>Not possible to create an instance of " + classname ErrorType.DESERIALIZATION_ERROR
	 *             </ul>
	 */
	public static AbstractDataSet readAbstractDataSet(StructuredBinary structuredBinary, String packageName)
			throws ComoException
	{
		// Reads the value of the class-name record whose tag the caller has just consumed.
		String simpleClassName = structuredBinary.readStringValue();

		// build classname
		String classname = packageName;
		// Example: package pkg and name Foo give pkg.Foo. An empty package leaves the name
		// unchanged, so it must then be fully qualified for Class.forName.
		if (packageName.length() > 0) {
			classname = classname + ".";
		}
		classname = classname + simpleClassName;

		// the name must denote a class directly inside the given package
		if (packageName.length() > 0 && simpleClassName.indexOf('.') >= 0) {
			// A name such as a.Foo would otherwise resolve to pkg.a.Foo in a subpackage; with an
			// empty package this check does not apply.
			throw new ComoException("Not possible to create an instance of " + classname,
					ErrorType.DESERIALIZATION_ERROR);
		}

		// Initialize new instance of found class
		Class<?> dataSetClass;
		try {
			// initialize is false, so the static initializers of the named class run only after
			// the AbstractDataSet check below, when newInstance creates it.
			dataSetClass = Class.forName(classname, false, DataSetBinaryTools.class.getClassLoader());
		} catch (Exception ex) {
			throw new ComoException("Not possible to create an instance of " + classname,
					ErrorType.DESERIALIZATION_ERROR, ex);
		}
		// Without this check, any loadable class in the package with a no-argument constructor
		// would be instantiated.
		if (!AbstractDataSet.class.isAssignableFrom(dataSetClass)) {
			throw new ComoException("Not possible to create an instance of " + classname,
					ErrorType.DESERIALIZATION_ERROR);
		}
		try {
			// newInstance needs an accessible no-argument constructor; its absence, or any
			// exception the constructor throws, becomes a DESERIALIZATION_ERROR.
			return (AbstractDataSet) dataSetClass.newInstance();
		} catch (Exception ex) {
			throw new ComoException("Not possible to create an instance of " + classname,
					ErrorType.DESERIALIZATION_ERROR, ex);
		}
	}
}
