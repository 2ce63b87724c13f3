package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.logging.ILogger;
import com.drasalor.common.tools.logging.Logger;

import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Counts warnings and errors, and filters info and warning lines. If writing fails, the line goes
 * to the application log instead.
 */
public abstract class AbstractImportLogger implements ILogger {

    private boolean logInfo = false;
    private boolean logWarn = true;
    private String infoText = "INFO";
    private String warnText = "WARNING";
    private String errorText = "ERROR";

    private int warnCount;
    private int errorCount;

    protected AbstractImportLogger() {
    }

    /**
     * writes a line directly to the log
     *
     * @param prefix the prefix (Info, Warning or Error)
     * @param msg the message to be written
     * @param sourceLine the line which causes the message to be written
     * @throws IOException if a write error occurs
     */
    protected abstract void writeLog(String prefix, String msg, String sourceLine) throws IOException;

    /**
     * writes a line directly to the log without any other intermediate processing
     *
     * @param msg the message to be logged
     */
    @Override
    public void log(String msg) {
        // Has no prefix, is never filtered and is not counted.
        logMessage(msg, null);
    }

    /**
     * writes an error message directly to the log
     *
     * @param msg the message to be logged
     */
    @Override
    public void error(String msg) {
        // Counted as an error like every other error path.
        logError(msg, null, null);
    }

    protected void log(String prefix, String msg, String sourceLine) {
        try {
            writeLog(prefix, msg, sourceLine);
        } catch (IOException e) {
            // Fallback text for a failed write. The prefix "ERROR", source line "x.csv:4" and
            // message "bad" give "ERROR at x.csv:4: bad".
            if (msg == null) {
                msg = "";
            }
            if (sourceLine != null || prefix != null) {
                msg = ": " + msg;
            }
            if (sourceLine != null) {
                msg = "at " + sourceLine + msg;
            }
            if (prefix != null) {
                msg = prefix + " " + msg;
            }
            Logger.APPLICATION.error(msg, e);
        }
    }

    /**
     * Retrieves a short location message as part of a logging message.
     * <p>
     * The way the location is defined is something like<br>
     * at '/tmp/xyz.csv', line 4523 or
     * <p>
     * or if the sourceline is no following line:<br>
     * at sourcefile '/tmp/xyz.csv', following line 521
     *
     * @return a short formatted message to be added to an error message or log.
     */
    public abstract String getLogLocation();

    public void setPrefixes(String info, String warning, String error) {
        this.infoText = info;
        this.warnText = warning;
        this.errorText = error;
    }

    public boolean getLogInfo() {
        return logInfo;
    }

    /**
     * Keeps the rule that info logging implies warning logging.
     */
    public void setLogInfo(boolean logInfo) {
        this.logInfo = logInfo;
        if (logInfo) {
            logWarn = true;
        }
    }

    public boolean getLogWarn() {
        return logWarn;
    }

    /**
     * Turning warnings off also turns info off, so info never stays on alone.
     */
    public void setLogWarn(boolean logInfo) {
        this.logWarn = logInfo;
        if (!logInfo) {
            this.logInfo = false;
        }
    }

    public void logMessage(String msg, String infoLine) {
        log(null, msg, infoLine);
    }

    public void logInfo(String info, String sourceLine) {
        if (logInfo) {
            log(infoText, info, sourceLine);
        }
    }

    public void logWarning(String info, String sourceLine) {
        // Counted even when the warning is not written.
        warnCount += 1;
        if (logWarn) {
            log(warnText, info, sourceLine);
        }
    }

    public void logError(String info, String sourceLine) {
        // Errors are always written, with no switch to suppress them.
        errorCount += 1;
        log(errorText, info, sourceLine);
    }

    public void logError(String msg, String infoLine, Throwable e) {
        errorCount += 1;
        // A throwable writes its stack trace first, then the message only if it is not null.
        // Without one, the message is written even if null. Either way the error counts once.
        if (e != null) {
            log(errorText, ExceptionUtils.getStackTrace(e), infoLine);
        }
        if (e == null || msg != null) {
            log(errorText, msg, infoLine);
        }
    }

    public int getWarningCount() {
        return warnCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

}
