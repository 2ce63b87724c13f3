package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * The delete preprocessing step goes through the data record and deletes some
 * indicated fields. This implementation works a bit different from others in
 * that numbers of fields may change before the data has been processed.
 * Normally the fixed number of fields is known beforehand from the schema, but
 * in this case, each processing step may change the number of fields we expect.
 * We implement here a method that gives the adjuster how many fields it needs
 * to adjust downwards.
 * 
 */
public class DeletePreprocessStep extends AbstractPreprocessStep {
	/** Important information for this step is in the configuration */
	private DeleteStepConfig config=null;
	
	/** constructor that takes no parameters */
	public DeletePreprocessStep() {
	}
	
	/**
	 * Constructor that takes a delete configuration
	 * 
	 * @param config a configuration object
	 */
	public DeletePreprocessStep(DeleteStepConfig config) {
		setConfig(config);
	}
	
	/**
	 * Sets the configuration for the delete step.
	 * 
	 * @param config the configuration
	 */
	public void setConfig(DeleteStepConfig config) {
		if (config==null) {
			throw new IllegalArgumentException("Configuration must not be null");
		} else if (!config.isValid()) {
			throw new IllegalArgumentException("Configuration must be valid");
		}
		this.config=config;
	}

	/**
	 * Routine that adjust an index according to the deleted fields.
	 * For every field <code>f</code> in the configuration that is lower that the given index,
	 * the index must be adjusted downwards. This is because the index from the next step will count on the fact
	 * that it's really deleting the correct field.
	 */
	@Override
	public int adjustIndex(int index) {
		if (config!=null) {
			// run through the configuration, and adjust index as necessary
			int idx;
			int[] fields=config.getFields();

			// Relies on fields being sorted ascending and counts the deleted fields strictly below
			// index. For example, fields {1,3} turn index 5 into 3 and index 3 into 2.
			for (idx = 0; idx < fields.length
					&& fields[idx] < index; idx++)
				;
			index -= idx;
		}
		return index;
	}

	
	/**
	 * In the delete step, the number of deleted fields is given by the field
	 * count according to the configuration.
	 */
	@Override
	public int removeFields() {
		if (config!=null) {
			// Counts every configured field, including ones beyond a given record's size.
			return config.fieldCount();
		}
		return 0;
	}

	@Override
	public int getMaxIndex() {
		if (config!=null) {
			return config.maxField();
		} else {
			return -1;
		}
	}

	
	@Override
	/**
	 * Field deletion routine. Shifts the contents of the data array repeatedly starting from the field that is to be deleted. Uses the configuration
	 * to identify the fields that are to be deleted.
	 */
	public String[] process(String[] data, int size) throws ComoException {
		if (data==null) {
			throw new IllegalArgumentException("Data must not be null");
		} else if (config==null) {
			throw new RuntimeException("Configuration not set");
		}

		int delIdx = 0;
		int[] fields = config.getFields();
		// fields is non-empty because setConfig only accepts valid configs.
		int delField = fields[delIdx++];
		int destIdx = delField;
		// srcIdx follows to next field. when srcIdx is delField that represents
		// a deletion and must be effected, when srcIdx>delField
		// a write is performed
		for (int srcIdx = delField; srcIdx < size; srcIdx++) {
			if (srcIdx == delField) {
				if (delIdx < fields.length) {
					delField = fields[delIdx++];
				} else {
					// -1 never matches srcIdx, so every remaining entry is copied.
					delField = -1;
				}
			} else {
				data[destIdx++] = data[srcIdx];
			}
		}
		// make sure the number entries are nullified
		while (destIdx < size) {
			data[destIdx++] = null;
		}
		return data;
	}
}
