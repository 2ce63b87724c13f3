/*
 * Records that an unimplemented code path was reached by writing an error to Logger.APPLICATION,
 * optionally followed by the caller's stack as a second error entry.
 */
package com.drasalor.common.tools.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NotImplemented {

    private NotImplemented() { }

    /**
     * Walks the current thread's stack, hidden frames included, and returns one frame per line,
     * starting with the frame that called this method.
     */
    private static String getStackTrace() {
        StringBuilder firstLine = new StringBuilder();
        StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw);
        // the first frame (this method) is kept out of the returned trace
        StackWalker.getInstance(StackWalker.Option.SHOW_HIDDEN_FRAMES)
                .forEach(stackFrame -> {
                    if (firstLine.isEmpty()) {
                        firstLine.append(stackFrame.toString());
                    } else {
                        pw.println(stackFrame.toString());
                    }
                });
        return sw.toString();
    }

    public static void log() {
        // This form always includes the stack trace.
        log("Not implemented code us used:", true);
    }

    public static void log(String message, boolean printStackTrace) {
        Logger.APPLICATION.error(message);
        if (printStackTrace) {
            Logger.APPLICATION.error(getStackTrace());
        }
    }
}
