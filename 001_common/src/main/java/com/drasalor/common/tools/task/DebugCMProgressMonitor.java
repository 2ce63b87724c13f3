/*
 * Progress monitor that prints every call, prefixed with the class name, to standard output and
 * keeps cancellation in a flag that isCanceled reports.
 */
package com.drasalor.common.tools.task;

public class DebugCMProgressMonitor implements ICMProgressMonitor {

    private boolean canceled;

    public void beginTask(String task) {
        System.out.println(getClass().getSimpleName() + "#beginTask(): " + task);
    }

    public void setItemCount(int itemCount) {
        System.out.println(getClass().getSimpleName() + "#setItemCount(): " + itemCount);
    }

    public void worked(int amount) {
        System.out.println(getClass().getSimpleName() + "#worked(): " + amount);
    }

    public void endTask() {
        System.out.println(getClass().getSimpleName() + "#endTask()");
    }

    public void cancel() {
        canceled = true;
        System.out.println(getClass().getSimpleName() + "#cancel()");
    }

    public boolean isCanceled() {
        // Each poll also prints a line, so frequent cancellation checks produce one line apiece.
        System.out.println(getClass().getSimpleName() + "#isCanceled(): " + canceled);
        return canceled;
    }

    /**
     * The stack trace goes to standard error, ahead of the summary line on standard output.
     */
    public void errorOccurred(Exception exception) {
        exception.printStackTrace();
        System.out.println(getClass().getSimpleName() + "#errorOccurred(): " + exception);
    }
    
}
