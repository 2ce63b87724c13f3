/*
 * Holds one RDb-typed value as a tagged record: _nType says which of several fields is current,
 * and a flag marks SQL NULL. Values come in through the typed setters or through read, which
 * dispatches on a type code to the DBTypes readers. The getters hand back the raw field without
 * checking the type, and toString formats the current field for display. The three character types
 * share one String field and the three binary types share one byte array, and createHexDump
 * renders byte arrays as lines of text and hex.
 */
package com.drasalor.common.remotedb.util;

import com.drasalor.common.debug.Debug;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
   A generic value in RemoteDB
*/
public class DBValue
{
    /**
     * Text returned by toString for NULL values and for type codes it does not handle.
     */
    private final static String _aNULL = new String("NULL");

    private short _nType;
	/**
	 * Package-private NULL flag, set by setNULL and cleared by the constructor and by read.
	 */
	boolean _bIsNull;
    private BigDecimal _aNumeric = null;

    private long _nBigInt;

    private int _nInt;

    private short _nSmallInt;

    private byte _nTinyInt;

    /**
     * Shared by Char, VarChar and LongVarChar; only _nType tells which of them it holds.
     */
    private String _aLongVarChar = null;

    /**
     * Shared by Binary, VarBinary and LongVarBinary, and holds whatever array reference the setter
     * or reader supplied.
     */
    private byte[] _aLongVarBinary = null;

    private Date _aDate = null;

    private Time _aTime = null;

    private Timestamp _aTimestamp = null;

    private float _aFloat;

    private double _aDouble;

    /*** constructor ************************************************/
	public DBValue() {
		// A fresh value is a non-null Integer 0.
		_bIsNull = false;
        _nType = DBTypes.RDbInteger;
		_nInt = 0;
	}

    /*** methods ****************************************************/

	public final void setNULL(short nType) {
        // Only the type code and the flag change; the field that held the previous value keeps its
        // content.
        _nType = nType;
		_bIsNull = true;
    }

	public final void setRDbNumeric(BigDecimal aNumeric) {
        // Each setter stores its value and retags, but fields of other types keep their contents,
        // so a getter for another type returns whatever that field last held; for example,
        // getRDbBigInt after setRDbInteger gives the earlier BigInt, or 0.
        _aNumeric = aNumeric;
        _nType = DBTypes.RDbNumeric;
    }

	public final void setRDbBigInt(long aBigInt) {
        _nBigInt = aBigInt;
        _nType = DBTypes.RDbBigInt;
    }

	public final void setRDbInteger(int nInt) {
        _nInt = nInt; _nType = DBTypes.RDbInteger;
    }

	public final void setRDbSmallInt(short nSmallInt) {
        _nSmallInt = nSmallInt;
        _nType = DBTypes.RDbSmallInt;
    }

	public final void setRDbTinyInt(byte nTinyInt) {
        _nTinyInt = nTinyInt;
        _nType = DBTypes.RDbTinyInt;
    }

	public final void setRDbChar(String aChar) {
        _aLongVarChar = aChar;
        _nType = DBTypes.RDbChar;
    }

	public final void setRDbVarChar(String aChar) {
        _aLongVarChar = aChar;
        _nType = DBTypes.RDbVarChar;
    }

	public final void setRDbLongVarChar(String aChar) {
        _aLongVarChar = aChar;
        _nType = DBTypes.RDbLongVarChar;
    }

	public final void setRDbBinary(byte[] aData) {
        _aLongVarBinary = aData;
        _nType = DBTypes.RDbBinary;
    }

	public final void setRDbVarBinary(byte[] aData) {
        _aLongVarBinary = aData;
        _nType = DBTypes.RDbVarBinary;
    }

	public final void setRDbLongVarBinary(byte[] aData) {
        _aLongVarBinary = aData;
        _nType = DBTypes.RDbLongVarBinary;
    }

	public final void setRDbDate(Date aDate) {
        _aDate = aDate;
        _nType = DBTypes.RDbDate;
    }

	public final void setRDbTime(Time aTime) {
        _aTime = aTime;
        _nType = DBTypes.RDbTime;
    }

