package com.drasalor.common.tools.task;

/**
 * Satisfies the task's monitoring / progress / cancelation needs
 * 
 * Implementations of this interface are provided to inform
 * clients about the progress / cancellation state of a task.
 */
public interface ICMProgressMonitor {

    /**
     * Starts a new task.
     * <br><br>
     * If one task was added previously, its state isn't changed.
     * 
     * @param task A task's descrition (must be not null)
     */
    void beginTask(String task);

    /**
     * Sets total amount of items of measure which will be used to calculate progress.
     * <br><br>
     * If there is some progress previously, it's reset to 0% and the bar will start again
     * with total amount of <code>itemCount</code> items.
     * 
     * @param itemCount Amount of items (must be > 0)
     */
    void setItemCount(int itemCount);

    /**
     * Updates progress bar by working <code>amount</code> of items.
     * <br><br>
     * The result is showed as percentage: ( worked_amount / set_amount ) * 100
     * 
     * @param amount Amount of previously set items who are worked here (must be > 0)
     */
    void worked(int amount);

    /**
     * Completes the work and adjusts progress to 100%.
     */
    void endTask();

    /**
     * Signals that the action should be aborted.
     */
    void cancel();

    /**
     * User has signalled their wish to cancel this processing.
     * <br><br>
     * Methods that can be canceled should check this method regularly and fail
     * by throwing a <code>CMCanceledException</code> when this method returns true.
     * 
     * @return true if the operation is to be cancelled
     */
    boolean isCanceled();

    /**
     * Adds an exception to the support, so the listener (or ui) can inform
     * a user that something has broken
     * 
     * @param exception
     */
    void errorOccurred(Exception exception);
}
