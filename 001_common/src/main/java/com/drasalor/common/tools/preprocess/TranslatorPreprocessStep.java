/*
 * Applies merged translator configurations to a record in the order they were added. Each one
 * replaces a field's value by its mapped value, or appends the mapped value as a new field.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.ArrayList;
import java.util.List;

public class TranslatorPreprocessStep extends AbstractPreprocessStep
{
	private List<TranslatorStepConfig> configList = new ArrayList<TranslatorStepConfig>();

	public void addConfig(TranslatorStepConfig config)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("Configuration must not be null");
		}
		if (config.isValid() == false)
		{
			throw new IllegalArgumentException("Configuration must be valid");
		}
		configList.add(config);
	}

	@Override
	public int addFields()
	{
		// One added field per configuration whose add flag is set.
		int add = 0;
		for (int idx = 0; idx < configList.size(); idx++)
		{
			if (configList.get(idx).isAddField())
			{
				add++;
			}
		}
		return add;
	}

	@Override
	public int getMaxIndex()
	{
		// -1 when no configuration is set, so the step then asks for no fields.
		int maxIdx = -1;
		for (int idx = 0; idx < configList.size(); idx++)
		{
			if (configList.get(idx).getField() > maxIdx)
			{
				maxIdx = configList.get(idx).getField();
			}
		}
		return maxIdx;
	}

	@Override
	public String[] process(String[] data, int size) throws ComoException
	{
		if (data == null)
		{
			throw new IllegalArgumentException("Data must not be null");
		}
		data = adaptSize(data, size);
		for (int idx = 0; idx < configList.size(); idx++)
		{
			configList.get(idx).translate(data, size);
			if (configList.get(idx).isAddField())
			{
				// Each appended value raises size, so the next appending config writes one slot
				// further on and later configs may read it. E.g. size 5 with two appending configs
				// fills data[5] and data[6].
				size++;
			}
		}
		return data;
	}
}
