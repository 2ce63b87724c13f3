/*
 * Writes date-prefixed lines and stack traces to a Writer through a BufferedWriter wrapped in a
 * PrintWriter. Entries are not flushed one by one, so callers must call flush or close to push
 * buffered text to the target.
 */
package com.drasalor.common.tools.logging;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriterLogger {

  protected final DateFormat dateFormat;
  protected final Writer     logBuffer;
  protected final PrintWriter logWriter;

  public WriterLogger(Writer w) {
    this(w, new SimpleDateFormat("yyyy-dd-MM HH:mm:ss.SSS z"));
  }

  public WriterLogger(Writer w, DateFormat dateFormat) {
    this.dateFormat = dateFormat;
    this.logBuffer = new BufferedWriter(w);
    this.logWriter = new PrintWriter(this.logBuffer);
  }

  public Writer getWriter() {
    return this.logWriter;
  }

  /**
   * Every entry starts with the current time in dateFormat, followed by ": ".
   */
  protected void prefix() {
    this.logWriter.print(this.dateFormat.format(new Date()));
    this.logWriter.print(": ");
  }

  public void println(String message) {
    prefix();
    this.logWriter.println(message);
  }

  public void print(Exception e) {
    prefix();
    // The stack trace starts on the same line as the prefix.
    e.printStackTrace(this.logWriter);
  }

  public void flush() {
    this.logWriter.flush();
  }

  public void close() {
    this.logWriter.close();
  }
}
