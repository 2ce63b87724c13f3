/*
 * Holds bind parameters keyed by their index, moves them across a data stream and applies them to
 * a JDBC statement. Each entry on the wire is index, type, a flags byte and then a type-specific
 * value, unless the flags say no value follows. read and write must be called with the same
 * supportExtendedParamFlags, because it changes both the meaning of the flags byte and when the
 * value is left out. BindParam.bind then sets the value or NULL for input parameters and registers
 * output parameters on a CallableStatement.
 */
package com.drasalor.common.remotedb.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DBInputBindings provides container to store input bind parameters (prepared statements)
 * and is able to read/write from/to data stream.
 */

public class DBInputBindings
{
	/**
	 * Shared message for the three type switches: setParam throws it as an SQLException, readParam
	 * and writeParam as an IOException.
	 */
	private static final String UNKOWN_BINDING_TYPE = "Unknown binding type";
	/**
	 * Keyed by parameter index; LinkedHashMap keeps the order in which indexes were first added,
	 * so write and toString emit entries in that order, and a later put with an existing index
	 * replaces the value but keeps its position.
	 */
	private Map<Short, BindParam> bindParams = new LinkedHashMap<Short, BindParam>( );

	/**
	 * A DBValue extended with its parameter index and its direction (input, output or both).
	 */
	public static class BindParam extends DBValue
	{
		// flag bits used in binding flags
		public final static byte PARAMFLAG_ISNULL = 0x01;
		/**
		 * These bits combine: a NULL parameter that is both input and output carries 0x01 | 0x02 |
		 * 0x04 = 0x07.
		 */
		public final static byte PARAMFLAG_ISINPUT = 0x02;
		public final static byte PARAMFLAG_ISOUTPUT = 0x04;

		/**
		 * Defaults describe a plain input parameter at index 1.
		 */
		private short index = 1;
		private boolean inputParam = true;
		private boolean outputParam = false;

		public final void setIndex( short nIndex )
		{
			index = nIndex;
		}

		public final short getIndex( )
		{
			return index;
		}

		public final boolean isInputParam( )
		{
			return inputParam;
		}

		public final void setInputParam( boolean bInputParam )
		{
			inputParam = bInputParam;
		}

		public final boolean isOutputParam( )
		{
			return outputParam;
		}

		public final void setOutputParam( boolean bOutputParam )
		{
			outputParam = bOutputParam;
		}

		/**
		 * Input and output handling are independent, so an in/out parameter both gets its value
		 * and is registered; when outputParam is true the statement must be a CallableStatement or
		 * the cast fails.
		 */
		public final void bind( PreparedStatement statement, int jdbcIndex ) throws SQLException
		{
			// input parameters get either a NULL or their value
			if( inputParam )
			{
				if( isNULL( ) )
				{
					// setNull needs a JDBC type even without a value, so the RDb type kept by
					// setNULL is mapped here.
					int jdbcType = DBTypes.RDbToJdbcType( getType( ) );
					statement.setNull( jdbcIndex, jdbcType );
				}
				else
				{
					// set the parameter value
					setParam( statement, jdbcIndex );
				}
			}

			if( outputParam )
			{
				// register this bind param as output parameter
				int nJdbcType = DBTypes.RDbToJdbcType( getType( ) );
				( ( CallableStatement )statement ).registerOutParameter( jdbcIndex, nJdbcType );
			}
		}

