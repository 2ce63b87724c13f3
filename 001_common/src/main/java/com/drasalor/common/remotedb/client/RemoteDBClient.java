/*
 * Holds one session with a RemoteDB servlet and the state shared by every command sent over it.
 * login builds a header carrying a fresh public key and sends it as command 1. It then keeps the
 * returned session ID, vendor name and decrypted secret key; a session ID of 0 means not
 * connected. Each cursor and command gets a RemoteDBCommandExecutor that shares this client's
 * request counter, transaction flag and pending-command list, and that calls back connect,
 * getSessionId and getSecretKey while sending. logout deletes open cursors before ending the
 * session, and relogin rebuilds the session from the stored parameters.
 */
package com.drasalor.common.remotedb.client;

import com.drasalor.common.remotedb.communication.DelCursorRequestHeader;
import com.drasalor.common.remotedb.communication.LoginRequestHeader;
import com.drasalor.common.remotedb.communication.LoginResponseHeader;
import com.drasalor.common.remotedb.util.DBInputBindings;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.IPwCrypt;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.types.CMLoginToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

//-----------------------------------------------------------------------
/**
 * Intention: Represent the client half of the RemoteDB communication.
 *
 * @see RemoteDBCursor Cursor classes for commands after login and before logout.
 */
public final class RemoteDBClient {
	private final URL servletUrl;
	private final Proxy proxy;
	/**
	 * Shared with every executor so request IDs increase across all cursors; it starts at
	 * Integer.MIN_VALUE and getAndIncrement wraps on overflow.
	 */
	private final AtomicInteger nextRequestId;
	/**
	 * Shared transaction flag; relogin and the executor's retry both read it, and nothing in this
	 * class sets it.
	 */
	private final AtomicBoolean transaction;
	/**
	 * Commands currently being sent; executors wait on this list's monitor until their command may
	 * run.
	 */
	private final List<PendingCommand> pendingCommands;
	/**
	 * Open cursors by ID; relogin checks them for unfetched rows, and relogin and logout clear the
	 * map.
	 */
	private final Map<CursorId, RemoteDBCursor> cursors;

	/**
	 * Read timeout in milliseconds applied to each connection; login derives it from the settings.
	 */
	private int readTimeout;

	private CMLoginToken login;
	private String alias;
	private Locale locale;
	private RemoteDBSettings settings;
	/**
	 * 0 means no session; login acts only while it is 0.
	 */
	private int sessionId = 0;
	private String vendor;
	/**
	 * login resets this from the settings, and loginRemoteServer turns it off after a failed first
	 * attempt, which then holds for every later executor.
	 */
	private boolean crypted = true;
	/**
	 * Decrypted key from the login response, or an empty string when the server sent a blank one;
	 * a non-empty key turns on request hashing.
	 */
	private String secretKey;

	//-----------------------------------------------------------------------

	public RemoteDBClient(URL servletUrl, Proxy proxy) {
		this.servletUrl = servletUrl;
		this.proxy = proxy;
		this.nextRequestId = new AtomicInteger(Integer.MIN_VALUE);
		this.transaction = new AtomicBoolean(false);
		this.pendingCommands = Collections.synchronizedList(new ArrayList<>());
		this.cursors = Collections.synchronizedMap(new HashMap<>());
	}

	//-----------------------------------------------------------------------

	public URL getServletUrl() {
		return this.servletUrl;
	}

	//-----------------------------------------------------------------------

	/**
	 * @return The alias of the connected RemoteDB server or
	 *         {@code null} if {@link #isConnected() not yet connected}.
	 */
	public String getAlias() {
		return this.alias;
	}

	//-----------------------------------------------------------------------

	/**
	 * @return The user that logged in to the connected RemoteDB server or
	 *         {@code null} if {@link #isConnected() not yet connected}.
	 */
	public String getUser() {
		return this.login != null ? this.login.getPlainUsername() : null;
	}

	//-----------------------------------------------------------------------

	public int getReadTimeout() {
		return this.readTimeout;
	}

	//-----------------------------------------------------------------------

	public void setReadTimeout(int readTimeout) {
		// Negative values become 0, which HttpURLConnection treats as no timeout.
		this.readTimeout = Math.max(0, readTimeout);
	}

	//-----------------------------------------------------------------------

	public String getVendor() {
		return this.vendor;
	}

	//-----------------------------------------------------------------------

