package com.drasalor.common.tools.task;

/**
 * Abstract base class for a Task that can be started and monitored.
 * <br>
 * Subclasses implement {@link #performTask()}.
 */
public abstract class Task implements Runnable  {

    // --- members -------------------------------------------------------
    private Object result = null;
    /**
     * Only one of result and error is set by a run; the other stays null.
     */
    private Throwable error = null;
    private volatile boolean isDone = false;

    // --- construction helpers ------------------------------------------
    /**
     * Constructs the task.
     */
    public Task()
    {
        super();
    }
    
    // --- interface ---------------------------------------------------------
    /**
     * Implements the interface of Runnable.
     * <br>
     * Encapsulates a call of abstract method 'performTask()' into a
     * try-catch block.
     * 
     * @see Runnable#run()
     * @see #performTask()
     */
    public final void run() {
        // Catches every Throwable, Errors included, so the running thread never ends without
        // recording the outcome.
        try {
            result = performTask();
        }
        catch (Throwable e) {
            error = e;
        }
        // Set on both paths and only after result or error is stored, so a caller polling isDone
        // finds the outcome already in place.
        isDone = true;
    }
    
    /**
     * Run the actual code of the task.
     * <br>
     * If this method exists with an exception, the caller of the task
     * will receive a TaskException.
     * 
     * @return the results of the task or null
     * @throws Exception
     */
    protected abstract Object performTask()
        throws Exception;
    
    
    
    // --- implementation details --------------------------------------------
    /**
     * Returns true if the task has been performed.
     * This flag will be set after the execution of the task, regardless of whether
     * it completed successfully or with an error.
     * 
     * @return true if the task has been performed
     */
    final boolean isDone() {
        return isDone;
    }    
    
    /**
     * Returns the task's result.
     * 
     * @return task's result or null if the task raised an error
     */
    final Object getResult() {
        return result;
    }
    
    /**
     * Returns an occurred error while executing the task.
     * 
     * @return an error (if occured) or null
     */
    final Throwable getError() {
        return error;
    }
}
