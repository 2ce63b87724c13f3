package com.drasalor.common.tools.fields;

/**
 * Must be implemented by all field classes.
 */
public interface IField
{
	/**
	 * @return	field name
	 */
	public abstract String getName();

	/**
	 * @return	field type
	 */
	public abstract FieldTypesEnum getType();

	/**
	 * @return	menu key. 0 if not a menu.
	 */
	public abstract int getMenuKey();

	/**
	 * @return	default menu item key. 0 if not a menu
	 */
	public abstract int getDefaultMenuItemKey();

	/**
	 * @return	field flags
	 */
	public abstract int getFlags();

	/**
	 * @return	maximum length of field
	 */
	public abstract short getLength();

	/**
	 * @return	default pattern for display only
	 */
	public abstract String getPattern();
	
	/**
	 * @return	true if this field is a type of menu
	 */
	default public boolean isMenu()
	{
		// By default no field reports itself as a menu, whatever getMenuKey returns. A menu field
		// class has to override this.
		return false;
	}
}
