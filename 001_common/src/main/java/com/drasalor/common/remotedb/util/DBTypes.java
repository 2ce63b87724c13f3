/*
 * Converts between JDBC type codes and a set of RDb type codes, and writes and reads values of
 * each RDb type on DataOutputStream and DataInputStream in a fixed binary layout. Each writeRDbX
 * has a matching readRDbX that must consume exactly the bytes it produced, so each pair has to
 * change together. Integers go as big-endian fixed-width values, strings and decimals as
 * length-prefixed modified UTF-8 text, binaries as a 4-byte length plus raw bytes, and dates and
 * times as day and millisecond counts. getTypeName gives each RDb code a display label, and
 * DBValue uses the readers to fill its fields.
 */
package com.drasalor.common.remotedb.util;

import com.drasalor.common.debug.Debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;

/**
   This class provides supporting routines to handle RemoteDB internal data types
*/
public class DBTypes
{
    /**
     * Display labels returned by getTypeName, one per RDb code; codes it does not know share the
     * Dontknow label.
     */
    private static final String _aRDbTypeDontKnow = new String("Dontknow");
    private static final String _aRDbBigInt = new String("BigInt");
    private static final String _aRDbInteger = new String("Integer");
    private static final String _aRDbSmallInt = new String("SmallInt");
    private static final String _aRDbTinyInt = new String("TinyInt");
    private static final String _aRDbChar = new String("Char");
    private static final String _aRDbVarChar = new String("VarChar");
    private static final String _aRDbLongVarChar = new String("LongVarChar");
    private static final String _aRDbNumeric = new String("Numeric");
    private static final String _aRDbBinary = new String("Binary");
    private static final String _aRDbVarBinary = new String("VarBinary");
    private static final String _aRDbLongVarBinary = new String("LongVarBinary");
    private static final String _aRDbDate = new String("Date");
    private static final String _aRDbTime = new String("Time");
    private static final String _aRDbTimestamp = new String("Timestamp");
    private static final String _aRDbReal = new String("Real");
    private static final String _aRDbDouble = new String("Double");

	/**
	 * Byte values that writeRDbBool puts on the stream; readRDbBool takes any non-zero byte as
	 * true, not just 1.
	 */
	private static final byte BYTE_TRUE = 1;
	private static final byte BYTE_FALSE = 0;

	// the DecimalFormat instance is created only once, on first use
    private static DecimalFormat doubleFormat = null;

	/**
	 * RDb type codes matched by the switches in this class and in DBValue; each value must stay
	 * distinct, and changing one changes every mapping, reader dispatch and label that keys on it.
	 */
	public static final short RDbTypeDontKnow     = 0;
	public static final short RDbBigInt           = 1;
	public static final short RDbInteger          = 2;
	public static final short RDbSmallInt         = 3;
	public static final short RDbTinyInt          = 4;
	public static final short RDbChar             = 5;
	public static final short RDbVarChar          = 6;
	public static final short RDbLongVarChar      = 7;
	public static final short RDbNumeric          = 8;
	public static final short RDbBinary           = 9;
	public static final short RDbVarBinary        = 10;
	public static final short RDbLongVarBinary    = 11;
	public static final short RDbDate             = 12;
	public static final short RDbTime             = 13;
	public static final short RDbTimestamp        = 14;
	public static final short RDbReal             = 15;
	public static final short RDbDouble           = 16;

    /*** constructor *********************************************************/
	public DBTypes() {}

