package com.drasalor.common.tools.database;

/**
 * Database vendors, identified by short names.
 */
@SuppressWarnings("ImmutableEnumChecker")
public enum DbVendor
{
    UNKNOWN("unknown"), ORACLE("oracle"), SAPDB("sap"), POSTGRES("post"), DB2(
            "db2"), SYBASE("sybase"), H2( "h2");
    /**
     * Identifying name for this {@link DbVendor} enum value.
     */
    public final String name;

    /**
     * Creates an enum value with all the fields set to the correct values.
     *
     * @param name
     *     the enum value's fixed name
     */
    DbVendor(final String name)
    {
        this.name = name;
    }

    /**
     * Searches all enum values for a match to the given string.
     * <p>
     * If a match was found, the enum value that matched will be returned.
     * Otherwise, the {@link DbVendor#UNKNOWN} value will be returned.
     *
     * @param vendor
     *     the vendor string for which to search
     *
     * @return A database vendor enum value that matches the given string.
     */
    public static DbVendor getValue( String vendor )
    {
        if( vendor == null || vendor.isEmpty() )
        {
            return UNKNOWN;
        }
        for( DbVendor value : values() )
        {
            // Names are found as case-sensitive substrings first, so "postgresql" gives POSTGRES
            // but "Oracle Database" gives UNKNOWN; if several names occur, declaration order
            // decides.
            if( vendor.indexOf( value.name ) > -1 || vendor.equalsIgnoreCase( value.name ) )
            {
                return value;
            }
        }
        return UNKNOWN;
    }
    /* --- METHODS SECTION --- */

    @Override
    public String toString()
    {
        // Returns the short name, so SAPDB prints as "sap"; use getValue to map it back.
        return name;
    }
}
