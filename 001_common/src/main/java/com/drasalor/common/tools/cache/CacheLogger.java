/*
 * Routes cache trace messages to the application logger only when the como.cache.debug system
 * property equals "true" in any letter case, read once when the class loads.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.logging.Logger;

/**
 * Helper class to make logging-mechanism programmable (useful for coding clean).
 */
class CacheLogger {
	public static boolean isActive = "true".equalsIgnoreCase(System.getProperty("como.cache.debug"));

	private Logger toolsLogger;

	public CacheLogger(){
		toolsLogger = Logger.APPLICATION;
	}
	
	void trace(String message) {
		if( isActive && toolsLogger.isTrace() ) toolsLogger.trace(message);
	}
	void error(String message, Throwable t) {
		toolsLogger.error(message, t);
	}
	

}
