package com.drasalor.common.tools.registrationprocess;

/**
 * Each state carries a short value from 0 to 3.
 */
public enum ProcessRegistrationFlagsEnum {
	// Process is alive
	PROCESS_ALIVE((short) 0),

	// Process is unregistered
	PROCESS_UNREGISTERED((short) 1),

	// Process is over the expire time
	PROCESS_EXPIRED((short) 2),

	// Process is in error state
	PROCESS_IN_ERROR((short) 3);

	public final short value;

	private ProcessRegistrationFlagsEnum(short value) {
		this.value = value;
	}

	/**
	 * Only 0 counts as alive. The values 1 to 3, and any value not defined here, give false.
	 */
	public static boolean isAlive(short value) {
		return value == PROCESS_ALIVE.value;
	}

}
