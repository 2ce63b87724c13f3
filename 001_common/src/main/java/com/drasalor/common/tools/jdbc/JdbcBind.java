/*
 * Binds a list of DbBinding values to a JDBC statement and reads output parameters back after
 * execution. The public bind methods walk the list (directly or through a position mapping) and
 * hand each entry to the private bind, which turns the 0-based index into JDBC's 1-based one, sets
 * the input value or NULL through bindField, and registers output parameters on a
 * CallableStatement. After the statement runs, fetchOutputBindings or fetchOutputBinding copies
 * output values back into the same DbBinding objects and marks SQL NULL with setNull.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.types.CMDate;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * JdbcBind provides static functions to bind values to a PreparedStatement.
 * Output parameters have to be fetched using fetchOutputBindings or fetchOutputBinding.
 * 
 * 
 */
class JdbcBind {

	//values assigned to output bindings that returned NULL
	private static final byte[]	emptyBlob = {};
	/**
	 * Shared constants; a NULL output gets one of these as its value so getters on the binding
	 * never see null.
	 */
	private static final String	emptyString = "";
	private static final BigDecimal emptyNumber = new BigDecimal( "0" );
	
	/**
	 * Holds only static helpers, so no instances are made.
	 */
	private JdbcBind() {
	}

	/**
	 * 
	 * @param mapping Maps the jdbc positions to the command's positions
	 * @throws ComoException
	 * @throws SQLException 
	 */
	public static void bind(DbVendor vendor, final PreparedStatement stmt, final List<Integer> mapping,
	    final List<DbBinding> bindings) throws ComoException, SQLException {
		// Counts JDBC placeholders, kept apart from i because null mapping entries are skipped
		// without using up a placeholder.
		int idx = 0;

		for (int i = 0; i < mapping.size(); i++) {

			// The mapping entry says which binding fills this placeholder, so one binding can fill
			// several; mapping [1,0,1] with two bindings binds bindings 1, 0 and 1 to JDBC
			// positions 1, 2 and 3.
			Integer mapIdx = mapping.get( i );
			if (mapIdx == null) {
				continue; // Don't map NULL index
			}
			
			// Domain program error
			if( mapIdx >= bindings.size() ) {
				// The message gives the 1-based JDBC position, not the binding index that was
				// missing.
				throw new ComoException("Binding variable " + ( idx + 1 ) + " not defined.", ErrorType.DATABASE_BINDING_NOT_DEFINED);
			}
			
			// Domain program error
			DbBinding binding = bindings.get( mapIdx );
			if (binding == null) {
				throw new ComoException("Binding variable " + ( idx + 1 ) + " not defined.", ErrorType.DATABASE_BINDING_NOT_DEFINED);
			}
			
			bind( vendor, stmt, idx, binding );
			idx++;
		}

	}

	/**
	 * Without a mapping, binding n goes to placeholder n+1, so a null entry cannot be skipped and
	 * is an error.
	 */
	public static void bind(DbVendor vendor, final PreparedStatement stmt, final List<DbBinding> bindings) 
	    throws ComoException, SQLException {

		for(int idx=0; idx < bindings.size(); idx ++ ) {
			DbBinding binding = bindings.get( idx );
			if (binding == null) {
				throw new ComoException("Binding variable " + ( idx + 1 ) + " not defined.", ErrorType.DATABASE_BINDING_NOT_DEFINED);
			}
			bind( vendor, stmt, idx, binding );
		}
	}

