/*
 * Mutable record of one library's load attempt. It starts unloaded, with an undefined version and
 * an empty file name and path, and the package-private setters let loading code in this package
 * fill these in as a search succeeds or fails.
 */
package com.drasalor.common.tools.jni;

class JniLibStatus implements IJniLibStatus {

    private final String name;
    private final int requiredVersion;
    private JniLibVersion version;
    private boolean isLoaded;
    private String fileName;
    private String path;

    /**
     * Empty strings rather than null let equals and hashCode call methods on path without a null
     * check.
     */
    JniLibStatus(String name, int requiredVersion) {

        this.name = name;
        this.requiredVersion = requiredVersion;
        version = JniLibVersion.UNDEFINED_VERSION;
        isLoaded = false;
        fileName = "";
        path = "";
    }

    @Override
    public String getLibraryName() {
        return name;
    }

    @Override
    public int getRequiredVersion() {
        return requiredVersion;
    }

    @Override
    public JniLibVersion getLibraryVersion() {
        return version;
    }

    void setLibraryVersion(JniLibVersion version) {
        this.version = version;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    void setFilename(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o != null && o instanceof JniLibStatus) {
            JniLibStatus desc = (JniLibStatus) o;
            // The file name is left out, so two statuses that differ only in file name are equal.
            isEqual = desc.name.equals(name) && desc.requiredVersion == requiredVersion && desc.version.equals(version) && desc.isLoaded == isLoaded && desc.path.equals(path);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the fields equals compares, except isLoaded; overflow just wraps, and
        // equal objects still get equal hashes.
        return name.hashCode() + requiredVersion + version.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return "JniLibStatus[" + " name = " + name + ", requiredVersion = " + Integer.toString(requiredVersion) + ", version = " + version.toString() + ", isLoaded = "
                + Boolean.toString(isLoaded) + ", path = " + path + " ]";
    }
}
