/*
 * Turns statements that use numbered placeholders such as ":0" into JDBC text with '?' markers,
 * and serializes column descriptions and column values for a cursor. parseBindings fills a bind
 * table with one placeholder number for each emitted '?'. bind() and the parameter overload of
 * getColumnTypes read that table, so the '?' at table position i is JDBC parameter i + 1. The two
 * getResultColumn overloads write one value at a time: a marker written with writeRDbTinyInt (0 =
 * value follows, 1 = wasNull reported SQL NULL, 2 = the getter returned null without wasNull),
 * then the typed value for a marker of 0. When DBProfiler is active, each timed method adds its
 * elapsed milliseconds to its own slot: 7 for parsing, 8 for column types, 9 for binding, 10 for
 * values.
 */
package com.drasalor.remotedb.common;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.remotedb.util.DBColumn;
import com.drasalor.common.remotedb.util.DBInputBindings;
import com.drasalor.common.remotedb.util.DBTypes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class provides some useful static methods for cursor implementations
 */
public class DBCursorTools {

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private DBCursorTools() {}

	/**
	 * Parses database independent statements and replaces them by known bind parameter prefix ('?') of a JDBC driver
	 * This method does not initialize bindings!
	 * 
	 * @param aCmd database independent statement to parse e. g. insert into mytable(col1, col2, col3) values
	 *            (:0, 'test', :1)
	 * @param aBindTable output for bind table, bind parameters are stored in the order of their appearance (e. g.
	 *            0,1 for example above) they are referenced in a bind table. Therefore only binding at predefined
	 *            positions is possible. This method removes all elements from the given vector and returns the bind
	 *            table for given statement
	 * @param nDebugFlags additional debug flags
	 * @return cmd for jdbc driver
	 */
	public static String parseBindings(String aCmd, Vector<Short> aBindTable, int nDebugFlags) {
		// Stays 0 unless the profiler is active; it is read only inside the matching isActive()
		// block at the end.
		long nTime = 0;

		if (DBProfiler.isActive()) {
			nTime = System.currentTimeMillis();
		}

		// states for finite state machine
		int nState = SQL_IN_CMD;
		// Holds the state that was active when a backslash was seen, so that the state can be
		// restored once the escaped character has been consumed.
		int nBufState = SQL_IN_CMD;

		// The table is cleared first, so it describes only this statement and lines up one to one
		// with the '?' markers in the result.
		aBindTable.removeAllElements();
		
		// Accumulates the digits of the placeholder currently being read, and is reset to 0 at
		// each new colon.
		short nBindNumber = 0;		
		StringBuilder aJdbcCmd = new StringBuilder();

		// Example: "values (:0, 'a:1', :12)" becomes "values (?, 'a:1', ?)" with the table [0,
		// 12]. The ':1' inside the quotes is kept, because quoted text is never scanned for
		// placeholders.
		for (int i = 0; i < aCmd.length(); i++) {
			char c = aCmd.charAt(i);
			char aJdbcChar = c;

			// handle escaped chars here
			if (c == '\\' && nState != SQL_ESC) {
				nBufState = nState;
				nState = SQL_ESC;
			} else {
				switch (nState) {
				case SQL_IN_CMD:
					switch (c) {
					// Line breaks and tabs become spaces only in command state, so quoted literals
					// keep their original characters.
					case '\r':
					case '\n':
					case '\t':
						aJdbcChar = ' ';
						break;
					case '"':
						nState = SQL_DOUBLE_QUOTE;
						break;
					case '\'':
						nState = SQL_SIMPLE_QUOTE;
						break;
					// A colon starts a placeholder only when a digit follows it directly, so
					// ":name" or a trailing ':' is copied unchanged. Setting aJdbcChar to 0 drops
					// the colon from the output.
					case ':':
						if (i + 1 < aCmd.length()) {
							char cNext = aCmd.charAt(i + 1);
							if (Character.isDigit(cNext)) {
								nState = SQL_IN_BIND;
								nBindNumber = 0;
								// 0 is the "emit nothing" marker checked at the end of the loop,
								// so a NUL character in the input is never copied either.
								aJdbcChar = 0;
							}
						}
						break;
					}
					break;
				case SQL_ESC:
					// The escaped character is copied as-is, and parsing resumes in the state that
					// was active before the backslash.
					nState = nBufState;
					nBufState = SQL_IN_CMD;
					break;
				case SQL_SIMPLE_QUOTE:
					// Only another single quote leaves this state; double quotes, colons and
					// whitespace inside the literal pass through untouched. A doubled '' closes
					// the literal and reopens it at once, so the net effect is unchanged.
					if (c == '\'') {
						nState = SQL_IN_CMD;
						break;
					}
					break;
				case SQL_DOUBLE_QUOTE:
					// The same idea as single quotes, for double-quoted text: placeholders inside
					// it are ignored.
					if (c == '"') {
						nState = SQL_IN_CMD;
					}
					break;
				case SQL_IN_BIND:
					// Example: ":12" gives 0*10+1 = 1, then 1*10+2 = 12. The compound assignment
					// narrows to short, so numbers above 32767 do not keep their value.
					if (Character.isDigit(c)) {
						nBindNumber *= 10; /* shift number left one position */
						nBindNumber += Character.digit(c, 10); // add new digit
						aJdbcChar = 0;
						break;
					}
					// The first non-digit ends the placeholder. Exactly one '?' is emitted for it,
					// and its number is recorded at the next table position.
					aJdbcChar = '?'; // replace bind by '?'
					aBindTable.addElement(nBindNumber); // store bind in bind
					// table
					nState = SQL_IN_CMD;
					// The character that ended the placeholder has not been handled yet. Stepping
					// back re-reads it in command state, so for example a closing quote or ')' is
					// still processed and copied.
					--i; // process this character again with new state
					break;
				}
			}
			// Characters marked 0 (a dropped colon or placeholder digits) are skipped; everything
			// else is appended.
			if (aJdbcChar != '\0') {
				aJdbcCmd.append(aJdbcChar);
			}
		}
		// A statement that ends inside a placeholder, such as "where id = :3", never sees a
		// terminating character, so its '?' and table entry are added here.
		if (nState == SQL_IN_BIND) {
			aJdbcCmd.append("?");
			aBindTable.addElement(nBindNumber); // store bind in bind table
		}
		
			
		if (DBProfiler.isActive()) {
			// Slot 7 collects the parsing time.
			DBProfiler.add(7, System.currentTimeMillis() - nTime);
		}		
		
		return aJdbcCmd.toString();
	}

