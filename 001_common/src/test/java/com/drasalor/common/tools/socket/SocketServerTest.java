/*
 * Runs a loopback round trip. An anonymous AbstractSocketServer collects everything one client
 * sends and waits for that connection on a background thread. Meanwhile SocketSender retries until
 * the server is listening. The shared StringBuilder is the only state, and it is read only after
 * served.get(), so the server's append has finished before the comparison. A second accept with a
 * short wait checks that a timeout returns false.
 */
package com.drasalor.common.tools.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * One-shot socket server receiving what SocketSender sends on loopback.
 */
class SocketServerTest {

   @Test
   void serverReceivesWhatTheSenderSends() throws Exception {
      int port;
      // The probe socket takes a free ephemeral port and releases it at once, so the server can
      // bind that same number.
      try (ServerSocket probe = new ServerSocket(0)) {
         port = probe.getLocalPort();
      }
      StringBuilder received = new StringBuilder();
      AbstractSocketServer server = new AbstractSocketServer() {
         @Override
         public boolean serve(InputStream in, OutputStream out) {
            try {
               // readAllBytes returns only at end of stream, which comes when the sender closes
               // its side, so the whole message arrives as one string.
               received.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
               return true;
            } catch (IOException e) {
               return false;
            }
         }
      };
      // accept blocks until a client connects or the 5000 ms wait ends, hence the separate thread.
      CompletableFuture<Boolean> served = CompletableFuture.supplyAsync(() -> server.accept(port, 5000));
      boolean sent = false;
      // Up to 50 tries, 20 ms apart, cover the gap of about one second before the server thread is
      // listening.
      for (int i = 0; i < 50 && !sent; i++) {
         sent = SocketSender.send("127.0.0.1", port, "hello über".getBytes(StandardCharsets.UTF_8), 1000);
         if (!sent)
            Thread.sleep(20);
      }
      assertTrue(sent);
      // get waits for serve to finish, so received is complete before it is compared.
      assertTrue(served.get());
      assertEquals("hello über", received.toString());
      assertFalse(server.accept(port, 100)); // nobody connects: the wait times out
   }
}
