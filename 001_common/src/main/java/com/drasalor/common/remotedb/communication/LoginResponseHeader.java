package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of {@link CommandIds#RDbCmdLogin} response.
 */
public class LoginResponseHeader implements Header {
    /** Optional vendor string **/
	private String vendorName;
	/** Session id > needed for remoteDB client identification **/
	private int sessionId;
	/** Hash generated secret key **/
	private String secretKey;
	/** Inform client of payload encryption */
	private byte encryption;

	/**
	 * No initial values for serialization.
	 */
	public LoginResponseHeader() {
		// An empty secret key makes toString() report no hash generation. Encryption 0 means no
		// encryption.
		vendorName = "";
		sessionId = 0;
		secretKey = "";
		encryption = 0;
	}

	/**
	 * Header with initial values.
	 * 
	 * @param sessionId
	 *            Session id
	 * @param aVendorName
	 *            Vendor name
	 * @param secretKey
	 *            Secret key
	 * @param encryption
	 *            Encryption flag
	 */
	public LoginResponseHeader(final int sessionId, final String aVendorName, final String secretKey, byte encryption) {
		this.sessionId = sessionId;
		vendorName = aVendorName;
		this.secretKey = secretKey;
		this.encryption = encryption;
	}

	/**
	 * Write the header.
	 * 
	 */
	@Override
	public void write(DataOutputStream os) throws IOException {
		// Wire order differs from the constructor's parameter order: session id, vendor, secret
		// key, encryption flag. read() must follow this order.
		DBTypes.writeRDbInteger(os, sessionId);
		DBTypes.writeRDbVarChar(os, vendorName);
		DBTypes.writeRDbVarChar(os, secretKey);
		DBTypes.writeRDbTinyInt(os, encryption);
	}

	/**
	 * Read the header.
	 * 
	 */
	@Override
	public void read(DataInputStream is) throws IOException {
		sessionId = DBTypes.readRDbInteger(is);
		vendorName = DBTypes.readRDbVarChar(is);
		secretKey = DBTypes.readRDbVarChar(is);
		// The flag stays a raw byte. toString() treats any nonzero value as active, not only 1.
		encryption = DBTypes.readRDbTinyInt(is);
	}

	/**
	 * Get the header as string for debugging and tracing.
	 */
	@Override
	public String toString() {
		// secretKey must not be null here, because isEmpty() is called on it. Only its presence is
		// printed, never its value.
		return new String("LoginResponseHeader. SessionId: " + sessionId +
            " Vendor: " + vendorName + " Generate hash: " +
            (secretKey.isEmpty() ? "no" : "yes") + " encryption: " + (encryption != (byte)0 ? "yes" : "no") );
	}

	/**
	 * Get the vendor name.
	 * 
	 * @return Vendor name
	 */
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * Get the session id.
	 * 
	 * @return Session id
	 */
	public int getSessionId() {
		return sessionId;
	}

	/**
	 * Set the vendor name.
	 * 
	 * @param aVendorName
	 *            Vendor name
	 */
	public void setVendorName(final String aVendorName) {
		vendorName = aVendorName;
	}

	/**
	 * Set the session id.
	 * 
	 * @param nSessionId
	 *            Session id
	 */
	public void setSessionId(final int nSessionId) {
		sessionId = nSessionId;
	}

	/**
	 * Get the command id.
	 * 
	 * @return {@link CommandIds#RDbCmdLogin}
	 */
	@Override
	public short getCommandId() {
		return CommandIds.RDbCmdLogin;
	}

	/**
	 * Get secret key
	 * @return Secret key
	 */
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * Set secret key
	 * @param secretKey Secret key
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * Get encryption flag
	 * @return 1 = encryption active, 0 = no encryption
	 */
	public byte getEncryption() {
		return encryption;
	}

	/**
	 * Set encryption flag
	 * @param encryption Encryption flag
	 */
	public void setEncryption(byte encryption) {
		this.encryption = encryption;
	}

}
