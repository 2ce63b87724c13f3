/*
 * Job kinds with integer codes 1 to 7. getEnum looks a code up, and getJobType turns it into a
 * display name.
 */
package com.drasalor.common.tools.lfs3;

public enum LFSJobTerminology {
	JOB_MASTER (1),
	JOB_PREFETCH (2),
	JOB_PREFETCH_ALL (3),
	JOB_REMASTER (4),	
	JOB_DB_REFRESH (5),
	JOB_DELETE (6),
	JOB_PREFETCH_TYPE (7);

	private final int value;	
	private static LFSJobTerminology[] enums;
	
	private LFSJobTerminology(int value) {
		this.value=value;
	}

	/**
	 * Linear search over the cached values() array; returns null when no constant carries the
	 * code.
	 */
	public static LFSJobTerminology getEnum(int value) {
		if(null==enums) enums=LFSJobTerminology.values();
		for(int i=0;i<enums.length;i++) {
			if(enums[i].value==value) return enums[i];
		}
		return null;
	}

	public static String getJobType(int jobType) {
		String retValue="";
		LFSJobTerminology jobTerminology = getEnum(jobType);
		// Any code without a constant, such as 0 or 8, returns here. The default branch below is
		// reached only by a constant that has no case of its own.
		if (jobTerminology == null) {
			return "unknown job type";
		}
		switch (jobTerminology) {
		case JOB_MASTER:
			retValue="MASTER";
			break;
		case JOB_PREFETCH:
			retValue="PREFETCH";
			break;
		case JOB_PREFETCH_ALL:
			retValue="PREFETCH_ALL";
			break;
		case JOB_REMASTER:
			retValue="REMASTER";
			break;
		case JOB_DB_REFRESH:
			retValue="DB_REFRESH";
			break;
		case JOB_DELETE:
			retValue="DELETE";
			break;
		case JOB_PREFETCH_TYPE:
			retValue="PREFETCH_TYPE";
			break;				
		default:
			retValue="unknown job type";
			break;
		}

		return retValue;
	}
	public int getValue() {
		return value;
	}
}