		/**
		 * Called only for non-NULL input values; picks the JDBC setter matching the RDb type, and
		 * types not listed end in an SQLException.
		 */
		private void setParam( PreparedStatement statement, int jdbcIndex ) throws SQLException
		{
			// pass binding values with respect to their type
			switch( getType( ) )
			{
				case DBTypes.RDbBigInt:
					if( inputParam )
					{
						statement.setLong( jdbcIndex, getRDbBigInt( ) );
					}
					break;
				case DBTypes.RDbInteger:
					statement.setInt( jdbcIndex, getRDbInteger( ) );
					break;
				case DBTypes.RDbSmallInt:
					statement.setShort( jdbcIndex, getRDbSmallInt( ) );
					break;
				case DBTypes.RDbTinyInt:
					statement.setByte( jdbcIndex, getRDbTinyInt( ) );
					break;
				case DBTypes.RDbChar:
					statement.setString( jdbcIndex, getRDbChar( ) );
					break;
				case DBTypes.RDbVarChar:
					statement.setString( jdbcIndex, getRDbVarChar( ) );
					break;
					// LONGVARCHAR: Use a string reader as parameter value (streaming)
				case DBTypes.RDbLongVarChar:
					// The string is streamed through a reader, with its length in chars as the
					// stream length.
					StringReader reader = new StringReader( getRDbLongVarChar( ) );
					statement.setCharacterStream( jdbcIndex, reader, getRDbLongVarChar( ).length( ) );
					break;
				case DBTypes.RDbNumeric:
					statement.setBigDecimal( jdbcIndex, getRDbNumeric( ) );
					break;
					// BINARY: Use a input stream and stream the binary data
				case DBTypes.RDbBinary:
					byte[] aBinaryArr = getRDbBinary( );
					// A null or zero-length array is bound as SQL NULL of the matching JDBC type
					// instead of an empty stream, so an empty value reaches the database as NULL.
					if( aBinaryArr != null && aBinaryArr.length > 0 )
					{
						ByteArrayInputStream inputStream = new ByteArrayInputStream( aBinaryArr );
						statement.setBinaryStream( jdbcIndex, inputStream, aBinaryArr.length );
					}
					else
					{
						statement.setNull( jdbcIndex, java.sql.Types.BINARY );
					}
					break;
					// VARBINARY: Use a input stream and stream the binary data
				case DBTypes.RDbVarBinary:
					aBinaryArr = getRDbVarBinary( );
					if( aBinaryArr != null && aBinaryArr.length > 0 )
					{
						ByteArrayInputStream inputStream = new ByteArrayInputStream( aBinaryArr );
						statement.setBinaryStream( jdbcIndex, inputStream, aBinaryArr.length );
					}
					else
					{
						statement.setNull( jdbcIndex, java.sql.Types.VARBINARY );
					}
					break;
					// LONGVARBINARY: Use a input stream and stream the binary data
				case DBTypes.RDbLongVarBinary:
					aBinaryArr = getRDbLongVarBinary( );
					if( aBinaryArr != null && aBinaryArr.length > 0 )
					{
						ByteArrayInputStream inputStream = new ByteArrayInputStream( aBinaryArr );
						statement.setBinaryStream( jdbcIndex, inputStream, aBinaryArr.length );
					}
					else
					{
						statement.setNull( jdbcIndex, java.sql.Types.LONGVARBINARY );
					}
					break;
				case DBTypes.RDbDate:
					statement.setDate( jdbcIndex, getRDbDate( ) );
					break;
				case DBTypes.RDbTime:
					statement.setTime( jdbcIndex, getRDbTime( ) );
					break;
				case DBTypes.RDbTimestamp:
					statement.setTimestamp( jdbcIndex, getRDbTimestamp( ) );
					break;
				case DBTypes.RDbReal:
					statement.setFloat( jdbcIndex, getRDbReal( ) );
					break;
				case DBTypes.RDbDouble:
					statement.setDouble( jdbcIndex, getRDbDouble( ) );
					break;
				default:
					throw new SQLException( DBInputBindings.UNKOWN_BINDING_TYPE );
			}
		}
	}

	public void clear( )
	{
		bindParams.clear( );
	}

	// reads bind parameters from given input stream and replaces the contents of this container.
	public void read(DataInputStream is, short count, int debugFlags,
			boolean supportExtendedParamFlags) throws IOException 
	{
		// Clearing first makes the container hold exactly what the stream describes.
		bindParams.clear();
		// A zero or negative count reads nothing and leaves the container empty.
		for (short i = 0; i < count; i++) 
		{
			BindParam param = new BindParam();
			// Per-entry wire order: index, type, flags byte, then the optional value; this must
			// match write.
			short jdbcIndex = DBTypes.readRDbSmallInt(is);
			short paramType = DBTypes.readRDbSmallInt(is);
			byte flags = DBTypes.readRDbTinyInt(is);
			
			boolean bSkipValue = false;

			// Extended mode takes direction from the bits and skips the value when the NULL bit is
			// set or the input bit is missing; e.g. flags 0x04 gives an output-only parameter with
			// no value, stored as NULL of its type.
			if (supportExtendedParamFlags) {
				param.setInputParam((flags & BindParam.PARAMFLAG_ISINPUT) != 0);
				param.setOutputParam((flags & BindParam.PARAMFLAG_ISOUTPUT) != 0);

				if ((flags & BindParam.PARAMFLAG_ISNULL) != 0
						|| (flags & BindParam.PARAMFLAG_ISINPUT) == 0) {
					param.setNULL(paramType);
					bSkipValue = true;
				}
			} else {
				// Legacy mode treats every parameter as input only, and any non-zero flags byte
				// means NULL with no value following.
				param.setInputParam(true);
				param.setOutputParam(false);

				if (flags != 0) {
					bSkipValue = true;
					param.setNULL(paramType);
				}
			}

			param.setIndex(jdbcIndex);
			if (!bSkipValue) {
				readParam(is, debugFlags, param, paramType);
			}

			// A repeated index in the stream replaces the earlier entry, so size() can end up
			// below count.
			bindParams.put(param.getIndex(), param);
		}
	}

