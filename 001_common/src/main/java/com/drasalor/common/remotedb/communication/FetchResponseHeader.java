package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header for FETCH_CMD response to an open cursor (append to result).<br>
 * FetchResponseHeader composition:<br>
 * <code>int32(row count)+tiny8(is end of result)</code>
 */
public class FetchResponseHeader implements Header {
	/** Result set row count retrieved so far (server internal) **/
	private int _nRowCount;
	/** True if no more rows are available **/
	private boolean _bIsEndFetch;

	/**
	 * No initial values for serialization.
	 */
	public FetchResponseHeader() {
		_nRowCount = 0;
		// A new header reports end of result until read() or a setter changes it.
		_bIsEndFetch = true;
	}

	/**
	 * Header with initial values.
	 * 
	 * @param nRowCount
	 *            Result set row count
	 * @param bIsEndFetch
	 *            True if no more rows are available
	 */
	public FetchResponseHeader(final int nRowCount, final boolean bIsEndFetch) {
		_nRowCount = nRowCount;
		_bIsEndFetch = bIsEndFetch;
	}

	/**
	 * Write the header.
	 * 
	 */
	@Override
	public void write(DataOutputStream aOut) throws IOException {
		DBTypes.writeRDbInteger(aOut, _nRowCount);
		// The flag goes out as one tiny int: 1 for end, 0 otherwise.
		byte nByte = _bIsEndFetch ? (byte)1 : (byte)0;
		DBTypes.writeRDbTinyInt(aOut, nByte);
	}

	/**
	 * Read the header.
	 * 
	 */
	@Override
	public void read(DataInputStream aIn) throws IOException {
		// Order matches write(): row count first, then the flag byte.
		_nRowCount = DBTypes.readRDbInteger(aIn);
		byte nByte = DBTypes.readRDbTinyInt(aIn);
		// Any nonzero byte is read as end, while write() only emits 0 or 1.
		_bIsEndFetch = (nByte != 0);
	}

	/**
	 * Get the header as string for debugging and tracing.
	 */
	@Override
	public String toString() {
		return new String("FetchResponseHeader. RowCount: " + _nRowCount +
			" IsEndFetch: " + _bIsEndFetch);
	}

	/**
	 * Get the retrieved rows up to now.
	 * 
	 * @return Number of rows
	 */
	public int getRowCount() {
		return _nRowCount;
	}

	/**
	 * True if no more rows > no cursor needed on the Server.
	 * 
	 * @return Does not have more rows
	 */
	public boolean isEndFetch() {
		return _bIsEndFetch;
	}

	/**
	 * Set the retrieved rows up to now.
	 * 
	 * @param nRowCount
	 *            Number of rows
	 */
	public void setRowCount(final int nRowCount) {
		this._nRowCount = nRowCount;
	}

	/**
	 * Set true at no more rows.
	 * 
	 * @param bIsEndFetch
	 *            Does not have more rows
	 */
	public void setIsEndFetch(boolean bIsEndFetch) {
		this._bIsEndFetch = bIsEndFetch;
	}

	/**
	 * Get the command id of the header.
	 * 
	 * @return {@link CommandIds#CursorCmdFetch}
	 */
	@Override
	public short getCommandId() {
		// This is a subcommand id, not a command id. CursorCmdFetch shares its value 3 with
		// RDbCmdBeginWork.
		return CommandIds.CursorCmdFetch;
	}
}
