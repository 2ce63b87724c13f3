/*
 * Builds new fields from templates. Each configuration places its literal parts around the values
 * of the record fields it names and writes the result at index size. process grows the array by
 * one field per configuration and increases size after each one, so a later template can refer to
 * an earlier result.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.ArrayList;
import java.util.List;

public class CombinePreprocessStep extends AbstractPreprocessStep
{
	private List<CombineStepConfig> configList;
	
	public CombinePreprocessStep()
	{
		super();
		this.configList = new ArrayList<>();
	}
	
	public void addConfig(CombineStepConfig config)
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
	
	private static void processOne(String[] data, int size, CombineStepConfig combineConfig)
	{
		StringBuilder buffer = new StringBuilder();
		int idx = 0;
		for (; idx < combineConfig.fieldCount(); idx++) {
			buffer.append(combineConfig.getPart(idx));
			int field = combineConfig.getField(idx);
			// A field beyond size or a null field adds nothing, but the parts around it are still
			// written.
			if (field < size && data[field] != null) {
				buffer.append(data[field]);
			}
		}
		// Example: parts "[", "-", "]" with fields 1 and 0 on the record {"x","y"} give "[y-x]" at
		// index 2.
		buffer.append(combineConfig.getPart(idx)); // adding the leftover
		data[size] = buffer.toString();
	}
	
	public String[] process(String[] data, int size) throws ComoException
	{
		if (data == null) {
			throw new IllegalArgumentException("Data must not be null");
		}
		
		data = this.adaptSize(data, size); // new field(s) needed?
		
		for (int idx = 0; idx < this.configList.size(); idx++) {
			CombinePreprocessStep.processOne(data, size, this.configList.get(idx));
			size += 1;
		}
		
		return data;
	}
}