	/**
	 * Reads the value in the encoding chosen by paramType; on an unknown type the IOException
	 * leaves the stream mid-entry and the container holding only the entries already stored.
	 */
	private void readParam(DataInputStream is, int debugFlags, BindParam param, short paramType) throws IOException {
		switch (paramType)
		{
			case DBTypes.RDbBigInt:
				long nLong = DBTypes.readRDbBigInt(is);
				param.setRDbBigInt(nLong);
				break;
			case DBTypes.RDbInteger:
				int nInt = DBTypes.readRDbInteger(is);
				param.setRDbInteger(nInt);
				break;
			case DBTypes.RDbSmallInt:
				short nShort = DBTypes.readRDbSmallInt(is);
				param.setRDbSmallInt(nShort);
				break;
			case DBTypes.RDbTinyInt:
				byte nByte = DBTypes.readRDbTinyInt(is);
				param.setRDbTinyInt(nByte);
				break;
			case DBTypes.RDbChar:
				String aString = DBTypes.readRDbChar(is);
				param.setRDbChar(aString);
				break;
			case DBTypes.RDbVarChar:
				aString = DBTypes.readRDbVarChar(is);
				param.setRDbVarChar(aString);
				break;
			case DBTypes.RDbLongVarChar:
				aString = DBTypes.readRDbLongVarChar(is);
				param.setRDbLongVarChar(aString);
				break;
			case DBTypes.RDbNumeric:
				BigDecimal aBigDecimal = DBTypes.readRDbNumeric(is);
				param.setRDbNumeric(aBigDecimal);
				break;
			case DBTypes.RDbBinary:
				// The binary readers also receive debugFlags, passed on unchanged.
				byte[] aByteArr = DBTypes.readRDbBinary(is, debugFlags);
				param.setRDbBinary(aByteArr);
				break;
			case DBTypes.RDbVarBinary:
				aByteArr = DBTypes.readRDbVarBinary(is, debugFlags);
				param.setRDbVarBinary(aByteArr);
				break;
			case DBTypes.RDbLongVarBinary:
				aByteArr = DBTypes.readRDbLongVarBinary(is, debugFlags);
				param.setRDbLongVarBinary(aByteArr);
				break;
			case DBTypes.RDbDate:
				Date aDate = DBTypes.readRDbDate(is);
				param.setRDbDate(aDate);
				break;
			case DBTypes.RDbTime:
				Time aTime = DBTypes.readRDbTime(is);
				param.setRDbTime(aTime);
				break;
			case DBTypes.RDbTimestamp:
				Timestamp aTimestamp = DBTypes.readRDbTimestamp(is);
				param.setRDbTimestamp(aTimestamp);
				break;
			case DBTypes.RDbReal:
				float aFloat = DBTypes.readRDbReal(is);
				param.setRDbReal(aFloat);
				break;
			case DBTypes.RDbDouble:
				double aDouble = DBTypes.readRDbDouble(is);
				param.setRDbDouble(aDouble);
				break;
			default:
				// we cant interpret the binding types. stop reading bindings.
				throw new IOException(DBInputBindings.UNKOWN_BINDING_TYPE);
		}
	}

