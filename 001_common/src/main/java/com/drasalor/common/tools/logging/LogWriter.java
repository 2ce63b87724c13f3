/*
 * Writes every ILog entry straight to a Writer as one timestamped line, with no level filtering:
 * all four is-methods return true. Each call goes through println, which builds the line, prints
 * an optional stack trace and flushes.
 */
package com.drasalor.common.tools.logging;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogWriter implements ILog {

    private final PrintWriter pw;
    /**
     * SimpleDateFormat is not thread-safe, so println formats the date while holding a lock on
     * this instance.
     */
    private final DateFormat df;


    public LogWriter(Writer w) {
        this.pw = new PrintWriter(w);
        this.df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", Locale.US);
    }

    /**
     * Closing the PrintWriter also closes the Writer that was given to the constructor.
     */
    public void close() {
        pw.close();
    }

    @Override
    public boolean isOn() {
        return true;
    }

    @Override
    public boolean isTrace() {
        return true;
    }

    @Override
    public boolean isInfo() {
        return true;
    }

    @Override
    public boolean isLog() {
        return true;
    }

    @Override
    public void trace(String message) {
        println("TRC", message, null);
    }

    @Override
    public void trace(Throwable error) {
        println("TRC", null, error);
    }

    @Override
    public void info(String message) {
        println("INF", message, null);
    }

    @Override
    public void info(Throwable error) {
        println("INF", null, error);
    }

    @Override
    public void log(String message) {
        println("LOG", message, null);
    }

    @Override
    public void log(Throwable error) {
        println("LOG", null, error);
    }

    @Override
    public void error(String message, Throwable error) {
        println("ERR", message, error);
    }

    @Override
    public void error(Throwable error) {
        println("ERR", null, error);
    }

    @Override
    public void error(String message) {
        println("ERR", message, null);
    }

    /**
     * Builds the line as [timestamp]<thread>[prefix]: message. For info("ready") on thread main,
     * the text after the timestamp is <main>[INF]: ready. A null prefix leaves out its brackets,
     * and a null message makes the line end at ": ".
     */
    protected void println(String prefix, String message, Throwable cause) {
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        synchronized (df) {
            buf.append(df.format(new Date()));
        }
        buf.append("]");
        buf.append("<");
        buf.append(Thread.currentThread().getName());
        buf.append(">");
        if (prefix != null) {
            buf.append("[");
            buf.append(prefix);
            buf.append("]");
        }
        buf.append(": ");
        if (message != null) {
            buf.append(message);
        }
        pw.println(buf.toString());
        if (cause != null) {
            // A blank line follows each stack trace.
            cause.printStackTrace(pw); pw.println();
        }
        // Flushing after every entry makes it visible in the Writer at once, even if close is
        // never called.
        pw.flush();
    }
}
