package com.drasalor.common.tools.database;

/**
 * Listener objects can be registered with SQL statements to receive
 * information about performance about the execution of the statement.
 */
public interface IExecuteListener {
    
    /**
     * called before execution.
     * @param startMilis start time in milliseconds
     * @param message sql-statement
     */
    default void start(final long startMilis, final String message) {}
    
    /**
     * Called on Stop.
     * @param threadId id of the thread executing the sql command
     * @param time ms passed since start
     * @param message SQL message (for sql) or additional info
     * @param success true if sql string was executed successfully
     */
    void end(final long threadId, final long time, final String message, final boolean success);
}
