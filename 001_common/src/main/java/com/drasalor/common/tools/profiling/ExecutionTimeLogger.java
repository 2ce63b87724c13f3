/*
 * Profiles named code sections per thread: callers fetch the thread's logger with getInstance,
 * enable it, then bracket work with start(id) and stop(id), which create and drive one
 * ExecutionTimeEntry per id. Entries stay in a map until reset, so repeated runs accumulate time
 * and counts. dump prints them as a padded, id-sorted table and marks entries still running.
 */
package com.drasalor.common.tools.profiling;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExecutionTimeLogger
{
    /**
     * Each thread gets its own logger and map, because the constructor is private and getInstance
     * is the only way in, so timings from different threads stay apart.
     */
    private static final ThreadLocal<ExecutionTimeLogger> instance = new ThreadLocal<ExecutionTimeLogger>()
    {
        @Override
        protected ExecutionTimeLogger initialValue()
        {
            return new ExecutionTimeLogger();
        }
    };

    public static ExecutionTimeLogger getInstance()
    {
        return instance.get();
    }

    private boolean isEnabled = false;

    private final Map<String, ExecutionTimeEntry> entries = new LinkedHashMap<String, ExecutionTimeEntry>();

    private ExecutionTimeLogger()
    {
        // nothing to do here
    }

    public void enable()
    {
        isEnabled = true;
    }

    public void disable()
    {
        isEnabled = false;
        // Closes running entries here because once disabled, stop(id) is ignored and they could
        // not be stopped otherwise.
        for (String id : entries.keySet())
        {
            ExecutionTimeEntry entry = entries.get(id);
            if (entry.isRunning())
            {
                System.out.println("Forcing stop tracking of " + id);
                entry.stop();
            }
        }
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public void start(String id)
    {
        // While disabled, start and stop do nothing at all, so no entry is created or timed.
        if (isEnabled() == true)
        {
            // An entry is created on first start; later starts of the same id reuse it and add to
            // its count.
            if (entries.containsKey(id) == false)
            {
                entries.put(id, new ExecutionTimeEntry(id));
            }
            entries.get(id).start();
        }
    }

    public void stop(String id)
    {
        if (isEnabled() == true)
        {
            if (entries.containsKey(id) == true)
            {
                entries.get(id).stop();
            }
            else
            {
                System.err.println(id + " does not exist!");
            }
        }
    }

    public long getExectionTime(String id)
    {
        ExecutionTimeEntry entry = entries.get(id);
        // An unknown id yields 0 rather than failing.
        return entry != null ? entry.getExecutionTime() : 0;
    }

    public void reset()
    {
        // Drops every entry, running ones included, with no warning.
        entries.clear();
    }

    public void dump()
    {
        dump(System.out);
    }

    public void dump(PrintStream out)
    {
        out.println(">> dumping executions (isEnabled = " + isEnabled() + ")");
        // 101 dashes match the row width: 2 + 60 + 3 + 10 + 3 + 8 + 3 + 10 + 2.
        out.println(fillBefore("", '-', 101));
        out.println("| " + fillAfter("name", ' ', 60) + " | " + fillBefore("time [ms]", ' ', 10) + " | "
                + fillBefore("count", ' ', 8) + " | " + fillBefore("", ' ', 10) + " |");
        out.println(fillBefore("", '-', 101));
        // Sorting a copy prints rows alphabetically without altering the map's insertion order.
        List<String> keys = new ArrayList<String>(entries.keySet());
        Collections.sort(keys);
        for (String id : keys)
        {
            ExecutionTimeEntry entry = entries.get(id);
            String runningMessage = entry.isRunning() ? "RUNNING" : "";
            out.println("| " + fillAfter(id, ' ', 60) + " | "
                    + fillBefore(String.valueOf(entry.getExecutionTime()), ' ', 10) + " | "
                    + fillBefore(String.valueOf(entry.getExecutionCount()), ' ', 8) + " | "
                    + fillBefore(runningMessage, ' ', 10) + " |");
        }
        out.println(fillBefore("", '-', 101) + "\n\n");
    }

    private String fillAfter(String source, char fillChar, int fillTo)
    {
        String filled = source;
        // Only pads; a source already longer than fillTo is returned as is, so a long id widens
        // its row.
        while (fillTo > filled.length())
        {
            filled = filled + fillChar;
        }
        return filled;
    }

    private String fillBefore(String source, char fillChar, int fillTo)
    {
        String filled = source;
        while (fillTo > filled.length())
        {
            filled = fillChar + filled;
        }
        return filled;
    }
}