	public final void setRDbTimestamp(Timestamp aTimestamp) {
        _aTimestamp = aTimestamp;
        _nType = DBTypes.RDbTimestamp;
    }

	public final void setRDbReal(float aFloat) {
        _aFloat = aFloat;
        _nType = DBTypes.RDbReal;
    }

	public final void setRDbDouble(double aDouble) {
        _aDouble = aDouble;
        _nType = DBTypes.RDbDouble;
    }

    /*---------------------------------------------------------------------*/

	public final short getType() { return _nType; }

	public final boolean isNULL() { return _bIsNull; }

	/**
	 * Getters check neither _nType nor the NULL flag, so callers have to consult getType and
	 * isNULL first.
	 */
	public final BigDecimal getRDbNumeric() { return _aNumeric; }

	public final long getRDbBigInt() { return _nBigInt; }

	public final int getRDbInteger() { return _nInt; }

	public final short getRDbSmallInt() { return _nSmallInt; }

	public final byte getRDbTinyInt() { return _nTinyInt; }

	/**
	 * All three character getters return the same shared field.
	 */
	public final String getRDbChar() { return _aLongVarChar; }

	public final String getRDbVarChar() { return _aLongVarChar; }

	public final String getRDbLongVarChar() { return _aLongVarChar; }

	public final byte[] getRDbBinary() { return _aLongVarBinary; }

	public final byte[] getRDbVarBinary() { return _aLongVarBinary; }

	public final byte[] getRDbLongVarBinary() { return _aLongVarBinary; }

	public final Date getRDbDate() { return _aDate; }

	public final Time getRDbTime() { return _aTime; }

	public final Timestamp getRDbTimestamp() { return _aTimestamp; }

	public final float getRDbReal() { return _aFloat; }

	public final double getRDbDouble() { return _aDouble; }

    /*** interaction ************************************************/

    public void read(DataInputStream aIn, short nType, int nDebugFlags) throws IOException
    {
        Debug.println("Value::read");

        // The type is stored before the switch so that getType drives the dispatch; read never
        // produces NULL, which comes only from setNULL.
        _nType = nType;
        _bIsNull = false;

        switch(getType())
        {
            case DBTypes.RDbBigInt:
                _nBigInt = DBTypes.readRDbBigInt(aIn);
                break;

            case DBTypes.RDbInteger:
                _nInt = DBTypes.readRDbInteger(aIn);
                break;

            case DBTypes.RDbSmallInt:
                _nSmallInt = DBTypes.readRDbSmallInt(aIn);
                break;

            case DBTypes.RDbTinyInt:
                _nTinyInt = DBTypes.readRDbTinyInt(aIn);
                break;

            case DBTypes.RDbChar:
                _aLongVarChar = DBTypes.readRDbChar(aIn);
                break;

            case DBTypes.RDbVarChar:
                _aLongVarChar = DBTypes.readRDbVarChar(aIn);
                break;

            case DBTypes.RDbLongVarChar:
                _aLongVarChar = DBTypes.readRDbLongVarChar(aIn);
               break;

            case DBTypes.RDbNumeric:
                _aNumeric = DBTypes.readRDbNumeric(aIn);
                break;

            case DBTypes.RDbBinary:
                // nDebugFlags matters only for binary reads, where it turns on per-block tracing.
                _aLongVarBinary = DBTypes.readRDbBinary(aIn, nDebugFlags);
                break;

            case DBTypes.RDbVarBinary:
                _aLongVarBinary = DBTypes.readRDbVarBinary(aIn, nDebugFlags);
                break;

            case DBTypes.RDbLongVarBinary:
                _aLongVarBinary = DBTypes.readRDbLongVarBinary(aIn, nDebugFlags);
               break;

            case DBTypes.RDbDate:
                _aDate = DBTypes.readRDbDate(aIn);
                break;

            case DBTypes.RDbTime:
                _aTime = DBTypes.readRDbTime(aIn);
                break;

            case DBTypes.RDbTimestamp:
                _aTimestamp = DBTypes.readRDbTimestamp(aIn);
                break;

            case DBTypes.RDbReal:
                _aFloat = DBTypes.readRDbReal(aIn);
                break;

            case DBTypes.RDbDouble:
                _aDouble = DBTypes.readRDbDouble(aIn);
                break;

            // Unknown codes, RDbTypeDontKnow included, consume no bytes and change no value field,
            // so the stream position stays where it was.
            default:
                break;
        }
    }

