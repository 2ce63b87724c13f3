/*
 * Classifies an SQL command as select, insert, update, delete or other by the keyword at its first
 * non-whitespace character, returning one of the int constants.
 */
package com.drasalor.common.tools.database;

public class SQLCmdType {
    public static final int CMDTYPE_UNKNOWN = 0;
    public static final int CMDTYPE_SELECT  = 1;
    public static final int CMDTYPE_INSERT  = 2;
    public static final int CMDTYPE_UPDATE  = 3;
    public static final int CMDTYPE_DELETE  = 4;
    public static final int CMDTYPE_OTHER   = 5;

    private static class TypeMapEntry {
        final String  cmd;
        final int     type;

        public TypeMapEntry(final String aCmd, final int nType) {
            cmd  = aCmd;
            type = nType;
        }
    }

    /**
     * Each keyword carries a trailing space, so the command must have a space right after it:
     * "SELECT *" matches, while "SELECTED" and "SELECT\t*" do not.
     */
    private final static TypeMapEntry[] map = { new TypeMapEntry("SELECT ", CMDTYPE_SELECT),
            new TypeMapEntry("INSERT ", CMDTYPE_INSERT), new TypeMapEntry("UPDATE ", CMDTYPE_UPDATE),
            new TypeMapEntry("DELETE ", CMDTYPE_DELETE) };

    /**
     * Null or empty input gives CMDTYPE_OTHER; no path returns CMDTYPE_UNKNOWN.
     */
    public static int getCmdType(final String cmd) {
        int start, len;

        if (cmd == null || cmd.isEmpty()) {
            return CMDTYPE_OTHER;
        }

        len = cmd.length();

        // skip leading white space
        for (start = 0; start < len && Character.isWhitespace(cmd.charAt(start)); start++) {
            ;
        }

        // a single remaining character (e.g. ";") is no known command
        if (start + 1 == len) {
            // An all-whitespace string passes this check and still ends as CMDTYPE_OTHER, since no
            // keyword can start at its length.
            return CMDTYPE_OTHER;
        }

        // Exact case is tried first; only if that fails is an upper-cased copy built. For example,
        // "  select * from t" then matches SELECT at offset 2.
        for (final TypeMapEntry e : map) {
            if (cmd.startsWith(e.cmd, start)) {
                return e.type;
            }
        }

        // care for lower case
        final String upperCmd = cmd.toUpperCase();
        for (final TypeMapEntry e : map) {
            if (upperCmd.startsWith(e.cmd, start)) {
                return e.type;
            }
        }

        return CMDTYPE_OTHER;
    }
}
