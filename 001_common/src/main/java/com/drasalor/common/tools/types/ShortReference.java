package com.drasalor.common.tools.types;

/**
 * Simple class which can be used in places where a reference to a short value
 * should be set. Java’s short type and its corresponding wrapper class
 * {@link Short} is an immutable type and as such cannot be used as input
 * parameter to method calls to receive values from the called code.
 *
 */
public class ShortReference {
    private short val;

    /**
     * Starts at 0, so get() is defined before any set() call.
     */
    public ShortReference() {
        val = 0;
    }

    public ShortReference(final short val) {
        this.val = val;
    }

    public void set(final short val) {
        this.val = val;
    }

    public short get() {
        return val;
    }
}