	/**
	 * Legacy mode carries only the NULL bit; extended mode ORs all three, e.g. a non-NULL input
	 * parameter gives 0x00 in legacy mode and 0x02 in extended mode.
	 */
	private byte getFlags(BindParam param, boolean supportExtendedParamFlags) {
		byte nFlags = 0;
		if (!supportExtendedParamFlags) {
			nFlags = param.isNULL() ? BindParam.PARAMFLAG_ISNULL
					: 0;
		} else {
			// a NULL binding.
			if (param.isNULL()) {
				nFlags |= BindParam.PARAMFLAG_ISNULL;
			}
			if (param.isInputParam()) {
				nFlags |= BindParam.PARAMFLAG_ISINPUT;
			}
			if (param.isOutputParam()) {
				nFlags |= BindParam.PARAMFLAG_ISOUTPUT;
			}
		}
		return nFlags;
	}

	/**
	 * Mirrors the skip rule in read, so the reader knows whether a value follows the flags;
	 * changing one side without the other desynchronizes the stream.
	 */
	private boolean isSkipValue(BindParam param, boolean supportExtendedParamFlags) {
		boolean skipValue = false;

		if (!supportExtendedParamFlags) {
			skipValue = param.isNULL();
		} else {
			skipValue = param.isNULL() || !param.isInputParam();
		}

		return skipValue;
	}

	/**
	 * Writes the entries in map order but not their count; the caller must send size() separately,
	 * since read takes count as an argument.
	 */
	public void write( DataOutputStream os, boolean supportExtendedParamFlags ) throws IOException
	{
		for( Iterator<Map.Entry<Short, BindParam>> entryIter = bindParams.entrySet( ).iterator( ); entryIter
				.hasNext( ); )
		{
			Map.Entry<Short, BindParam> entry = entryIter.next( );
			BindParam param = entry.getValue( );
			// binding's index and type
			DBTypes.writeRDbSmallInt( os, param.getIndex( ) );
			DBTypes.writeRDbSmallInt( os, param.getType( ) );

			byte flags = getFlags(param, supportExtendedParamFlags);	
			// Computed from the same param state as the flags, so the flags written and the
			// presence of a value always agree.
			boolean skipValue = isSkipValue(param, supportExtendedParamFlags);

			// flags byte
			DBTypes.writeRDbTinyInt( os, flags );

			// the binding value with respect to the bindings type.
			// binding values only needs to be traversed when param value is not NULL.
			if( !skipValue )
			{
				writeParam(os, param);
			}
		}
	}

	/**
	 * Each type's encoding here must match the one readParam uses for that type.
	 */
	private void writeParam(DataOutputStream os, BindParam param) throws IOException {
		switch( param.getType( ) )
		{
			case DBTypes.RDbBigInt:
				DBTypes.writeRDbBigInt( os, param.getRDbBigInt( ) );
				break;
			case DBTypes.RDbInteger:
				DBTypes.writeRDbInteger( os, param.getRDbInteger( ) );
				break;
			case DBTypes.RDbSmallInt:
				DBTypes.writeRDbSmallInt( os, param.getRDbSmallInt( ) );
				break;
			case DBTypes.RDbTinyInt:
				DBTypes.writeRDbTinyInt( os, param.getRDbTinyInt( ) );
				break;
			case DBTypes.RDbChar:
				DBTypes.writeRDbChar( os, param.getRDbChar( ) );
				break;
			case DBTypes.RDbVarChar:
				DBTypes.writeRDbVarChar( os, param.getRDbVarChar( ) );
				break;
			case DBTypes.RDbLongVarChar:
				DBTypes.writeRDbLongVarChar( os, param.getRDbLongVarChar( ) );
				break;
			case DBTypes.RDbNumeric:
				DBTypes.writeRDbNumeric( os, param.getRDbNumeric( ) );
				break;
			case DBTypes.RDbBinary:
				DBTypes.writeRDbBinary( os, param.getRDbBinary( ) );
				break;
			case DBTypes.RDbVarBinary:
				DBTypes.writeRDbVarBinary( os, param.getRDbVarBinary( ) );
				break;
			case DBTypes.RDbLongVarBinary:
				DBTypes.writeRDbLongVarBinary( os, param.getRDbLongVarBinary( ) );
				break;
			case DBTypes.RDbDate:
				DBTypes.writeRDbDate( os, param.getRDbDate( ) );
				break;
			case DBTypes.RDbTime:
				DBTypes.writeRDbTime( os, param.getRDbTime( ) );
				break;
			case DBTypes.RDbTimestamp:
				DBTypes.writeRDbTimestamp( os, param.getRDbTimestamp( ) );
				break;
			case DBTypes.RDbReal:
				DBTypes.writeRDbReal( os, param.getRDbReal( ) );
				break;
			case DBTypes.RDbDouble:
				DBTypes.writeRDbDouble( os, param.getRDbDouble( ) );
				break;
			// Index, type and flags of this entry are already written when this throws, so the
			// stream ends mid-entry.
			default:
				throw new IOException( DBInputBindings.UNKOWN_BINDING_TYPE );
		}
	}

