/*
 * Defines the numeric database type codes as int constants and mirrors each of them in the DbType
 * enum, which maps a code back to its constant by linear search and prints each constant with a
 * DB_ prefix.
 */
package com.drasalor.common.tools.types;

public final class Types {
    public static final int DB_UNDEF = 0;
    public static final int DB_SHORT = 1;
    public static final int DB_LONG = 2;
    public static final int DB_FLOAT = 3;
    public static final int DB_DOUBLE = 4;
    public static final int DB_STRING = 5;
    public static final int DB_DATE = 6;
    public static final int DB_TIME = 7;
    public static final int DB_DATETIME = 8;
    public static final int DB_BLOB = 9;
    @Deprecated
    public static final int DB_MEMO = 10;
    public static final int DB_NULL = 11;
    public static final int DB_NUMBER = 12;
    public static final int DB_OUTPARAM = 13;
    public static final int DB_WSTRING = 14;
    public static final int DATASET = 15;
    public static final int DB_LONGLONG = 16;

    /**
     * Declaration order does not follow the codes (LONGLONG with code 16 comes fourth), so
     * ordinal() must not be used as the code; use getValue.
     */
    public enum DbType {
        UNDEF(DB_UNDEF),
        SHORT(DB_SHORT),
        LONG(DB_LONG),
        LONGLONG(DB_LONGLONG),
        FLOAT(DB_FLOAT),
        DOUBLE(DB_DOUBLE),
        STRING(DB_STRING),
        WSTRING(DB_WSTRING),
        DATE(DB_DATE),
        TIME(DB_TIME),
        DATETIME(DB_DATETIME),
        BLOB(DB_BLOB),
        @Deprecated
        MEMO(DB_MEMO),
        NULL(DB_NULL),
        NUMBER(DB_NUMBER),
        OUTPARAM(DB_OUTPARAM),
        DATASET(Types.DATASET);

        private final int value;
        /**
         * Filled on the first getEnum call so later lookups avoid copying values() each time.
         */
        private static DbType[] enums = null;
        private static final long serialVersionUID = 8367151715921237973L;

        private DbType(final int value) {
            this.value = value;
        }

        public static DbType getEnum(final int value) {
            if (null == enums) {
                enums = DbType.values();
            }
            // return enum with the argument value
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].getValue() == value) {
                    return enums[i];
                }
            }
            // Unknown codes, e.g. 17 or -1, yield null here; valueOf(int) turns that into an
            // IllegalArgumentException.
            return null;

        }

        public static DbType valueOf(final int value) throws IllegalArgumentException {
            final DbType dbType = getEnum(value);
            if (null == dbType) {
                throw new IllegalArgumentException();
            }
            return dbType;
        }

        @Override
        public String toString() {
            // Gives e.g. DB_SHORT for SHORT, and DB_DATASET for DATASET although that code's int
            // constant is named DATASET.
            return "DB_" + name();
        }

        public int getValue() {
            return value;
        }
    }
}