	/**
	 * After a crash of the database connection, the DB server might reject further queries.
	 * In this case, a relogin is necessary in order to rebuild the database connection context.
	 * The command executor therefore invokes this method when the server session is no
	 * longer valid. But because of the stateful nature it is not a really good approach
	 * to do this during a transaction or if a cursor with unfetched rows is open.
	 * <p>
	 * If the context is to be kept and a transaction is running or a cursor has unfetched
	 * rows, the relogin is skipped and the result is {@code false}.
	 *
	 * @param keepContext
	 *            Maintain the current server context if there is a possibility.
	 * @return {@code true} in case of a new login, {@code false} otherwise.
	 * @throws IOException
	 *             in case of any IO error during execution.
	 */
	public synchronized boolean relogin(boolean keepContext) throws IOException {
		// A forced relogin (keepContext false) always logs in again; with keepContext, an active
		// transaction or any cursor that still has rows to fetch cancels it.
		boolean isLogin = true;

		if(keepContext) {
			if(this.transaction.get())
				isLogin = false;
			else
				for(RemoteDBCursor cursor : this.cursors.values()) {
					if(cursor.isFetchMore()) {
						isLogin = false;
						break;
					}
				}
		}

		if(isLogin) {
			// Resetting the session ID is what lets login proceed, and the cursors of the previous
			// session are dropped.
			this.sessionId = 0;
			this.cursors.clear();
			this.login(this.login, this.alias, this.locale, this.settings);
		}

		return isLogin;
	}

	//-----------------------------------------------------------------------
	/**
	 * Perform login and store all parameters.
	 * @param alias The name of the RemoteDB server instance to connect to.
	 * @param locale The {@link Locale locale} preferred for error and system messages.
	 *            Only its language is sent to the server.
	 * @param settings The connection settings, never changed during connection lifetime.
	 * @param login The login token.
	 * @throws IOException in case of failed login.
	 */
	public synchronized void login(CMLoginToken login, String alias, Locale locale,
			RemoteDBSettings settings) throws IOException
	{
		// A call while already connected is ignored, new parameters included; logout or relogin
		// must reset the session first.
		if(this.sessionId == 0) {
			this.login = login;
			this.alias = alias;
			this.locale = locale;
			this.settings = new RemoteDBSettings(settings);
			// The settings timeout is in seconds, so for example 30 becomes 30000 ms.
			this.readTimeout = this.settings.getTimeout() * 1000;
			this.crypted = this.settings.isEncryption();

			// The same crypter later decrypts the secret key, since its public key is the one the
			// server receives in the login header.
			final PwCrypt crypter = new PwCrypt();

			// The header reads packet size and flags from the caller's settings argument, not from
			// the stored object.
			final LoginRequestHeader loginRequestHeader = this.getLoginRequestHeader(login, alias, locale, settings, crypter);
			final RemoteDBResponse rdbResponse = this.loginRemoteServer(loginRequestHeader);
			LoginResponseHeader loginResponseHeader = new LoginResponseHeader();
			loginResponseHeader.read(rdbResponse.getBody());
			this.sessionId = loginResponseHeader.getSessionId();
			this.vendor = loginResponseHeader.getVendorName();
			try {
				// A blank key becomes an empty string, which leaves isGenerateHash false; a
				// decryption failure is rethrown unchecked.
				this.secretKey = !StringUtils.isBlank(loginResponseHeader.getSecretKey()) ? crypter.decrypt(loginResponseHeader.getSecretKey())
						: "";
			} catch(ComoException ce) {
				throw new ComoRuntimeException(ce);
			}
		}
	}

	private RemoteDBResponse loginRemoteServer(LoginRequestHeader loginRequestHeader) throws IOException {
		RemoteDBCommandExecutor exec;
		// A RemoteDBException means the server answered with an error, so it is rethrown without a
		// retry. Any other IOException leads to one retry with crypted set to false and a new
		// executor. If that retry also fails with an IOException, the first exception is reported.
		try {
			exec = this.newExecutor();
			return exec.execute((short) 1, loginRequestHeader);
		} catch(RemoteDBException rdbe1) {
			throw rdbe1;
		} catch(IOException e1) {
			// Retry without encryption
			try {
				this.crypted = false;
				exec = this.newExecutor();
				return exec.execute((short) 1, loginRequestHeader);
			} catch(RemoteDBException rdbe2) {
				throw rdbe2;
			} catch(IOException e2) {
				throw e1;
			}
		}
	}