    /*** Jdbc to RDb **********************************************************
     *
     * The JDBC type mappings are used to map any JDBC type to a remote db
     * server internal type.
     *
     * It is recommended that remote db servers support that standard in
     * a reasonable way. The main reason to do is that a remote db driver
     * does not have to use different mappings for each server.
     * But a remote may have to map the jdbc rdb types internally again.
     */
    public static short JdbcToRDbType(int nJdbcType, int nPrecision, int nScale)
    {
        // Several JDBC types fold into one RDb type: CLOB joins LONGVARCHAR, BLOB joins
        // LONGVARBINARY, FLOAT joins DOUBLE, the national character types join their plain ones,
        // and BIT and BOOLEAN become TinyInt.
        switch(nJdbcType)
        {
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
                return RDbLongVarChar;

            case Types.CLOB:
            case Types.NCLOB:
                return RDbLongVarChar;

            case Types.VARCHAR:
            case Types.NVARCHAR:
                return RDbVarChar;

            case Types.CHAR:
            case Types.NCHAR:
                return RDbChar;

            case Types.DECIMAL:
            case Types.NUMERIC:

                // Decimals stay exact RDb Numeric only when the scale is 0 to 10 and the precision
                // is at most 40; otherwise they become Double. For example, precision 38 with
                // scale 10 gives Numeric, while precision 50 with scale 2, or any scale of 11,
                // gives Double.
                if((nScale < 0) || (nScale > 10) || (nPrecision > 40)) {
                    return RDbDouble;
                }
                return RDbNumeric;

            case Types.SMALLINT:
                return RDbSmallInt;

            case Types.INTEGER:
                return RDbInteger;

            case Types.TINYINT:
                return RDbTinyInt;

            case Types.BIGINT:
                return RDbBigInt;

            case Types.REAL:
                return RDbReal;

            case Types.FLOAT:
            case Types.DOUBLE:
                return RDbDouble;

            case Types.BINARY:
                return RDbBinary;

            case Types.VARBINARY:
                return RDbVarBinary;

            case Types.LONGVARBINARY:
                return RDbLongVarBinary;

            case Types.BLOB:
                return RDbLongVarBinary;

            case Types.DATE:
                return RDbDate;

            case Types.TIME:
                return RDbTime;

            case Types.TIMESTAMP:
                return RDbTimestamp;

            // BIT and BOOLEAN travel as a single byte, which is how writeRDbBool and readRDbBool
            // encode booleans.
            case Types.BIT:
            case Types.BOOLEAN:
		        return RDbTinyInt;

            default:
            {
                return RDbTimestamp;
            }
        } // switch
    } // JdbcToRDbType

    /*----------------------------------------------------------------------*/

    public static boolean isBLOB(int nJdbcType)
    {
        // Only BLOB answers true and LONGVARBINARY does not, although JdbcToRDbType sends both to
        // RDbLongVarBinary, so callers can still tell the two apart.
        if (nJdbcType == Types.BLOB)  return true;
        else return false;
    }

    /*** RDB to Jdbc **********************************************************
     *
     * The JDBC type mappings are used to map any remote db server
     * internal type to a JDBC type.
     *
     * It is recommended that remote db servers support that standard in
     * a reasonable way. The main reason to do is that a remote db driver
     * does not have to use different mappings for each server.
     * But a remote may have to map the jdbc rdb types internally again.
     */
    public static int RDbToJdbcType(int nRdbType)
    {
        // This is not an inverse of JdbcToRDbType: folded types come back in their plain form, so
        // CLOB goes to RDbLongVarChar and returns as LONGVARCHAR, and BIT returns as TINYINT.
        switch(nRdbType)
        {
            case RDbBigInt:
                return Types.BIGINT;

            case RDbInteger:
                return Types.INTEGER;

            case RDbSmallInt:
                return Types.SMALLINT;

            case RDbTinyInt:
                return Types.TINYINT;

            case RDbChar:
                return Types.CHAR;

            case RDbVarChar:
                return Types.VARCHAR;

            case RDbLongVarChar:
                return Types.LONGVARCHAR;

            case RDbNumeric:
                return Types.NUMERIC;

            case RDbBinary:
                return Types.BINARY;

            case RDbVarBinary:
                return Types.VARBINARY;

            case RDbLongVarBinary:
                return Types.LONGVARBINARY;

            case RDbDate:
                return Types.DATE;

            case RDbTime:
                return Types.TIME;

            case RDbReal:
                return Types.REAL;

            case RDbDouble:
                return Types.DOUBLE;

            case RDbTimestamp:
                return Types.TIMESTAMP;

            // RDbTypeDontKnow has no JDBC counterpart, so it throws here along with every code
            // outside the listed ones.
            default:
                throw new java.lang.IllegalArgumentException("No such type: " + nRdbType);
        }
    }

