/*
 * Exercises XmlTools as static helpers. The tests cover DOM parsing with a resolver that serves
 * the DTD from this package, XPath and element lookups, and a JAXB round trip of the small Item
 * bean. They also cover escaping and number parsing, XSD validation and a text-level HTML
 * comparison. Inputs pass through src, which wraps a string in a SAX InputSource.
 */
package com.drasalor.common.tools.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.ComoException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlTools: DOM parse with a class-path DTD, XPath helpers, cached JAXB, codecs, XSD, equalsHtml.
 */
class XmlToolsTest {

   /**
    * JAXB maps id to an attribute and name to a child element of item.
    */
   @XmlRootElement(name = "item")
   public static class Item {
      @XmlAttribute public String id;
      @XmlElement public String name;
   }

   private static InputSource src(String xml) {
      return new InputSource(new StringReader(xml));
   }

   @Test
   void parsesValidatesAndQueries() throws IOException {
      // The system id uses the reserved .invalid domain, which never resolves, so any attempt to
      // fetch it would fail the parse.
      String xml = "<?xml version=\"1.0\"?><!DOCTYPE note SYSTEM \"http://nowhere.invalid/note.dtd\">"
            + "<note id=\"n1\"><to>Ann &amp; Bo</to><body>hi</body></note>";
      // the DTD comes from the class path: the system id is never fetched
      Document doc = XmlTools.parse(src(xml), new DtdResolver(XmlToolsTest.class.getPackage(), "note.dtd"));
      // The parser expands &amp;, so the text contains a plain ampersand.
      assertEquals("Ann & Bo", XmlTools.getTextContent(doc.getDocumentElement(), "to"));
      // The XPath selects both children of note in document order.
      assertEquals(List.of("Ann & Bo", "hi"), XmlTools.getTextContents("/note/*", doc));
      assertEquals("n1", XmlTools.getAttributeChecked(doc.getDocumentElement(), "id"));
      // The Checked variants throw IOException when nothing matches, as with the absent cc element
      // here.
      assertThrows(IOException.class, () -> XmlTools.getElementsChecked(doc.getDocumentElement(), "cc"));
   }

   @Test
   void jaxbRoundTripRejectsDoctype() throws ComoException {
      Item item = new Item();
      item.id = "7";
      // The name holds markup characters, so marshalling must escape them and unmarshalling must
      // restore them.
      item.name = "<b>";
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      XmlTools.marshal(item, out);
      Item back = XmlTools.unmarshal(new ByteArrayInputStream(out.toByteArray()), Item.class);
      assertEquals("7", back.id);
      assertEquals("<b>", back.name);
      // The inline DOCTYPE declares an external entity. unmarshal must refuse the DOCTYPE with a
      // ComoException rather than resolve the entity.
      String xxe = "<!DOCTYPE item [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><item id=\"1\"><name>&x;</name></item>";
      assertThrows(ComoException.class, () -> XmlTools.unmarshal(
            new ByteArrayInputStream(xxe.getBytes(StandardCharsets.UTF_8)), Item.class));
   }

   @Test
   void codecsSchemaAndHtml() throws Exception {
      assertEquals("a&lt;b&amp;&quot;", XmlTools.stringToXml("a<b&\""));
      // The true flag reads the string as hexadecimal, so ff gives 255.
      assertEquals(255L, XmlTools.stringToLong("ff", true));
      String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"n\" type=\"xs:int\"/></xs:schema>";
      XmlTools.validate(src("<n>5</n>"), src(xsd));
      // x is not an xs:int, so validation throws.
      assertThrows(SAXException.class, () -> XmlTools.validate(src("<n>x</n>"), src(xsd)));
      // Only the text counts: markup inside one paragraph is ignored, but splitting the words into
      // two paragraphs makes the documents differ.
      assertTrue(XmlTools.equalsHtml("<p>a <b>b</b></p>", "<p>a b</p>"));
      assertFalse(XmlTools.equalsHtml("<p>a</p><p>b</p>", "<p>a b</p>"));
   }
}
