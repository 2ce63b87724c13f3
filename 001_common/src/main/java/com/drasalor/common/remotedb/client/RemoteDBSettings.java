/*
 * Holds connection options for the remote database client: timeout, packet size, encryption,
 * compression, HTTP debug and connection-mode flags, plain-text login and schema-user use. The
 * no-arg constructor applies the defaults, except for the timeout, which stays 0 until setTimeout
 * is called. The copy constructor duplicates every field, and the two numeric setters replace
 * out-of-range input with defaults.
 */
package com.drasalor.common.remotedb.client;

import com.drasalor.common.tools.message.CMMessageFormat;

/**
 * Database settings for the remote database
 */
public class RemoteDBSettings {
	public static final int DEFAULT_TIMEOUT = 60;
	public static final int DEFAULT_PACKET_SIZE = 262144;
	public static final boolean DEFAULT_ENCRYPTION = true;
	public static final boolean DEFAULT_COMPRESSION = true;
	public static final boolean DEFAULT_USE_SCHEMA_USER = false;
	private int timeout;
	private int packetSize;
	private int httpDebugFlags;
	private boolean encryption;
	private int httpConnectionMode;
	private boolean compression; /* Z */
	private boolean loginPlainText = false;
	private boolean useSchemaUser;
	
	
	public RemoteDBSettings() {
		this.packetSize = DEFAULT_PACKET_SIZE;
		this.encryption = DEFAULT_ENCRYPTION;
		this.compression = DEFAULT_COMPRESSION;
		this.useSchemaUser = DEFAULT_USE_SCHEMA_USER;
	}
	/**
	 * Copies all eight fields, including the two that toString leaves out, so a copy of a fresh
	 * instance also keeps a timeout of 0.
	 */
	public RemoteDBSettings(RemoteDBSettings that) {
		super();
		this.timeout = that.timeout;
		this.packetSize = that.packetSize;
		this.httpDebugFlags = that.httpDebugFlags;
		this.encryption = that.encryption;
		this.httpConnectionMode = that.httpConnectionMode;
		this.compression = that.compression;
		this.loginPlainText = that.loginPlainText;
		this.useSchemaUser = that.useSchemaUser;
	}
	
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Values below 1 fall back to DEFAULT_TIMEOUT, so setTimeout(0) or setTimeout(-5) stores 60;
	 * there is no upper limit.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
		if (this.timeout < 1) this.timeout = DEFAULT_TIMEOUT;
	}

	public int getPacketSize() {
		return packetSize;
	}

	/**
	 * Values below 1 fall back to DEFAULT_PACKET_SIZE, so setPacketSize(0) stores 262144; larger
	 * values are kept as given.
	 */
	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
		if (this.packetSize < 1) this.packetSize = DEFAULT_PACKET_SIZE;
	}

	public int getHttpDebugFlags() {
		return httpDebugFlags;
	}

	public void setHttpDebugFlags(int httpDebugFlags) {
		this.httpDebugFlags = httpDebugFlags;
	}

	public boolean isEncryption() {
		return encryption;
	}

	public void setEncryption(boolean encryption) {
		this.encryption = encryption;
	}

	public int getHttpConnectionMode() {
		return httpConnectionMode;
	}

	public void setHttpConnectionMode(int httpConnectionMode) {
		this.httpConnectionMode = httpConnectionMode;
	}

	public boolean isCompression() {
		return compression;
	}

	public void setCompression(boolean compression) {
		this.compression = compression;
	}

	public boolean isLoginPlainText() {
		return loginPlainText;
	}

	public void setLoginPlainText(boolean loginPlainText) {
		this.loginPlainText = loginPlainText;
	}

	public boolean isUseSchemaUser() {
		return useSchemaUser;
	}

	public void setUseSchemaUser(boolean useSchemaUser) {
		this.useSchemaUser = useSchemaUser;
	}
	
	@Override
	public String toString() {
		// The labels stand for timeout, packet size, debug flags, encryption, connection mode and
		// compression; loginPlainText and useSchemaUser are not printed.
		return CMMessageFormat.format("T={0}, P={1}, D={2}, C={3}, M={4}, Z={5}",timeout,packetSize,httpDebugFlags,encryption,httpConnectionMode,compression);
	}
}
