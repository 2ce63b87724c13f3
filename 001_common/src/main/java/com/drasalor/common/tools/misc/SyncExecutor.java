package com.drasalor.common.tools.misc;

import java.util.concurrent.Executor;

/**
 * Executes every runnable immediately by running it in the current thread.
 * Enables code structure without separate threads. 
 * 
 */
public class SyncExecutor implements Executor {
    
    public void execute(Runnable command) {
        // The command finishes, or its exception reaches the caller, before execute returns.
        command.run();
    }
}
