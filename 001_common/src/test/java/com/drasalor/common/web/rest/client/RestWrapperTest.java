package com.drasalor.common.web.rest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.web.rest.exceptions.RestException;
import com.drasalor.common.web.rest.exceptions.UnauthorizedException;
import com.drasalor.common.web.rest.model.BaseApiModel;
import com.drasalor.common.web.rest.model.UriApiModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.glassfish.jersey.apache5.connector.Apache5ConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RestWrapper against a loopback REST peer that keeps the XML it is sent under /items/{id}.
 */
class RestWrapperTest {

   private static HttpServer server;
   private static String base;
   private static final Map<String, byte[]> items = new ConcurrentHashMap<>();
   private static final AtomicInteger next = new AtomicInteger();

   @BeforeAll
   static void start() throws IOException {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/api/items", RestWrapperTest::items);
      server.createContext("/api/secret", ex -> send(ex, 403, "text/plain", "no access".getBytes()));
      server.start();
      base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
   }

   @AfterAll
   static void stop() {
      server.stop(0);
   }

   private static void items(HttpExchange ex) throws IOException {
      String path = ex.getRequestURI().getPath();
      String id = path.substring(path.lastIndexOf('/') + 1);
      byte[] body = ex.getRequestBody().readAllBytes();
      switch (ex.getRequestMethod()) {
      case "POST":
         id = "i" + next.incrementAndGet();
         items.put(id, body);
         send(ex, 201, "text/plain", id.getBytes());
         return;
      case "PUT":
      case "PATCH":
         if (items.replace(id, body) != null) {
            send(ex, 200, "application/xml", body);
            return;
         }
         break;
      case "GET":
         if (items.containsKey(id)) {
            send(ex, 200, "application/xml", items.get(id));
            return;
         }
         break;
      case "DELETE":
         if (items.remove(id) != null) {
            send(ex, 204, null, null);
            return;
         }
         break;
      }
      send(ex, 404, "text/plain", ("no item " + id).getBytes(StandardCharsets.UTF_8));
   }

   private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
      if (type != null)
         ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, body == null ? -1 : body.length);
      if (body != null)
         ex.getResponseBody().write(body);
      ex.close();
   }

   private static BaseApiModel model(String rel, long id) {
      BaseApiModel model = new BaseApiModel();
      model.addLink(new UriApiModel.Builder(rel).path("items").path(id).param("q", "a b").build());
      return model;
   }

   @Test
   void crudWithEntitiesAndErrors() {
      RestWrapper rest = new RestWrapper(base, "test-agent");
      String id = rest.postEntity(model("self", 1), String.class, "items");
      BaseApiModel got = rest.getEntity(BaseApiModel.class, "items", id);
      assertEquals("self", got.getLinks().get(0).getRel());
      assertEquals("items/1?q=a+b", got.getLinks().get(0).getHref());

      rest.postEntity(model("other", 2), "items"); // no result class: the answer is not read
      assertEquals("other", rest.putEntity(model("other", 3), BaseApiModel.class, "items", id).getLinks().get(0).getRel());
      assertEquals("items/3?q=a+b", rest.getEntity(BaseApiModel.class, "items", id).getLinks().get(0).getHref());
      // HttpURLConnection knows no PATCH: the caller's configuration picks a connector that does
      RestWrapper patching = new RestWrapper(new ClientConfig().connectorProvider(new Apache5ConnectorProvider()), base, null, null);
      assertEquals("patched", patching.patchEntity(model("patched", 4), BaseApiModel.class, "items", id).getLinks().get(0).getRel());
      rest.delete("items", id);

      RestException notFound = assertThrows(RestException.class, () -> rest.getEntity(BaseApiModel.class, "items", id));
      assertEquals("no item " + id, notFound.getMessage());
      assertEquals(404, notFound.getResponse().getStatus());
      assertThrows(UnauthorizedException.class, () -> rest.getEntity(String.class, "secret"));
      assertNull(rest.delete(String.class, "items", "i2"));
   }
}
