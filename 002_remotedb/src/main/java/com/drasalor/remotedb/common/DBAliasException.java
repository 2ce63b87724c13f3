package com.drasalor.remotedb.common;

/**
 * An alias whose settings are incomplete.
 */
public class DBAliasException extends Exception {
	private static final long serialVersionUID = 1L;

	public DBAliasException(String aMessage) {
		super(aMessage);
	}
}
