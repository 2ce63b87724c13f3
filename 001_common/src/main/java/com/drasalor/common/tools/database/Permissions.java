package com.drasalor.common.tools.database;

/**
 * Only holds permission levels 0 to 2 as int constants; the private constructor prevents
 * instances.
 */
@SuppressWarnings( "UnusedDeclaration" )
public class Permissions
{
    /**
     * Permission to use a database.
     */
    public static final int DB_CONNECT = 0;
    /**
     * Permission to change resources.
     */
    public static final int DB_RESOURCE = 1;
    /**
     * Permission to administrate the database.
     */
    public static final int DB_ADMIN = 2;

    /**
     * Private constructor that takes no arguments.
     * <p>
     * Is only defined in order to make it impossible to instantiate this class
     * from outside itself.
     */
    private Permissions()
    {
        // allow no instances of this class.
    }
}//class Permissions
