/*
 * Provides the JNI loader contract for the comoMediaNative library: it loads the file from an
 * explicit path, reports the versions given by Native, and declares 7 as the required version.
 */
package com.drasalor.common.media;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.jni.IJniLibLoader;
import com.drasalor.common.tools.jni.JniLibVersion;

public class ComoMediaNativeLibLoader implements IJniLibLoader
{
    public ComoMediaNativeLibLoader()
    {
    }

    @Override
    public String getLibraryName()
    {
        return "comoMediaNative";
    }

    @Override
    public JniLibVersion getLoadedVersion() throws ComoException
    {
        return new JniLibVersion(Native.getInterfaceVersion(), Native.getImplementationVersion());
    }

    @Override
    public int getRequiredVersion()
    {
        return 7;
    }

    @Override
    public void load(String libraryPath) throws UnsatisfiedLinkError
    {
        // System.load needs an absolute path and raises UnsatisfiedLinkError for a missing or
        // unusable library.
        System.load(libraryPath);
    }
}
