/*
 * Performs a three-way merge for one edited row: it starts from a copy of the edited data set and,
 * for each field index in editableFields, compares the edited and the persisted values against the
 * original. A field changed only in the persisted set is taken over into the result, and a field
 * changed only by the user keeps its edited value. When both changed a field to different values,
 * merge stops and throws a VERSION_CONFLICT exception. The constructor with arguments or init must
 * supply all three data sets of one class before merge is called.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;

public class DataSetMerger {
	AbstractDataSet editedDataSet;
	AbstractDataSet originalDataSet;
	AbstractDataSet persistedDataSet;
	int[] editableFields;
	
	public DataSetMerger( 
			AbstractDataSet editedDataSet,
			AbstractDataSet originalDataSet,
			AbstractDataSet persistedDataSet,
			int[] editableFields) {
		
		init(editedDataSet,
				originalDataSet,
				persistedDataSet,
				editableFields);		
	}
	
	public DataSetMerger() {
		init(null, null, null, null);
	}
	
	public void init( 
			AbstractDataSet editedDataSet,
			AbstractDataSet originalDataSet,
			AbstractDataSet persistedDataSet,
			int[] editableFields) {
		
		this.editedDataSet = editedDataSet;
		this.originalDataSet = originalDataSet;
		this.persistedDataSet = persistedDataSet;
		this.editableFields = editableFields;		
	}
	

	public AbstractDataSet merge() throws ComoException {
		
		SafeGuard.isTrue (this.editedDataSet != null && this.originalDataSet != null 
				&& this.persistedDataSet != null, "Merger hasn't been initialized.");

		SafeGuard.isTrue(editedDataSet.getClass().equals(originalDataSet.getClass()), "Datasets must belong to same class");

		SafeGuard.isTrue(originalDataSet.getClass().equals(persistedDataSet.getClass()), "Datasets must belong to same class");
		
		// The result is a new data set assigned from the edited one, so the edited set itself is
		// not changed.
		AbstractDataSet result = editedDataSet.createDataSet();
		result.assign(editedDataSet);
		
		boolean failed = false;
		int field = 0;
		int i = 0;
		
		// Stops at the first conflicting field, leaving its index in field for the error message.
		while (!failed && i < editableFields.length) {
			field = editableFields[i++];

			boolean changedByUser = !FieldComparator.equalsField(editedDataSet, originalDataSet, field);
			boolean changedByAny = !FieldComparator.equalsField(persistedDataSet, originalDataSet, field);
			
			// Example: original 5, edited 7, persisted 7 gives no conflict, since both made the
			// same change; persisted 8 fails.
			if (changedByUser && changedByAny) {
				// both changed the field: conflict only if the values differ
				boolean differentValues = !FieldComparator.equalsField(persistedDataSet, editedDataSet, field);
				if (differentValues ) {
					failed = true;
				}
			} else if (!changedByUser && changedByAny){
				FieldCopier.copyField(field, persistedDataSet, result);
			}
			
		}
		
		if (failed) {

			// The message names the field, lists the key fields with their values, and then gives
			// the stored, expected and found values.
			String message = "Cannot merge field " + editedDataSet.getFieldName(field).toUpperCase() + " of row [";
			
			int[] keyList = editedDataSet.getKeyList();
			for (int i2 = 0; i2 < keyList.length; i2++) {
				if (i2 > 0) {
					message += ", ";
				}
				message += editedDataSet.getFieldName(keyList[i2]).toUpperCase();
				message += "=" + editedDataSet.getString(keyList[i2]);
			}
			
			message += "]. Tried to store '" + editedDataSet.getString(field);
			message += "', expected '" + originalDataSet.getString(field);
			message += "', but found '" + persistedDataSet.getString(field);
			message += "'.";
			
			throw new ComoException(message, ErrorType.VERSION_CONFLICT); 

		}
		
		return result;
	}

}
