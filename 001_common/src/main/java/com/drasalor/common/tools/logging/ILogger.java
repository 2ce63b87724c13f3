/*
 * Minimal logging contract: a plain message and an error message.
 */
package com.drasalor.common.tools.logging;

public interface ILogger {
    void log(String message);
    void error(String message);
}
