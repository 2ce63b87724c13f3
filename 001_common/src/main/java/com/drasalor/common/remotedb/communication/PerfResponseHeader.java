package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of {@link CommandIds#RDbCmdGetPerformance} response.
 * <p>
 * Deprecated.
 */
public class PerfResponseHeader implements Header {
	/** RemoteDB total execution milli seconds **/
	private int _nRDbDurationMilli;
	/** Pure JDBC execution milli seconds **/
	private int _nJDBCDurationMilli;

	/**
	 * Default Header.
	 */
	public PerfResponseHeader() {
		// Both durations start at zero until read() or a setter fills them.
		_nRDbDurationMilli = 0;
		_nJDBCDurationMilli = 0;
	}

	/**
	 * Write the header.
	 * 
	 */
	@Override
	public void write(DataOutputStream aOut) throws IOException {
		// RemoteDB time is written first, then JDBC time, both as integers in milliseconds. read()
		// keeps this order.
		DBTypes.writeRDbInteger(aOut, _nRDbDurationMilli);
		DBTypes.writeRDbInteger(aOut, _nJDBCDurationMilli);
	}

	/**
	 * Read the header.
	 * 
	 */
	@Override
	public void read(DataInputStream aIn) throws IOException {
		_nRDbDurationMilli = DBTypes.readRDbInteger(aIn);
		_nJDBCDurationMilli = DBTypes.readRDbInteger(aIn);
	}

	/**
	 * Get the header as string for debugging and tracing.
	 */
	@Override
	public String toString() {
		// The values are printed as stored, with no unit conversion.
		return new String("PerfResponseHeader. RemoteDB: " + _nRDbDurationMilli +
			" ms  Pure JDBC: " + _nJDBCDurationMilli + " ms");
	}

	/**
	 * Get the RemoteDB execution milliseconds.
	 * 
	 * @return Milliseconds
	 */
	public int getRDbDuration() {
		return _nRDbDurationMilli;
	}

	/**
	 * Get the Pure JDBC execution milliseconds.
	 * 
	 * @return Milliseconds
	 */
	public int getJDBCDuration() {
		return _nJDBCDurationMilli;
	}

	/**
	 * Set the RemoteDB execution milliseconds.
	 * 
	 * @param nDurationMilli
	 *            Milliseconds
	 */
	public void setRDbDuration(final int nDurationMilli) {
		_nRDbDurationMilli = nDurationMilli;
	}

	/**
	 * Set the Pure JDBC execution milliseconds.
	 * 
	 * @param nDurationMilli
	 *            Milliseconds
	 */
	public void setJDBCDuration(final int nDurationMilli) {
		_nJDBCDurationMilli = nDurationMilli;
	}

	/**
	 * Get the command id.
	 * 
	 * @return {@link CommandIds#RDbCmdGetPerformance}
	 */
	@Override
	public short getCommandId() {
		// The request and response headers share this id, so getCommandId alone does not tell them
		// apart.
		return CommandIds.RDbCmdGetPerformance;
	}
}
