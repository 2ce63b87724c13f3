/*
 * Holds the seven attributes of a field definition (name, type, menu keys, flags, maximum length
 * and display pattern) behind the IField getters, and compares instances by value. The constructor
 * fills every member, and clear() resets them all to the field initializers' defaults. equals()
 * and hashCode() read the same seven members, so fields that compare equal always share a hash
 * code.
 */
package com.drasalor.common.tools.fields;

public class AbstractField implements IField
{
	protected String name = null;
	protected FieldTypesEnum type = FieldTypesEnum.FIELDTYPE_UNUSED; 
	protected int menuKey = 0;
	protected int defaultMenuItemKey = 0;
	protected int flags = 0;
	protected short length = 0;
	protected String pattern = null;
	
	public AbstractField(String name, FieldTypesEnum type, int menuKey, int defaultMenuItemKey, int flags, short length, String pattern)
	{
		this.name = name;
		this.type = type;
		this.menuKey = menuKey;
		this.defaultMenuItemKey = defaultMenuItemKey;
		this.flags = flags;
		this.length = length;
		this.pattern = pattern;
	}
	
	/**
	 * Puts every member back to the field initializers' defaults. This changes hashCode(), so a
	 * field should not be cleared while it is a key in a hash-based collection.
	 */
	public void clear()
	{
		name = null;
		type = FieldTypesEnum.FIELDTYPE_UNUSED;
		menuKey = 0;
		defaultMenuItemKey = 0;
		flags = 0;
		length = 0;
		pattern = null;
	}
	
	public String getName()
	{
		return name;
	}
	
	public FieldTypesEnum getType()
	{
		return type;
	}
	
	public int getMenuKey()
	{
		return menuKey;
	}
	
	public int getDefaultMenuItemKey()
	{
		return defaultMenuItemKey;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	public short getLength()
	{
		return length;
	}

	public String getPattern()
	{
		return pattern;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			// always equals itself
			return true;
		}
		// Because instanceof also accepts subclasses, a subclass instance with the same members
		// compares equal to a plain AbstractField unless the subclass overrides equals.
		if (obj instanceof AbstractField)
		{
			AbstractField f = (AbstractField) obj;
			// all members must be equal
			return type == f.type && menuKey == f.menuKey && defaultMenuItemKey == f.defaultMenuItemKey && flags == f.flags && length == f.length &&
				(name == f.name || (name != null && f.name != null && name.equals(f.name))) &&
				(pattern == f.pattern || (pattern != null && f.pattern != null && pattern.equals(f.pattern)));
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// built from the same members as equals(), so equal fields share a hash code
		int result = (type == null) ? 0 : type.hashCode();
		result = 31 * result + menuKey;
		result = 31 * result + defaultMenuItemKey;
		result = 31 * result + flags;
		result = 31 * result + length;
		result = 31 * result + ((name == null) ? 0 : name.hashCode());
		result = 31 * result + ((pattern == null) ? 0 : pattern.hashCode());
		return result;
	}
}
