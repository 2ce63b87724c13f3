/*
 * Orders log verbosity from OFF at 0 up to LOW at 3. getEnum resolves an int through a values
 * array cached on first call and returns null for numbers outside 0 to 3.
 */
package com.drasalor.common.tools.lfs2;

/**
 * Log levels for log output
 */
public enum LFSLogLevelEnum
{
	OFF(0),
	HIGH(1),
	MEDIUM(2),
	LOW(3);

	private static LFSLogLevelEnum enums[] = null;
	private final int value;

	private LFSLogLevelEnum(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the enum value
	 * @param value
	 * 			 the int value
	 * @return the corresponding enum 
	 */
	public	static LFSLogLevelEnum getEnum(int value)
	{
		if	(null == enums)
			enums =	LFSLogLevelEnum.values();
		for(int i=0;i<enums.length;i++)
			if(enums[i].getValue()==value)
				return enums[i];
		return null;
	}
	
	/**
	 * Gets the int value of this enum
	 * 
	 * @return Returns the int value
	 */
	public int getValue()
	{
		return value;
	}
}