	/**
	 * Fills the login header from the token, alias, locale language and settings, adding the
	 * crypter's public key; a ComoException from the crypter is wrapped unchecked.
	 */
	private LoginRequestHeader getLoginRequestHeader(CMLoginToken login, String alias, Locale locale, RemoteDBSettings settings, PwCrypt crypter) throws ComoRuntimeException {

		try {
		final LoginRequestHeader loginRequestHeader = new LoginRequestHeader();
		loginRequestHeader.setLanguage(locale.getLanguage());
		loginRequestHeader.setMaxResultBufSize(settings.getPacketSize());
		loginRequestHeader.setAliasName(alias);
		loginRequestHeader.setUserName(login.getPlainUsername());
		loginRequestHeader.setPassword(login.getPlainPassword());
		loginRequestHeader.setLoginPlainText(settings.isLoginPlainText());
		loginRequestHeader.setUseSchemaUser(settings.isUseSchemaUser());
		loginRequestHeader.setPublicKey(crypter.getParameter(IPwCrypt.Param.PUBLICKEY));
		return loginRequestHeader;

		} catch(ComoException ce) {
			throw new ComoRuntimeException(ce);
		}

	}

	//-----------------------------------------------------------------------

	public synchronized void logout() throws IOException {
		// Does nothing when not connected.
		if(this.sessionId != 0) {
			RemoteDBCommandExecutor exec = this.newExecutor();

			// Iterating a synchronizedMap's key set needs the map's own lock. Each open cursor is
			// deleted with command 7 before the map is cleared.
			synchronized(this.cursors) {
				if(!this.cursors.isEmpty()) {
					DelCursorRequestHeader hDelCursor = new DelCursorRequestHeader();
					for(CursorId cursorId : this.cursors.keySet()) {
						hDelCursor.setCursorId(cursorId.intValue());
						exec.execute((short) 7, hDelCursor);
					}
					this.cursors.clear();
				}
			}

			// Command 2 ends the session; sessionId is reset only after it succeeds, so an IO
			// failure leaves the client counted as connected.
			exec.execute((short) 2);
			this.sessionId = 0;
			this.vendor = null;
		}
	}

	//-----------------------------------------------------------------------

	/**
	 * @return {@code true} if still {@link #login(CMLoginToken, String, Locale, RemoteDBSettings) logged in},
	 *         otherwise {@code false} like after {@link #logout() logout}.
	 */
	public synchronized boolean isConnected() {
		return this.sessionId != 0;
	}

	//-----------------------------------------------------------------------

	private RemoteDBCommandExecutor newExecutor() {
		// The executor copies crypted and compression at creation, so it keeps those values even
		// if they change later; the shared counter, flag and list tie all executors to this
		// client.
		return new RemoteDBCommandExecutor(this,this.crypted, this.settings
				.isCompression(), this.nextRequestId, this.transaction,
			this.pendingCommands);
	}

	//-----------------------------------------------------------------------

	public synchronized RemoteDBCursor newCursor() {
		// Each cursor gets its own executor plus the shared cursor map.
		return new RemoteDBCursor(this.newExecutor(), this.cursors);
	}

	//-----------------------------------------------------------------------

	public int getCursorCount() {
		return this.cursors.size();
	}

	//-----------------------------------------------------------------------

	int getSessionId() {
		return this.sessionId;
	}

	//-----------------------------------------------------------------------

	HttpURLConnection connect() throws IOException {
		// A new connection is opened for every request, through the proxy when one was given; the
		// cast holds for http and https URLs.
		URLConnection con;
		if(this.proxy != null) {
			con = this.servletUrl.openConnection(this.proxy);
		} else {
			con = this.servletUrl.openConnection();
		}
		return (HttpURLConnection) con;
	}


	/**
	 * True only after a login returned a non-blank secret key.
	 */
	public boolean isGenerateHash() {
		return this.secretKey != null && !this.secretKey.isEmpty();
	}


	public String getSecretKey() {
		return this.secretKey;
	}

	/**
	 * Computes an HMAC-SHA256 of the command keyed with the secret key, both converted with the
	 * platform default charset, and returns it Base64-encoded. A null or empty command yields an
	 * empty string, and any failure while building the MAC is wrapped in ComoRuntimeException.
	 */
	public static final String generateCommandHash(String command, String secretKey) {
		if(command != null && ! command.isEmpty()) {
			try {
				SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(secretKeySpec);
				byte[] hmacBytes = mac.doFinal(command.getBytes());
				return Base64.getEncoder().encodeToString(hmacBytes);
			} catch(Exception e) {
				throw new ComoRuntimeException("Can't create command hash", ErrorType.UNDEFINED, e);
			}
		} else
			return "";
	}

	/**
	 * Returns the text form of a bound value for types 1 to 7; other types, a null param or a NULL
	 * value give null.
	 */
	public static String bindParamToString(DBInputBindings.BindParam param) {
		if(param != null && !param.isNULL()) {
			final String s;
			switch(param.getType()) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				s = param.toString();
					break;
				default: s = null; break;
			}
			return s;
		} else
			return null;
	}
}

//-----------------------------------------------------------------------