	/**
	 * This methods retrieves the metadata output for given result set.
	 * 
	 * @param aMetaData metadata for result set
	 * @param aColumnTypes returns descriptions for all columns, removes all arguments from given vector
	 * @param nDebugFlags additional debug flags
	 * @return metadata output
	 * @throws IOException
	 */

	public static byte[] getColumnTypes(ResultSetMetaData aMetaData, Vector<DBColumn> aColumnTypes, int nDebugFlags) throws SQLException, IOException {
		long nTime = 0;

		if (DBProfiler.isActive()) {
			nTime = System.currentTimeMillis();
		}

		// The caller's vector is cleared so that, after the call, it holds exactly the columns of
		// this metadata, in column order.
		aColumnTypes.removeAllElements();

		byte[] aColumnTypesBytes = null;

		try {
			int nCount = aMetaData.getColumnCount();

			// JDBC metadata columns are numbered from 1 up to the column count.
			for (int i = 1; i <= nCount; i++) {
				DBColumn aColumn = new DBColumn();

				aColumn.setName(aMetaData.getColumnName(i));

				int nJdbcType = aMetaData.getColumnType(i);
				// The mapping gets the precision and scale as well as the JDBC type, so one JDBC
				// type can map to different codes depending on these values.
				short nRDbType = DBTypes.JdbcToRDbType(nJdbcType, aMetaData.getPrecision(i), aMetaData.getScale(i));

				aColumn.setType(nRDbType);

				// The BLOB flag is taken from the JDBC type separately from the code.
				// getResultColumn for a result set uses it in case 11 to read the column through
				// getBlob.
				if (DBTypes.isBLOB(nJdbcType)) {
					aColumn.setBLOB();
				}

				// Codes 5 and 6, which getResultColumn writes with writeRDbChar and
				// writeRDbVarChar, take the display size as precision. Code 8, written as a
				// BigDecimal, keeps precision and scale. The short casts keep only the low 16 bits
				// of larger values.
				if ((nRDbType == 5) || (nRDbType == 6)) {

					aColumn.setPrecision((short) aMetaData.getColumnDisplaySize(i));

				} else if (nRDbType == 8) {
					aColumn.setPrecision((short) aMetaData.getPrecision(i));
					aColumn.setScale((short) aMetaData.getScale(i));
				}

				aColumnTypes.addElement(aColumn);
			}

			// Each column writes itself to an in-memory stream in vector order, so the byte layout
			// matches the order of aColumnTypes.
			ByteArrayOutputStream aByteStream = new ByteArrayOutputStream();
			DataOutputStream aOStream = new DataOutputStream(aByteStream);

			for (int i = 0; i < aColumnTypes.size(); i++) {
				aColumnTypes.elementAt(i).write(aOStream);
			}
			aOStream.flush();
			aOStream.close();

			aColumnTypesBytes = aByteStream.toByteArray();
			if (aColumnTypesBytes == null) {
				aColumnTypesBytes = new byte[0];
			}

		} catch (SQLException aExc) {
			throw aExc;
		}

		if (DBProfiler.isActive()) {
			// Slot 8 is shared with the output-parameter overload below.
			DBProfiler.add(8, System.currentTimeMillis() - nTime);
		}

		return aColumnTypesBytes;
	}

