package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.types.IntArray;

/**
 * Configuration step for the delete step. List of integers containing the
 * fields to be deleted. The fields can be repeated. They are
 * basically a set description and are used to create a sorted integer array containing
 * the unique list of elements. 
 * 
 * This is to ease the detection of the change of indexes introduce to the records
 * by the delete step at a later stage. 
 * 
 */
public class DeleteStepConfig extends AbstractStepConfig {
	/** The array containing the uniqified array of all the fields to be deleted by the step
	 * This is a set of fields indexed by position. In order to be able to work out back and forth
	 * the fields after deletion sorting is strictly required */
	private int[] fields = null;

	/** Constructor that sets everything to null */
	public DeleteStepConfig() {
	}

	/**
	 * Constructor that takes a field array
	 * 
	 * @param fields the array containing the fields to add
	 * @throws IllegalArgumentException if the array is null
	 */
	public DeleteStepConfig(int[] fields) {
		addFields(fields);
	}
	
	/**
	 * Method that uniqifies and sorts the config field's array
	 * 
	 * @param fieldsParam array to add to the internal list of fields
	 */
	public void addFields(int[] fieldsParam) {
		if (fieldsParam==null) {
			throw new IllegalArgumentException("fields must not be null");
		}
		// uniqueness
		IntArray tFields=new IntArray();
		
		tFields.setSortFlag(true);
		// Existing fields are merged in, so repeated calls accumulate rather than replace.
		if (fields!=null) {
			tFields.addAllUni(fields);
		}
		tFields.addAllUni(fieldsParam);
		fields=tFields.toArray();
	}
	
	/**
	 * The step is valid if at least one field has been set
	 */
	@Override
	public boolean isValid() {
		// An empty input array adds nothing, so a config built only from empty arrays stays
		// invalid.
		if (fields!=null && fields.length>0) {
			return true;
		}
		return false;
	}

	/**
	 * Method that returns the highest referenced field. This field can go up to N-1 where N is the number
	 * of fields in a data record. If the number of fields in a data record get adjusted, the number of fields that can
	 * be referenced also can be adjusted (grow)
	 */
	public int maxField() {
		if (fields!=null && fields.length>0) {
			// The last entry is the highest because the array is kept sorted.
			return fields[fields.length-1];
		}
		return -1;
	}
	
	/**
	 * Method that returns how many items are there in the deletion list
	 * 
	 * @return the number of fields to delete
	 */
	public int fieldCount() {
		if (fields!=null) {
			return fields.length;
		}
		return 0;
	}

	/**
	 * Returns the internal array of layout fields to delete. Null is a possible valid value
	 * 
	 * @return the array of fields
	 */
	public int[] getFields() {
		// The internal array is returned, not a copy. The delete step relies on it staying sorted
		// and unique, so callers must not change it.
		return fields;
	}
	
}
