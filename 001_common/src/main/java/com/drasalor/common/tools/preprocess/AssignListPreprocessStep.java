/*
 * Builds name/value list strings from a record's fields. For each configuration, processOne writes
 * each entry as name, assign char and value, with the separator char between entries, and stores
 * the result in the configured field or appends it at index size. process grows the array first
 * and then applies the configurations in order. It increases size after each configuration that
 * appends, so later configurations can read earlier results.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.ArrayList;
import java.util.List;

public class AssignListPreprocessStep extends AbstractPreprocessStep
{
	private List<AssignListStepConfig> configList;

	private final static String emptyStr = "";

	public AssignListPreprocessStep()
	{
		super();
		this.configList = new ArrayList<>();
	}
	
	public void addConfig(AssignListStepConfig config)
	{
		if (config == null) {
			throw new IllegalArgumentException("Configuration must not be null");
		}
		if (!config.isValid()) {
			throw new IllegalArgumentException("Configuration must be valid");
		}
		this.configList.add(config);
	}
	
	/**
	 * Counts only configurations with a negative field index, since only those are counted as
	 * appending a new field.
	 */
	public int addFields()
	{
		int add = 0;
		for (int idx = 0; idx < this.configList.size(); idx++) {
			if (this.configList.get(idx).getField() < 0) {
				add += 1;
			}
		}
		return add;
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
	
	private static void processOne(String[] data, int size, AssignListStepConfig assignListConfig)
	{
		StringBuilder buffer = new StringBuilder();
		int field = assignListConfig.getField();
		String value = null;
		// A negative index and an index at or beyond size both write at position size. An existing
		// field keeps its current content as the start of the list.
		if (field < 0 || field >= size) { // new Field
			field = size;
		} else if (data[field] != null) {
			buffer.append(data[field]);
		}
		// Example: an entry with fixed name "a" and value field 2, then an entry with name field 0
		// and value field 1, applied to {"x","1","7"} with ',' and '=' give "a=7,x=1".
		for (int idx = 0; idx < assignListConfig.entryCount(); idx++) {
			AssignListStepConfig.ListEntryConf entryConf = assignListConfig.getEntryDef(idx);
			if (entryConf.getValueIdx() >= size) continue;
			// An entry is skipped if its value index is outside the used fields, or if its name
			// comes from a field that is missing, null or empty.
			if (entryConf.getNameIdx() >= 0 && (entryConf.getNameIdx() >= size || data[entryConf.getNameIdx()] == null || data[entryConf.getNameIdx()].isEmpty())) continue;
			value = data[entryConf.getValueIdx()];
			// Null or empty values are dropped unless takeEmpty is set; when it is set, a null
			// value is written as the empty string.
			if (!entryConf.takeEmpty() && (value == null || value.isEmpty())) continue;
			if (value == null) value = AssignListPreprocessStep.emptyStr;
			if (buffer.length() > 0) {
				buffer.append(assignListConfig.getSeparator());
			}
			if (entryConf.getNameIdx() < 0) { // constant name
				buffer.append(entryConf.getName());
			} else {
				if (entryConf.getNameIdx() < size) {
					buffer.append(data[entryConf.getNameIdx()]);
				}
			}
			buffer.append(assignListConfig.getAssign());
			buffer.append(value);
		}
		data[field] = buffer.toString();
	}
	
	public String[] process(String[] data, int size) throws ComoException
	{
		if (data == null) {
			throw new IllegalArgumentException("Data must not be null");
		}
		
		data = this.adaptSize(data, size); // new field(s) needed?
		
		for (int idx = 0; idx < this.configList.size(); idx++) {
			AssignListStepConfig assignListConfig = this.configList.get(idx);
			AssignListPreprocessStep.processOne(data, size, assignListConfig);
			if (assignListConfig.getField() < 0) { // new Field
				size += 1;
			}
		}
		return data;
	}
}
