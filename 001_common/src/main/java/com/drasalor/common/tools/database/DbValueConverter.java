package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.CMDate;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Abstract implementation of a converter that handles the conversion of a
 * {@link DbValue}'s value to a requested type.
 * Converters based on this abstract class can be used to receive values from a
 * {@link DbValue} instance.
 * If possible, the value will be converted into the requested type.
 * For this conversion to succeed, the original value must be exactly
 * representable by the requested type.
 *
 * @param <T>
 *     Type of {@link Throwable} to throw when value could not be converted to
 *     the requested type.
 *     Must be {@code Throwable} if you don't know which exception is to be
 *     thrown.
 */
public abstract class DbValueConverter<T extends Throwable>
{
    /**
     * Implementation for converter that throws {@link ComoException}.
     */
    public static class CM extends DbValueConverter<ComoException>
    {
        /**
         * Every failed conversion in this class is thrown as a ComoException carrying the given
         * message and error type.
         */
        @Override
        protected ComoException newException(final String message,
                                             final ErrorType errorType)
        {
            return new ComoException(message, errorType);
        }
    }

    /* --- CONSTANT SECTION --- */

    /**
     * Value to replace dbnull by for numeric types
     */
    private static final short NUMERIC_NULL = 0;
    /**
     * Value to replace dbnull by for type BigDecimal
     */
    private static final BigDecimal BIG_DECIMAL_NULL = new BigDecimal(0);
    /**
     * Value to replace dbnull by for type string
     */
    private static final String STRING_NULL = "";
    /**
     * Value to replace dbnull by for type byte[]
     */
    private static final byte[] BLOB_NULL = new byte[0];
    /**
     * Value to replace dbnull by for type date
     */
    private static final Date DATE_NULL = CMDate.getDefaultDate();

    /* --- METHODS SECTION --- */

    /**
     * Creates a new instance of the {@link Throwable} to be thrown,
     * when converting the value fails.
     *
     * @param message
     *     The message the new {@link Throwable} instance should hold.
     * @param errorCode
     *     The error code to be included in the new {@link Throwable}
     *     instance.
     *
     * @return A new {@link Throwable} instance.
     */
    protected abstract T newException(final String message,
                                      final ErrorType errorCode);

