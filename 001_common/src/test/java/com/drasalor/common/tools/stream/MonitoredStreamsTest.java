/*
 * Wraps a byte sink and a byte source in monitored streams whose listeners append every event to a
 * StringBuilder, so the order of events can be checked as one string. The output side writes
 * through a DataOutputStream. The input side mixes a single read, a skip and a full read through
 * InputStreamTools. The last two parts use InputStreamTools alone: one copies 70000 bytes through
 * NIO channels, the other decrypts an RC4-encrypted buffer while turning it into text.
 */
package com.drasalor.common.tools.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.io.InputStreamTools;
import com.drasalor.common.tools.misc.RC4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Monitored streams report every byte read or written; InputStreamTools copies streams.
 */
class MonitoredStreamsTest {

    @Test
    void monitorsSeeAllBytes() throws Exception {
        StringBuilder seen = new StringBuilder();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        MonitoredOutputStream mos = new MonitoredOutputStream(sink);
        mos.addMonitor(new IOutputStreamMonitor() {
            public void bytesWritten(MonitoredOutputStream m, byte[] bytes) {
                seen.append(new String(bytes, StandardCharsets.US_ASCII));
            }

            public void flushed(MonitoredOutputStream m) {
                seen.append('|');
            }

            public void closed(MonitoredOutputStream m) {
                seen.append('#');
            }
        });
        try (DataOutputStream out = new DataOutputStream(mos)) {
            // The single byte and the two-byte array reach the monitor as separate writes, but the
            // recorded text simply concatenates them.
            out.writeByte('a');
            out.write("bc".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        assertEquals("abc", sink.toString(StandardCharsets.US_ASCII));
        // One flush mark comes from the explicit flush and two more from the close sequence, which
        // flushes before closing. The close mark comes last.
        assertEquals("abc|||#", seen.toString());

        StringBuilder read = new StringBuilder();
        MonitoredInputStream mis = new MonitoredInputStream(new ByteArrayInputStream("xyz-rest".getBytes(StandardCharsets.US_ASCII)));
        mis.addMonitor(new IInputStreamMonitor() {
            public void bytesRead(MonitoredInputStream m, byte[] bytes) {
                read.append(new String(bytes, StandardCharsets.US_ASCII));
            }

            public void skipped(MonitoredInputStream m, long count) {
                read.append('<').append(count).append('>');
            }

            public void closed(MonitoredInputStream m) {
                read.append('#');
            }
        });
        mis.read();
        mis.skip(1);
        String rest = InputStreamTools.toString(mis, "US-ASCII");
        mis.close();
        assertEquals("z-rest", rest);
        // The single read reports x, the skip reports its count as <1>, the remaining bytes arrive
        // through the full read, and close adds #.
        assertEquals("x<1>z-rest#", read.toString());

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The zero-filled input is first copied into memory, then moved channel to channel. Only
        // the total length is compared, so every byte must survive whatever chunking happens in
        // between.
        InputStreamTools.fastChannelCopy(Channels.newChannel(InputStreamTools.copy(new ByteArrayInputStream(new byte[70000]))),
                Channels.newChannel(copy));
        assertEquals(70000, copy.size());

        // RC4 on the wire: the reading side decrypts with the same key
        byte[] secret = "Grüße".getBytes(StandardCharsets.UTF_8);
        // The buffer is encrypted in place, so secret holds ciphertext afterwards. A fresh RC4
        // with the same key produces the same keystream and reverses it.
        new RC4(new short[] { 1, 2, 3 }).cryptByteArrIntrinsic(secret);
        assertEquals("Grüße", InputStreamTools.toString(new ByteArrayInputStream(secret), new RC4(new short[] { 1, 2, 3 }), "UTF-8"));
    }
}
