package com.drasalor.common.tools.misc;

/**
 * This class is used to modify a bit field.
 * <p>For example flags has the following values:</p>
 * <pre>
 * int flags = BIT_00 | BIT_02 | BIT_03;
 * boolean isValid = BitFlag.is(flags, BIT_02); // isValid = true;
 * flags = BitFlag.unset(flags, BIT_02); // flags = BIT_00 | BIT_03
 * isValid = BitFlag.is(flags, BIT_02); // isValid = false;
 * </pre>
 */
public class BitFlag {

    // bit values
    public static final int BIT_00 = 0x0000_0001;
    public static final int BIT_01 = 0x0000_0002;
    public static final int BIT_02 = 0x0000_0004;
    public static final int BIT_03 = 0x0000_0008;
    public static final int BIT_04 = 0x0000_0010;
    public static final int BIT_05 = 0x0000_0020;
    public static final int BIT_06 = 0x0000_0040;
    public static final int BIT_07 = 0x0000_0080;
    public static final int BIT_08 = 0x0000_0100;
    public static final int BIT_09 = 0x0000_0200;
    public static final int BIT_10 = 0x0000_0400;
    public static final int BIT_11 = 0x0000_0800;
    public static final int BIT_12 = 0x0000_1000;
    public static final int BIT_13 = 0x0000_2000;
    public static final int BIT_14 = 0x0000_4000;
    public static final int BIT_15 = 0x0000_8000;
    public static final int BIT_16 = 0x0001_0000;
    public static final int BIT_17 = 0x0002_0000;
    public static final int BIT_18 = 0x0004_0000;
    public static final int BIT_19 = 0x0008_0000;
    public static final int BIT_20 = 0x0010_0000;
    public static final int BIT_21 = 0x0020_0000;
    public static final int BIT_22 = 0x0040_0000;
    public static final int BIT_23 = 0x0080_0000;
    public static final int BIT_24 = 0x0100_0000;
    public static final int BIT_25 = 0x0200_0000;
    public static final int BIT_26 = 0x0400_0000;
    public static final int BIT_27 = 0x0800_0000;
    public static final int BIT_28 = 0x1000_0000;
    public static final int BIT_29 = 0x2000_0000;
    public static final int BIT_30 = 0x4000_0000;
    /**
     * This is the sign bit and equals Integer.MIN_VALUE; is() still works with it because it tests
     * against zero.
     */
    public static final int BIT_31 = 0x8000_0000;
    
    /**
     * Sets the bit (determined by mask mask).
     * 
     * @param flags
     * @param mask the bit mask
     */
    public static int set(int flags, int mask) {
        // flags is a copy, so the assignment changes nothing for the caller; only the returned
        // value carries the result.
        return flags |= mask;
    }
    
    /**
     * Unsets the bit (determined by mask mask).
     * 
     * @param flags
     * @param mask the bit mask
     */
    public static int unset(int flags, int mask) {
        // As with set, the caller must use the returned value. Clearing a bit that is already
        // clear leaves flags unchanged.
        return flags &= ~mask;
    }
    
    /**
     * Sets the bit (determined by mask mask)
     * if value is set to true. Otherwise unsets the
     * bit, if value is set to false. 
     * 
     * @param flags the bit field
     * @param mask the bit mask
     * @param value the bit value
     */
    public static int set(int flags, int mask, boolean value) {
        return value ? set(flags, mask) : unset(flags, mask);
    }
    
    /**
     * Returns <code>true</code>
     * if the bit (set in mask) is set, otherwise
     * <code>false</code>.
     * @param flags the flag field
     * @param mask the flag mask
     */
    public static boolean is(int flags, int mask) {
        // True if any bit of mask is set, not all of them; a mask of 0 always gives false.
        return (flags & mask) != 0;
    }

    /**
     * Holds only static helpers, so it cannot be instantiated.
     */
    private BitFlag() { }
}