    /*----------------------------------------------------------------------*/

    public static final long readRDbBigInt(DataInputStream aIn) throws IOException
    {
        // The fixed-width readers take 8, 4, 2 and 1 bytes in big-endian order, exactly what the
        // matching writeRDb methods put out.
        return aIn.readLong();
    }

    public static final int readRDbInteger(DataInputStream aIn) throws IOException
    {
        return aIn.readInt();
    }

    public static final short readRDbSmallInt(DataInputStream aIn) throws IOException
    {
        return aIn.readShort();
    }

    public static final byte readRDbTinyInt(DataInputStream aIn) throws IOException
    {
        return aIn.readByte();
    }

    public static final String readRDbChar(DataInputStream aIn) throws IOException
    {
        // readUTF takes a 2-byte length and then modified UTF-8, so a single Char or VarChar value
        // is limited to 65535 encoded bytes; longer text has to go as LongVarChar.
        return aIn.readUTF();
    }

    public static final String readRDbVarChar(DataInputStream aIn) throws IOException
    {
        return aIn.readUTF();
    }

    public static final String readRDbLongVarChar(DataInputStream aIn) throws IOException
    {
        StringBuilder aResult = new StringBuilder();
        // The stream holds a chunk count and then that many UTF strings, as written by
        // writeRDbLongVarChar; the chunks are joined in order, and a count of 0 or less yields an
        // empty string.
        int nCount  = aIn.readInt();

        for(int i = 0; i < nCount; i++) {
            aResult.append(aIn.readUTF());
        }
        return aResult.toString();
    }

    public static final BigDecimal readRDbNumeric(DataInputStream aIn) throws IOException
    {
        // The text from writeRDbNumeric may use exponent form such as "1E+3"; BigDecimal(String)
        // accepts it and keeps the scale, and malformed text throws NumberFormatException.
        String aStr = aIn.readUTF();
        BigDecimal aResult = new BigDecimal(aStr);
        return aResult;
    }

    public static final Date readRDbDate(DataInputStream aIn) throws IOException
    {
        // there is no such thing as just a Date without time in
        // java, so just the days since 1.1.1970 are transmitted.

        int  nDays = aIn.readInt();
        // The long literal makes the product long, so day counts past about 24 days do not
        // overflow int; for example, 2 days gives 172800000 ms after the epoch.
        long nMilliSeconds = nDays * 86400000L;
        Date aDate = new Date(nMilliSeconds);
        return aDate;
    }

    public static final Time readRDbTime(DataInputStream aIn) throws IOException
    {
        // time is transmitted in milliseconds
        int  nMilliSeconds = aIn.readInt();
        // The 4-byte value is taken as milliseconds since the epoch; within a timestamp it is the
        // time of day, 0 to 86399999.
        Time aTime = new Time(nMilliSeconds);
        return aTime;
    }

    public static final Timestamp readRDbTimestamp(DataInputStream aIn) throws IOException
    {
        // The order must match writeRDbTimestamp: day count, then milliseconds within the day,
        // then nanos. The parts are added back into one epoch value; for example, day -1 and time
        // 86399000 give -1000 ms, one second before the epoch.
        Date aDate = readRDbDate(aIn);

        Time aTime = readRDbTime(aIn);
        int nNanos = aIn.readInt();
        Timestamp aTimestamp = new Timestamp(aDate.getTime() + aTime.getTime());

        // the nanos include the fraction of the second
        aTimestamp.setNanos(nNanos);
        return aTimestamp;
    }

    public static final float readRDbReal(DataInputStream aIn) throws IOException, NumberFormatException
    {
        String aStr = aIn.readUTF();
        // The text comes from writeRDbReal through writeRDbDouble, and Float.valueOf rounds it to
        // the nearest float, so 0.1f, widened and written as "0.100000001490116119", reads back as
        // 0.1f. Malformed text throws NumberFormatException.
        Float aFloat = Float.valueOf(aStr);
        return aFloat; // Automatic unboxing
    }

