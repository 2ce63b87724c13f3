package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Functionality for copying one fields from one source to another target generic
 */
public final class FieldCopier
{
	// Constructor of the FieldCopier. Private constructor.
	private FieldCopier()
	{
	}


	/**
	 * Copies the fields in the fieldArray from the source DataSet to the target DataSet with the same field id
	 * 
	 * @param fieldArray - array with IDs of the copied fields
	 * @param source - the DataSet with the copied fields as a source
	 * @param target - the DataSet with the pasted fields as a target
	 * @return TRUE if one of the fields was physically copied
	 */
	public static boolean copyFields(int[] fieldArray, AbstractDataSet source, AbstractDataSet target)
	{
		boolean modified = false;

		// Each field is copied independently. An error on one is logged and the remaining fields
		// are still copied.
		for (int pos = 0; pos < fieldArray.length; pos++)
			try
			{
				// |= keeps the result true once any field has changed.
				modified |= copyField(fieldArray[pos], source, target);
			}
			catch (Throwable t)
			{
				// we simply dump any error that may happen when retrieving and/or setting the field value
				Logger.APPLICATION.error(t);
			}

		return modified;
	}


	/**
	 * Copies the field from the source DataSet to the target DataSet with the same field id
	 * 
	 * @param field - ID of the copied field
	 * @param source - the DataSet with the copied field as a source
	 * @param target - the DataSet with the pasted field as a target
	 * @return TRUE if the field was physically copied
	 */
	public static boolean copyField(int field, AbstractDataSet source, AbstractDataSet target)
	{
		return copyField(field, source, field, target);
	}


	/**
	 * Copies the field from the source DataSet to the target DataSet
	 * 
	 * @param sourceField - ID of the copied field
	 * @param source - the DataSet with the copied field as a source
	 * @param targetField - ID of the pasted field
	 * @param target - the DataSet with the pasted field as a target
	 * @return TRUE if the field was physically copied
	 */
	public static boolean copyField(int sourceField, AbstractDataSet source, int targetField, AbstractDataSet target)
	{
		short sourceShort;
		int sourceInt;
		float sourceFloat;
		double sourceDouble;
		String sourceString;
		Date sourceDate;
		byte[] sourceBlob, targetBlob;
		BigDecimal sourceNumber;
		boolean modified = false;
		// The type is taken from the source field only, so the target field must have the same
		// type.
		int type = source.getFieldType(sourceField);

		switch (type)
		{
			case 12: // number
				sourceNumber = source.getNumberField(sourceField);
				// Values are compared before setting, so modified reports only real changes. A
				// null target value is compared like any other value.
				if (!Objects.equals(target.getNumberField(targetField), sourceNumber))
				{
					target.setNumberField(targetField, sourceNumber);
					modified = true;
				}
				break;

			case 5:
			case 10:
			case 14:
				sourceString = source.getStringField(sourceField);
				if (!Objects.equals(target.getStringField(targetField), sourceString))
				{
					target.setStringField(targetField, sourceString);
					modified = true;
				}
				break;

			case 8: // date and time
				sourceDate = source.getDateTimeField(sourceField);
				if (!Objects.equals(target.getDateTimeField(targetField), sourceDate))
				{
					// A new Date keeps source and target from sharing one mutable instance.
					target.setDateTimeField(targetField, sourceDate == null ? null : new Date(sourceDate.getTime()));
					modified = true;
				}
				break;

			case 6: // date
				sourceDate = source.getDateField(sourceField);
				if (!Objects.equals(target.getDateField(targetField), sourceDate))
				{
					target.setDateField(targetField, sourceDate == null ? null : new Date(sourceDate.getTime()));
					modified = true;
				}
				break;

			case 7: // time
				sourceDate = source.getTimeField(sourceField);
				if (!Objects.equals(target.getTimeField(targetField), sourceDate))
				{
					target.setTimeField(targetField, sourceDate == null ? null : new Date(sourceDate.getTime()));
					modified = true;
				}
				break;

			case 3: // float
				sourceFloat = source.getFloatField(sourceField);
				if (target.getFloatField(targetField) != sourceFloat)
				{
					target.setFloatField(targetField, sourceFloat);
					modified = true;
				}
				break;

			case 4: // double
				sourceDouble = source.getDoubleField(sourceField);
				if (target.getDoubleField(targetField) != sourceDouble)
				{
					target.setDoubleField(targetField, sourceDouble);
					modified = true;
				}
				break;

			case 1: // short
				sourceShort = source.getShortField(sourceField);
				if (target.getShortField(targetField) != sourceShort)
				{
					target.setShortField(targetField, sourceShort);
					modified = true;
				}
				break;

			case 2: // long
				// The value of a type 2 field is held in an int here.
				sourceInt = source.getLongField(sourceField);
				if (target.getLongField(targetField) != sourceInt)
				{
					target.setLongField(targetField, sourceInt);
					modified = true;
				}
				break;

			case 16: // long long
				if (target.getLongLongField(targetField) != source.getLongLongField(sourceField))
				{
					target.setLongLongField(targetField, source.getLongLongField(sourceField));
					modified = true;
				}
				break;

			case 9: // blob
				// Blobs are not compared, so this case always reports a change. The bytes are
				// copied, and a null source stays null.
				sourceBlob = source.getBlobField(sourceField);
				targetBlob = null;
				if (sourceBlob != null)
				{
					targetBlob = new byte[sourceBlob.length];
					System.arraycopy(sourceBlob, 0, targetBlob, 0, sourceBlob.length);
				}
				target.setBlobField(targetField, targetBlob);
				modified = true;
				break;

			default:
				// Types without a case, such as 15, end up here.
				SafeGuard.fail("Unknown type in FieldCopier.");
		}

		return modified;
	}

}
