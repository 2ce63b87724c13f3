package com.drasalor.common.remotedb.communication;

import com.drasalor.common.remotedb.util.DBTypes;
import com.drasalor.common.tools.misc.StringTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of a token based login.
 */
public class LoginTokenRequestHeader implements Header {
    /** Alias name to identify a database */
	private String aliasName;
	/** Login user name */
	private String userName;
	/** Login token */
	private String token;
	/** Locale ISO code */
	private String language;
	/** Max. result buffer size > intermediate fetch for one big result */
	private int maxResultBufSize;
	/** This property needs to be set to true, if the User and Token properties should be transmitted as plain text */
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
	public LoginTokenRequestHeader() {
		// Empty strings rather than null, so a default header has a value in every field for
		// toString() and write().
		aliasName = "";
		userName = "";
		token = "";
		language = "";
		maxResultBufSize = 0;
		publicKey = "";
	}

	/**
	 * Header with initial values.
	 * 
	 * @param aAliasName Alias name
	 * @param aUserName User name
	 * @param token Token
	 * @param aLanguage Language
	 * @param nMaxResultBufSize Max. result buffer size
	 * @param publicKey Public key
	 */
	public LoginTokenRequestHeader(final String aAliasName, final String aUserName, final String token,
								   final String aLanguage, final int nMaxResultBufSize, String publicKey) {
		aliasName = aAliasName;
		userName = aUserName;
		this.token = token;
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
		// Field order is the wire layout and must match read(): alias, user, token, language,
		// buffer size, public key. User and token are hex-encoded from UTF-8 unless loginPlainText
		// is set.
		DBTypes.writeRDbVarChar(os, aliasName);
		DBTypes.writeRDbVarChar(os, isLoginPlainText() ? userName : StringTools.plainString2HexUtf8(userName));
		DBTypes.writeRDbVarChar(os, isLoginPlainText() ? token : StringTools.plainString2HexUtf8(token));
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
		token = DBTypes.readRDbVarChar(is);
		// The plain-text flag is not on the wire, so the reader must set it to the sender's value
		// before read(). Otherwise user and token are decoded differently from how they were
		// encoded.
		if(!isLoginPlainText()) {
			userName = StringTools.hexUtf82Plain(userName);
			token = StringTools.hexUtf82Plain(token);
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
		// Token and public key are kept out of the trace text.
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
	 * Get the token.
	 * 
	 * @return Token
	 */
	public String getToken() {
		return token;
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
	 * @param aAliasName Alias name
	 */
	public void setAliasName(final String aAliasName) {
		this.aliasName = aAliasName;
	}

	/**
	 * Set the user name.
	 * 
	 * @param aUserName User name
	 */
	public void setUserName(final String aUserName) {
		this.userName = aUserName;
	}

	/**
	 * Set the token.
	 * 
	 * @param token Token
	 */
	public void setToken(final String token) {
		this.token = token;
	}

	/**
	 * Set the language.
	 * 
	 * @param aLanguage Language
	 */
	public void setLanguage(final String aLanguage) {
		this.language = aLanguage;
	}

	/**
	 * Set the max. result buffer size.
	 * 
	 * @param nMaxResultBufSize Buffer size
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
	 * This flag decides encoding in both write() and read(), but is not itself transmitted.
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
