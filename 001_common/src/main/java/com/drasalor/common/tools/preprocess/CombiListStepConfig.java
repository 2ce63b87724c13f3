/*
 * Holds a combine template, a list of mappings from template field positions to record indices, a
 * separator and an optional termination position for the list step. validate accepts a template
 * only if its collected field numbers are 0..n-1, so that every template field can index into a
 * mapping. addFieldMap then requires each mapping to have length maxField+1 and no negative
 * entries. The template must be set, through the constructor or setConfig, before any mappings are
 * added. setConfig discards any mappings already stored.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.List;

public class CombiListStepConfig extends AbstractStepConfig
{
	private CombineStepConfig combineConfig;
	private List<int[]> mapping;
	private String separator;
	private int termIdx;
	
	/**
	 * Stays unusable until setConfig is called: isValid returns false and addFieldMap throws.
	 */
	public CombiListStepConfig()
	{
		super();
		this.combineConfig = null;
		this.mapping = new ArrayList<int[]>();
		this.separator = null;
		this.termIdx = -1;
	}
	
	public CombiListStepConfig(CombineStepConfig combineConfig, String separator, int termIdx)
	{
		super();
		this.mapping = new ArrayList<int[]>();
		validate(combineConfig, termIdx);
		this.combineConfig = combineConfig;
		this.separator = separator;
		this.termIdx = termIdx;
	}
	
	private static void validate(CombineStepConfig combineConfig, int termIdx)
	{
		if (combineConfig == null) {
			throw new IllegalArgumentException("Combine configuration must not be null");
		}
		if (!combineConfig.isValid()) {
			throw new IllegalArgumentException("Combine configuration must be valid");
		}
		IntArray fieldArr = new IntArray();
		// Each collected entry is compared with its position, so with sorting and unique adds the
		// template fields {2,0,1,0} pass and {0,2} fails at position 1.
		fieldArr.setSortFlag(true);
		int idx = 0;
		for (; idx < combineConfig.fieldCount(); idx++) {
			fieldArr.addUni(combineConfig.getField(idx));
		}
		for (idx = 0; idx < fieldArr.size(); idx++) {
			if (fieldArr.get(idx) != idx) {
				throw new IllegalArgumentException("Combine configuration not useable for CombiList");
			}
		}
		// A negative termIdx passes and turns off the termination check in the step.
		if (termIdx > combineConfig.maxField()) {
			throw new IllegalArgumentException("Termination index out of range");
		}
	}
	
	private void validateFields(int[] fields)
	{
		if (this.combineConfig == null) {
			throw new RuntimeException("Fields must be added after setting combine config");
		}
		// The length must be the template's largest field plus one, because the step indexes
		// mappings by template field number.
		if (fields.length != this.combineConfig.maxField() + 1) {
			throw new RuntimeException("Number of fields does not macth combine config");
		}
		for (int idx = 0; idx < fields.length; idx++) {
			if (fields[idx] < 0) {
				throw new RuntimeException("Mapping field must be >= 0");
			}
		}
	}
	
	public void setConfig(CombineStepConfig combineConfig, String separator, int termIdx)
	{
		validate(combineConfig, termIdx);
		this.combineConfig = combineConfig;
		this.separator = separator;
		this.termIdx = termIdx;
		// Clearing is needed because the old mappings were checked against the previous template's
		// length.
		this.mapping.clear();
	}
	
	public void addFieldMap(int[] fields)
	{
		this.validateFields(fields);
		this.mapping.add(fields);
	}
	
	/**
	 * Adds every record index used by any mapping to the deletion list, each once.
	 */
	public void addDelete(IntArray delArr)
	{
		for (int idx = 0; idx < this.mapping.size(); idx++) {
			delArr.addAllUni(this.mapping.get(idx));
		}
	}
	
	public boolean isValid()
	{
		if (this.combineConfig != null && this.combineConfig.isValid()
				&& this.mapping.size() > 0) {
			return true;
		}
		return false;
	}
	
	public CombineStepConfig getCombineConfig()
	{
		return this.combineConfig;
	}
	
	public String getSeparator()
	{
		return this.separator;
	}
	
	public int getTermIdx()
	{
		return this.termIdx;
	}

	/**
	 * Returns the largest record index in any mapping, or -1 when no mappings exist; the step's
	 * getMaxIndex reports this value.
	 */
	public int maxField()
	{
		int maxIdx = -1;
		for (int mIdx = 0; mIdx < this.mapping.size(); mIdx++) {
			int[] fields = this.mapping.get(mIdx);
			for (int fIdx = 0; fIdx < fields.length; fIdx++) {
				if (fields[fIdx] > maxIdx) {
					maxIdx = fields[fIdx];
				}
			}
		}
		return maxIdx;
	}

	public int mapCount()
	{
		return this.mapping.size();
	}
	
	public int[] getMapping(int idx)
	{
		return this.mapping.get(idx);
	}
}
