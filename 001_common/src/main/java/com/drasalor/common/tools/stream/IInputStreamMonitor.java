/*
 * Callbacks that MonitoredInputStream fires after successful reads, skips and close.
 */
package com.drasalor.common.tools.stream;

public interface IInputStreamMonitor {

    void bytesRead(MonitoredInputStream m, byte[] bytes);

    void skipped(MonitoredInputStream m, long count);

    void closed(MonitoredInputStream m);

}
