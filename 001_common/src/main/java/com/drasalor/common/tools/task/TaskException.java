package com.drasalor.common.tools.task;

/**
 * Occurs if an error occurs while executing a task.
 * 
 */
public class TaskException extends Exception {

    private static final String MESSAGE = "An error occurred while performing a task";
    
    /**
     * Constructs an exception.
     * 
     * @param cause the cause of the error (must be not null)
     */
    public TaskException(Throwable cause) {
        // The message is fixed; the actual failure is carried only as the cause.
        super(MESSAGE, cause);
    }
    
    /**
     * Constructs a task exception with an error message.
     * 
     * @param msg the error message
     */
    protected TaskException(String msg) {
        // For subclasses that supply their own message and no cause, as TaskTimeoutException does.
        super(msg);
    }

}