    public static final double readRDbDouble(DataInputStream aIn) throws IOException
    {
        String aStr = aIn.readUTF();
        Double aDouble = Double.valueOf(aStr);

        double d = aDouble;
        // Double.MAX_VALUE and -Double.MAX_VALUE stand for
        // positive and negative infinity
        if(d == Double.MAX_VALUE) {
            d = Double.POSITIVE_INFINITY;
        }
        else if(d == -Double.MAX_VALUE) {
            d = Double.NEGATIVE_INFINITY;
        }
        return d;
    }

    public static final byte[] readRDbBinary(DataInputStream aIn, int nDebugFlags) throws IOException
    {
        // The three binary kinds share one layout, so they differ only in the type code the caller
        // chose.
        return readBinary(aIn, nDebugFlags);
    }

    public static final byte[] readRDbVarBinary(DataInputStream aIn, int nDebugFlags) throws IOException
    {
        return readBinary(aIn, nDebugFlags);
    }

    public static final byte[] readRDbLongVarBinary(DataInputStream aIn, int nDebugFlags) throws IOException
    {
        return readBinary(aIn, nDebugFlags);
    }

    private static final byte[] readBinary(DataInputStream aIn, int nDebugFlags) throws IOException
    {
        // The layout is a 4-byte length followed by exactly that many bytes, as produced by
        // writeBinary; a negative length is rejected before anything is allocated.
        int nLen = aIn.readInt();
        if(nLen < 0) {
            throw new IOException("Binary data length invalid: " + nLen);
        }
        // the buffer grows with the data actually received
        byte[] aBuf = new byte[Math.min(nLen, 65536)];
        int nRead = 0;

        while(nRead != nLen) {
            if(nRead == aBuf.length) {
                // Capacity doubles but never past nLen, and the cap is computed in long so
                // doubling cannot overflow int; for example, nLen 200000 grows 65536, then 131072,
                // then 200000.
                aBuf = Arrays.copyOf(aBuf, (int)Math.min((long)nLen, 2L * aBuf.length));
            }
            // The free space is never zero here, so read blocks until it gets at least one byte or
            // end of stream; a short block just sends the loop round again.
            int nBlockLen = aIn.read(aBuf, nRead, aBuf.length - nRead);
            // The per-block trace is printed only when bit 0x80 of nDebugFlags is set.
            if((nDebugFlags & 0x80) != 0) {
                Debug.println("readBinary: read block of " + nBlockLen + " from " + nLen + " bytes");
            }
            // End of stream before nLen bytes leaves the loop, and the check below turns the
            // shortfall into an IOException rather than returning a partial array. A length of 0
            // skips the loop and returns an empty array.
            if(nBlockLen == -1) {
                break;
            }
            nRead += nBlockLen;
        }

        if(nRead != nLen) {
            aBuf = null;
            throw new IOException("Binary data too small. Read:" + nRead + " Expected:" + nLen);
        }

       return aBuf;
    }

    public static final boolean readRDbBool(DataInputStream aIn) throws IOException
	{
        // Any non-zero byte counts as true.
        byte b = readRDbTinyInt(aIn);
        return b != 0;
    }

    /*----------------------------------------------------------------------*/

    public static final void writeRDbBigInt(DataOutputStream aOut, long n)
                                                    throws IOException {
        aOut.writeLong(n);
    }

    public static final void writeRDbInteger(DataOutputStream aOut, int n)
                                                                throws IOException
    {
        aOut.writeInt(n);
    }

    public static final void writeRDbSmallInt(DataOutputStream aOut, short n)
                                                                throws IOException
    {
        aOut.writeShort(n);
    }

    public static final void writeRDbTinyInt(DataOutputStream aOut, byte n)
                                                                throws IOException
    {
		aOut.writeByte((int)n);
    }

    public static final void writeRDbChar(DataOutputStream aOut, String s)
                                                                throws IOException
    {
        aOut.writeUTF(s);
    }

    public static final void writeRDbVarChar(DataOutputStream aOut, String s)
                                                                throws IOException
    {
        aOut.writeUTF(s);
    }

