/*
 * XmlWriter writes a small document with special characters in an attribute, a text node, an empty
 * element and a mismatched close. XmlReader then replays that output into a second writer.
 * XmlStage writes named fragments to temporary files, assembles them in a chosen order and deletes
 * the files on close. XmlBuffer omits some attribute values and keeps others.
 */
package com.drasalor.common.tools.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * XmlWriter output read back by XmlReader, XmlStage assembling fragments, XmlBuffer typed attributes.
 */
class XmlWriterTest {

   /**
    * Builds the same document either with text escaped by the caller or as a CDATA section; the
    * flag decides both the writer mode and the text passed in.
    */
   private static String write(boolean cdata) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      XmlWriter w = new XmlWriter(out, "UTF-8");
      w.setAutoNewLine(false);
      w.setCDataSections(cdata);
      w.startElement("doc");
      // The quote, less-than, ampersand and apostrophe all come out as entities in the attribute.
      w.addAttribute("q", "a\"<&'");
      w.startElement("t");
      // With CDATA sections off, the text is written unchanged, so the caller passes the entity
      // form itself.
      w.addCData(cdata ? "x < y" : "x &lt; y");
      w.endElement("t");
      w.startElement("empty");
      // An element closed with no content comes out as <empty/>.
      w.endElement("empty");
      // A close whose name does not match the open element throws, and the writer can still close
      // doc afterwards.
      assertThrows(IOException.class, () -> w.endElement("wrong"));
      w.endElement("doc");
      w.close();
      return out.toString(StandardCharsets.UTF_8);
   }

   @Test
   void writesAndReadsBack() throws IOException {
      String xml = write(false);
      assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc q=\"a&quot;&lt;&amp;&apos;\"><t>x &lt; y</t><empty/></doc>",
            xml.replace("\n", "").replace("\r", ""));
      assertTrue(write(true).contains("<t><![CDATA[x < y]]></t>"));

      // XmlReader copies the parsed document into a second writer
      ByteArrayOutputStream copy = new ByteArrayOutputStream();
      // The third argument false suppresses the XML declaration, as the expected copy has no
      // prolog.
      XmlWriter w2 = new XmlWriter(copy, "UTF-8", false);
      w2.setAutoNewLine(false);
      new XmlReader(new XmlReaderHandler(w2), "UTF-8", false).read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      // The reader passes the text of t on as CDATA, so the copy shows a raw less-than sign inside
      // a CDATA section instead of the entity.
      assertEquals("<doc q=\"a&quot;&lt;&amp;&apos;\"><t><![CDATA[x < y]]></t><empty/></doc>", copy.toString(StandardCharsets.UTF_8));
   }

   @Test
   void stageAssemblesInChosenOrder(@TempDir java.io.File dir) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (XmlStage stage = new XmlStage(dir)) {
         for (String id : List.of("a", "b", "c")) {
            XmlWriter w = stage.get(id);
            w.startElement(id);
            w.endElement(id);
         }
         // Asking for id a again returns the same writer, so <again/> follows <a/> within that
         // fragment.
         stage.get("a").startElement("again");
         stage.get("a").endElement("again");
         // Fragments named in arrange come first, in that order; b, which is left out, follows at
         // the end.
         stage.arrange(List.of("c", "a"));
         stage.assemble(out);
      }
      assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><c/><a/><again/><b/>",
            out.toString(StandardCharsets.UTF_8).replace("\n", "").replace("\r", ""));
      // Closing the stage has removed every temporary fragment file.
      assertEquals(0, dir.list().length);
   }

   @Test
   void bufferWritesTypedAttributes() {
      XmlBuffer buf = XmlBuffer.newInstance();
      buf.startElement("row");
      buf.addLong("n", 0, false);
      buf.addDouble("d", 1972.173923, true);
      buf.addString("s", null, false);
      buf.addBool("b", false);
      buf.endElement("row");
      buf.close();
      // The long 0 and the null string produce no attribute, while the double passed with true and
      // the false boolean do.
      assertTrue(buf.toString().endsWith("<row d=\"1972.173923\" b=\"false\"/>"), buf.toString());
   }
}
