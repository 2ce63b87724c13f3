/*
 * Static helpers convert between Boolean, int, short and String, turning a null Boolean or a null
 * or blank String into false instead of throwing a NullPointerException.
 */
package com.drasalor.common.tools.types;

/**
 * Convenience functions for converting directly between all boolean
 * types in Java.
 * Handle "null" values gracefully, other than throwing a
 * NullPointerException.
 *
 */
public class CMBoolean
{
    public static int boolToInt(Boolean b)
    {
        if (null == b)
        {
            return 0;
        }
        return (b.booleanValue() ? 1 : 0);
    }

    public static short boolToShort(Boolean b)
    {
        return (short)boolToInt(b);
    }

    public static Boolean intToBool(int i)
    {
        Boolean val = Boolean.FALSE;

        // Only 1 maps to TRUE; any other int, such as 2 or -1, keeps the FALSE default.
        if (1 == i)
        {
            val = Boolean.TRUE;
        }
        else
        if (0 == i)
        {
            val = Boolean.FALSE;
        }

        return val;
    }

    public static String boolToString(Boolean b)
    {
        if (null == b)
        {
            return Boolean.FALSE.toString();
        }
        return b.toString();
    }

    public static Boolean stringToBool(String s)
    {
        if (null == s)
        {
            return Boolean.FALSE;
        }
        if (s.trim().length() < 1)
        {
            return Boolean.FALSE;
        }
        // Boolean.valueOf yields TRUE only for "true" in any letter case and does not trim, so "
        // true" gives FALSE.
        return Boolean.valueOf(s);
    }
}