	private static void bind( final DbVendor vendor, final PreparedStatement stmt, int idx, final DbBinding binding ) throws ComoException, SQLException {

		if( binding == null )
			throw new ComoException("Binding parameter must not be null", ErrorType.DATABASE_BINDING_NOT_DEFINED );

	    // A JDBC type of 0 stands for a binding type with no mapping; it is checked here before
	    // anything is set.
	    int nJdbcType = TypeMapper.getJdbcType( binding.getType() );

	    SafeGuard.isTrue( nJdbcType != 0, "bind: Type not supported");

		idx++; // JDBC binding is 1-based (rather than 0-based)

		CallableStatement callableStmt = null;
		// Only a CallableStatement can register outputs; a plain PreparedStatement still takes
		// input-only bindings.
		if( stmt instanceof CallableStatement cs )
			callableStmt = cs;

		try {
			// Binding-working starts here

			if( binding.isInputParameter() ) {
				if( binding.isNull() ) {
					stmt.setNull( idx, nJdbcType );
				} else {
					bindField( vendor, stmt, idx, binding );
				}
			}

			// Not an else branch: a binding that is both input and output gets a value and a
			// registration at the same position.
			if( binding.isOutputParameter() ) {
				SafeGuard.notNull(callableStmt, "bind: Output parameter requires CallableStatement");
				callableStmt.registerOutParameter( idx, nJdbcType );
			}
		} catch( NullPointerException error ) {
			// With Oracle a NullPointerException here is reported as a disconnect, so callers
			// handle it like a lost connection.
			if( DbVendor.ORACLE == vendor ) {
				throw new ComoException("Null pointer exception during bind in an Oracle statement that belongs to a closed connection. As a workaround, this error is mapped to a 'Disconnected' exception.", ErrorType.DATABASE_DISCONNECTED, error);
			}
			else
				throw new ComoException("JdbcBind.bind failed.", ErrorType.DATABASE_BIND_FAILED, error);
				
		} catch( java.sql.SQLException error ) {
			// SQLException is rethrown as it is, so the generic catch below does not wrap it.
			throw error;
		} catch( Exception error ) {
			throw new ComoException("JdbcBind.bind failed.", ErrorType.DATABASE_BIND_FAILED, error);
		}
	}

	private static void bindField(final DbVendor vendor, final PreparedStatement stmt, int idx, final DbBinding binding) 
	    throws SQLException, ComoException {
		switch( binding.getType() ) {
		
		case 1: // short
			stmt.setShort( idx, binding.getShort() );
			break;
			
		case 2: // long (int)
			// The short, int, float and double cases read the binding's matching getter and pass
			// it to the same-named JDBC setter.
			stmt.setInt( idx, binding.getLong() );
			break;
			
		case 3: // float
			stmt.setFloat( idx, binding.getFloat() );
			break;
			
		case 4: // double
			stmt.setDouble( idx, binding.getDouble() );
			break;
			
		case 6:
		case 7:
		case 8: // date / time values
			// Date and time types go through a Timestamp built from the milliseconds of
			// getDateTime.
			Timestamp ts = new Timestamp( binding.getDateTime().getTime() );
			stmt.setTimestamp( idx, ts );
			break;
			
		case 5:
		case 14: // strings
			stmt.setString( idx, binding.getString() );
			break;
			
		case 9: // blob

			// Oracle takes the bytes through setBlob and other vendors through setBinaryStream,
			// both given the array length.
			if (DbVendor.ORACLE.equals(vendor)) {
				stmt.setBlob(idx, new ByteArrayInputStream(binding.getBlob()), binding.getBlob().length);
			} else {
				stmt.setBinaryStream(idx, new ByteArrayInputStream(binding.getBlob()), binding.getBlob().length);
			}
			break;
			
		case 12: // number
			stmt.setBigDecimal( idx, binding.getNumber() );
			break;
			
		case 16: // long long
			stmt.setLong( idx, binding.getLongLong() );
			break;
			
		default:
			throw new ComoException( "Cannot bind unknown type: " + binding, ErrorType.DATABASE_BIND_FAILED );
			
		}
	}
	
	public static void fetchOutputBindings(final CallableStatement stmt, final List<DbBinding> bindings) throws ComoException {

		// Advances for every non-null binding, input ones too, so the fetch position matches the
		// bind position; with bindings [input, output] the output is read from JDBC position 2.
		int idx = 0;

		for(int i=0; i < bindings.size(); i++) {

			DbBinding binding = bindings.get( i );
			if( binding != null ) {
				if( binding.isOutputParameter() )
					fetchOutputBinding( stmt, idx, binding );
				
				idx++; // JDBC indexing
			}
		} 
	}
	
