/*
 * Maps job types to the integers 1 to 5. getEnum finds the constant for a number through a lazily
 * filled values cache and returns null for unknown numbers. getJobType builds on getEnum to give a
 * display name.
 */
package com.drasalor.common.tools.lfs2;

/**
 * Terminology for job types
 */
public enum LFSJobTerminology
{
	JOB_MASTER(1),
	JOB_PREFETCH(2),
	JOB_PREFETCH_ALL(3),
	JOB_REMASTER(4),
	JOB_DB_REFRESH(5);

	private final int value;

	private static LFSJobTerminology[] enums = null;

	private LFSJobTerminology(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the enum for a value
	 * @param value
	 * 		the value
	 * 
	 * @return Returns the LFSJobTerminology enum
	 */
	public static LFSJobTerminology getEnum(int value)
	{
		if (null == enums)
			enums = LFSJobTerminology.values();

		for (int i = 0; i < enums.length; i++)
			if (enums[i].getValue() == value)
				return enums[i];

		return null;
	}

	public	static	String	getJobType(int	jobType)
	{
		// An unknown number falls back to the same text as the default branch. For example, 4
		// gives "REMASTER" and 9 gives "unknown job type".
		LFSJobTerminology terminology = getEnum(jobType);
		if (terminology == null)
			return	"unknown job type";

		switch(terminology)
		{
			case JOB_MASTER:	return	"MASTER";
			case JOB_PREFETCH: return	"PREFETCH";
			case JOB_PREFETCH_ALL: return	"PREFETCH_ALL";
			case JOB_REMASTER:	return	"REMASTER";
			case JOB_DB_REFRESH:	return	"DB_REFRESH";
			default:			return	"unknown job type";
		}
	}

	/**
	 * Gets the value of this enum
	 * 
	 * @return Returns the int value
	 */
	public int getValue()
	{
		return value;
	}
}
