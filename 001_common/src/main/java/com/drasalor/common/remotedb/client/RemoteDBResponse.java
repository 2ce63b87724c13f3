package com.drasalor.common.remotedb.client;

import com.drasalor.common.remotedb.communication.ResponseHeader;

import java.io.DataInputStream;

/**
 * Commonly read-only response of a remote database command.
 *
 */
public final class RemoteDBResponse {
	private final ResponseHeader header;
	/**
	 * The body is a stream that callers read in protocol order; each read advances it for every
	 * later reader.
	 */
	private final DataInputStream input;
	
	RemoteDBResponse(ResponseHeader hResponse,DataInputStream theInput) {
		super();
		this.header = hResponse;
		this.input = theInput;
	}

	/**
	 * @return The header of the response.
	 */
	public ResponseHeader getHeader() {
		return header;
	}

	/**
	 * @return The body of the response.
	 */
	public DataInputStream getBody() {
		return input;
	}

	/**
	 * Is the command error code equal errorCode?
	 * @param errorCode The error code.
	 * @return True - equal, false otherwise.
	 */
	public boolean isErrorCode(int errorCode) {
		return getHeader().getErrorCode() == errorCode;
	}
	
	/**
	 * Is the command error code 0 (no error)?
	 * @return True - When no error has occurred, false otherwise.
	 */
	public boolean isNoError() {
		// Error code 0 means the command succeeded.
		return isErrorCode(0);
	}
}
