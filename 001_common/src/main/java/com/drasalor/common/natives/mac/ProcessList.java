/*
 * Loads comoNativesMac when the class initializes and exposes a native lookup of the next process
 * after a given serial number.
 */
package com.drasalor.common.natives.mac;

import com.drasalor.common.tools.jni.JniLibMgr;

public class ProcessList {
	public static final int NO_PROCESS = 0;
	
	static {
		ComoNativesMacLibLoader loader = new ComoNativesMacLibLoader();
		JniLibMgr.loadLibrary(loader);
	}
	
	public static native String getNextProcess(int existingProcessSerialNum, int flags);

}
