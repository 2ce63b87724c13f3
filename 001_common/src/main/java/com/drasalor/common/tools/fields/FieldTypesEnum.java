package com.drasalor.common.tools.fields;

import java.util.Arrays;
import java.util.Collection;

/**
 * Enumeration containing all supported field types.
 *
 */
public enum FieldTypesEnum
{
	/**
	 * deleted or unused field
	 */
	FIELDTYPE_UNUSED((short) 0x0000),
	/**
	 * character string
	 */
	FIELDTYPE_CHAR((short) 0x0001),
	/**
	 * integer number
	 */
	FIELDTYPE_INTEGER((short) 0x0002),
	/**
	 * floating point number
	 */
	FIELDTYPE_FLOAT((short) 0x0003),
	/**
	 * date (no time)
	 */
	FIELDTYPE_DATE((short) 0x0004),
	/**
	 * date and time
	 */
	FIELDTYPE_DATETIME((short) 0x0005),
	/**
	 * amount
	 */
	FIELDTYPE_MONEY((short) 0x0006);

	public final short value;

	FieldTypesEnum(short value)
	{
		this.value = value;
	}

	/**
	 * Caches the array from values(), which returns a new copy on each call. getEnum or getValues
	 * fills it on first use.
	 */
	private static FieldTypesEnum[] enums = null;
	
	/**
	 * Linear search over all constants. A code with no constant, such as 7, returns null rather
	 * than FIELDTYPE_UNUSED.
	 */
	public static FieldTypesEnum getEnum(short value)
	{
		if (null == enums){
			enums = FieldTypesEnum.values();
		}
		for (int i = 0; i < enums.length; i++)
		{
			if( enums[i].value == value)
			{
				return enums[i];
			}
		}
		return null;
	}
    
    /**
     * @deprecated use the public field "value"
     */
    @Deprecated
    public short getValue() { return value; }
    
    /**
     * @deprecated use #getEnum
     */
    @Deprecated
    public static FieldTypesEnum valueOf(short value) { return getEnum(value); }
    
    /**
     * See {@link Enum#values}
     * @deprecated use #values
     */
    @Deprecated
    public static Collection<FieldTypesEnum> getValues(Class<?> classs) {
    	if (null == enums){
    		enums = FieldTypesEnum.values();
    	}
        // The returned list is backed by the shared cached array.
        return Arrays.asList(enums);
    }
}
