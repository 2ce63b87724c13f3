/*
 * Connects to a RemoteDB server through a RemoteDBClient and translates its IOExceptions into
 * ComoExceptions. login builds RemoteDBSettings from the properties, connects through a proxy
 * found for the URL, then picks a key manager from the vendor the server reports and loads
 * database info through a temporary cursor. doGetCursor hands out RemoteDBAccess objects, which
 * get their RemoteDBCursor from the shared httpClient through newRemoteDBCursor. The client is
 * null before login and after disconnect.
 */
package com.drasalor.common.tools.remotedb;

import com.drasalor.common.remotedb.client.RemoteDBClient;
import com.drasalor.common.remotedb.client.RemoteDBCursor;
import com.drasalor.common.remotedb.client.RemoteDBException;
import com.drasalor.common.remotedb.client.RemoteDBSettings;
import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.DbErrorTranslation;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.database.SeqKeyMgr;
import com.drasalor.common.tools.database.SeqKeyMgrPOSTGRES;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.VendorException;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.LagoSession;
import com.drasalor.common.tools.misc.LocaleTools;
import com.drasalor.common.tools.net.ProxyFinder;
import com.drasalor.common.tools.types.CMLoginToken;
import com.drasalor.common.tools.types.CMProperties;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

/**
 * database class handling the RemoteDB server connection
 */
public class RemoteDBDb extends CMDb
{
	/**
	 * constant key for url value
	 */
	public static final String RDB_PROPERTY_URL = "url";
	/**
	 * constant key for db alias value
	 */
	public static final String RDB_PROPERTY_ALIAS = "alias";
	/**
	 * constant key for language value
	 */
	public static final String RDB_PROPERTY_LANGUAGE = "language";
	/**
	 * Property for the timeout
	 */
	public static final String RDB_PROPERTY_TIMEOUT = "T";
	/**
	 * Property for the packet size
	 */
	public static final String RDB_PROPERTY_PACKET_SIZE = "P";
	/**
	 * Property for the Http Debug Flags
	 */
	public static final String RDB_PROPERTY_HTTP_DEBUG_FLAGS = "D";
	/**
	 * Property for encryption
	 */
	public static final String RDB_PROPERTY_ENCRYPTION = "C";
	/**
	 * Property for the HTTP Connection Mode
	 */
	public static final String RDB_PROPERTY_HTTP_CONNECTION_MODE = "M";
	/**
	 * Property for compression
	 */
	public static final String RDB_PROPERTY_COMPRESSION = "Z";

	/**
	 * Property for plain text login
	 */
	public static final String RDB_LOGIN_PLAINTEXT = "loginPlainText";

	/**
	 * Property for using the schema user
	 */
	public static final String RDB_USE_SCHEMA_USER = "useSchemaUser";
	
	
	private static final Logger logger = Logger.DATABASE;

	/**
	 * Shared by every cursor this database hands out. isConnected and getCursorCount treat null as
	 * not connected.
	 */
	private RemoteDBClient httpClient;

	
	@Override
	public void disconnect() throws ComoException
	{
		logger.trace("Disconnecting from RemoteDB server.");
		// httpClient is cleared only after logout succeeds. If logout fails, the translated
		// exception leaves the reference set.
		if(httpClient != null)
		{
			try
			{
				httpClient.logout();
			} catch(IOException e)
			{
				throw translate(e, ErrorType.DATABASE_CLOSE_CONNECTION_FAILED);
			}
			httpClient = null;
			logger.trace("Successfully disconnected from RemoteDB server.");
		} else
		{
			logger.trace("Already disconnected.");
		}
	}

	@Override
	protected SQLAccess doGetCursor() throws ComoException
	{
		return new RemoteDBAccess(this);
	}

	/**
	 * Package-private and used by RemoteDBAccess.cursor(). It needs a prior login, since
	 * httpClient is null before that.
	 */
	RemoteDBCursor newRemoteDBCursor() 
	{
	  return httpClient.newCursor();
	}
	
	@Override
	public int getCursorCount()
	{
		return httpClient != null ? httpClient.getCursorCount() : 0;
	}

	@Override
	public boolean isConnected()
	{
		return httpClient != null && httpClient.isConnected();
	}

