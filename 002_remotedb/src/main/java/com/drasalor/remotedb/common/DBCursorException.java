package com.drasalor.remotedb.common;

/**
 * A cursor command that can't be carried out; the error code is one of the codes of
 * {@link com.drasalor.common.remotedb.util.RemoteDBError} and is sent to the client.
 */
public class DBCursorException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int _nErrorCode;

	public DBCursorException(int nErrorCode, String aMessage) {
		super(aMessage);
		_nErrorCode = nErrorCode;
	}

	public int getErrorCode() {
		return _nErrorCode;
	}
}
