package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.util.StringTokenizer;

/**
 * The lago version. Set attribute to -1, to mark it as general
 */
@SuppressWarnings({"AccessingNonPublicFieldOfAnotherObject", "MethodWithMultipleReturnPoints"})
public final class LagoVersion implements Comparable {
    // A value of -1 marks a general or developer version; the compatibility checks skip the
    // comparison when major or minor is negative.
    public final int major;
    public final int minor;
    public final int build;
    public final int release;

    // The application field serves only to define a dependency of an
    // application version to a lago version
    public ApplicationId application;

    public LagoVersion(int major, int minor, int build, int release) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.release = release;
        this.application = null;
    }

    public LagoVersion(int major, int minor, int build, int release, ApplicationId application) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.release = release;
        this.application = application;
    }

    /**
     * Factory method for creation of lago version from int array
     * @param version version numbers
     * @return created lago version
     */
    public static LagoVersion create(int[] version) {
        SafeGuard.notNull(version, "Version numbers missing");
        // Exactly four numbers are required, in the order major, minor, build, release.
        SafeGuard.isTrue(version.length == 4, "Illegal version number length: " + version.length);
        return new LagoVersion(version[0], version[1], version[2], version[3]);
    }

    /**
     * Factory method for creation of lago version from string, e.g "7.2.0.122" or "6.1.1.1"
     * @param version version numbers
     * @return created lago version
     */
    public static LagoVersion create(String version) {
        SafeGuard.notNull(version, "Version numbers missing");
        // StringTokenizer skips empty tokens, so "7..2.0.1" parses as 7.2.0.1.
        StringTokenizer tokens = new StringTokenizer(version, ".");
        try {
            return new LagoVersion(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()),
                    Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()));
        } catch (Exception e) {
            throw new RuntimeException("Could not creat Lago version from string: " + version, e);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(7)
                .append(major).append('.')
                .append(minor).append('.')
                .append(build).append('.')
                .append(release)
                .toString();
    }

    public String toDbVersionString() {
        return major + "." + minor;
    }

    public int[] toIntArray() {
        return new int[]{major, minor, build, release};
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LagoVersion)) {
            return false;
        }
        LagoVersion other = (LagoVersion) obj;

        return major == other.major &&
                minor == other.minor &&
                build == other.build &&
                release == other.release;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        int hashcode = HashCodeUtil.hash(23, major);
        hashcode = HashCodeUtil.hash(hashcode, minor);
        hashcode = HashCodeUtil.hash(hashcode, build);
        hashcode = HashCodeUtil.hash(hashcode, release);
        return hashcode;
    }

    @Override
    public int compareTo(Object obj) {
        SafeGuard.notNull(obj, "Object to compare must not be null");
        if (equals(obj)) {
            return 0;
        }
        LagoVersion other = (LagoVersion) obj;
        if (major != other.major) {
            return (major < other.major) ? -1 : 1;
        }
        if (minor != other.minor) {
            return (minor < other.minor) ? -1 : 1;
        }
        if (build != other.build) {
            return (build < other.build) ? -1 : 1;
        }

        if (release == other.release) {
            return 0;
        }

        return (release < other.release) ? -1 : 1;
    }

    public int compareToDbVersion(Object obj) {
        SafeGuard.notNull(obj, "Object to compare must not be null");
        if (equals(obj)) {
            return 0;
        }
        LagoVersion other = (LagoVersion) obj;
        if (major != other.major) {
            return (major < other.major) ? -1 : 1;
        }
        if (minor == other.minor) {
            return 0;
        }

        return (minor < other.minor) ? -1 : 1;
    }

    /**
     * Checks whether this lago version is compatible to required min version. In test or
     * developer versions all version numbers are set to -1, which is ignored by the check.
     * @param minVersion min. required version
     * @return <code>true</code> if compatible
     */
    public boolean isCompatibleToMinVersion(LagoVersion minVersion) {
        // If either version has a negative major or minor, the check is skipped and the result is
        // true.
        if (major >= 0 && minVersion.major >= 0 && minor >= 0 && minVersion.minor >= 0) {
            return compareTo(minVersion) >= 0;
        }
        return true;
    }

    /**
     * Checks whether this lago version is compatible to required max version. In test or
     * developer versions all version numbers are set to -1, which is ignored by the check.
     * @param maxVersion max. required version
     * @return <code>true</code> if compatible
     */
    public boolean isCompatibleToMaxVersion(LagoVersion maxVersion) {
        if (major >= 0 && maxVersion.major >= 0 && minor >= 0 && maxVersion.minor >= 0) {
            return compareTo(maxVersion) <= 0;
        }
        return true;
    }

    /**
     * Checks whether version "other" is compatible to this lago version regarding the database.
     * In test or developer versions all version numbers are set to -1, which is ignored by the check.
     * @param other other version
     * @return <code>true</code> if compatible
     */
    public boolean isDbCompatibleTo(LagoVersion other) {
        // Only major and minor must match; build and release may differ.
        if (major >= 0 && other.major >= 0 && minor >= 0 && other.minor >= 0) {
            return major == other.major && minor == other.minor;
        }
        return true;
    }
}