	/**
	 * Creates rdb column types for the output parameters of a statement and stores them in aColumnTypes.
	 * 
	 * @param aBindings input bindings of the statement
	 * @param aBindingTable mapping of binds
	 * @param aColumnTypes returns descriptions for all output parameters, removes all arguments from given vector
	 * @param nDebugFlags additional debug flags
	 * @return metadata output
	 */
	public static byte[] getColumnTypes(DBInputBindings aBindings, Vector<Short> aBindingTable, Vector<DBColumn> aColumnTypes, int nDebugFlags) throws IOException {
		long nTime = 0;

		if (DBProfiler.isActive()) {
			nTime = System.currentTimeMillis();
		}

		// Cleared so that only this statement's output parameters are described.
		aColumnTypes.removeAllElements();

		byte[] aColumnTypesBytes = null;

		// i is the position of a '?' in the parsed statement; the table entry is the placeholder
		// number. A placeholder used twice appears twice and can give two columns.
		for (int i = 0; i < aBindingTable.size(); i++) {
			Short aIndex = aBindingTable.elementAt(i);
			DBInputBindings.BindParam aBindParam = aBindings.getBindParameter(aIndex);
			// Only output parameters become columns. Missing and input-only entries are skipped,
			// so there may be fewer columns than table entries. Example: for the table [0, 1, 2]
			// where only placeholder 1 is an output, one column "P1" with JDBC index 2 results.
			if (aBindParam != null && aBindParam.isOutputParam()) {

				DBColumn aColumn = new DBColumn();

				aColumn.setName("P" + i);

				aColumn.setType(aBindParam.getType());
				if (aBindParam.isOutputParam()) {
					// This is the same 1-based position that bind() uses for the '?', so the value
					// can later be read back from a CallableStatement at this index.
					aColumn.setOutParamJdbcIndex(i + 1);
				}

				aColumnTypes.addElement(aColumn);
			}
		}

		// Serialized in the same way as the result-set overload, so both column lists share one
		// byte format.
		ByteArrayOutputStream aByteStream = new ByteArrayOutputStream();
		DataOutputStream aOStream = new DataOutputStream(aByteStream);

		for (int i = 0; i < aColumnTypes.size(); i++) {
			aColumnTypes.elementAt(i).write(aOStream);
		}
		aOStream.flush();
		aOStream.close();

		aColumnTypesBytes = aByteStream.toByteArray();
		if (aColumnTypesBytes == null) {
			aColumnTypesBytes = new byte[0];
		}

		if (DBProfiler.isActive()) {
			// Counted in slot 8, the same slot as the metadata overload.
			DBProfiler.add(8, System.currentTimeMillis() - nTime);
		}

		return aColumnTypesBytes;
	}

