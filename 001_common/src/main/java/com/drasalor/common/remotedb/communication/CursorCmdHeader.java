package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of {@link CommandIds#RDbCmdCursorCmd}.
 */
public class CursorCmdHeader implements Header {
	/** Cursor Id to reuse on fetch or subcommand **/
	private int _nCursorId;
	/** Subcommand id **/
	private short _nCommandId;

	/**
	 * No initial values for serialization.
	 */
	public CursorCmdHeader() {
		_nCursorId = 0;
		_nCommandId = 0;
	}

	/**
	 * Header with initial values.
	 * 
	 * @param nCursorId
	 *            Cursor id
	 * @param nCommandId
	 *            Sub command id
	 */
	public CursorCmdHeader(final int nCursorId, final short nCommandId) {
		_nCursorId = nCursorId;
		_nCommandId = nCommandId;
	}

	/**
	 * Write the header.
	 * 
	 */
	@Override
	public void write(DataOutputStream aOut) throws IOException {
		// This order is the wire layout: integer cursor id, then small int subcommand id. read()
		// must consume the fields in the same order.
		DBTypes.writeRDbInteger(aOut, _nCursorId);
		DBTypes.writeRDbSmallInt(aOut, _nCommandId);
	}

	/**
	 * Read the header.
	 * 
	 */
	@Override
	public void read(DataInputStream aIn) throws IOException {
		// Mirrors write(). Swapping these two reads would misalign every later field in the
		// stream.
		_nCursorId = DBTypes.readRDbInteger(aIn);
		_nCommandId = DBTypes.readRDbSmallInt(aIn);
	}

	/**
	 * Get the header as string for debugging and tracing.
	 */
	@Override
	public String toString() {
		// The id is resolved through getCursorCmdText, not getRDbCmdText, because this header
		// carries a subcommand id.
		return new String("CursorCmdHeader. CursorId: " + _nCursorId +
			" CommandId: " + _nCommandId + "(" +
			CommandIds.getCursorCmdText(_nCommandId) + ")");
	}

	/**
	 * Get the cursor id.
	 * 
	 * @return Cursor id
	 */
	public int getCursorId() {
		return _nCursorId;
	}

	/**
	 * Get the sub command id.
	 * 
	 * @return Sub command id
	 */
	@Override
	public short getCommandId() {
		return _nCommandId;
	}

	/**
	 * Set the cursor id.
	 * 
	 * @param nCursorId
	 *            Cursor id
	 */
	public void setCursorId(final int nCursorId) {
		_nCursorId = nCursorId;
	}

	/**
	 * Set the sub command id.
	 * 
	 * @param nCommandId
	 *            Sub command id
	 */
	public void setCommandId(final short nCommandId) {
		_nCommandId = nCommandId;
	}
}