	// get the current number of input bindings
	public short size( )
	{
		// Narrowed to short to match the count type that read accepts.
		return ( short )bindParams.size( );
	}

	public void bind( BindParam param )
	{
		// Keyed by the index the param has now; changing its index after binding does not move its
		// map entry.
		bindParams.put( param.getIndex( ), param );
	}
	
	public BindParam getBindParameter( short nIndex )
	{
		// Returns null when nothing is bound at that index.
		return bindParams.get( nIndex );
	}

	public void bindNULL( short nIndex, short nType )
	{
		// Like every bind helper below, this builds a fresh parameter, so any existing entry at
		// the index is replaced and its direction resets to input only.
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setNULL( nType );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbBigInt( short nIndex, long nBigInt )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbBigInt( nBigInt );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbInteger( short nIndex, int nInt )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbInteger( nInt );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbSmallInt( short nIndex, short nSmallInt )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbSmallInt( nSmallInt );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbTinyInt( short nIndex, byte nByte )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbTinyInt( nByte );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbChar( short nIndex, String aChar )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbChar( aChar );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbVarChar( short nIndex, String aVarChar )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbVarChar( aVarChar );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbLongVarChar( short nIndex, String aLongVarChar )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbLongVarChar( aLongVarChar );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbNumeric( short nIndex, BigDecimal aNumeric )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbNumeric( aNumeric );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbBinary( short nIndex, byte[] aData )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbBinary( aData );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbVarBinary( short nIndex, byte[] aData )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbVarBinary( aData );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbLongVarBinary( short nIndex, byte[] aData )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbLongVarBinary( aData );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbDate( short nIndex, Date aDate )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbDate( aDate );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbTime( short nIndex, Time aTime )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbTime( aTime );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbTimestamp( short nIndex, Timestamp aTimestamp )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbTimestamp( aTimestamp );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbReal( short nIndex, float fReal )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbReal( fReal );
		bindParams.put( nIndex, param );
	} 

	public void bindRDbDouble( short nIndex, double fDouble )
	{
		BindParam param = new BindParam( );
		param.setIndex( nIndex );
		param.setRDbDouble( fDouble );
		bindParams.put( nIndex, param );
	} 

	@Override
	public String toString( )
	{
		// Uses the platform line separator so the dump reads naturally in local logs.
		String separator = System.getProperty( "line.separator" );
		StringBuilder str = new StringBuilder( );
		str.append( "Input bindings" + separator + "Bind count:" + bindParams.size( ) + separator );
		int nCurParam = 0;
		for( Iterator<Map.Entry<Short, BindParam>> entryIter = bindParams.entrySet( ).iterator( ); entryIter
				.hasNext( ); )
		{
			Map.Entry<Short, BindParam> entry = entryIter.next( );
			BindParam param = entry.getValue( );
			short nType = param.getType( );
			StringBuilder paramStr = new StringBuilder( );
			// The counter numbers entries by position starting at 1, which can differ from the
			// parameter's own index.
			paramStr.append( "Parameter " + ++nCurParam + ": " );
			paramStr.append( "Index: " + param.getIndex( ) + " Type: " + DBTypes.getTypeName( nType ) + " In-Param: "
									+ param.isInputParam( ) + " Out-Param: " + param.isOutputParam( ) );
			// binary values are printed starting on their own line
			if( nType == DBTypes.RDbBinary || nType == DBTypes.RDbVarBinary
					|| nType == DBTypes.RDbLongVarBinary )
			{
				// Binary values start on their own line, and no separator is appended after them
				// here.
				paramStr.append( separator + "Value:" + separator );
				paramStr.append( param.toString( ) );
			}
			else
			{
				paramStr.append( " Value: " + param.toString( ) + separator );
			}
			str.append( paramStr );
		}
		return str.toString( );
	}

	public Collection<BindParam> getBindParams( )
	{
		// Returns the map's live values view in insertion order; later binds and clear() show
		// through it.
		return bindParams.values( );
	}
}