	/**
	 * Performs binding of given prepared statement
	 * 
	 * @param aStmt for binding
	 * @param aBindingTable mapping of binds
	 * @param nDebugFlags additional debug flags
	 * @throws SQLException
	 */
	public static final void bind(PreparedStatement aStmt, DBInputBindings aBindings, Vector<Short> aBindingTable, int nDebugFlags) throws SQLException {
		long nTime = 0;

		if (DBProfiler.isActive()) {
			nTime = System.currentTimeMillis();
		}

		try {
			// With null bindings nothing is set and no error is raised here; any '?' stays
			// unbound.
			if (aBindings != null) {
				// Parameters are set in table order. The (i + 1)th '?' gets the parameter whose
				// placeholder number sits at position i, so a reused placeholder is bound at each
				// of its positions.
				for (int i = 0; i < aBindingTable.size(); i++) {
					Short aIndex = aBindingTable.elementAt(i);
					DBInputBindings.BindParam aBindParam = aBindings.getBindParameter(aIndex);
					if (aBindParam != null) {
						// Flag 0x40 turns on tracing of each binding.
						if ((nDebugFlags & 0x40) != 0) {
							Debug.println("binding " + (i + 1) + " to " + aBindParam.toString());
						}
						// The BindParam chooses the JDBC setter that matches its own type.
						aBindParam.bind(aStmt, i + 1);
					} else {
						// A placeholder with no matching input binding is only traced; that JDBC
						// parameter is not set by this method.
						if ((nDebugFlags & 0x40) != 0) {
							Debug.println("binding " + (i + 1) + " not found in input bindings");
						}
					}
				}
			}
		} catch (SQLException aExc) {
			throw aExc;
		}

		if (DBProfiler.isActive()) {
			// Slot 9 collects the binding time.
			DBProfiler.add(9, System.currentTimeMillis() - nTime);
		}
	}

