package com.drasalor.common.tools.task;

import com.drasalor.common.tools.logging.Logger;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TaskMonitor executes a Task and waits for the result of the execution
 * for a certain (specifiable) timeout period.
 * <br>
 * A typical usage scenario of this class is the asynchronous execution
 * of JDBC requests. Here, you need to set a fixed maximum timeout for
 * each request.
 */
public final class TaskMonitor {

    // --- inner classes -----------------------------------------------------
    private static class TimeoutTask extends TimerTask {
        /**
         * Fires once after the timeout. It flags a timeout only if the task has not finished, so a
         * task done just before the deadline still returns its result.
         */
        final TaskMonitor monitor;
        TimeoutTask(TaskMonitor monitor) {
            this.monitor = monitor;
        }
        
        public void run() {
            if (!monitor.task.isDone()) {
                monitor.timeout();
            }
        }
    }
    
    // --- used by main() ----------------------------------------------------
    private static class SqlCommand {
        static final String ERROR_SQL = "select # from gaga";
        
        private final int duration;
        private final String sql;
        
        SqlCommand(String sql, int duration) {
            this.sql = sql;
            this.duration = duration;
        }
        
        /**
         * Demo call limited to 4000 ms: a 2000 ms command succeeds, a 6000 ms command times out,
         * and ERROR_SQL fails with a wrapped SQLException.
         */
        String execute() throws TaskException {
            TaskMonitor monitor = new TaskMonitor(new Task() {
                protected Object performTask() throws Exception {
                    System.out.println("Executing '" + sql + "'...");
                    if (ERROR_SQL.equals(sql)) {
                        throw new SQLException(sql);
                    } else {
                        try {
                            // Simulates how long the query takes.
                            Thread.sleep(duration);
                        }
                        catch (Exception e) {
                            Logger.APPLICATION.error(e.getMessage());
                        }
                        System.out.println("Command executed.");
                    }
                    return "o.k.";
                }
            });
            return (String)monitor.runTaskSync(4000);
        }
    }
    
    // --- members -----------------------------------------------------------
    private static long DEFAULT_TIMEOUT = 5 * 60 * 1000;
    
    private final Task task;
    private final TimeoutTask timeoutTask;
    private volatile boolean isTimeout = false;
    
    // --- construction helpers ----------------------------------------------

    /**
     * Constructs the TaskMonitor.
     * 
     * @param task the task (must be not null)
     */
    public TaskMonitor(Task task) {
        super();
        this.task = task;
        // One TimerTask per monitor, and a TimerTask can be scheduled only once, so runTaskSync
        // can be used once per instance.
        this.timeoutTask = new TimeoutTask(this);
    }
    
    // --- interface ---------------------------------------------------------
    
    /**
     * Returns result of the monitored task.
     * 
     * @return the result of a monitored task or null if an error occurred.
     */
    public final Object getResult() {
        return task.getResult();
    }

    /**
     * Returns an occurred error while executing the task.
     * 
     * @return an error (if occured) or null 
     */
    public final Throwable getError() {
        return task.getError();
    }

    /**
     * Runs monitored task in a separated thread and waits synchrounously until
     * its results are available.
     * <br>
     * The maximal waiting time is limited to 5 minutes. See {@link #runTaskSync(long)}
     * for a possibility to set an own maximal waiting timeout.
     * 
     * @return the result object of the performed task
     * @throws TaskTimeoutException
     * @throws Exception
     */
    public Object runTaskSync() throws TaskTimeoutException, Exception {
        // Default limit is 5 * 60 * 1000 = 300000 ms.
        return runTaskSync(DEFAULT_TIMEOUT);
    }

    /**
     * Runs monitored task in a separated thread and waits synchrounously until
     * its results are available.
     * <br>
     * 
     * @param timeout the timeout for the task (in milliseconds)
     * @return the result of the performed task
     * @throws TaskException if an error occurrs while running the task
     * @throws TaskTimeoutException if result of the task is not received within the timeout interval
     */
    public Object runTaskSync(final long timeout)
    throws TaskException, TaskTimeoutException {
        // Run specified task in separate thread
        new Thread(task).start();
        // set timer to detect timeouts - after timeout is elapsed the isTimeout flag
        // will be set to 'true'
        new Timer(true).schedule(timeoutTask, timeout);
        // Waits until the task is finished or
        // timeout is elapsed
        while (!(task.isDone() || isTimeout)) {
            // Polls every 10 ms. An interrupt of the waiting thread is treated like a timeout.
            try {
                Thread.sleep(10);
            }
            catch (Exception e) {
                isTimeout = true;
            }
        }
        // On timeout the task thread is left running, and any result it produces later is not
        // returned from here.
        if (isTimeout) {
            throw new TaskTimeoutException(timeout);
        }
        if (task.getError() != null) {
            // The original failure is the cause; getError returns it unwrapped.
            throw new TaskException(task.getError());
        }
        return getResult();
    }
    
    
    
    // --- implementation details --------------------------------------------
    
    /**
     * Sets a timeout flag
     * 
     */
    private void timeout() {
        // Called from the Timer thread, not from the waiting caller.
        isTimeout = true;
    }

    // --- test --------------------------------------------------------------
    public static void main(String[] args) {
        // Demonstrates the three outcomes: result, timeout and error.
        String line = "--------------------------------------------------------------------";
        System.out.println (line);
        System.out.println ("Case 1: Performing task without timeout:");
        try {
            String result = new SqlCommand("select * from gaga", 2000).execute();
            System.out.println ("Query done. Result: " + result);
        }
        catch (TaskTimeoutException e) {
            System.out.println ("Task timeout. " + e.getMessage());
        }
        catch (TaskException e) {
            System.out.println (e.getMessage());
        }
        try { Thread.sleep(2000); } catch (Exception e) {}
        System.out.println (line);
        System.out.println ("Case 2: Performing task with timeout:");
        try {
            String result = new SqlCommand("select * from gaga", 6000).execute();
            System.out.println ("Query done. Result: " + result);
        }
        catch (TaskTimeoutException e) {
            System.out.println ("Task timeout. " + e.getMessage());
        }
        catch (TaskException e) {
            System.out.println (e.getMessage());
        }
        // Longer pause so the still-running command from case 2 prints before case 3 begins.
        try { Thread.sleep(4000); } catch (Exception e) {}
        System.out.println (line);
        System.out.println ("Case 3: Performing task with error:");
        try {
            String result = new SqlCommand(SqlCommand.ERROR_SQL, 2).execute();
            System.out.println ("Query done. Result: " + result);
        }
        catch (TaskTimeoutException e) {
            System.out.println ("Task timeout. " + e.getMessage());
        }
        catch (TaskException e) {
            System.out.println (e.getMessage());
        }
    }
}
