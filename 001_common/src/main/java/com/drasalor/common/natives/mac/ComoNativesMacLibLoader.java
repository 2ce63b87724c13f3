/*
 * Describes the comoNativesMac JNI library to JniLibMgr: its name, required version 4, the version
 * the loaded code reports and loading by absolute path.
 */
package com.drasalor.common.natives.mac;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.jni.IJniLibLoader;
import com.drasalor.common.tools.jni.JniLibVersion;

public class ComoNativesMacLibLoader implements IJniLibLoader {
	@Override
	public String getLibraryName() {
		return ("comoNativesMac");
	}

	@Override
	public JniLibVersion getLoadedVersion() throws ComoException {
		// Both numbers come from MacFile's static native methods.
		JniLibVersion version = new JniLibVersion(MacFile.getInterfaceVersion(), MacFile.getImplementationVersion());
		return version;
	}

	@Override
	public int getRequiredVersion() {
		return 4;
	}

	@Override
	public void load(String libraryPath) throws UnsatisfiedLinkError {
		System.load(libraryPath);
	}
}