    public static final void writeRDbLongVarChar(DataOutputStream aOut, String s)
                                                                throws IOException
    {
        // Strings up to 16384 chars go as one chunk, still preceded by the count 1 so that
        // readRDbLongVarChar always finds a count. Each char needs at most 3 bytes in modified
        // UTF-8, so a chunk of 16384 chars stays within writeUTF's 65535-byte limit, at most
        // 49152.
        int nLen = s.length();
        if(nLen <= 16384) { // small enough ?
            aOut.writeInt(1);
            aOut.writeUTF(s);
        }

        else
        {
            // Ceiling division: 40000 chars give 2 full chunks, and because 2 * 16384 = 32768
            // falls short of 40000 a third is added. The chunks cover 0-16383, 16384-32767 and
            // 32768-39999, the last one clipped below.
            int nChunks = nLen / 16384;
            String aStr;
            int nFirst, nLast;

            // need another chunk ?
            if(nChunks * 16384 != nLen) {
                nChunks++;
            }

            aOut.writeInt(nChunks);

            for(int i = 0; i < nChunks; i++)
            {
                nFirst = (i * 16384);
                nLast = nFirst + (16384 - 1);

                if(nLast >= nLen) { // as last chunk ...
                    nLast = nLen - 1;
                }

                try
                {
                    aStr = s.substring(nFirst, nLast + 1);
                    aOut.writeUTF(aStr);
                }
                catch(IndexOutOfBoundsException ex)
                {
                    // cannot happen since the bounds are checked above
                    throw new IOException("Internal error in RemoteDB DBTypes::writeRDbLongVarChar");
                }
            }
        }
    }

    public static final void writeRDbNumeric(DataOutputStream aOut, BigDecimal n)
                                                                throws IOException
    {
        // BigDecimal.toString may produce exponent notation, which readRDbNumeric accepts, so
        // plain digits are not required.
        aOut.writeUTF(n.toString());
    }

    public static final void writeRDbDate(DataOutputStream aOut, Date d)
                                                                throws IOException
    {
        // there is no such thing as just a Date without time in
        // java. Therefore, just the days since 1.1.1970 are stored.

        long nMilliSeconds = d.getTime();
        // The division drops the time of day: 129600000 ms, which is 1.5 days, is sent as day 1,
        // and readRDbDate gives back the start of that day in epoch terms.
        int nDays = (int)(nMilliSeconds / 86400000L);
        aOut.writeInt(nDays);
    }

    public static final void writeRDbTime(DataOutputStream aOut, Time t)
                                                                throws IOException
    {
        // time is transmitted in milliseconds
        int nMilliSeconds = (int)t.getTime();
        aOut.writeInt(nMilliSeconds);
    }

    public static final void writeRDbTimestamp(DataOutputStream aOut, Timestamp t)
                                                                throws IOException
    {
        // date and time are transmitted separately

        long nMilli = t.getTime();

        // retrieve days since 1970
        int nDays = (int)(nMilli / 86400000L);

        // Calculate Time: strip off date part
        int nTime = (int)(nMilli - ((long)nDays * 86400000L) );

        // Integer division truncates toward zero, so an instant before the epoch leaves a negative
        // remainder. For example, -1000 ms gives day 0 and time -1000, which is adjusted here to
        // day -1 and time 86399000, keeping the time in 0 to 86399999.
        if(nTime < 0) { // Adjust date if milliseconds are negative
            nDays--;
            nTime += 86400000;
        }

        // getNanos holds the whole fraction of the second, including the milliseconds already in
        // nTime; readRDbTimestamp overwrites the fraction with setNanos, so it is not counted
        // twice.
        int nNanos = t.getNanos();

        // The write order must match the read order in readRDbTimestamp.
        aOut.writeInt(nDays);
        aOut.writeInt(nTime);
		aOut.writeInt(nNanos);
    }

	public static final void writeRDbReal(DataOutputStream aOut, float f)
                                                                throws IOException
	{
		// Reals share the decimal text format of doubles, and readRDbReal rounds the text back to
		// float.
		writeRDbDouble(aOut, (double)f);  // for storage, implicit cast to double is ok here.
	}

