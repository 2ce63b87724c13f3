/*
 * Wraps an input stream and tells every registered monitor about each byte actually delivered,
 * each skip and the close. Every notification happens after the wrapped stream's call returns, so
 * a call that throws reports nothing. Monitors receive this stream and the data, in registration
 * order.
 */
package com.drasalor.common.tools.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonitoredInputStream extends FilterInputStream {

    private final List<IInputStreamMonitor> monitors = new ArrayList<IInputStreamMonitor>();

    public MonitoredInputStream(InputStream is) {
        super(is);
    }

    public void addMonitor(IInputStreamMonitor monitor) {
        synchronized (monitors) {
            monitors.add(monitor);
        }
    }

    public void removeMonitor(IInputStreamMonitor monitor) {
        synchronized (monitors) {
            monitors.remove(monitor);
        }
    }

    @Override
    public int read()
            throws IOException {
        int byteAsInt = super.read();
        // -1 marks end of stream, so nothing is reported then; otherwise each single byte is
        // reported as its own one-element array.
        if (byteAsInt > -1) {
            for (IInputStreamMonitor monitor : monitors) {
                monitor.bytesRead(this, new byte[] { (byte) byteAsInt });
            }
        }
        return byteAsInt;
    }

    @Override
    public int read(byte[] b)
            throws IOException {
        // Routed through the three-argument read so bulk reads are reported there, once per call.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len)
            throws IOException {
        int ret = super.read(b, off, len);
        // Only the ret bytes actually filled are copied, e.g. off 4 and ret 3 copy b[4..6]; a
        // result of 0 or -1 reports nothing, and all monitors share the one copy.
        if (ret > 0) {
            byte[] copy = Arrays.copyOfRange(b, off, off + ret);
            for (IInputStreamMonitor monitor : monitors) {
                monitor.bytesRead(this, copy);
            }
        }
        return ret;
    }

    @Override
    public long skip(long n)
            throws IOException {
        long skipped = super.skip(n);
        // Monitors get the count really skipped, which can be less than n, and are called even
        // when it is 0.
        for (IInputStreamMonitor monitor : monitors) {
            monitor.skipped(this, skipped);
        }
        return skipped;
    }

    @Override
    public void close()
            throws IOException {
        // If the wrapped close throws, no monitor is told about the close.
        super.close();
        for (IInputStreamMonitor monitor : monitors) {
            monitor.closed(this);
        }
    }
}
