/*
 * Maps job states to the integers 1 to 3. getEnum fills its values cache on first use, searches it
 * linearly and returns null for any unmatched number.
 */
package com.drasalor.common.tools.lfs2;

/**
 * Terminology for job status
 */
public enum LFSJobStatusEnum
{
	LFSJOBSTATE_PENDING(1),
	LFSJOBSTATE_OK(2),
	LFSJOBSTATE_ERROR(3);
	private	int value;
	public int getValue() { return value; }

	private	static LFSJobStatusEnum enums[] = null;

	private LFSJobStatusEnum(int value)
	{
		this.value = value;
	}

	public	static LFSJobStatusEnum getEnum(int	value)
	{
		if	(null == enums)
			enums =	LFSJobStatusEnum.values();
		for(int i=0;i<enums.length;i++)
			if(enums[i].getValue()==value)
				return enums[i];
		return null;
	}
}
