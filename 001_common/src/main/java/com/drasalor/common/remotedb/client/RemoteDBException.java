/*
 * Carries a remote database failure as an IOException with a numeric error code and a vendor code.
 * getErrorType turns the error code into an ErrorType category through a fixed switch.
 * getVendorCodes reads the message text line by line instead of using the single stored vendor
 * code.
 */
package com.drasalor.common.remotedb.client;

import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.types.IntArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Remote database exception
 */
public class RemoteDBException extends IOException {
	private static final long serialVersionUID = 1418476056787662452L;
	private final int errorCode, vendorCode;

	public RemoteDBException(int errCode, String errMessage,int vendorCode) {
		super(errMessage);
		this.errorCode = errCode;
		this.vendorCode = vendorCode;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public int getVendorCode() {
		return vendorCode;
	}
	/**
	 * Get vendor error codes evaluated from the message.
	 * @return Vendor error codes. The array is empty when there are no vendor errors.
	 */
	public int[] getVendorCodes() {
		IntArray vendorCodes = new IntArray();
		String message = getMessage();
		// A null message skips the scan, so the result is an empty array.
		if (message != null) {
			BufferedReader reader = new BufferedReader(new StringReader(message));
			// The reader only wraps an in-memory string, and an IOException from it is swallowed,
			// keeping any codes already collected.
			try {
				String line,prefix = "ORA-";
				while((line=reader.readLine())!=null) {
					// A line must start with the prefix and hold at least five more characters,
					// and only those five are parsed, so "ORA-00942: table missing" yields 942
					// while "ORA-12" is ignored.
					if (line.startsWith(prefix) && line.length() >= prefix.length()+5) {
						int theVendorCode = NumberTools.parseInt(line.substring(prefix.length(),prefix.length()+5),-1);
						// Results below 0, such as the fallback -1, are not added.
						if (theVendorCode > -1) {
						  vendorCodes.add(theVendorCode);
						}
					}
				}
			}
			catch(IOException e) {
				/* eat it */
			}
		}
		return vendorCodes.toArray();
	}
	public ErrorType getErrorType() {
		return getErrorType(errorCode);
	}
	private static ErrorType getErrorType(int errCode) {
		ErrorType errorType;
		// Codes 1 to 15 each map to their own RDB type; any other value, including 0 and
		// negatives, falls back to RDB_GENERAL_EXCEPTION.
		switch(errCode) {
		case 1:
			errorType =  ErrorType.RDB_INTERNAL_SERVER_ERROR; break;
		case 2:
			errorType =  ErrorType.RDB_LOGIN_REFUSED; break;
		case 3:
			errorType =  ErrorType.RDB_NO_VALID_SESSIONID; break;				
		case 4:
			errorType =  ErrorType.RDB_NO_CON_TO_SERVER; break;
		case 5:
			errorType =  ErrorType.RDB_UNSUPPORTED_COMMAND; break;
		case 6:
			errorType =  ErrorType.RDB_RETRY_LATER; break;
		case 7:
			errorType =  ErrorType.RDB_INVALID_DBNAME; break;
		case 8:
			errorType =  ErrorType.RDB_VENDOR; break;
		case 9:
			errorType =  ErrorType.RDB_STREAM_IO_ERROR; break;
		case 10:
			errorType =  ErrorType.RDB_CONCURRENCY_ERROR; break;
		case 11:
			errorType =  ErrorType.RDB_NO_PENDING_COMMAND; break;
		case 12:
			errorType =  ErrorType.RDB_PENDING; break;
		case 13:
			errorType =  ErrorType.RDB_COMMAND_REFUSED; break;
		case 14:
			errorType =  ErrorType.RDB_INVALID_PASSWORD; break;
		case 15:
			errorType =  ErrorType.RDB_PASSWORD_EXPIRED; break;	
		default:
			errorType =  ErrorType.RDB_GENERAL_EXCEPTION; break;
		}
		return errorType;
	}
}
