/*
 * Reports SAX parse problems to the application logger and never throws, so parsing goes on as far
 * as the parser allows. Each callback looks for the stack frame of the calling code. If one is
 * found, the message is logged with that frame appended. Otherwise errors are logged with the
 * whole exception and warnings with the bare message. Errors and fatal errors are logged at error
 * level, warnings at info.
 */
package com.drasalor.common.tools.xml;

import com.drasalor.common.tools.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class LoggingErrorHandler implements ErrorHandler {

	private final Logger logger = Logger.APPLICATION;

	/**
	 * Returns the first stack frame from a drasalor class other than XmlTools, which points at the
	 * code that started parsing. Returns null if there is no such frame.
	 */
	private static String getLocation(SAXParseException exception) {

		String location = null;
		for (StackTraceElement ste : exception.getStackTrace()) {
			// Frames of XmlTools are skipped, so the frame reported lies outside it; the first
			// remaining frame whose class name contains "drasalor" wins.
			if ((ste.getClassName().contains("drasalor")) &&
					(!ste.getClassName().equals(XmlTools.class.getName()))) {
				location = ste.toString();
				break;
			}
		}

		return location;
	}

	@Override
	public void error(SAXParseException exception) {

		String location = getLocation(exception);
		if (location != null) {
			this.logger.error(exception.getLocalizedMessage() + "\n\tat " + location);
		} else {
			// Without a location, the full exception with its own stack trace is logged instead.
			this.logger.error("SAX error.", exception);
		}
	}

	@Override
	public void fatalError(SAXParseException exception) {

		String location = getLocation(exception);
		if (location != null) {
			this.logger.error(exception.getLocalizedMessage() + "\n\tat " + location);
		} else {
			this.logger.error("Fatal SAX error.", exception);
		}
	}

	@Override
	public void warning(SAXParseException exception) {

		String location = getLocation(exception);
		if (location != null) {
			this.logger.info(exception.getLocalizedMessage() + "\n\tat " + location);
		} else {
			this.logger.info(exception.getLocalizedMessage());
		}
	}
}
