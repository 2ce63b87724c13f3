/*
 * Declares a single-method callback that receives an exception, its ErrorType and a message.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ErrorType;

public interface ISqlErrorLogHandler
{
    public void logError(final Exception exception, final ErrorType errorType, final String message);
}
