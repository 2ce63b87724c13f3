package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;
import com.drasalor.common.tools.misc.StringTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of {@link CommandIds#RDbCmdLogin}.
 */
public class LoginRequestHeader implements Header {
    /** custom defined alias name to identify a database **/
	private String aliasName;
	/** Login user name **/
	private String userName;
	/** Login password **/
	private String password;
	/** Locale ISO code **/
	private String language;
	/** Max. result buffer size > intermediate fetch for one big result  **/
	private int maxResultBufSize;
	/** This property needs to be set to true, if the User and Password properties should be transmitted as plain text*/
	private boolean loginPlainText = false;
	/** This property signals the server to use the SchemaUser property too */
	private boolean useSchemaUser = false;
	/**
	 * The public key is written and read last, after the buffer size.
	 */
	private String publicKey;

	/**
	 * No initial values for serialization.
	 */
	public LoginRequestHeader() {
		// Fields start as empty strings, not null, so toString() and write() have a value even
		// before read() or the setters run.
		aliasName = "";
		userName = "";
		password = "";
		language = "";
		maxResultBufSize = 0;
		publicKey = "";
	}

	/**
	 * Header with initial values.
	 * 
	 * @param aAliasName
	 *            Alias name
	 * @param aUserName
	 *            User name
	 * @param aPassword
	 *            Password
	 * @param aLanguage
	 *            Language
	 * @param nMaxResultBufSize
	 *            Max. result buffer size
	 * @param publicKey
	 *            Public key
	 */
	public LoginRequestHeader(final String aAliasName, final String aUserName, final String aPassword, final String aLanguage, final int nMaxResultBufSize, String publicKey) {
		aliasName = aAliasName;
		userName = aUserName;
		password = aPassword;
		language = aLanguage;
		maxResultBufSize = nMaxResultBufSize;
		this.publicKey = publicKey;
	}

	/**
	 * Write the header.
	 * 
	 */
	@Override
	public void write(DataOutputStream os) throws IOException {
		// Field order is the wire layout and must match read(): alias, user, password, language,
		// buffer size, public key. User and password are hex-encoded from UTF-8 unless
		// loginPlainText is set. Alias, language and key are never encoded.
		DBTypes.writeRDbVarChar(os, aliasName);
		DBTypes.writeRDbVarChar(os, isLoginPlainText() ? userName : StringTools.plainString2HexUtf8(userName));
		DBTypes.writeRDbVarChar(os, isLoginPlainText() ? password : StringTools.plainString2HexUtf8(password));
		DBTypes.writeRDbVarChar(os, language);
		DBTypes.writeRDbInteger(os, maxResultBufSize);
		DBTypes.writeRDbVarChar(os, publicKey);
	}

	/**
	 * Read the header.
	 * 
	 */
	@Override
	public void read(DataInputStream is) throws IOException {
		aliasName = DBTypes.readRDbVarChar(is);
		userName = DBTypes.readRDbVarChar(is);
		password = DBTypes.readRDbVarChar(is);
		// The plain-text flag is not transmitted, so the reader must call setLoginPlainText with
		// the sender's setting before read(). Otherwise the decoding here does not match the
		// encoding used by write(). Hex-encoded values start with '#', so a plain-text login is
		// also told apart by its form.
		if(!isLoginPlainText() && (userName + password).startsWith("#")) {
			userName = StringTools.hexUtf82Plain(userName);
			password = StringTools.hexUtf82Plain(password);
		}
		language = DBTypes.readRDbVarChar(is);
		maxResultBufSize = DBTypes.readRDbInteger(is);
		publicKey = DBTypes.readRDbVarChar(is);
	}

	/**
	 * Get the header as string for debugging and tracing.
	 */
	@Override
	public String toString() {
		// Password and public key are left out of the trace text.
		return new String("LoginRequestHeader. Alias: " + aliasName +
			" User: " + userName + " Language: " + language +
			" BufSize: " + maxResultBufSize);
	}

	/**
	 * Get the alias name.
	 * 
	 * @return Alias name
	 */
	public String getAliasName() {
		return aliasName;
	}

	/**
	 * Get the user name.
	 * 
	 * @return User name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Get the password.
	 * 
	 * @return Password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Get the language.
	 * 
	 * @return Language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Get the max. result buffer size.
	 * 
	 * @return Buffer size
	 */
	public int getMaxResultBufferSize() {
		return maxResultBufSize;
	}

	/**
	 * Set the alias name.
	 * 
	 * @param aAliasName
	 *            Alias name
	 */
	public void setAliasName(final String aAliasName) {
		this.aliasName = aAliasName;
	}

	/**
	 * Set the user name.
	 * 
	 * @param aUserName
	 *            User name
	 */
	public void setUserName(final String aUserName) {
		this.userName = aUserName;
	}

	/**
	 * Set the password.
	 * 
	 * @param aPassword
	 *            Password
	 */
	public void setPassword(final String aPassword) {
		this.password = aPassword;
	}

	/**
	 * Set the language.
	 * 
	 * @param aLanguage
	 *            Language
	 */
	public void setLanguage(final String aLanguage) {
		this.language = aLanguage;
	}

	/**
	 * Set the max. result buffer size.
	 * 
	 * @param nMaxResultBufSize
	 *            Buffer size
	 */
	public void setMaxResultBufSize(final int nMaxResultBufSize) {
		this.maxResultBufSize = nMaxResultBufSize;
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
	 * This flag controls encoding in both write() and read(), but is not itself written to the
	 * stream.
	 */
	public boolean isLoginPlainText() {
		return loginPlainText;
	}

	public void setLoginPlainText(boolean loginPlainText) {
		this.loginPlainText = loginPlainText;
	}

	/**
	 * This flag is neither written nor read by this header.
	 */
	public boolean isUseSchemaUser() {
		return useSchemaUser;
	}

	public void setUseSchemaUser(boolean useSchemaUser) {
		this.useSchemaUser = useSchemaUser;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
