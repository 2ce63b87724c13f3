package com.drasalor.common.tools.task;

/**
 * Occurs if a task does not finish within its timeout.
 * 
 */
public class TaskTimeoutException extends TaskException {

    /**
     * No cause is attached; the message states the exceeded limit, e.g. 4000 gives "Task timeout
     * exceeded (4000 ms)".
     */
    private static final String MESSAGE = "Task timeout exceeded";
    
    private final long timeout;
    
    /**
     * Constructs an exception.
     * 
     * @param timeout the timeout (in milliseconds)
     */
    public TaskTimeoutException(long timeout) {
        // A subclass of TaskException, so catch blocks must list it first, as TaskMonitor.main
        // does.
        super(MESSAGE + " (" + Long.toString(timeout) + " ms)");
        this.timeout = timeout;
    }
    
    /**
     * Returns a timeout int milliseconds that has been exceeded.
     * 
     * @return the timeout
     */
    public final long getTimeout() {
        return timeout;
    }
}
