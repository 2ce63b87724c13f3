/*
 * Converts between the program's integer type codes and java.sql.Types constants in both
 * directions, with 0 meaning no mapping either way. The conversion is not symmetric: code 3 maps
 * to DOUBLE, and DOUBLE maps back to 4.
 */
package com.drasalor.common.tools.jdbc;

public class TypeMapper {

    private TypeMapper() {
    }

    /**
     * @param lagoType como type code
     * @return jdbc type
     */
    public static int getJdbcType(int lagoType) {
        // Codes without a case, such as 10, 11, 13 and 15, return 0. Several codes share one JDBC
        // type; for example, 6, 7 and 8 all become TIMESTAMP, and TIMESTAMP comes back only as 8.
        int jdbcType = 0;   // no mapping
        switch (lagoType) {
            case 1:
                jdbcType = java.sql.Types.SMALLINT;
                break;
            case 2:
                jdbcType = java.sql.Types.INTEGER;
                break;
            case 3:
            case 4:
                jdbcType = java.sql.Types.DOUBLE;
                break;
            case 5:
            case 14:
                jdbcType = java.sql.Types.VARCHAR;
                break;
            case 6:
            case 7:
            case 8:
                jdbcType = java.sql.Types.TIMESTAMP;
                break;
            case 9:
                jdbcType = java.sql.Types.LONGVARBINARY;
                break;
            case 12:
                jdbcType = java.sql.Types.NUMERIC;
                break;
            case 16:
                jdbcType = java.sql.Types.BIGINT;
                break;
            default:
                break;
        }
        return jdbcType;
    }

    /**
     * Precision and scale are read only for DECIMAL and NUMERIC. Every other JDBC type maps on its
     * type alone, and unlisted types such as ARRAY return 0.
     */
    public static int getComoType(int jdbcType, int precision, int scale) {
        int comoType = 0;   // unknown type
        switch (jdbcType) {
            case java.sql.Types.TINYINT:
            case java.sql.Types.SMALLINT:
            // BOOLEAN shares code 1 with the small integer types.
            case java.sql.Types.BOOLEAN:
                comoType = 1;
                break;
            case java.sql.Types.INTEGER:
                comoType = 2;
                break;
            case java.sql.Types.BIGINT:
                comoType = 16;
                break;
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
                comoType = 3;
                break;
            case java.sql.Types.DOUBLE:
                comoType = 4;
                break;
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
                // out of the supported range: map to floating point
                if (scale < 0 || scale > 10 || precision > 40) {
                    comoType = 4;
                    break;
                }
                // Whole numbers take the smallest fitting integer code: NUMERIC(5,0) gives 1,
                // (10,0) gives 2 and (20,0) gives 16. Precision 25 to 40, or any positive scale
                // such as NUMERIC(10,2), falls through to 12.
                if (scale == 0) {
                    if (precision <= 6) {
                        comoType = 1;
                        break;
                    }
                    if (precision <= 12) {
                        comoType = 2;
                        break;
                    }
                    if (precision <= 24) {
                        comoType = 16;
                        break;
                    }
                }
                comoType = 12;
                break;
            case java.sql.Types.DATE:
                comoType = 6;
                break;
            case java.sql.Types.TIME:
                comoType = 7;
                break;
            case java.sql.Types.TIMESTAMP:
                comoType = 8;
                break;
            case java.sql.Types.BINARY:
            case java.sql.Types.BLOB:
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.VARBINARY:
                comoType = 9;
                break;
            case java.sql.Types.CHAR:
            case java.sql.Types.CLOB:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.NCHAR:
            case java.sql.Types.NCLOB:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.NVARCHAR:
            case java.sql.Types.LONGNVARCHAR:
                comoType = 5;
                break;
            default:
                break;
        }
        return comoType;
    }
}
