/*
 * Adds up wall-clock milliseconds over repeated start/stop pairs under one id, counting each
 * accepted start; startTime doubles as the running flag, being zero whenever stopped, so a start
 * while running or a stop while idle only prints a warning.
 */
package com.drasalor.common.tools.profiling;

public class ExecutionTimeEntry
{
    private long startTime = 0;

    private long executionTime = 0;

    private int executionCount = 0;

    String id;

    public ExecutionTimeEntry(String id)
    {
        this.id = id;
    }

    public long getExecutionTime()
    {
        return executionTime;
    }

    public int getExecutionCount()
    {
        return executionCount;
    }

    public boolean isRunning()
    {
        if (startTime > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void start()
    {
        if (isRunning())
        {
            System.err.println(id + " already running!");
        }
        else
        {
            executionCount++;
            startTime = System.currentTimeMillis();
        }
    }

    public void stop()
    {
        if (!isRunning())
        {
            System.err.println(id + " is not running!");
        }
        else
        {
            // Adds the elapsed span, then clears startTime so isRunning turns false; e.g. start at
            // 1000 and stop at 1250 adds 250.
            executionTime += System.currentTimeMillis() - startTime;
            startTime = 0;
        }
    }
}
