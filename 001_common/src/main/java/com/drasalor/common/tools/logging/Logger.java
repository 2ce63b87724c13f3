/*
 * Provides six fixed logging categories that pass every call on to the shared Debug facility under
 * the category's name. Level checks and writes use fixed thresholds: 3 for trace, 2 for info, and
 * 1 for log and for error messages. Debug's filter for the category decides whether an entry
 * passes. getLogger and getLoggers return the same singletons, and LoggingSettingsSerializer uses
 * them to name the categories.
 */
package com.drasalor.common.tools.logging;

import com.drasalor.common.debug.Debug;

public class Logger implements ILog {

    public static final Logger APPLICATION = new Logger("APPLICATION");
    public static final Logger DATABASE = new Logger("DATABASE");
    public static final Logger FILE = new Logger("FILE");
    public static final Logger HTTP = new Logger("HTTP");
    public static final Logger SERVER = new Logger("SERVER");
    public static final Logger PERFORMANCE = new Logger("PERFORMANCE");

    /**
     * Fixed order of the categories; serialize writes them in this order.
     */
    private static final Logger[] loggers = { APPLICATION, DATABASE, FILE, HTTP, SERVER, PERFORMANCE };

    public static Logger[] getLoggers() {
        // A copy is returned so callers cannot replace entries in the shared array.
        return loggers.clone();
    }

    /**
     * Exact, case-sensitive match on category, so "http" does not find HTTP and throws
     * IllegalArgumentException.
     */
    public static Logger getLogger(String category) throws IllegalArgumentException {
        for (int i = 0; i < loggers.length; i++) {
            if (loggers[i].category.equals(category)) {
                return loggers[i];
            }
        }
        throw new IllegalArgumentException("Unknown logger category: " + category);
    }

    public final String category;

    @Override
    public String toString() {
        return category;
    }

    /**
     * Reads the numeric level that Debug stores for this category and maps it back to a
     * Debug.Level.
     */
    public Debug.Level getLevel() {
        int levelValue = Debug.getFilterLevel(category);
        return Debug.Level.valueOf(levelValue);
    }

    public void setFilter(Debug.Level level) {
        Debug.setFilter(category, level.value);
    }

    @Override
    public boolean isOn() {
        // Requires both the global switch and the switch of the current context.
        return Debug.isOn() && Debug.isContextOn();
    }

    @Override
    public boolean isTrace() {
        return Debug.testFilter(category, 3);
    }

    @Override
    public boolean isInfo() {
        return Debug.testFilter(category, 2);
    }

    @Override
    public boolean isLog() {
        return Debug.testFilter(category, 1);
    }

    @Override
    public void trace(String message) {
        Debug.printlnTyped(message, category, 3, "TRC");
    }

    @Override
    public void trace(Throwable error) {
        Debug.printTyped(error, category, 3, "TRC");
    }

    @Override
    public void info(String message) {
        Debug.printlnTyped(message, category, 2, "INF");
    }

    @Override
    public void info(Throwable error) {
        Debug.printTyped(error, category, 2, "INF");
    }

    /**
     * Not part of ILog: writes the message and then the Throwable, both at info threshold 2.
     */
    public void info(String message, Throwable error) {
        Debug.printlnTyped(message, category, 2, "INF");
        Debug.printTyped(error, category, 2, "INF");
    }

    @Override
    public void log(String message) {
        Debug.printlnTyped(message, category, 1, "LOG");
    }

    @Override
    public void log(Throwable error) {
        Debug.printTyped(error, category, 1, "LOG");
    }

    @Override
    public void error(String message) {
        // Error messages use the synchronized print variant at threshold 1.
        Debug.printlnTypedSynchronized(message, category, 1, "ERR");
    }

    @Override
    public void error(String message, Throwable error) {
        Debug.printlnTypedSynchronized(message, category, 1, "ERR");
        // Unlike the other Throwable methods, this passes the Throwable without a threshold
        // number.
        Debug.printTyped(error, category, "ERR");
    }

    @Override
    public void error(Throwable error) {
        Debug.printTyped(error, category, "ERR");
    }

    /**
     * Private, so the six constants are the only instances.
     */
    private Logger(String category) {
        this.category = category;
    }
}
