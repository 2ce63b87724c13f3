package com.drasalor.common.tools.database;

/**
 * Database debug flags.
 */
public final class DebugFlags
{
    /* --- CONSTANT SECTION --- */

    /**
     * No debug.
     */
    public static final int DBDBG_NODEBUG = 0x0;
    /**
     * DB call trace.
     */
    public static final int DBDBG_CALLS = 0x0001;
    /**
     * DB Transaktion debug.
     */
    public static final int DBDBG_TRANSAKT = 0x0002;
    /**
     * SQL command debug.
     */
    public static final int DBDBG_SQLTEXT = 0x0004;
    /**
     * Message text debug.
     */
    public static final int DBDBG_MESSAGE = 0x0008;
    /**
     * Data transfer debug.
     */
    public static final int DBDBG_FETCH = 0x0010;
    /**
     * Field value conversion debug.
     */
    public static final int DBDBG_VALUES = 0x0020;
    /**
     * Do not use error contexts.
     */
    public static final int DBDBG_NOERRCONTX = 0x0040;
}
