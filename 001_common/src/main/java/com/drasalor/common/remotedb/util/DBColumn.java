package com.drasalor.common.remotedb.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// a DBColumn holds various information about columns in an
// resultset as specified by the rdbc protocol.
public class DBColumn
{
	private String _aName;
	private short _nType;
	// precision can also hold a length value,
	// in this case, scale is always nil.
	private short _nPrecision;
	// Number of digits after the decimal point
	private short _nScale;
	// output parameter index,if column is part of a jdbc result set
	// this is always 0, out param index starts with 1.
	private int _nOutParamJdbcIndex;
	// indicating whether we represent a BLOB or not, not a serialized value.
	private boolean _isBLOB;

	public DBColumn( )
	{
		_aName = new String( );
		_nType = 0;
		_nPrecision = 0;
		_nScale = 0;
		_nOutParamJdbcIndex = 0;
	}

	/**
	 * Wire layout is name, then type, then the type's extra attributes: length for CHAR and
	 * VARCHAR, precision and scale for NUMERIC, nothing for other types. read must consume fields
	 * in exactly this order. The out param index and the BLOB mark are never written.
	 */
	public void write( DataOutputStream aOut ) throws IOException
	{
		DBTypes.writeRDbVarChar( aOut, _aName );
		DBTypes.writeRDbSmallInt( aOut, _nType );

		// provide the type dependent attributes if necessary
		switch( _nType )
		{
		// CHAR and VARCHAR require the length
		case DBTypes.RDbChar:
		case DBTypes.RDbVarChar:
			DBTypes.writeRDbSmallInt( aOut, _nPrecision );
			break;
			// NUMERIC requires precision and scale
		case DBTypes.RDbNumeric:
			DBTypes.writeRDbSmallInt( aOut, _nPrecision );
			DBTypes.writeRDbSmallInt( aOut, _nScale );
			break;
		}
	}

	public void read( DataInputStream aIn ) throws IOException
	{
		// The out param index is not on the wire, so a column read from a stream always reports
		// itself as a result set column.
		_nOutParamJdbcIndex = 0;
		_aName = DBTypes.readRDbVarChar( aIn );
		_nType = DBTypes.readRDbSmallInt( aIn );
		// read mandatory type dependant attributes.
		switch( _nType )
		{
		// CHAR and VARCHAR carry the length
		case DBTypes.RDbChar:
		case DBTypes.RDbVarChar:
			_nPrecision = DBTypes.readRDbSmallInt( aIn );
			break;
			// We require precision and scale if NUMERIC is given
		case DBTypes.RDbNumeric:
			_nPrecision = DBTypes.readRDbSmallInt( aIn );
			_nScale = DBTypes.readRDbSmallInt( aIn );
			break;
		}
	}

	@Override
	public String toString( )
	{
		String aStr = new String( "DBColumn. Name: " + _aName + " Type: "
									+ DBTypes.getTypeName( _nType ) );
		if( _nType == DBTypes.RDbChar	|| _nType == DBTypes.RDbVarChar )
		{
			aStr += "(" + _nPrecision + ")";
		}
		else if( _nType == DBTypes.RDbNumeric )
		{
			aStr += "(" + _nPrecision + "," + _nScale + ")";
		}

		// A non-zero index means an output parameter, because out param indexes start at 1.
		if( _nOutParamJdbcIndex != 0 )
		{
			aStr += " (Stored procedure output parameter)";
		}

		return aStr;
	}

	public String getName( )
	{
		return _aName;
	}

	public short getType( )
	{
		return _nType;
	}

	public short getPrecision( )
	{
		return _nPrecision;
	}

	public short getScale( )
	{
		return _nScale;
	}
	
	public void setName( String aName )
	{
		_aName = aName;
	}

	public void setType( short nType )
	{
		_nType = nType;
		// Setting any explicit type clears the BLOB mark. Only setBLOB sets it, and it also forces
		// the type to LONGVARBINARY.
		_isBLOB = false;
	}
	
	public void setBLOB( )
	{
		_nType = DBTypes.RDbLongVarBinary;
		_isBLOB = true;
	}
	
	public boolean isBLOB( )
	{
		return _isBLOB;
	}

	public void setPrecision( short nPrecision )
	{
		_nPrecision = nPrecision;
	}

	public void setScale( short nScale )
	{
		_nScale = nScale;
	}

	public void setOutParamJdbcIndex( int nIndex )
	{
		_nOutParamJdbcIndex = nIndex;
	}

	public int getOutParamJdbcIndex( )
	{
		return _nOutParamJdbcIndex;
	}
}
