/*
 * Progress monitor that ignores all progress and error reports and tracks only cancellation.
 */
package com.drasalor.common.tools.task;

public class DefaultCMProgressMonitor implements ICMProgressMonitor {

    private boolean cancled;

    public void beginTask(String task) {
    }

    public void endTask() {
    }

    public void setItemCount(int itemCount) {
    }

    public void worked(int amount) {
    }

    /**
     * Synchronized so that a cancel from one thread is seen by another thread polling isCanceled.
     */
    public synchronized void cancel() {
        cancled = true;
    }

    public synchronized boolean isCanceled() {
        return cancled;
    }

    public void errorOccurred(Exception exception) {
    }
}
