/*
 * Job states with fixed integer codes 1 to 3. getEnum maps a stored code back to its constant and
 * returns null for any other number, such as 0.
 */
package com.drasalor.common.tools.lfs3;

public enum LFSJobStatusEnum {			
	LFSJOBSTATE_PENDING(1),	
	LFSJOBSTATE_OK(2),	
	LFSJOBSTATE_ERROR(3);
	
	private int value;	
	private static LFSJobStatusEnum[] enums = null;
	LFSJobStatusEnum(int value) {		
		this.value=value;
	}	
	public static LFSJobStatusEnum getEnum(int value) {
		// Cached on first use so values() does not copy the array on every lookup.
		if(null==enums) enums=LFSJobStatusEnum.values();		
		for(int i=0;i<enums.length;i++) {
			if(enums[i].value==value) return enums[i];
		}		
		return null;
	}
	public int getValue() {return value;}	
}
