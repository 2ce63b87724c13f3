/*
 * Immutable pair of a compatibility version, which must match a library's required version, and a
 * build version, compared by value.
 */
package com.drasalor.common.tools.jni;

public class JniLibVersion {

    public static final int UNDEFINED = -1;
    /**
     * Shared sentinel with both parts at -1, kept until a compatible library has been loaded.
     */
    public static final JniLibVersion UNDEFINED_VERSION = new JniLibVersion(UNDEFINED, UNDEFINED);

    public final int compatibilityVersion;
    public final int buildVersion;

    public JniLibVersion(int compatibilityVersion, int buildVersion) {
        this.compatibilityVersion = compatibilityVersion;
        this.buildVersion = buildVersion;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj != null && obj instanceof JniLibVersion) {
            JniLibVersion version = (JniLibVersion) obj;
            isEqual = (version.compatibilityVersion == compatibilityVersion) && (version.buildVersion == buildVersion);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Sums both parts, so (1, 2) and (2, 1) share hash 3, though equals tells them apart.
        return compatibilityVersion + buildVersion;
    }

    @Override
    public String toString() {
        return "JniLibVersion[ compatibilityVersion = " + Integer.toString(compatibilityVersion) + ", buildVersion = " + Integer.toString(buildVersion) + " ]";
    }
}