	@Override
	public void login(String username, String password, CMProperties properties) throws ComoException
	{
		logger.trace("Connecting to RemoteDB server.");

		// The vendor is preset before the server reports one, so that vendor translations are
		// registered before any login error has to be translated.
		dbiVendor = "Oracle";
		addVendorTranslations();

		// The working copy of the properties is stored in dbProperties only after a successful
		// login.
		CMProperties p = new CMProperties(properties);
		String alias = p.getProperty(RDB_PROPERTY_ALIAS, "");
		// The language defaults to the current session's locale. The value "d", in either case, is
		// replaced by the German language code "de".
		String language = p.getProperty(RDB_PROPERTY_LANGUAGE, LagoSession.getCurrent().getLocale().getLanguage());
		if(language.equalsIgnoreCase("d"))
			language = Locale.GERMAN.getLanguage();
		RemoteDBSettings settings = new RemoteDBSettings();
		// Each setting falls back to the default already held by the new RemoteDBSettings.
		// Plain-text login and the schema user default to false.
		settings.setTimeout(p.getInt(RDB_PROPERTY_TIMEOUT, settings.getTimeout()));
		settings.setPacketSize(p.getInt(RDB_PROPERTY_PACKET_SIZE, settings.getPacketSize()));
		settings.setHttpDebugFlags(p.getInt(RDB_PROPERTY_HTTP_DEBUG_FLAGS, settings.getHttpDebugFlags()));
		settings.setEncryption(p.getBool(RDB_PROPERTY_ENCRYPTION, settings.isEncryption()));
		settings.setHttpConnectionMode(p.getInt(RDB_PROPERTY_HTTP_CONNECTION_MODE, settings.getHttpConnectionMode()));
		settings.setCompression(p.getBool(RDB_PROPERTY_COMPRESSION, settings.isCompression()));
		settings.setLoginPlainText(p.getBool(RDB_LOGIN_PLAINTEXT, false));
		settings.setUseSchemaUser(p.getBool(RDB_USE_SCHEMA_USER, false));

		try
		{
			// A missing or malformed URL raises an IOException and is therefore translated as a
			// login failure.
			URL url = new URL(p.getProperty(RDB_PROPERTY_URL));

			Proxy proxy = ProxyFinder.getAny(url);
			httpClient = new RemoteDBClient(url, proxy);
			httpClient.login(new CMLoginToken(username, password), alias, LocaleTools.parseLocale(language), settings);
		} catch(IOException e)
		{
			// 14: password not allowed, 15: password expired
			if(e instanceof RemoteDBException rdbe && rdbe.getErrorCode() == 14)
				throw new ComoException(ErrorType.PASSWORD_NOT_ALLOWED, rdbe);
			else if(e instanceof RemoteDBException rdbe1 && rdbe1.getErrorCode() == 15)
				throw new ComoException(ErrorType.PASSWORD_EXPIRED, rdbe1);
			else
				throw translate(e, ErrorType.DATABASE_LOGIN_FAILED);
		}

		// The credentials are stored only after the client login has succeeded.
		dbProperties = p;
		dbUser = username;
		dbPassword = password;
		// The vendor the server reports replaces the preset one and decides the key manager below.
		dbiVendor = httpClient.getVendor();

		// Oracle gets SeqKeyMgr and Postgres gets SeqKeyMgrPOSTGRES. Any other vendor ends the
		// login with DATABASE_KEYMGT_NOT_AVAILABLE.
		if(getVendor() == DbVendor.ORACLE)
		{
			setKeyMgr(new SeqKeyMgr());
		} else if(getVendor() == DbVendor.POSTGRES)
		{
			setKeyMgr(new SeqKeyMgrPOSTGRES());
		} else
		{
			String message = "Unknown vendor '" + getVendor() + "', no key manager available.";
			logger.error(message);
			throw new ComoException(message, ErrorType.DATABASE_KEYMGT_NOT_AVAILABLE);
		}

		// A temporary cursor is used to load database info and is closed in finally even when
		// loading fails.
		SQLAccess sqlAcc = getCursor();
		try
		{
			loadDbInfo(sqlAcc);
		} finally
		{
			sqlAcc.close();
		}
		// Runs again now that the real vendor is known. For a Postgres server it registers
		// nothing.
		addVendorTranslations();

		logger.trace("RemoteDB server connection established with user '" + dbUser + "'.");
	}

