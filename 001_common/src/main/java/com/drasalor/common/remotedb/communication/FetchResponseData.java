package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBColumn;
import com.drasalor.common.remotedb.util.DBTypes;
import com.drasalor.common.tools.database.DbValue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Payload for command header {@link CommandIds#RDbCmdCursorCmd} response after completing a single row fetch.<br>
 * Payload composition: <br>
 * <code>(Column value)[no. of columns]</code> 
 */
public class FetchResponseData {

	/**
	 * Read a single row.
	 * 
	 * @param aInput
	 *            Input stream
	 * @param aCols
	 *            Column descriptions of the row
	 * @return DbValue instances, null for NULL columns
	 * @throws IOException
	 */
	public static DbValue[] readRow(final DataInputStream aInput, final List<DBColumn> aCols) throws IOException {
		// The array length equals the column count. Entries for NULL columns stay null, because no
		// DbValue is created for them.
		final DbValue[] aVal = new DbValue[aCols.size()];
		final int nColCount = aCols.size();
		for(int i = 0; i < nColCount; i++) {
			final DBColumn aDesc = aCols.get(i);
			// Each column starts with one null flag byte. Any nonzero value means NULL, and
			// nothing more is read for that column, which keeps the stream aligned for the next
			// one.
			final byte nIsNull = DBTypes.readRDbTinyInt(aInput);
			if (nIsNull == 0) {
				aVal[i] = new DbValue();
				final DbValue aCurVal = aVal[i];
				// column type codes as sent by the server
				switch(aDesc.getType()) {
				case 9: { // binary
					aCurVal.setBlob(DBTypes.readRDbBinary(aInput, 0));
					break;
				}
				case 10: { // var binary
					aCurVal.setBlob(DBTypes.readRDbVarBinary(aInput, 0));
					break;
				}
				case 11: { // long var binary
					aCurVal.setBlob(DBTypes.readRDbLongVarBinary(aInput, 0));
					break;
				}
				case 4: { // tiny int
					aCurVal.setShort((short)DBTypes.readRDbTinyInt(aInput));
					break;
				}
				case 1: { // big int
					aCurVal.setLongLong(DBTypes.readRDbBigInt(aInput));
					break;
				}
				case 5: { // char
					aCurVal.setString(DBTypes.readRDbChar(aInput));
					break;
				}
				case 6: { // var char
					aCurVal.setString(DBTypes.readRDbVarChar(aInput));
					break;
				}
				case 7: { // long var char
					aCurVal.setString(DBTypes.readRDbLongVarChar(aInput));
					break;
				}
				case 8: { // numeric
					aCurVal.setNumber(DBTypes.readRDbNumeric(aInput));
					break;
				}
				case 3: { // small int
					aCurVal.setShort(DBTypes.readRDbSmallInt(aInput));
					break;
				}
				case 2: { // integer
					aCurVal.setLong(DBTypes.readRDbInteger(aInput));
					break;
				}
				case 15: { // real
					aCurVal.setFloat(DBTypes.readRDbReal(aInput));
					break;
				}
				case 16: { // double
					aCurVal.setDouble(DBTypes.readRDbDouble(aInput));
					break;
				}
				case 12: { // date
					aCurVal.setDate(DBTypes.readRDbDate(aInput));
					break;
				}
				case 13: { // time
					aCurVal.setTime(DBTypes.readRDbTime(aInput));
					break;
				}
				case 14: { // timestamp
					aCurVal.setDateTime(DBTypes.readRDbTimestamp(aInput));
					break;
				}
				default:
					// An unknown type code aborts the whole row, because the stream position after
					// that column cannot be determined here.
					throw new IOException("Unknown\tbinding type");
				}
			}
		}
		return aVal;
	}

	/**
	 * Not allowed to instantiate.
	 */
	private FetchResponseData() {
	}
}
