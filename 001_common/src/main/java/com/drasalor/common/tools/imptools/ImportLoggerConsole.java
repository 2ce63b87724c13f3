/*
 * Sends import log records to the application logger at trace level instead of a file, so it
 * reports no log location.
 */
package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.logging.Logger;

import java.io.IOException;

/**
 * Logger writing into application log console (trace level)
 *
 */
public class ImportLoggerConsole extends AbstractImportLogger {

	@Override
	protected void writeLog(String prefix, String message, String location) throws IOException {

		// Example: prefix "Error" and location "a.csv" give "Error at a.csv: msg"; with no prefix
		// the result is "a.csv: msg".
		if (location != null && location.length() > 0) {
			if (prefix != null && prefix.length() > 0)
				prefix +=  " at " + location;
			else
				prefix = location;
		}
		if (prefix != null && prefix.length() > 0)
			message = prefix + ": " + message;
		Logger.APPLICATION.trace(message);
	}

	@Override
	public String getLogLocation() {
		return null;
	}

}
