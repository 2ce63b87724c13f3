/*
 * Installs a ProxySelector that offers a loopback HttpServer as an HTTP proxy for one host only.
 * It checks that ProxyFinder.getAny returns the first real proxy in the list and that connect goes
 * through that proxy. It also checks that a Basic header set with HttpBasicAuthentication reaches
 * the proxy and parses back with CMHttpSecurityHelper. The default selector is restored and the
 * server stopped in finally, because the selector is global and the server holds a port. A second
 * test covers fixNonProxyHosts and the InetAddressTools parsers.
 */
package com.drasalor.common.tools.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.http.HttpBasicAuthentication;
import com.drasalor.common.tools.servlet.security.CMHttpSecurityHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ProxyFinder through the default ProxySelector to a loopback proxy, host list and address tools,
 * Basic header.
 */
class ProxyFinderTest {

   @Test
   void connectsThroughTheSelectedProxy() throws IOException {
      HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      // The handler echoes the request URI and the Authorization header, so the response shows
      // which request the proxy received.
      proxy.createContext("/", ex -> {
         byte[] body = ("via proxy " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization")).getBytes(StandardCharsets.UTF_8);
         ex.sendResponseHeaders(200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      proxy.start();
      Proxy http = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
      ProxySelector before = ProxySelector.getDefault();
      ProxySelector.setDefault(new ProxySelector() {
         @Override
         public List<Proxy> select(URI uri) {
            // Names under .invalid never resolve, so an answer for remote.invalid can only come
            // from the proxy; NO_PROXY is listed first to check that getAny skips it.
            return "remote.invalid".equals(uri.getHost()) ? List.of(Proxy.NO_PROXY, http) : List.of(Proxy.NO_PROXY);
         }

         @Override
         public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
         }
      });
      try {
         assertEquals(http, ProxyFinder.getAny("http://remote.invalid/a"));
         assertEquals(Proxy.NO_PROXY, ProxyFinder.getAny("http://other.invalid/a"));
         // A string that is not a URI gives no proxy instead of an exception.
         assertFalse(ProxyFinder.isProxy(ProxyFinder.getAny("not a uri")));
         URLConnection con = ProxyFinder.connect(URI.create("http://remote.invalid/doc?x=1").toURL());
         HttpBasicAuthentication.setHeader((java.net.HttpURLConnection) con, "ann", "pw");
         // A request through an HTTP proxy carries the absolute URI, query included, and the
         // expected header is the Basic encoding of ann and pw.
         assertEquals("via proxy http://remote.invalid/doc?x=1 Basic YW5uOnB3", new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      } finally {
         ProxySelector.setDefault(before);
         proxy.stop(0);
      }
      // A password that contains a colon comes back whole, so the header is split only at the
      // first colon.
      assertArrayEquals(new String[] { "ann", "p:w" }, CMHttpSecurityHelper.extractCredentials(HttpBasicAuthentication.getHeader("ann", "p:w")));
   }

   @Test
   void fixesNonProxyHostsAndReadsAddresses() {
      // CIDR entries become wildcard patterns: /16 keeps two octets, /22 expands to the four /24
      // blocks 4 to 7, and /32 becomes the plain address. The repeated /16 is dropped, and x/40,
      // which is not an address, is kept as written.
      assertEquals("localhost|10.1.*|192.168.4.*|192.168.5.*|192.168.6.*|192.168.7.*|10.0.0.7|x/40",
            ProxyFinder.fixNonProxyHosts("localhost|10.1.0.0/16|192.168.4.0/22|10.1.0.0/16|10.0.0.7/32|x/40"));
      assertArrayEquals(new byte[] { (byte) 192, (byte) 168, 0, (byte) 200 }, InetAddressTools.getBytes("192.168.0.200"));
      assertEquals(16, InetAddressTools.getBytes("2001:0db8:0000:0000:0000:0000:0000:0001").length);
      // An octet above 255 makes getBytes return null.
      assertNull(InetAddressTools.getBytes("192.168.0.256"));
      assertEquals("http://host:8080/x", InetAddressTools.insertProtocolIfMissing("host:8080/x"));
      assertTrue(InetAddressTools.insertProtocolIfMissing("HTTPS://h").startsWith("HTTPS://"));
   }
}
