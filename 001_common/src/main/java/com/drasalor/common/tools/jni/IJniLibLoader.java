/*
 * Names a native library and its required version, loads it from an absolute path, and reports the
 * loaded version.
 */
package com.drasalor.common.tools.jni;

import com.drasalor.common.tools.exceptions.ComoException;

public interface IJniLibLoader {

    String getLibraryName();

    int getRequiredVersion();

    void load(String absoluteFilePath) throws UnsatisfiedLinkError;

    JniLibVersion getLoadedVersion() throws ComoException;
}
