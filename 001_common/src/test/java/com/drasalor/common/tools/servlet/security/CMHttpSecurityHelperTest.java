/*
 * Starts Jetty on a free loopback port with one servlet. The servlet guards every GET with
 * CMHttpSecurityHelper's Basic-auth check, then counts visits and keeps a map in cookies through
 * CookieUtils. A java.net.http client with an accept-all CookieManager calls it repeatedly, so
 * cookies set by one response are sent with the next request. The response bodies show the counter
 * and the map read back. The server and URL are static, started once before all tests and stopped
 * after them.
 */
package com.drasalor.common.tools.servlet.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.http.CookieUtils;
import com.drasalor.common.tools.http.HttpBasicAuthentication;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Basic-auth gate and cookies of a jakarta.servlet application, run in Jetty on loopback.
 */
class CMHttpSecurityHelperTest {

   private static Server server;
   private static String url;

   /** The application's servlet: a Basic-auth gate, a visit counter cookie and a map cookie. */
   public static class GateServlet extends HttpServlet {
      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
         // checkAuthorization answers a failed check itself and returns false, so the servlet only
         // returns. The password contains ':', so ann gets in only if the credentials are split at
         // the first colon.
         if (!CMHttpSecurityHelper.checkAuthorization(req, resp, (user, pw) -> "ann".equals(user) && "pw:1".equals(pw)))
            return;
         String visits = CookieUtils.getCookie("visits", req);
         // The counter starts at 1 with no cookie and grows by one per request.
         int n = visits == null ? 1 : Integer.parseInt(visits) + 1;
         CookieUtils.addCookie("visits", String.valueOf(n), 3600, resp);
         Map<String, String> prefs = CookieUtils.getCookieMap("prefs", req);
         // On the first visit the map cookie is set. Its value "dark; mode" contains a semicolon,
         // and the second request expects it back whole.
         if (prefs == null)
            CookieUtils.addCookieMap("prefs", Map.of("lang", "de", "theme", "dark; mode"), 3600, resp);
         else if (req.getParameter("forget") != null)
            CookieUtils.removeCookie("prefs", resp);
         // The TreeMap sorts the keys so the printed map is always lang then theme.
         resp.getWriter().print(n + " " + (prefs == null ? "-" : new TreeMap<>(prefs)));
      }
   }

   @BeforeAll
   static void start() throws Exception {
      // Port 0 lets the system pick a free port, which is read back from the connector after
      // start.
      server = new Server(new InetSocketAddress("127.0.0.1", 0));
      ServletContextHandler context = new ServletContextHandler();
      context.addServlet(new ServletHolder(new GateServlet()), "/gate");
      server.setHandler(context);
      server.start();
      url = "http://127.0.0.1:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort() + "/gate";
   }

   @AfterAll
   static void stop() throws Exception {
      server.stop();
   }

   @Test
   void gateChallengesAndCookiesRoundTrip() throws Exception {
      HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).build();
      HttpResponse<String> denied = client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
      // Without credentials the gate answers 401 with a Basic challenge for realm "test".
      assertEquals(401, denied.statusCode());
      assertEquals("BASIC realm=\"test\"", denied.headers().firstValue("WWW-Authenticate").orElse(null));
      assertEquals(401, get(client, url, "ann", "wrong").statusCode());

      assertEquals("1 -", get(client, url, "ann", "pw:1").body());
      assertEquals("2 {lang=de, theme=dark; mode}", get(client, url, "ann", "pw:1").body());
      // Request 3 still sees the map it sent; request 4 sees none because request 3 removed the
      // cookie.
      assertEquals("3 {lang=de, theme=dark; mode}", get(client, url + "?forget", "ann", "pw:1").body());
      assertEquals("4 -", get(client, url, "ann", "pw:1").body());
   }

   private static HttpResponse<String> get(HttpClient client, String url, String user, String pw) throws Exception {
      // Sends the Authorization header built by HttpBasicAuthentication on every request; nothing
      // else in the client supplies credentials.
      return client.send(HttpRequest.newBuilder(URI.create(url)).header("Authorization", HttpBasicAuthentication.getHeader(user, pw)).build(),
            HttpResponse.BodyHandlers.ofString());
   }
}
