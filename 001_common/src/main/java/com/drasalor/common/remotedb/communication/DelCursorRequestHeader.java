package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of {@link CommandIds#RDbCmdDelCursor}.
 */
public class DelCursorRequestHeader implements Header {

    /** Cursor id to delete **/
	private int cursorId;

	/**
	 * No initial values for serialization.
	 */
	public DelCursorRequestHeader() {
	}

	/**
	 * Header with initial values.
	 * 
	 * @param cursorId
	 *            Cursor id
	 */
	public DelCursorRequestHeader(final int cursorId) {
		this.cursorId = cursorId;
	}

	/**
	 * Set the cursor id.
	 * 
	 * @param cursorId
	 *            Cursor id
	 */
	public void setCursorId(final int cursorId) {
		this.cursorId = cursorId;
	}

	/**
	 * Get the cursor id.
	 * 
	 * @return Cursor id
	 */
	public int getCursorId() {
		return cursorId;
	}

	/**
	 * Get the command id.
	 * 
	 * @return {@link CommandIds#RDbCmdDelCursor}
	 */
	@Override
	public short getCommandId() {
		// The id is a constant, so the header type alone fixes the command and no field has to
		// carry it.
		return CommandIds.RDbCmdDelCursor;
	}

	/**
	 * Write the header.
	 * 
	 */
	@Override
	public void write(final DataOutputStream aStream) throws IOException {
		// The cursor id is the only payload. The command id is not written by this header.
		DBTypes.writeRDbInteger(aStream, cursorId);
	}

	/**
	 * Read the header.
	 * 
	 */
	@Override
	public void read(final DataInputStream aStream) throws IOException {
		cursorId = DBTypes.readRDbInteger(aStream);
	}
}
