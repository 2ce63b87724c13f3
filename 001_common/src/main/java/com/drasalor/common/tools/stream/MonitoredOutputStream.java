/*
 * Wraps an output stream and tells registered monitors about each write, flush and close after the
 * wrapped stream has handled it. Bulk writes are reported as one array per call. If the wrapped
 * stream throws, the monitors are not called for that operation.
 */
package com.drasalor.common.tools.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonitoredOutputStream extends FilterOutputStream {

    private final List<IOutputStreamMonitor> monitors = new ArrayList<IOutputStreamMonitor>();

    public MonitoredOutputStream(OutputStream os) {
        super(os);
    }

    public void addMonitor(IOutputStreamMonitor monitor) {
        synchronized (monitors) {
            monitors.add(monitor);
        }
    }

    public void removeMonitor(IOutputStreamMonitor monitor) {
        synchronized (monitors) {
            monitors.remove(monitor);
        }
    }

    @Override
    public void write(int b)
            throws IOException {
        // Only the low 8 bits of b are written and reported, so write(0x1ff) reports the byte
        // 0xff.
        super.write(b);
        for (IOutputStreamMonitor monitor : monitors) {
            monitor.bytesWritten(this, new byte[] { (byte) b });
        }
    }

    @Override
    public void write(byte[] b)
            throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len)
            throws IOException {
        // The slice is copied before writing, so monitors get their own array whatever the caller
        // later does to b.
        byte[] copy = Arrays.copyOfRange(b, off, off + len);
        out.write(b, off, len); // not super.write, which reports each byte through write(int)
        for (IOutputStreamMonitor monitor : monitors) {
            monitor.bytesWritten(this, copy);
        }
    }

    @Override
    public void flush()
            throws IOException {
        // The wrapped stream is flushed first, then monitors are told.
        super.flush();
        for (IOutputStreamMonitor monitor : monitors) {
            monitor.flushed(this);
        }
    }

    @Override
    public void close()
            throws IOException {
        // FilterOutputStream.close calls the overridden flush before closing the wrapped stream,
        // so monitors normally see flushed just before closed.
        super.close();
        for (IOutputStreamMonitor monitor : monitors) {
            monitor.closed(this);
        }
    }
}