	/**
	 * set Oracle and general error conversion for database disconnect
	 */
	private void addVendorTranslations()
	{
		// These three Oracle vendor codes map to disconnect and login-failure types, which
		// translateVendorError looks up.
		if(getVendor() == DbVendor.ORACLE)
		{
			addVendorErrorTranslation(new DbErrorTranslation(17008, ErrorType.DATABASE_DISCONNECTED));
			addVendorErrorTranslation(new DbErrorTranslation(17002, ErrorType.DATABASE_DISCONNECTED));
			addVendorErrorTranslation(new DbErrorTranslation(1017, ErrorType.DATABASE_LOGIN_FAILED));
		}
	}

	@Override
	public void logout() throws ComoException
	{
		// Unlike disconnect, this keeps the client reference.
		logger.trace("Logging out from RemoteDB server.");
		try
		{
			httpClient.logout();
		} catch(IOException e)
		{
			throw translate(e, ErrorType.DATABASE_CLOSE_CONNECTION_FAILED);
		}
		logger.trace("Successfully logged out from RemoteDB server.");
	}

	/**
	 * The primary vendor code is mapped first, falling back to the default. If the result equals
	 * the exception's own error type, the vendor codes are tried in order, stopping at the first
	 * one that maps to a different type. For example, a primary code with no mapping and codes
	 * {17002} give DATABASE_DISCONNECTED. With an empty code array the first result stands.
	 */
	private ErrorType translateVendorError(final RemoteDBException e, final ErrorType defaultComoError)
	{
		int vendorCode = e.getVendorCode();
		DbErrorTranslation translation = translateVendorError(vendorCode);
		ErrorType type = translation != null ? translation.getComoCode() : defaultComoError;
		if(type == e.getErrorType())
		{
			int[] vendorCodes = e.getVendorCodes();
			for(int i = 0; i < vendorCodes.length; i++)
			{
				translation = translateVendorError(vendorCodes[i]);
				type = translation != null ? translation.getComoCode() : defaultComoError;
				if(type != e.getErrorType())
					break;
			}
		}
		return type;
	}

	/**
	 * Four cases: RemoteDBException becomes a VendorException with the mapped type, an over-long
	 * writeUTF string becomes an execute failure, EOF becomes end of fetch, and anything else
	 * becomes a disconnect.
	 */
	protected ComoException translate(final IOException ioe, final ErrorType defaultType)
	{
		ComoException cE;
		if(ioe instanceof RemoteDBException rE)
		{
			ErrorType type = translateVendorError(rE, rE.getErrorType());
			int vendorCode = rE.getVendorCode();
			cE = new VendorException(rE.getMessage(), getDBErrorType(type), rE.getMessage(), vendorCode);
		} else if(ioe instanceof UTFDataFormatException && ioe.getMessage().startsWith("encoded string too long"))
		{
			cE = new ComoException("SQL query exceeds RemoteDB protocol limit of 65535 bytes.", ErrorType.DATABASE_EXECUTE_FAILED);
		} else if(ioe instanceof EOFException)
		{
			cE = new ComoException("Result set has no more data.", ErrorType.DATABASE_ENDFETCH, ioe);
		} else
		{
			// Other IOExceptions take the caller's default type, or RDB_GENERAL_EXCEPTION when
			// none is given. The result is then wrapped as DATABASE_DISCONNECTED, with the typed
			// exception as the cause.
			ErrorType type = defaultType;
			if(type == null)
				type = ErrorType.RDB_GENERAL_EXCEPTION;
			cE = new ComoException("IOException: " + ioe.getMessage(), type, ioe);
			//broken connections
			cE = new ComoException(ErrorType.DATABASE_DISCONNECTED, cE);
		}
		// The IOException's stack trace replaces the new exception's own, so the trace shows where
		// the I/O failed.
		cE.setStackTrace(ioe.getStackTrace());
		return cE;
	}

	/**
	 * Two RemoteDB-specific types are mapped to their general database types, and every other type
	 * passes through unchanged.
	 */
	private static ErrorType getDBErrorType(ErrorType rdbErrorType)
	{
		switch(rdbErrorType)
		{
		case RDB_LOGIN_REFUSED:
			return ErrorType.DATABASE_LOGIN_FAILED;
		case RDB_NO_CON_TO_SERVER:
			return ErrorType.DATABASE_NO_SERVER;
		default:
			return rdbErrorType;
		}
	}

	@Override
	public boolean relogin() throws ComoException
	{
		try
		{
			// Returns the client's own result. A failed relogin is reported as a login failure.
			return httpClient.relogin(true);
		} catch(IOException e)
		{
			throw translate(e, ErrorType.DATABASE_LOGIN_FAILED);
		}
	}

}
