package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.imptools.ImpFieldFormatter;

/**
 * Step that converts the decimal separators to a standard value that our backend can understand
 * The values are contained in an array
 * 
 */
public class DecimalSetPreprocessStep extends AbstractPreprocessStep {

	DecimalSetStepConfig config;
	
	/**
	 * Constructor, the config must be set with at least one valid index or no processing will take place. 
	 * 
	 * @param config complete configuration for the step
	 * @throws IllegalArgumentException if the configuration is null
	 */
	public DecimalSetPreprocessStep(DecimalSetStepConfig config) {
		if (config==null) {
			throw new IllegalArgumentException("config must not be null");
		}
		this.config=config;
	}
	
	@Override
	public int getMaxIndex() {
		return config.getMaxIndex();
	}
	
	@Override
	public String[] process(String[] data, int size) throws ComoException {
		String field;
		
		int[] decimals=config.getDecimals();
		// get list of fields and process decimals
		if (decimals!=null) {
			for (int idx=0;idx<decimals.length;idx++)
			{
				int field_id=decimals[idx];
				// Indexes at or beyond size are skipped, so short records pass through with those
				// fields unchanged.
				if (field_id < size) {
					field = ImpFieldFormatter.setDecimalChar(data[field_id], config.getDecCount(), config.getDecChar());
					// The array is updated in place, and the same array is returned.
					data[field_id] = field;
				}
			}
		}
		return data;
	}
}
