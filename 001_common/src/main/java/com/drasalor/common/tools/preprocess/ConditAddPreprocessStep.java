package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Step that creates new fields and populates them by examining the contents of
 * an existing field. The representation of this preprocessing step is a list.
 * Each entry refers to a new field that will be added to the extended line. The
 * length of the new array is size of the source array plus the size of the
 * list, since that is how many records we will add. The data is initialized
 * with the source data and the other fields are set in the order of the list.
 * 
 */
public class ConditAddPreprocessStep extends AbstractPreprocessStep {		
	/** Important information for this step is the list of configurations */
	private List<ConditAddStepConfig> configList=new ArrayList<ConditAddStepConfig>();
	
	/**
	 * adds a configuration to the step. Each config will add a certain
	 * field in a set position, once processed. 
	 * 
	 * @param config a config that defines an operation
	 * @throws IllegalArgumentException if the configuration is invalid
	 */
	public void addConfig(ConditAddStepConfig config) {
		if (config==null) {
			throw new IllegalArgumentException("Configuration must not be null");			
		} else if (!config.isValid()) {
			throw new IllegalArgumentException("Configuration must be valid");
		}
		// Only valid configs are stored, so each entry has field >= 0 and at least one condition.
		configList.add(config);
	}
	
	/**
	 * Returns the number of fields that will be added
	 * 
	 * @return the number of fields that will be added
	 */
	@Override
	public int addFields() {
		// One output field per config, appended after the source fields.
		return configList.size();
	}
	
	/**
	 * Returns the maximum field number that is referenced in the configuration list.
	 * Note that since fields are added at the end of the record, the maximum field index can be
	 * the size of the array to be processed. This is acceptable as long as the index is less
	 * than the combined size of the source array and the number of fields that are supposed to be added.
	 */
	@Override
	public int getMaxIndex() {
		// Stays -1 when the list is empty.
		int maxIdx=-1;
		
		for (int idx=0;idx<configList.size();idx++) {
			int curMax=configList.get(idx).getField();
			if (curMax>maxIdx) {
				maxIdx=curMax;
			}
		}
		return maxIdx;
	}
	
	/**
	 * Conditional add preprocesing routine. 
	 * Adds the number of fields specified in the list to the data array and populates according.
	 * The data array is first adapted in size so that it can hold the newly added fields.
	 */
	@Override
	public String[] process(String[] data, int size) throws ComoException {
		if (data==null) {
			throw new IllegalArgumentException("Data must not be null");
		}
		data=adaptSize(data, size);

		// Configs run in list order, and each writes the next slot after size. A config whose
		// field is at or above the original size therefore reads a value written by an earlier
		// config in the list.
		for (int idx=0;idx<configList.size();idx++) {
			ConditAddStepConfig config=configList.get(idx);
			// get the field
			String condit=data[config.getField()];
			// apply logic to get correct value
			String value=config.getMapField(condit);
			// set the field
			data[size++]=value;
		}
		return data;
	}

}