	/**
	 * The method is synchronized because the shared DecimalFormat is created lazily and
	 * DecimalFormat is not thread-safe; every caller passes through this one lock.
	 */
	public static final synchronized void writeRDbDouble(DataOutputStream aOut, double d)
                                                                throws IOException
	{
        if(doubleFormat == null)
        {
            // The pattern writes no exponent, drops trailing zeros, and with grouping off writes
            // no separators, so 2.0 becomes "2", 1.5 becomes "1.5" and -0.25 becomes "-0.25". The
            // fixed separator and minus sign keep the output independent of the default locale, so
            // Double.valueOf can parse it.
            doubleFormat = new DecimalFormat("###0.##################");
                // 18 decimal places

            DecimalFormatSymbols decSymbols = new DecimalFormatSymbols();
            decSymbols.setDecimalSeparator('.');
			decSymbols.setMinusSign('-');
            decSymbols.setInfinity("Infinity");
            doubleFormat.setDecimalFormatSymbols(decSymbols);
            doubleFormat.setGroupingUsed(false);
        }

        // positive and negative infinity are sent as
        // Double.MAX_VALUE and -Double.MAX_VALUE (Double.MIN_VALUE would be formatted as "0")
        if(d == Double.POSITIVE_INFINITY) {
            d = Double.MAX_VALUE;
        }
        else if(d == Double.NEGATIVE_INFINITY) {
            d = -Double.MAX_VALUE;
        }

        String aStr = doubleFormat.format(d);
		aOut.writeUTF(aStr);
	}

    /*----------------------------------------------------------------------*/

    public static final void writeRDbBinary(DataOutputStream aOut, byte[] aData)
                                                                throws IOException
    {
		writeBinary(aOut, aData);
    }

    public static final void writeRDbVarBinary(DataOutputStream aOut, byte[] aData)
                                                                throws IOException
    {
		writeBinary(aOut, aData);
    }

    public static final void writeRDbLongVarBinary(DataOutputStream aOut, byte[] aData)
                                                                throws IOException
    {
		writeBinary(aOut, aData);
    }

    private static final void writeBinary(DataOutputStream aOut, byte[] aData) throws IOException
    {
        // The length goes first as a 4-byte int and then the raw bytes, which is exactly what
        // readBinary expects; a null array throws NullPointerException at length.
        aOut.writeInt(aData.length);
        aOut.write(aData, 0, aData.length);
    }

    public static final void  writeRDbBool(DataOutputStream aOut, boolean b) throws IOException
	{
        // Writes 1 or 0 as a TinyInt byte.
        if(b) writeRDbTinyInt(aOut, (byte)BYTE_TRUE);
        else writeRDbTinyInt(aOut, (byte)BYTE_FALSE);
    }

    /*----------------------------------------------------------------------*/

    public static final String getTypeName(int nType)
    {
        // Codes outside 0 to 16 get the Dontknow label, the same as RDbTypeDontKnow, and do not
        // throw as RDbToJdbcType does.
        switch(nType) {
            case RDbTypeDontKnow:
                return _aRDbTypeDontKnow;
            case RDbBigInt:
                return _aRDbBigInt;
            case RDbInteger:
                return _aRDbInteger;
            case RDbSmallInt:
                return _aRDbSmallInt;
            case RDbTinyInt:
                return _aRDbTinyInt;
            case RDbChar:
                return _aRDbChar;
            case RDbVarChar:
                return _aRDbVarChar;
            case RDbLongVarChar:
                return _aRDbLongVarChar;
            case RDbNumeric:
                return _aRDbNumeric;
            case RDbBinary:
                return _aRDbBinary;
            case RDbVarBinary:
                return _aRDbVarBinary;
            case RDbLongVarBinary:
                return _aRDbLongVarBinary;
            case RDbDate:
                return _aRDbDate;
            case RDbTime:
                return _aRDbTime;
            case RDbTimestamp:
                return _aRDbTimestamp;
            case RDbReal:
                return _aRDbReal;
            case RDbDouble:
                return _aRDbDouble;
            default:
                return _aRDbTypeDontKnow;
        }
    }
}
