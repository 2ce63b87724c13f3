/*
 * Read-only view of one native library's load result, its file name and its path.
 */
package com.drasalor.common.tools.jni;

public interface IJniLibStatus {

    String getLibraryName();

    int getRequiredVersion();

    String getFileName();

    JniLibVersion getLibraryVersion();

    boolean isLoaded();

    String getPath();
}
