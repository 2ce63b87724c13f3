/*
 * Static helpers that set, clear or test bits in an int flag word by delegating to BitFlag; the
 * boolean setFlag chooses set or unset.
 */
package com.drasalor.common.tools.misc;

public class FlagTools {
    public static int removeFlag(int oldFlags, int flag) {
        return BitFlag.unset(oldFlags, flag);
    }

    public static int setFlag(int oldFlags, int flag) {
        return BitFlag.set(oldFlags, flag);
    }

    public static int setFlag(int oldFlags, int flag, boolean doSet) {
        return doSet ? BitFlag.set(oldFlags, flag) : BitFlag.unset(oldFlags, flag);
    }

    public static boolean isFlag(int flags, int flag) {
        return BitFlag.is(flags, flag);
    }
}