	/**
	 * Extracts a column out of the result set and writes it into the output byte array
	 * 
	 * @param aResultSet active result set with output data
	 * @param nColumn column position for getXXX methods (starting at 1)
	 * @param aColumn with exact type information
	 * @param aOut output stream for data
	 * @throws SQLException
	 * @throws IOException
	 */
	public static final void getResultColumn(ResultSet aResultSet, int nColumn, DBColumn aColumn, DataOutputStream aOut, int nDebugFlags, boolean bSybaseStrings)
			throws SQLException, IOException {
		long nTime = 0;

		// Flag 0x80 traces each value. Debug.enter is paired with Debug.leave both on normal
		// return and in the SQLException and IOException handlers.
		if ((nDebugFlags & 0x80) != 0) {
			Debug.enter();
		}

		if (DBProfiler.isActive()) {
			nTime = System.currentTimeMillis();
		}

		try {
			// The DBColumn type code selects the JDBC getter and the DBTypes writer. Each case
			// writes one marker first and, only for marker 0, the value after it.
			switch (aColumn.getType()) {
			case 1: {
				// Primitive getters return 0 for SQL NULL, so wasNull must be checked right after
				// this read. For a NULL, only marker 1 is written, with no value bytes after it.
				long n = aResultSet.getLong(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbBigInt(aOut, n);
				}
			}
				break;

			case 2: {
				// This case and the next two follow the same pattern with narrower integer getters
				// and writers.
				int n = aResultSet.getInt(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbInteger(aOut, n);
				}
			}
				break;

			case 3: {
				short n = aResultSet.getShort(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbSmallInt(aOut, n);
				}
			}
				break;

			case 4: {
				byte n = aResultSet.getByte(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbTinyInt(aOut, n);
				}
			}
				break;

			case 5: {
				// Object getters can return null. wasNull is checked first; marker 2 covers a
				// driver that returns null while wasNull stays false, so that null is never handed
				// to a writer.
				String aStr = aResultSet.getString(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aStr == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aStr);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbChar(aOut, aStr);
				}
			}
				break;

			case 6: {
				String aTmp;
				String aStr = aResultSet.getString(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aStr == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					// With bSybaseStrings set, a value of exactly one blank becomes empty: " "
					// turns into "", while "  " and " a" are sent unchanged.
					if (bSybaseStrings) {
						if (aStr.compareTo(" ") == 0) {
							// map a single blank to an empty string
							aTmp = "";
						} else {
							aTmp = aStr;
						}
					} else {
						aTmp = aStr;
					}
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aTmp);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbVarChar(aOut, aTmp);
				}
			}
				break;

			case 7: {
				String aTmp;
				// This differs from case 6 only in the NUL check below and in using
				// writeRDbLongVarChar.
				String aStr = aResultSet.getString(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aStr == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					// This runs before the blank check: "\0abc" becomes "", and an empty result
					// can then no longer equal " ".
					if (!aStr.isEmpty() && aStr.charAt(0) == 0) { // a leading '\0' stands for an empty string
						aStr = "";
					}
					if (bSybaseStrings) {
						if (aStr.compareTo(" ") == 0) {
							// map a single blank to an empty string
							aTmp = "";
						} else {
							aTmp = aStr;
						}
					} else {
						aTmp = aStr;
					}
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aTmp);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbLongVarChar(aOut, aTmp);
				}
			}
				break;

			case 8: {
				// getBigDecimal keeps the scale the driver reports, and writeRDbNumeric receives
				// it unchanged.
				BigDecimal aBigInt = aResultSet.getBigDecimal(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aBigInt == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aBigInt.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbNumeric(aOut, aBigInt);
				}
			}
				break;

			case 9: {
				// Cases 9 and 10 read the same way and differ only in the DBTypes writer they
				// call.
				byte b[] = aResultSet.getBytes(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (b == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NOT NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbBinary(aOut, b);
				}
			}
				break;

			case 10: {
				byte b[] = aResultSet.getBytes(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (b == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NOT NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbVarBinary(aOut, b);
				}
			}
				break;

			case 11: {
				byte b[] = null;
				boolean wasNull = false;

				// Columns that getColumnTypes flagged as BLOB are read through java.sql.Blob.
				// Their whole content is copied with getBytes from position 1, since Blob
				// positions start at 1. Other code-11 columns are read directly as bytes.
				if (!aColumn.isBLOB()) {
					b = aResultSet.getBytes(nColumn);
					wasNull = aResultSet.wasNull();
				} else {
					java.sql.Blob blob = aResultSet.getBlob(nColumn);
					// wasNull is captured right after the getter in both paths, so the shared
					// marker logic below does not depend on which read was used.
					wasNull = aResultSet.wasNull();
					if (!wasNull) {
						b = blob.getBytes(1, (int) blob.length());
					}

					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value is BLOB");
					}
				}

				if (wasNull) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (b == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NOT NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbLongVarBinary(aOut, b);
				}
			}
				break;

			case 12: {
				// Date, time and timestamp values are read without a Calendar argument, so the
				// JDBC driver applies the JVM default time zone.
				java.sql.Date d = aResultSet.getDate(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (d == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + d.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbDate(aOut, d);
				}
			}
				break;

			case 13: {
				java.sql.Time t = aResultSet.getTime(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (t == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + t.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbTime(aOut, t);
				}
			}
				break;

			case 14: {
				java.sql.Timestamp t = aResultSet.getTimestamp(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (t == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + t.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbTimestamp(aOut, t);
				}
			}
				break;

			case 15: {
				// Float and double use primitive getters, so like the integer cases they have no
				// marker-2 path.
				float f = aResultSet.getFloat(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + f);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbReal(aOut, f);
				}
			}
				break;

			case 16: {
				double f = aResultSet.getDouble(nColumn);

				if (aResultSet.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + f);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbDouble(aOut, f);
				}
			}
				break;

			default:
				// An unknown code throws inside the try block, so the handler below still calls
				// Debug.leave before rethrowing.
				throw new SQLException("Unknown type in DBCursorTools.getResultColumn");
			}
		} catch (SQLException aSQLExc) {
			// Trace depth is restored before the exception propagates; the profiler entry is
			// skipped on this path.
			if ((nDebugFlags & 0x80) != 0) {
				Debug.leave();
			}
			throw aSQLExc;
		} catch (IOException aIOExc) {
			if ((nDebugFlags & 0x80) != 0) {
				Debug.leave();
			}
			throw aIOExc;
		}

