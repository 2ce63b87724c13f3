package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of {@link CommandIds#RDbCmdGetPerformance}.
 * Deprecated.
 */
public class PerfRequestHeader implements Header {
    /** number of executions to be interleaved **/
	private int _nLoops;
	/** Statement to execute **/
	private StmtRequestHeader _aStmtRequestHdr;

	/**
	 * Default Header.
	 */
	public PerfRequestHeader() {
		// One loop by default. The nested statement header exists from the start, so write() and
		// read() can delegate to it without a null check.
		_nLoops = 1;
		_aStmtRequestHdr = new StmtRequestHeader();
	}

	/**
	 * Write the header.
	 * 
	 */
	@Override
	public void write(DataOutputStream aOut) throws IOException {
		// The loop count comes first, and the statement header's fields follow directly with no
		// length prefix. read() must delegate in the same order.
		DBTypes.writeRDbInteger(aOut, _nLoops);
		_aStmtRequestHdr.write(aOut);
	}

	/**
	 * Read the header.
	 * 
	 */
	@Override
	public void read(DataInputStream aIn) throws IOException {
		_nLoops = DBTypes.readRDbInteger(aIn);
		_aStmtRequestHdr.read(aIn);
	}

	/**
	 * Get the header as string for debugging and tracing.
	 */
	@Override
	public String toString() {
		return new String("PerfRequestHeader. Loops: " + _nLoops +
			_aStmtRequestHdr.toString());
	}

	/**
	 * Get the loops.
	 * 
	 * @return Loops
	 */
	public int getLoops() {
		return _nLoops;
	}

	/**
	 * Get the {@link StmtRequestHeader}.
	 * 
	 * @return {@link StmtRequestHeader}
	 */
	public StmtRequestHeader getStatementRequestHeader() {
		return _aStmtRequestHdr;
	}

	/**
	 * Set the loops.
	 * 
	 * @param nLoops
	 *            Loops
	 */
	public void setLoops(final int nLoops) {
		_nLoops = nLoops;
	}

	/**
	 * Set the {@link StmtRequestHeader}.
	 * 
	 * @param aHeader
	 *            Statement request
	 */
	public void setStatementRequestHeader(final StmtRequestHeader aHeader) {
		// The given header replaces the nested one by reference, so later changes to it affect
		// what write() sends.
		_aStmtRequestHdr = aHeader;
	}

	/**
	 * Get the command id.
	 * 
	 * @return {@link CommandIds#RDbCmdGetPerformance}
	 */
	@Override
	@Deprecated
	public short getCommandId() {
		return CommandIds.RDbCmdGetPerformance;
	}
}
