/*
 * Applies one combine template to several field mappings for each configuration and joins the
 * results with the configuration's separator. The joined string goes into a single new field at
 * index size. Each configuration adds exactly one field, so addFields equals the number of
 * configurations. process increases size after each one, so later configurations can read earlier
 * outputs. The template's field numbers are positions in each mapping array, not record indices.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.ArrayList;
import java.util.List;

/**
 * similar to the combine step, but applies the combination to a list of field mappings
 */
public class CombiListPreprocessStep extends AbstractPreprocessStep
{
	private List<CombiListStepConfig> configList;
	
	public CombiListPreprocessStep()
	{
		super();
		this.configList = new ArrayList<>();
	}
	
	public void addConfig(CombiListStepConfig config)
	{
		if (config == null) {
			throw new IllegalArgumentException("Configuration must not be null");
		}
		if (!config.isValid()) {
			throw new IllegalArgumentException("Configuration must be valid");
		}
		this.configList.add(config);
	}
	
	public int addFields()
	{
		return this.configList.size();
	}
	
	/**
	 * Uses the largest record index over all mappings, as CombiListStepConfig.maxField reports it.
	 */
	public int getMaxIndex()
	{
		int maxIdx = -1;
		for (int idx = 0; idx < this.configList.size(); idx++) {
			int curMax = this.configList.get(idx).maxField();
			if (curMax > maxIdx) {
				maxIdx = curMax;
			}
		}
		return maxIdx;
	}
	
	private static void processOne(String[] data, int size, CombiListStepConfig combiListConfig)
	{
		StringBuilder buffer = new StringBuilder();
		int termIdx = combiListConfig.getTermIdx();
		CombineStepConfig combineConfig = combiListConfig.getCombineConfig(); 
		for (int mIdx = 0; mIdx < combiListConfig.mapCount(); mIdx++) {
			int[] fields = combiListConfig.getMapping(mIdx);
			// With a termination index set, the first mapping whose terminating field is outside
			// the used fields, null or empty ends the list, and no later mapping is used.
			if (termIdx >= 0) {
				int field = fields[termIdx];
				if (size <= field || data[field] == null || data[field].isEmpty()) {
					break;
				}
			}
			if (buffer.length() > 0) {
				buffer.append(combiListConfig.getSeparator());
			}
			int idx = 0;
			// Each template field number selects a position in the mapping, and that position
			// gives the record field. A part comes before each field, and the part after the last
			// field closes the entry.
			for (; idx < combineConfig.fieldCount(); idx++) {
				buffer.append(combineConfig.getPart(idx));
				int fIdx = combineConfig.getField(idx);
				int field = fields[fIdx];
				if (field < size && data[field] != null) {
					buffer.append(data[field]);
				}
			}
			buffer.append(combineConfig.getPart(idx)); // adding the leftover
		}
		// Example: parts "(" and ")" around template field 0, mappings {3} and {4}, separator ";",
		// data[3]="a" and data[4]="b" give "(a);(b)".
		data[size] = buffer.toString();
	}
	
	public String[] process(String[] data, int size) throws ComoException
	{
		if (data == null) {
			throw new IllegalArgumentException("Data must not be null");
		}
		
		data = this.adaptSize(data, size); // new field(s) needed?
		
		for (int idx = 0; idx < this.configList.size(); idx++) {
			CombiListPreprocessStep.processOne(data, size, this.configList.get(idx));
			size += 1;
		}
		
		return data;
	}
}