    @Override
    public String toString()
	{
		// The NULL check comes before the switch, so a NULL-flagged value prints "NULL" whatever
		// its type.
		if(_bIsNull) return _aNULL;

        switch(_nType) {

            case DBTypes.RDbBigInt:
                return Long.toString(_nBigInt);

        	case DBTypes.RDbInteger:
                return Integer.toString(_nInt);

        	case DBTypes.RDbSmallInt:
                return Short.toString(_nSmallInt);

        	case DBTypes.RDbTinyInt:
                return Byte.toString(_nTinyInt);

        	case DBTypes.RDbChar:
        	case DBTypes.RDbVarChar:
        	case DBTypes.RDbLongVarChar:
                return _aLongVarChar;

        	case DBTypes.RDbNumeric:
        		return _aNumeric.toString();

        	case DBTypes.RDbBinary:
        	case DBTypes.RDbVarBinary:
        	case DBTypes.RDbLongVarBinary:
        		// Binary values print as a multi-line hex dump that starts with a line separator.
        		return createHexDump(_aLongVarBinary);

        	case DBTypes.RDbDate:
        		return _aDate.toString();

        	case DBTypes.RDbTime:
        		return _aTime.toString();

        	case DBTypes.RDbTimestamp:
        		return _aTimestamp.toString();

        	case DBTypes.RDbReal:
                return Float.toString(_aFloat);

        	case DBTypes.RDbDouble:
                return Double.toString(_aDouble);

            default:
                return _aNULL;
        }
	}

    public static String createHexDump(byte[] aBytes)
    {
        // Dumps the whole array; a null array throws NullPointerException.
        return createHexDump(aBytes, 0, aBytes.length);
    }

    public static String createHexDump(byte[] aBytes, int nOffset, int nLen)
    {
        String  aSep;
        String  aHexChars;
        int     nOfs;
        int     nValid;
        int     nB;
        StringBuilder aResult;
        StringBuilder aHex;
        StringBuilder aText;

        // Output starts with a line separator, and each line of up to 16 bytes ends with one; nLen
        // 0 yields just the separator.
        aSep = System.getProperty("line.separator");
        aHexChars = "0123456789abcdef";
        nOfs = nOffset;
        nValid = nOffset + nLen;
        aResult = new StringBuilder();

        aResult.append(aSep);

        while(nOfs < nValid)
        {
            aHex = new StringBuilder();
            aText = new StringBuilder();

            for(int i = 0; (i < 16) && (nOfs < nValid); i++, nOfs++)
            {
                if(i > 0) {
                    aHex.append(' ');
                }
                // An extra space before the ninth byte splits the hex column into two groups of
                // eight.
                if(i == 8) {
                    aHex.append(' ');
                }

                // represent byte in hex
                nB = aBytes[nOfs];
                // Java bytes are signed, so -1 becomes 255 and prints "ff"; the high and low
                // nibbles index aHexChars.
                if(nB < 0) {
                    nB = nB + 256;
                }
                aHex.append(aHexChars.charAt(nB / 16));
                aHex.append(aHexChars.charAt(nB % 16));

                // Bytes 32 to 126 show as ASCII; negative bytes fail the test above 31 and show as
                // the dot.
                if( (aBytes[nOfs] > 31) && (aBytes[nOfs] < 127) ) {
                    aText.append(Character.valueOf((char)aBytes[nOfs]).toString());
                }
                else {
                    aText.append("\u00b7");
                    // middle dot for non-printable bytes
                }
            }

            // Padding keeps the hex column aligned on a short last line; for example, bytes 41 0a
            // give "A·" plus 14 spaces, then five spaces, then "41 0a".
            while(aText.length() < 16) {
                aText.append(" ");
            }

            aResult.append(aText);
            aResult.append("     "); // spacer

            aResult.append(aHex);
            aResult.append(aSep);
        }

        return aResult.toString();
    }
}
