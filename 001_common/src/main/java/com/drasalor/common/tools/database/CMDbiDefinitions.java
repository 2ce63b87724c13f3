/*
 * Fixed numeric codes and vendor name strings that the database layer uses for vendor settings,
 * command ids and type ids. Commands and types are enums whose codes come from their position, so
 * the numbering depends on declaration order.
 */
package com.drasalor.common.tools.database;

/**
 * <p>Class defining database-specific names and codes</p>
 */
public class CMDbiDefinitions {
    private CMDbiDefinitions() {
    }

    /// CMDBIValue codes
    public static final int CMDBI_VENDOR = 1; // database vendor
    public static final int CMDBI_USRUPPER = 2; // 'Y' if database uses uppercase user-names
    public static final int CMDBI_UPPERFUNC = 3; // function to use to convert strings to upper case
    public static final int CMDBI_ERRTRANS = 4; // error translation (unused)
    public static final int CMDBI_ORACONV = 5; // code page to use to convert strings to the Oracle NLS_LANG

    /**
     * CMDb.getVendor compares these ignoring case.
     */
    public static final String CMDBI_VENDOR_ORACLE = "Oracle";
    public static final String CMDBI_VENDOR_SYBASE = "Sybase";
    public static final String CMDBI_VENDOR_POSTGRES = "PostgreSQL";
    public static final String CMDBI_VENDOR_H2 = "H2";

    /**
     * Base for command codes; each CMDBICmdId code is this base plus the constant's position.
     */
    public static final int CMDBI_COMMANDS = 100;
    /// CMDBICmdId codes
    public enum CMDBICmdId {
        GetDateTime, // get the current date/time
        ConnectedUsers, // get a list of currently connected users
        UserConnected, // test if a given user is currently connected
        AddUser, // adds a user
        ChangePasswd, // changes a users password
        ChangeUPasswd, // changes a users password including Security Officer password
        SetPermCon, // grants permission to connect to the database
        SetPermRes, // grants permission to create tables in the database
        SetPermAdm, // grants permission to administrate the database
        DelUser, // deletes a user
        NextSequence, // get the next value of a database-sequence
        CurrSequence, // get the current value of a database-sequence
        GetSessionId; // get the session identifier for the current session

        /**
         * GetDateTime is 100 and GetSessionId is 112; inserting or moving a constant shifts every
         * code after it.
         */
        public int getCode() {
            return CMDBI_COMMANDS + ordinal();
        }
        /**
         * Linear scan; an unmatched code such as 99 or 113 gives null.
         */
        public static CMDBICmdId getEnum(int c) {
            for (CMDBICmdId value : values()) {
                if ( value.getCode() == c ) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Base for type codes, kept well apart from the command codes.
     */
    public static final int CMDBI_TYPES = 200;
    /// CMDBIType codes
    public enum CMDBIType {
        SHORT,
        LONG,
        FLOAT,
        DOUBLE,
        STRING,
        DATE,
        TIME,
        DATETIME,
        BLOB,
        NUMBER;

        /**
         * SHORT is 200, BLOB is 208 and NUMBER is 209.
         */
        public int getCode() {
            return CMDBI_TYPES + ordinal();
        }

        /**
         * Returns null for any code outside 200 to 209.
         */
        public static CMDBIType getEnum(int c) {
            for (CMDBIType value : values()) {
                if ( value.getCode() == c ) {
                    return value;
                }
            }
            return null;
        }
    }
}
