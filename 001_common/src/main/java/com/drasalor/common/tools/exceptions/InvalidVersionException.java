package com.drasalor.common.tools.exceptions;

import com.drasalor.common.tools.misc.LagoVersion;

/**
 * Signals that a Lago version other than the expected one was found.
 */
public final class InvalidVersionException extends ComoException {

    private static final long serialVersionUID = 3257281418382948663L;

    /**
     * Both fields are public and final, and they are non-null once construction completes.
     */
    public final LagoVersion expected;
    public final LagoVersion found;

    /**
     * @param versionExpected the expected Lago version.
     * @param versionFound the actual Lago version found.
     */
    public InvalidVersionException(LagoVersion versionExpected, LagoVersion versionFound) {
        // The message starts with a space, e.g. " expected: X, found: Y" for versions printing as
        // X and Y.
        super(" expected: " + versionExpected.toString() + ", found: " + versionFound.toString(), ErrorType.INVALID_VERSION);
        SafeGuard.notNull(versionExpected, "Expected version missing");
        SafeGuard.notNull(versionFound, "Version found missing");
        this.expected = versionExpected;
        this.found = versionFound;
    }

}
