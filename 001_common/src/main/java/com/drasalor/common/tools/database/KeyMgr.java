package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Abstract super-class for all classes able to create unique identifiers for
 * requested tables.
 * <ul>
 * <li>
 * <code>initKeys()</code> initializes the keys from the current maximum
 * key-value.
 * </li>
 * <li>
 * <code>newKey()</code> is called to create a new key.
 * </li>
 * <li>
 * <code>getCurrent()</code> is called to receive the last issued key.
 * </li>
 * </ul>
 */
public abstract class KeyMgr
{
    /**
     * Get a name for the KeyMgr.
     *
     * @return a string containing the name of the key manager
     */
    public abstract String getName();

    /**
     * Gets the latest keys created for the requested table.
     *
     * @param acc
     *     database access object that connects to a database where the
     *     table is located
     * @param tableName
     *     {@code String} containing the name of the table for which to
     *     return a key
     *
     * @return The latest key created for the requested table.
     *
     * @throws com.drasalor.common.tools.exceptions.ComoException
     *     if an error occurs on the database
     */
    public abstract int getCurrent(SQLAccess acc, String tableName)
            throws ComoException;

    /**
     * Get a new key for the requested table.
     *
     * @param acc
     *     database access object that connects to a database where the
     *     table is located
     * @param tableName
     *     {@code String} containing the name of the table for which to
     *     return a new key
     * @param part
     *     {@code String} containing an extra attribute for the key
     *
     * @return A new key created for the requested table.
     *
     * @throws com.drasalor.common.tools.exceptions.ComoException
     */
    public abstract int newKey(SQLAccess acc, String tableName, String part)
            throws ComoException;

    /**
     * Get new keys for the requested table.
     *
     * @param acc
     *     database access object that connects to a database where the
     *     table is located
     * @param tableName
     *     {@code String} containing the name of the table for which to
     *     return a new key
     * @param part
     *     {@code String} containing an extra attribute for the key
     * @param numOfKeys
     *     number of keys requested
     *
     * @return An array of new keys the length of {@code numOfKeys}.
     *
     * @throws com.drasalor.common.tools.exceptions.ComoException
     */
    public abstract int[] newKeys(SQLAccess acc, String tableName, String part,
                                  int numOfKeys) throws ComoException;

    /**
     * Startup initialization.
     * <p>
     * Initializes the internal default key from the given maximum key-value.
     *
     * @param acc
     *     database access object that connects to a database where the
     *     table is located
     * @param tableName
     *     {@code String} containing the name of the table for which to
     *     return a new key
     * @param maxKey
     *     an integer containing the maximum key-value for the passed table
     *
     * @throws com.drasalor.common.tools.exceptions.ComoException
     */
    public abstract void initKeys(SQLAccess acc, String tableName, int maxKey)
            throws ComoException;

    /**
     * Read the current Key from given table.
     *
     * @param acc
     *     database access object that connects to a database where the
     *     table is located
     * @param tableName
     *     {@code String} containing the name of the table for which to
     *     return a new key
     * @param key
     *     field in the table {@code tableName} to use to find the key
     *
     * @return the current key for the {@code table}
     *
     * @throws com.drasalor.common.tools.exceptions.ComoException
     */
    public static int getMaxKey(SQLAccess acc, String tableName, String key)
            throws ComoException
    {
        // key and tableName are inserted as written, so both must be valid SQL identifiers for the
        // connected database.
        StringBuilder cmd = new StringBuilder();
        // Stays 0 when the query returns no row.
        int maxKey = 0;
        cmd.append("SELECT max( ");
        cmd.append(key);
        cmd.append(" ) FROM ");
        cmd.append(tableName);

        acc.compile(cmd.toString());
        acc.execute();

        // endSelect is called only after a row was fetched.
        if (acc.fetch()) {
            // Column 0 holds the single max() result.
            maxKey = acc.getLongValue(0);
            acc.endSelect();
        }
        return maxKey;
    }

    /**
     * Startup initialization.
     * <p>
     * Evaluates the current maximum key-value and initializes the internal
     * default key.
     *
     * @param acc
     *     database access object that connects to a database where the
     *     table is located
     * @param tableName
     *     {@code String} containing the name of the table for which to
     *     return a new key
     * @param key
     *     field in the table {@code tableName} to use to find the key
     *
     * @throws com.drasalor.common.tools.exceptions.ComoException
     */
    public void initKeys(SQLAccess acc, String tableName, String key)
            throws ComoException
    {
        int maxKey = 0;
        // Looks up the current maximum first, so the abstract initKeys starts from the highest key
        // found by getMaxKey.
        maxKey = getMaxKey(acc, tableName, key);
        initKeys(acc, tableName, maxKey);
    }
}
