/*
 * Runs a JDK HttpServer on a loopback port as an XML-RPC peer and shares one CMXmlRpcClient
 * pointed at its /RPC2 URL. The /RPC2 handler parses each request with DOM, builds the result in
 * answer from the method name and params, and writes a methodResponse with a newline after tags.
 * Anything thrown while parsing or answering becomes fault 2. The tests round-trip scalars,
 * arrays, structs, untyped values, faults and a non-UTF-8 response, and write then read back a
 * single value.
 */
package com.drasalor.common.tools.xmlrpc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.xml.XmlWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CMXmlRpcClient against a loopback XML-RPC peer that computes its answers from the request and
 * writes them with a line break after each tag, as common XML-RPC servers do.
 */
class CMXmlRpcClientTest {

   private static HttpServer server;
   private static CMXmlRpcClient client;
   private static String url;

   @BeforeAll
   static void start() throws IOException {
      // Port 0 lets the OS pick a free port; the real port is read back once the server has
      // started to build the URL, so no fixed port can collide.
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/RPC2", ex -> {
         String answer;
         try {
            // Parsing from the raw bytes lets the parser honour the request's own encoding. A
            // malformed body, an absent tag or an unparsable number all end in the catch below.
            answer = answer(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                  .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())));
         } catch (Exception e) {
            answer = fault(2, e.toString());
         }
         // "?ISO-8859-1" answers in that charset, declared in the prolog and the Content-Type
         String cs = ex.getRequestURI().getQuery();
         // The query string, when present, names the charset for both the prolog and getBytes.
         // With "?ISO-8859-1" a name like "Größe" is encoded one byte per character, so the client
         // must honour the declaration to read it back.
         byte[] body = ("<?xml version='1.0'" + (cs == null ? "" : " encoding='" + cs + "'") + "?>\n<methodResponse>\n" + answer + "</methodResponse>\n")
               .getBytes(cs == null ? "UTF-8" : cs);
         ex.getResponseHeaders().set("Content-Type", cs == null ? "text/xml" : "text/xml; charset=" + cs);
         // The body is encoded before headers are sent so its exact byte length can go out as
         // Content-Length.
         ex.sendResponseHeaders(200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      server.start();
      url = "http://127.0.0.1:" + server.getAddress().getPort() + "/RPC2";
      client = new CMXmlRpcClient(URI.create(url).toURL());
   }

   @AfterAll
   static void stop() {
      server.stop(0);
   }

   /**
    * Text of the first descendant with that tag; when none exists item(0) is null and the call
    * throws, which the handler turns into fault 2.
    */
   private static String text(Element e, String tag) {
      return e.getElementsByTagName(tag).item(0).getTextContent();
   }

   private static String answer(Document req) {
      String method = text(req.getDocumentElement(), "methodName");
      NodeList params = req.getElementsByTagName("param");
      String value;
      switch (method) {
      case "math.scale": // (double, int) -> double
         // Example: 1.2345678 and 2 give 2.4691356, which the test compares within 1e-12 because
         // the product is a double.
         value = "<double>" + Double.parseDouble(text((Element) params.item(0), "double"))
               * Integer.parseInt(text((Element) params.item(1), "int")) + "</double>";
         break;
      case "list.split": // (string) -> array of strings
         StringBuilder sb = new StringBuilder("<array><data>\n");
         for (String s : text((Element) params.item(0), "string").split(","))
            sb.append("<value><string>").append(s.replace("&", "&amp;").replace("<", "&lt;")).append("</string></value>\n");
         value = sb.append("</data></array>").toString();
         break;
      case "user.greet": // struct {name} -> struct {greeting, length}
         String name = text((Element) params.item(0), "string");
         // The greeting literal is already entity-escaped, so the client should decode "&amp;" to
         // "&"; length is the raw name's length, 3 for "Ann".
         value = "<struct>\n<member>\n<name>greeting</name>\n<value><string>Hello &amp; welcome, " + name
               + "</string></value>\n</member>\n<member>\n<name>length</name>\n<value><int>" + name.length()
               + "</int></value>\n</member>\n</struct>";
         break;
      case "text.plain": // (string) -> the string untyped as a param, an array item and a struct member
         // A value without a type child is a string in XML-RPC. The same untyped value is returned
         // as a top-level param, an array item and a struct member. This case returns directly
         // because it yields three params, not the single one wrapped below.
         String plain = "<value>" + text((Element) params.item(0), "string") + "</value>";
         return "<params>\n<param>\n" + plain + "\n</param>\n<param>\n<value><array><data>\n" + plain
               + "\n</data></array></value>\n</param>\n<param>\n<value><struct>\n<member>\n<name>text</name>\n" + plain
               + "\n</member>\n</struct></value>\n</param>\n</params>\n";
      default:
         // Code 1 marks an unknown method, which the no.such call checks; code 2 comes from the
         // handler's catch.
         return fault(1, "unknown method " + method);
      }
      return "<params>\n<param>\n<value>" + value + "</value>\n</param>\n</params>\n";
   }

   private static String fault(int code, String msg) {
      return "<fault>\n<value><struct>\n<member>\n<name>faultCode</name>\n<value><int>" + code
            + "</int></value>\n</member>\n<member>\n<name>faultString</name>\n<value><string>" + msg
            + "</string></value>\n</member>\n</struct></value>\n</fault>\n";
   }

   @Test
   void valueWrittenInACDataSectionReadsBackAsItsText() throws Exception {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      XmlWriter out = new XmlWriter(buf, "UTF-8");
      new CMXmlRpcValue("a&b<c").write(out);
      out.close();
      CMXmlRpcValue read = new CMXmlRpcValue();
      read.read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(buf.toByteArray())).getDocumentElement());
      assertEquals("a&b<c", read.getString());
   }

   @Test
   void callsAndReadsParamsArraysStructsAndFaults() throws IOException {
      CMXmlRpcMethodCall call = new CMXmlRpcMethodCall("math.scale");
      call.addParam(1.2345678);
      call.addParam(2);
      assertEquals(2.4691356, ((CMXmlRpcValue) client.execute(call).getParams().get(0)).getDouble(), 1e-12);

      call = new CMXmlRpcMethodCall("list.split");
      call.addParam("a,b<c,d");
      CMXmlRpcArray array = (CMXmlRpcArray) client.execute(call).getParams().get(0);
      assertEquals(List.of("a", "b<c", "d"), array.getValues().stream().map(v -> ((CMXmlRpcValue) v).getString()).toList());

      CMXmlRpcStruct user = new CMXmlRpcStruct();
      user.addString("name", "Ann");
      call = new CMXmlRpcMethodCall("user.greet");
      call.addParam(user);
      CMXmlRpcStruct greeting = (CMXmlRpcStruct) client.execute(call).getParams().get(0);
      assertEquals("Hello & welcome, Ann", greeting.getString("greeting"));
      assertEquals(3, greeting.getInteger("length", -1));

      call = new CMXmlRpcMethodCall("text.plain");
      call.addParam("Ann");
      List<CMXmlRpcParam> plain = client.execute(call).getParams();
      assertEquals("Ann", ((CMXmlRpcValue) plain.get(0)).getString());
      assertEquals("Ann", ((CMXmlRpcValue) ((CMXmlRpcArray) plain.get(1)).getValues().get(0)).getString());
      assertEquals("Ann", ((CMXmlRpcStruct) plain.get(2)).getString("text"));

      CMXmlRpcMethodResponse fault = client.execute(new CMXmlRpcMethodCall("no.such"));
      assertEquals(1, fault.getFaultCode());
      assertEquals("unknown method no.such", fault.getFaultString());
      // The query makes the server answer in ISO-8859-1, declared in prolog and Content-Type. The
      // non-ASCII method name echoed in the fault string matches only if the client decodes by
      // that declaration.
      fault = new CMXmlRpcClient(URI.create(url + "?ISO-8859-1").toURL()).execute(new CMXmlRpcMethodCall("Größe"));
      assertEquals("unknown method Größe", fault.getFaultString());
   }
}
