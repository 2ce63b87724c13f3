/*
 * Callbacks that MonitoredOutputStream fires after writes, flushes and close.
 */
package com.drasalor.common.tools.stream;

public interface IOutputStreamMonitor {

    void bytesWritten(MonitoredOutputStream m, byte[] bytes);

    void flushed(MonitoredOutputStream m);

    void closed(MonitoredOutputStream m);

}
