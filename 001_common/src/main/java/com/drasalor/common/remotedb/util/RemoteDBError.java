/*
 * Defines the integer error codes that remote servers report, as a ListResourceBundle that
 * subclasses complete: they supply the bundle contents and map each code to message text through
 * getErrorText.
 */
package com.drasalor.common.remotedb.util;

import java.util.ListResourceBundle;

/**
   This class defines errors which can be received from remote servers.
*/
public abstract class RemoteDBError extends ListResourceBundle
{
	public static final int NONE                = 0;
	public static final int INTERNAL_SERVER_ERROR = 1;
	public static final int LOGIN_REFUSED = 2;
	public static final int NO_VALID_SESSIONID = 3;
	public static final int NO_CON_TO_SERVER = 4;
	public static final int UNSUPPORTED_COMMAND = 5;
	public static final int RETRY_LATER = 6;
	public static final int INVALID_DBNAME = 7;
	public static final int VENDOR = 8;
	public static final int STREAM_IO_ERROR = 9;
	public static final int CONCURRENCY_ERROR = 10;
	public static final int NO_PENDING_COMMAND = 11;
    public static final int PENDING = 12;
    public static final int COMMAND_REFUSED = 13;
    public static final int INVALID_PASSWORD = 14;
    public static final int PASSWORD_EXPIRED = 15;

    /**
     * Takes one of the codes above and returns its message text.
     */
    public abstract String getErrorText(int nErrorCode);
}
