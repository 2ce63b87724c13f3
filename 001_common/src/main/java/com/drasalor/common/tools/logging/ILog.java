/*
 * Extends ILogger with level checks, trace and info entries, and error and log variants that take
 * a Throwable.
 */
package com.drasalor.common.tools.logging;

public interface ILog extends ILogger {

	boolean isOn();

	boolean isTrace();

	boolean isInfo();

	boolean isLog();

	void trace(String message);

	void trace(Throwable error);

	void info(String message);

	void info(Throwable error);

	void log(Throwable error);

	void error(String message, Throwable error);

	void error(Throwable error);
}
