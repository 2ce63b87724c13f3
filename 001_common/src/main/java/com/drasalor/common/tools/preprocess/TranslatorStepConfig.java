/*
 * Maps the value of one record field through a lookup table and either overwrites that field or
 * writes the mapped value into the slot just behind the current fields. Values with no mapping
 * pass through unchanged or raise an error, depending on allowMissing.
 */
package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.util.HashMap;
import java.util.Map;

public class TranslatorStepConfig extends AbstractStepConfig
{
	private int field;
	private Map<String, String> transTab;
	private boolean allowMissing;
	private boolean addField;

	public TranslatorStepConfig()
	{
		// field -1 keeps the config invalid until setField gives it a non-negative index.
		field = -1;
		transTab = new HashMap<String, String>();
		allowMissing = true;
		addField = false;
	}

	public TranslatorStepConfig(int field, String[] froms, String[] tos, boolean allowMissing,
		boolean addField)
	{
		if (field < 0)
		{
			throw new IllegalArgumentException("Field must not be negative");
		}
		if (froms == null)
		{
			throw new IllegalArgumentException("From array must not be null");
		}
		if (tos == null)
		{
			throw new IllegalArgumentException("To array must not be null");
		}
		if (froms.length != tos.length)
		{
			throw new IllegalArgumentException("Length of from and to must be equal");
		}
		this.field = field;
		this.allowMissing = allowMissing;
		this.addField = addField;
		// Pairs are put into the map in array order, so a later duplicate from-value replaces an
		// earlier mapping.
		this.transTab = new HashMap<String, String>();
		for (int idx = 0; idx < froms.length; idx++)
		{
			addTranslation(froms[idx], tos[idx]);
		}
	}

	@Override
	public boolean isValid()
	{
		if (field >= 0)
		{
			return true;
		}
		return false;
	}

	public int getField()
	{
		return field;
	}

	public void setField(int field)
	{
		this.field = field;
	}

	public boolean isAllowMissing()
	{
		return allowMissing;
	}

	public void setAllowMissing(boolean allowMissing)
	{
		this.allowMissing = allowMissing;
	}

	public boolean isAddField()
	{
		return addField;
	}

	public void setAddField(boolean addField)
	{
		this.addField = addField;
	}

	public void addTranslation(String from, String to)
	{
		transTab.put(from, to);
	}

	public String translate(String from)
	{
		return transTab.get(from);
	}

	public void translate(String[] data, int size) throws ComoException
	{
		// A field at or beyond size is left untouched and raises no error.
		if (field < size)
		{
			String from = data[field];
			String to = transTab.get(from);
			if (to == null)
			{
				// With allowMissing the original value is kept; otherwise an unmapped value fails
				// the record with its value and field index.
				if (allowMissing)
				{
					to = from;
				}
				else
				{
					throw new ComoException("Translation missing for \""+from+"\" (field "+
						String.valueOf(field)+")", ErrorType.UNDEFINED);
				}
			}
			if (addField == true)
			{
				// Writes to index size, so the array passed in must be longer than size.
				data[size] = to;
			}
			else
			{
				data[field] = to;
			}
		}
	}
}
