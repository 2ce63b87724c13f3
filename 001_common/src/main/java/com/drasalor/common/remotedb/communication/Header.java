package com.drasalor.common.remotedb.communication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header interface for RemoteDB. Contains the serialization methods and the
 * command id accessor.
 */
public interface Header {
	/**
	 * Writes the header to an output stream.
	 * 
	 * @param aOut
	 *            Output stream
	 * @throws IOException
	 */
	void write(DataOutputStream aOut) throws IOException;

	/**
	 * Reads the header from an input stream.
	 * 
	 * @param aIn
	 *            Input stream
	 * @throws IOException
	 */
	void read(DataInputStream aIn) throws IOException;

	/**
	 * Gets the command id.
	 * 
	 * @return Command id
	 */
	public short getCommandId();
}