		if (DBProfiler.isActive()) {
			// Slot 10 is shared with the CallableStatement overload. Only calls that finish
			// without an exception are timed.
			DBProfiler.add(10, System.currentTimeMillis() - nTime);
		}
		if ((nDebugFlags & 0x80) != 0) {
			Debug.leave();
		}
	}

	/**
	 * Extracts a column out of the output parameters of a statement and writes it into the output byte array
	 * 
	 * @param aStmt executed statement with output parameters
	 * @param nColumn column position for getXXX methods (starting at 1)
	 * @param aColumn with exact type information
	 * @param aOut output stream for data
	 * @throws SQLException
	 * @throws IOException
	 */
	public static final void getResultColumn(CallableStatement aStmt, int nColumn, DBColumn aColumn, DataOutputStream aOut, int nDebugFlags, boolean bSybaseStrings)
			throws SQLException, IOException {
		// This mirrors the result-set version with the same markers and writers, so output
		// parameters are decoded like result columns. nColumn is a 1-based parameter index, such
		// as the one getColumnTypes stores with setOutParamJdbcIndex.
		long nTime = 0;

		if ((nDebugFlags & 0x80) != 0) {
			Debug.enter();
		}

		if (DBProfiler.isActive()) {
			nTime = System.currentTimeMillis();
		}

		try {
			switch (aColumn.getType()) {
			case 1: {
				long n = aStmt.getLong(nColumn);

				// On a CallableStatement, wasNull refers to the OUT parameter read last, so it
				// must follow the getter directly.
				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbBigInt(aOut, n);
				}
			}
				break;

			case 2: {
				int n = aStmt.getInt(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbInteger(aOut, n);
				}
			}
				break;

			case 3: {
				short n = aStmt.getShort(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbSmallInt(aOut, n);
				}
			}
				break;

			case 4: {
				byte n = aStmt.getByte(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + n);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbTinyInt(aOut, n);
				}
			}
				break;

			case 5: {
				String aStr = aStmt.getString(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aStr == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aStr);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbChar(aOut, aStr);
				}
			}
				break;

			case 6: {
				String aTmp;
				String aStr = aStmt.getString(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aStr == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					// Same single-blank rule as for result sets: with bSybaseStrings, " " is sent
					// as "".
					if (bSybaseStrings) {
						if (aStr.compareTo(" ") == 0) {
							// map a single blank to an empty string
							aTmp = "";
						} else {
							aTmp = aStr;
						}
					} else {
						aTmp = aStr;
					}
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aTmp);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbVarChar(aOut, aTmp);
				}
			}
				break;

			case 7: {
				String aTmp;
				String aStr = aStmt.getString(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aStr == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					// A leading NUL empties the value before the blank check, exactly as in the
					// result-set case.
					if (!aStr.isEmpty() && aStr.charAt(0) == 0) { // a leading '\0' stands for an empty string
						aStr = "";
					}

					if (bSybaseStrings) {
						if (aStr.compareTo(" ") == 0) {
							// map a single blank to an empty string
							aTmp = "";
						} else {
							aTmp = aStr;
						}
					} else {
						aTmp = aStr;
					}
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aTmp);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbLongVarChar(aOut, aTmp);
				}
			}
				break;

			case 8: {
				BigDecimal aBigInt = aStmt.getBigDecimal(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (aBigInt == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + aBigInt.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbNumeric(aOut, aBigInt);
				}
			}
				break;

			case 9: {
				byte b[] = aStmt.getBytes(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (b == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NOT NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbBinary(aOut, b);
				}
			}
				break;

			case 10: {
				byte b[] = aStmt.getBytes(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (b == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NOT NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbVarBinary(aOut, b);
				}
			}
				break;

			case 11: {
				// Unlike the result-set version, the BLOB flag is not consulted here; the
				// parameter is always read with getBytes.
				byte b[] = aStmt.getBytes(nColumn);
				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (b == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NOT NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbLongVarBinary(aOut, b);
				}
			}
				break;

			case 12: {
				// As in the result-set version, no Calendar is passed, so the default time zone
				// applies.
				java.sql.Date d = aStmt.getDate(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (d == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + d.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbDate(aOut, d);
				}
			}
				break;

			case 13: {
				java.sql.Time t = aStmt.getTime(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (t == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + t.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbTime(aOut, t);
				}
			}
				break;

			case 14: {
				java.sql.Timestamp t = aStmt.getTimestamp(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else if (t == null) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: <None>");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 2);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + t.toString());
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbTimestamp(aOut, t);
				}
			}
				break;

			case 15: {
				float f = aStmt.getFloat(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + f);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbReal(aOut, f);
				}
			}
				break;

			case 16: {
				double f = aStmt.getDouble(nColumn);

				if (aStmt.wasNull()) {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: NULL");
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 1);
				} else {
					if ((nDebugFlags & 0x80) != 0) {
						Debug.println("Value: " + f);
					}

					DBTypes.writeRDbTinyInt(aOut, (byte) 0);
					DBTypes.writeRDbDouble(aOut, f);
				}
			}
				break;

			default:
				// Raised inside the try block, so trace depth is restored in the handler.
				throw new SQLException("Unknown type in DBCursorTools.getResultColumn");
			}
		} catch (SQLException aSQLExc) {
			if ((nDebugFlags & 0x80) != 0) {
				Debug.leave();
			}
			throw aSQLExc;
		} catch (IOException aIOExc) {
			if ((nDebugFlags & 0x80) != 0) {
				Debug.leave();
			}
			throw aIOExc;
		}

		if (DBProfiler.isActive()) {
			// Counted in slot 10 together with the result-set overload.
			DBProfiler.add(10, System.currentTimeMillis() - nTime);
		}
		if ((nDebugFlags & 0x80) != 0) {
			Debug.leave();
		}
	}

	// states for SQL Parsing
	private static final int SQL_IN_CMD = 0;
	/**
	 * Inside a single-quoted literal, only the closing quote changes the state.
	 */
	private static final int SQL_SIMPLE_QUOTE = 1;
	/**
	 * Inside double-quoted text, only the closing double quote changes the state.
	 */
	private static final int SQL_DOUBLE_QUOTE = 2;
	/**
	 * Reading the digits that follow a colon; the first non-digit emits the '?'.
	 */
	private static final int SQL_IN_BIND = 3;
	/**
	 * Right after a backslash: the next character is copied without interpretation, then the saved
	 * state is restored.
	 */
	private static final int SQL_ESC = 4;
}