	/**
	 * Fetches content of output parameter.
	 * 
	 * @throws ComoException
	 */
	public static void fetchOutputBinding(final CallableStatement stmt, int idx, final DbBinding binding ) 
		throws ComoException {
		// Only entries registered as outputs in bind can be read here; the same 0-based index as
		// in bind is expected.
		SafeGuard.isTrue( binding.isOutputParameter(), "fetchOutputBinding: Binding must be marked as output binding." );
		
	    int nJdbcType = TypeMapper.getJdbcType( binding.getType() );

	    SafeGuard.isTrue( nJdbcType != 0, "bind: Type not supported");

		idx++; // JDBC binding is 1-based (rather than 0-based)
		
		try {
			// Binding-fetching starts here
			switch( binding.getType() ) {
			case 1: {
				short s = stmt.getShort( idx );
				// wasNull refers to the value just read, so it must follow the getter; a NULL
				// stores 0 and sets the null flag.
				if(!stmt.wasNull () )
					binding.setShort( s );
				else {
					binding.setShort( (short) 0 );
					binding.setNull( true );
				}
			}
			break;
			
			case 2: {
				int i = stmt.getInt( idx );
				if(!stmt.wasNull () )
					binding.setLong( i );
				else {
					binding.setLong( 0 );
					binding.setNull( true );
				}
			}
			break;
	
			case 3: {
				float f = stmt.getFloat( idx );
				if(!stmt.wasNull () )
					binding.setFloat( f );
				else {
					binding.setFloat( 0f );
					binding.setNull( true );
				}
			}
			break;
			
			case 4: {
				double d = stmt.getDouble( idx );
				if(!stmt.wasNull () )
					binding.setDouble( d );
				else {
					binding.setDouble( 0d );
					binding.setNull( true );
				}
			}
			break;
	
			case 6:
			case 7:
			case 8: {
				Timestamp ts = stmt.getTimestamp( idx );
				// Object getters are also checked for null; a NULL date becomes CMDate's default
				// date plus the null flag.
				if(!stmt.wasNull () && ts != null ) {
					Date date = new Date( ts.getTime() );
					binding.setDateTime( date );
				} else {
					binding.setDateTime( CMDate.getDefaultDate() );
					binding.setNull( true );
				}
			}
			break;
			
			case 5:
			case 14: {
				String str = stmt.getString( idx );
				if(!stmt.wasNull () && str != null )
					binding.setString( str );
				else {
					// Strings, blobs and numbers use the shared empty constants for NULL.
					binding.setString( emptyString );
					binding.setNull( true );
				}
			}
			break;
			
			case 9: {
				byte[] blob = stmt.getBytes( idx );
				if(!stmt.wasNull () && blob != null )
					binding.setBlob( blob );
				else {
					binding.setBlob( emptyBlob );
					binding.setNull( true );
				}
			}
			break;
			
			case 12: {
				BigDecimal dec = stmt.getBigDecimal( idx );
				if(!stmt.wasNull () && dec != null )
					binding.setNumber( dec );
				else {
					binding.setNumber( emptyNumber );
					binding.setNull( true );
				}
			}
			break;
			
			case 16: {
				long l = stmt.getLong( idx );
				if(!stmt.wasNull () )
					binding.setLongLong( l );
				else {
					binding.setLongLong( 0 );
					binding.setNull( true );
				}
			}
			break;
		}
		} catch( Exception e ) {
			// Any failure while reading, including SQLException, is wrapped in a ComoException
			// with DATABASE_BIND_FAILED.
			throw new ComoException("Cannot fetch output parameter.", ErrorType.DATABASE_BIND_FAILED, e);
		}
	}
}