    /**
     * Returns the short value held by a {@link DbValue} instance.
     * <p>
     * If the value is not of a numeric type, an exception will be thrown.
     * If the value is of any floating point type, a non-zero fraction part
     * will result in an exception being thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public short getShort(final DbValue value) throws T
    {
        // A missing DbValue and a database null both yield 0, so callers cannot tell either from a
        // stored zero.
        if (value == null || value.isNull()) {
            return NUMERIC_NULL;
        }
        switch (value.getType()) {
            case 1:
                return value.getShort();
            case 2:
                // Narrow, then compare with the original: 70000 casts to 4464, the comparison
                // fails and the value is rejected instead of wrapping.
                final short iShort = (short) value.getLong();
                if (iShort == value.getLong()) {
                    return iShort;
                }
                break;
            case 3:
                // Comparing the cast result with the float rejects fractions and out-of-range
                // values: 2.5f casts to 2 and fails, and NaN never compares equal.
                final short r4Short = (short) value.getFloat();
                if (r4Short == value.getFloat()) {
                    return r4Short;
                }
                break;
            case 4:
                final short r8Short = (short) value.getDouble();
                if (r8Short == value.getDouble()) {
                    return r8Short;
                }
                break;
            case 5:
            case 14:
                // Either returns or breaks out of the switch, so a parse failure reaches the throw
                // below instead of falling into case 12.
                try {
                    // Surrounding spaces, a decimal point, a null string and values outside -32768
                    // to 32767 all raise NumberFormatException.
                    return Short.parseShort(value.getString());
                } catch (final NumberFormatException e) {
                    break;
                }
            case 12:
                try {
                    // Only the value counts, not the scale: 2.00 converts to 2, while 2.50 and
                    // 40000 throw ArithmeticException.
                    return value.getNumber().shortValueExact();
                } catch (final ArithmeticException e) {
                    break;
                }
            case 16:
                final short iLong = (short) value.getLongLong();
                if (iLong == value.getLongLong()) {
                    return iLong;
                }
                break;
            default:
                break;
        }
        // Every rejection shares this message and error type; neither the type code nor the value
        // is included.
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the blob value held by a {@link DbValue} instance.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public byte[] getBlob(final DbValue value) throws T
    {
        if (null == value || value.isNull()) {
            return BLOB_NULL;
        }
        switch (value.getType()) {
            // A numeric zero is accepted as an empty blob; any other number, and every type other
            // than 4, 12 and 9, is rejected.
            case 4:
                if (value.getDouble() == 0) {
                    return BLOB_NULL;
                }
                throw newException("Cannot convert value.",
                                   ErrorType.DATABASE_GETVALUE_FAILED);
            case 12:
                // BigDecimal.equals also compares scale, so only a zero of scale 0 matches; 0.00
                // is rejected.
                if (value.getNumber().equals(BigDecimal.ZERO)) {
                    return BLOB_NULL;
                }
                throw newException("Cannot convert value.",
                                   ErrorType.DATABASE_GETVALUE_FAILED);
            case 9:
                return value.getBlob();
            default:
                throw newException("Cannot convert value.",
                                   ErrorType.DATABASE_GETVALUE_FAILED);
        }
    }

    /**
     * Returns the date value held by a {@link DbValue} instance.
     * <p>
     * If the value is not of a type changeable into a date value,
     * an exception will be thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public Date getDate(final DbValue value) throws T
    {
        if (null == value || value.isNull()) {
            // The same Date instance is returned for every null; java.util.Date is mutable, so
            // callers must not modify it.
            return DATE_NULL;
        }
        switch (value.getType()) {
            case 5:
            case 14:
                try {
                    // Text that makes the parser throw is rejected below, while a null result is
                    // mapped to the default date like a database null.
                    final Date date = CMDate.stringLocaleIndependentToDate(
                            value.getString());
                    if (null != date) {
                        return date;
                    }
                    return DATE_NULL;
                } catch (final IllegalArgumentException e) {
                    break;
                }
            // Date, time and datetime columns are returned as stored, whichever of the three is
            // requested.
            case 6:
                return value.getDate();
            case 7:
                return value.getTime();
            case 8:
                return value.getDateTime();
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the datetime value held by a {@link DbValue} instance.
     * <p>
     * If the value is not of a type changeable into a datetime value,
     * an exception will be thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public Date getDateTime(final DbValue value) throws T
    {
        if (null == value || value.isNull()) {
            return DATE_NULL;
        }
        switch (value.getType()) {
            case 5:
            case 14:
                try {
                    // Uses the datetime parser, unlike getDate; getTime also ends up here.
                    final Date date = CMDate.stringLocaleIndependentToDatetime(
                            value.getString());
                    if (null != date) {
                        return date;
                    }
                    return DATE_NULL;
                } catch (final IllegalArgumentException e) {
                    break;
                }
            case 6:
                return value.getDate();
            case 7:
                return value.getTime();
            case 8:
                return value.getDateTime();
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the time value held by a {@link DbValue} instance.
     * <p>
     * If the value is not of a type that can be changed into a time value,
     * an exception will be thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public Date getTime(final DbValue value) throws T
    {
        // Time values share the datetime conversion, so a string holding a time must be accepted
        // by the datetime parser.
        return getDateTime(value);
    }

    /**
     * Returns the double-precision floating point value held by a {@link DbValue}
     * instance.<br/>
     * If the value is not of a numeric type, an exception will be thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public double getDouble(final DbValue value) throws T
    {
        if (value == null || value.isNull()) {
            // The short constant widens to 0.0.
            return NUMERIC_NULL;
        }
        switch (value.getType()) {
            case 1:
                return value.getShort();
            case 2:
                return value.getLong();
            case 3:
                return value.getFloat();
            case 4:
                return value.getDouble();
            case 5:
            case 14:
                try {
                    // parseDouble trims surrounding whitespace and also accepts forms such as
                    // "1e3", "NaN" and "Infinity".
                    return Double.parseDouble(value.getString());
                } catch (final NumberFormatException e) {
                    break;
                }
            case 12:
                // Only overflow is rejected: a BigDecimal beyond the double range becomes infinite
                // and throws, while lost digits are accepted.
                final double fDouble = value.getNumber().doubleValue();
                if (!Double.isInfinite(fDouble)) {
                    return fDouble;
                }
                break;
            case 16:
                // Longs above 2^53 may round: 9007199254740993 becomes 9007199254740992.0 with no
                // error.
                return value.getLongLong();
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the single-precision floating point value held by a {@link DbValue}
     * instance.<br/>
     * If the value is not of a numeric type, an exception will be thrown.
     * If the value is of a floating point type with a higher precision,
     * a loss of precision will result in an exception being thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public float getFloat(final DbValue value) throws T
    {
        if (value == null || value.isNull()) {
            return NUMERIC_NULL;
        }
        switch (value.getType()) {
            case 1:
                return value.getShort();
            case 2:
                // Cases 2 and 16 have no exactness check, so large integers may be rounded to the
                // nearest float.
                return value.getLong();
            case 3:
                return value.getFloat();
            case 4:
                // Accepted only if the double is exactly representable: 0.5 passes, 0.1 fails
                // because (float) 0.1 differs from 0.1.
                final float r8Float = (float) value.getDouble();
                if (r8Float == value.getDouble()) {
                    return r8Float;
                }
                break;
            case 5:
            case 14:
                try {
                    return Float.parseFloat(value.getString());
                } catch (final NumberFormatException e) {
                    break;
                }
            case 12:
                // As in getDouble, only overflow to infinity is rejected; lost precision is not.
                final float fFloat = value.getNumber().floatValue();
                if (!Float.isInfinite(fFloat)) {
                    return fFloat;
                }
                break;
            case 16:
                return value.getLongLong();
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the long value held by a {@link DbValue} instance.
     * <p>
     * If the value is not of a numeric type, an exception will be thrown.
     * If the value is of any floating point type, a non-zero fraction part
     * will result in an exception being thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public int getLong(final DbValue value) throws T
    {
        if (value == null || value.isNull()) {
            return NUMERIC_NULL;
        }
        switch (value.getType()) {
            case 1:
                return value.getShort();
            case 2:
                return value.getLong();
            case 3:
                // Rejects any fraction: 3.0f gives 3, 3.5f throws.
                final int r4Int = (int) value.getFloat();
                if (r4Int == value.getFloat()) {
                    return r4Int;
                }
                break;
            case 4:
                // Doubles outside the int range saturate on the cast and therefore fail the
                // comparison, e.g. 3e9 casts to 2147483647.
                final int r8Int = (int) value.getDouble();
                if (r8Int == value.getDouble()) {
                    return r8Int;
                }
                break;
            case 5:
            case 14:
                try {
                    return Integer.parseInt(value.getString());
                } catch (final NumberFormatException e) {
                    break;
                }
            case 12:
                try {
                    return value.getNumber().intValueExact();
                } catch (final ArithmeticException e) {
                    break;
                }
            case 16:
                // Narrow and compare, so longs outside the int range are rejected rather than
                // truncated.
                final int iInt = (int) value.getLongLong();
                if (iInt == value.getLongLong()) {
                    return iInt;
                }
                break;
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the long long value held by a {@link DbValue} instance.
     * <p>
     * If the value is not of a numeric type, an exception will be thrown.
     * If the value is of any floating point type, a non-zero fraction part
     * will result in an exception being thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public long getLongLong(final DbValue value) throws T
    {
        if (value == null || value.isNull()) {
            return NUMERIC_NULL;
        }
        switch (value.getType()) {
            case 1:
                return value.getShort();
            case 2:
                return value.getLong();
            case 3:
                // Same fraction check as the narrower getters: 7.0f gives 7, 7.25f throws.
                final long r4Long = (long) value.getFloat();
                if (r4Long == value.getFloat()) {
                    return r4Long;
                }
                break;
            case 4:
                final long r8Long = (long) value.getDouble();
                if (r8Long == value.getDouble()) {
                    return r8Long;
                }
                break;
            case 5:
            case 14:
                try {
                    return Long.parseLong(value.getString());
                } catch (final NumberFormatException e) {
                    break;
                }
            case 12:
                try {
                    return value.getNumber().longValueExact();
                } catch (final ArithmeticException e) {
                    break;
                }
            case 16:
                return value.getLongLong();
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the big decimal value held by a {@link DbValue} instance.
     * <p>
     * If the value is not of a numeric type, an exception will be thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public BigDecimal getNumber(final DbValue value) throws T
    {
        if (value == null || value.isNull()) {
            return BIG_DECIMAL_NULL;
        }
        switch (value.getType()) {
            case 1:
                return BigDecimal.valueOf(value.getShort());
            case 2:
                return BigDecimal.valueOf(value.getLong());
            case 3:
                // valueOf takes the float widened to double, so 0.1f yields 0.10000000149011612,
                // not 0.1.
                return BigDecimal.valueOf(value.getFloat());
            case 4:
                // valueOf goes through Double.toString, so 0.1 yields 0.1; NaN or infinity raise
                // NumberFormatException from valueOf rather than the converter's exception.
                return BigDecimal.valueOf(value.getDouble());
            case 12:
                return value.getNumber();
            case 16:
                return BigDecimal.valueOf(value.getLongLong());
            // Strings and dates are not parsed into numbers here and are rejected.
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }

    /**
     * Returns the string value held by a {@link DbValue} instance.
     * <p>
     * If the value is of a type that cannot be changed into a string,
     * an exception will be thrown.
     *
     * @param value
     *     The given {@link DbValue} instance.
     *
     * @return The value the {@link DbValue} instance holds.
     */
    public String getString(final DbValue value) throws T
    {
        if (value == null || value.isNull()) {
            return STRING_NULL;
        }
        switch (value.getType()) {
            case 1:
                return Short.toString(value.getShort());
            case 2:
                return Integer.toString(value.getLong());
            case 3:
                return Float.toString(value.getFloat());
            case 4:
                return Double.toString(value.getDouble());
            case 5:
            case 14:
                return value.getString();
            case 6:
                // Dates use the date-only format; time and datetime columns both use the datetime
                // format, matching the parsing in getTime.
                return CMDate.dateToLocaleIndependentString(value.getDate());
            case 7:
                return CMDate.datetimeToLocaleIndependentString(value.getTime());
            case 8:
                return CMDate.datetimeToLocaleIndependentString(value.getDateTime());
            case 12:
                // BigDecimal.toString may use exponent notation, e.g. 1E+3 for a value with scale
                // -3.
                return value.getNumber().toString();
            case 16:
                return Long.toString(value.getLongLong());
            default:
                break;
        }
        throw newException("Cannot convert value.",
                           ErrorType.DATABASE_GETVALUE_FAILED);
    }
}
