/*
 * Static XML helpers for number and byte encodings in XML text, character escaping and tag-name
 * checks, DOM parsing with XPath lookups, JAXB marshalling, StAX and SAX reader setup, schema
 * validation and an HTML comparison via jsoup. Doubles travel as two hex halves or a hex float,
 * and buffers travel as space-separated hex pairs. The DOM, StAX, SAX and schema paths each turn
 * off external entities or DOCTYPE handling before reading. Every XPath helper goes through
 * getNodeList, and both JAXB paths get their context from the shared cache in getJAXBContext.
 */
package com.drasalor.common.tools.xml;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ComoRuntimeException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.types.CMBuffer;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.Strings;
import org.jsoup.Jsoup;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Has only static members; its shared mutable state is the XPath factory and the JAXB context
 * cache.
 */
public class XmlTools {

   static {
      // use the default DTM manager implementation
      System.setProperty("org.apache.xml.dtm.DTMManager", "org.apache.xml.dtm.ref.DTMManagerDefault");
   }

   /**
    * Body of a regex character class, without the brackets, listing the characters allowed first
    * in a tag name: colon, ASCII letters, underscore and BMP ranges; it is kept bare so the inner
    * set can extend it.
    */
   private static final String XML_TAG_START_CHARS = "\\:A-Z_a-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-"
         + "\\u037D\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF"
         + "\\uFDF0-\\uFFFD";

   private static final String XML_TAG_START_ALLOWED_PATTERN = "[" + XML_TAG_START_CHARS + "]";

   /**
    * Adds the characters allowed after the first: hyphen, period, digits, middle dot and two
    * combining ranges.
    */
   private static final String XML_TAG_INNER_CHARS = XML_TAG_START_CHARS + "\\-\\.0-9\\u00B7\\u0300-\\u036F"
         + "\\u203F-\\u2040";

   private static final String XML_TAG_CHARS_ALLOWED_PATTERN = "[" + XML_TAG_INNER_CHARS + "]";

   /**
    * Negated class used by cleanTagName to find each character that must be replaced.
    */
   private static final String XML_TAG_CHARS_DISALLOWED_PATTERN = "[^" + XML_TAG_INNER_CHARS + "]";

   /**
    * Lower-case digit table indexed by a nibble value 0..15 in bufferToHex.
    */
   private static final String hexChars = "0123456789abcdef";

   /**
    * Created after the static block has set the DTM manager property, because static initialisers
    * run in textual order; a new XPath is made from it for each evaluation.
    */
   private static XPathFactory xPathFactory = XPathFactory.newInstance();

   /**
    * One JAXBContext per bound class, filled lazily; a plain HashMap, so every access goes through
    * the lock in getJAXBContext.
    */
   private static Map<Class<?>, JAXBContext> contexts = new HashMap<>();

   /**
    * Throws NumberFormatException on bad digits or overflow; in hex mode "ff" gives 255.
    */
   public static long stringToLong(String value, boolean hexFormat) {
      long result;
      if (hexFormat)
         result = Long.parseLong(value, 16);
      else
         result = Long.parseLong(value);

      return result;
   }


   /**
    * Reads either form written by doubleToString: two hex halves split at the first space, or any
    * text Double.parseDouble accepts, including the hex float "0x1.0p0".
    */
   public static double stringToDouble(String value) {
      double result = 0;
      int start = 0;
      int end = -1;
      if ((end = value.indexOf(" ", 0)) != -1) {
         String highValue = value.substring(start, end);
         // Each half is masked to 32 bits so only its low word can land in the final bit pattern.
         long high = 0xFFFFFFFFL & stringToLong(highValue, true);
         String lowValue = value.substring(end + 1, value.length());
         long low = 0xFFFFFFFFL & stringToLong(lowValue, true);
         // Example: "3ff00000 0" gives high 0x3FF00000 and low 0, so bits are 0x3FF0000000000000,
         // which is 1.0.
         long bits = (high << 32) + low;
         result = Double.longBitsToDouble(bits);
      } else
         result = Double.parseDouble(value);
      return result;
   }


   /**
    * Fixed format writes the raw IEEE bits as two unpadded hex words; 1.0 becomes "3ff00000 0".
    * Otherwise the Java hex float text "0x1.0p0" is returned, which keeps every bit.
    */
   public static String doubleToString(double value, boolean fixedFormat) {
      String result = "0";
      if (fixedFormat) {
         long bits = Double.doubleToLongBits(value);
         long low = 0xFFFFFFFFL & bits;
         String lowValue = Long.toHexString(low);
         // The shift binds tighter than the mask, so this masks the top 32 bits after moving them
         // down.
         long high = (0xFFFFFFFFL & bits >> 32);
         String highValue = Long.toHexString(high);
         result = highValue + " " + lowValue;
      } else
         result = Double.toHexString(value);
      return result;
   }


   /**
    * Writes each byte as two lower-case hex digits with one space between bytes, so {0x0A, 0xFF}
    * becomes "0a ff"; an empty buffer gives "".
    */
   public static String bufferToHex(CMBuffer buffer) {
      byte[] byteArr = buffer.get();
      char[] charArr = hexChars.toCharArray();
      // Three chars per byte covers two digits and a separator, one more than needed.
      StringBuilder builder = new StringBuilder(byteArr.length * 3);
      for (int index = 0; index < byteArr.length; index++) {
         byte symbol = byteArr[index];
         if (index != 0)
            builder.append(' ');
         // The mask removes sign extension: byte 0xFF is -1, -1 >> 4 is still -1, and & 0xF gives
         // 15.
         builder.append(charArr[(symbol >> 4) & 0xF]);
         builder.append(charArr[symbol & 0xF]);
      }
      return builder.toString();
   }


   /**
    * Reverses bufferToHex, also accepting upper-case digits; the empty string yields a zero-length
    * buffer, and any other shape throws ComoException.
    */
   public static CMBuffer hexToBuffer(String value) throws ComoException {
      int bufferSize = 0;
      if (value.length() > 0) {
         // Valid text has n pairs and n-1 spaces, so its length is 3n-1; "0a ff" has length 5 and
         // 6 / 3 gives 2 bytes.
         if ((value.length() + 1) % 3 != 0) {
            throw new ComoException("Syntax error in the xml hex decoding", ErrorType.UNDEFINED);
         }
         bufferSize = (value.length() + 1) / 3;
      }
      int byteIndex = 0;
      int byteCount = 0;
      short byteValue = 0;
      short tempValue = 0;

      CMBuffer buffer = new CMBuffer(bufferSize);
      byte[] byteArr = buffer.get();
      // Non-ASCII characters encode to bytes outside the digit ranges and so fail at the syntax
      // check below.
      byte[] valueArr = value.getBytes();

      for (int index = 0; index < valueArr.length; index++) {
         short charValue = (short) valueArr[index];
         // byteCount walks 0, 1, 2: the first digit fills the high nibble, the second completes
         // the byte, and position 2 must be a space before counting restarts.
         if (byteCount < 2) {
            if (charValue >= 48 && charValue <= 57)
               tempValue = (short) (charValue - 48);
            else if (charValue >= 65 && charValue <= 70)
               tempValue = (short) (charValue - 65 + 10);
            else if (charValue >= 97 && charValue <= 102)
               tempValue = (short) (charValue - 97 + 10);
            else {
               throw new ComoException("Syntax error in the xml hex decoding", ErrorType.UNDEFINED);
            }
            if (byteCount == 0)
               byteValue = (short) (tempValue << 4);
            else {
               byteValue += tempValue;
               byteArr[byteIndex++] = (byte) byteValue;
            }
            byteCount++;
         } else {
            byteCount = 0;
            if (charValue != 32)
               throw new ComoException("Syntax error in the xml hex decoding", ErrorType.UNDEFINED);
         }
      }
      // Rejects a non-empty result whose last pair is incomplete.
      if ((byteIndex != 0) && (byteCount != 2))
         throw new ComoException("Syntax error in the xml hex decoding", ErrorType.UNDEFINED);
      return buffer;
   }


   /*******************************************************************
    * Escapes the specified string to make it a valid XML string. This
    * method properly escapes the following characters:<br>
    * & (ampersand),<br>
    * < (left angle bracket),<br>
    * > (right angle bracket),<br>
    * " (quote),<br>
    * ' (apostrophe),<br>
    * 0x09 (tab).
    * 
    * @param value
    *           - the non-null String that requires escaping.
    ********************************************************************/
   public static String stringToXml(String value) {
      // The length is only a starting capacity; each escaped character makes the output longer.
      StringBuilder buf = new StringBuilder(value.length());
      int count = value.length();
      for (int index = 0; index < count; index++) {
         char symbol = value.charAt(index);
         String sequance = charToXml(symbol);
         buf.append(sequance);
      }
      return buf.toString();
   }


   /**
    * Escapes one character; the result is one to six chars long, for example '<' gives "&lt;" and
    * 'a' gives "a".
    */
   public static String charToXml(char symbol) {
      StringBuilder buf = new StringBuilder();
      switch (symbol) {
         case '&':
            buf.append("&amp;");
            break;
         case '<':
            buf.append("&lt;");
            break;
         case '>':
            buf.append("&gt;");
            break;
         case '\"':
            buf.append("&quot;");
            break;
         case '\'':
            buf.append("&apos;");
            break;
         // A tab becomes "&#9;". Other control characters, including LF and CR, are copied
         // unchanged.
         case '\t':
            buf.append("&#");
            buf.append((int) symbol);
            buf.append(";");
            break;
         default:
            buf.append(symbol);
      }
      return buf.toString();
   }


   /**
    * Checks one UTF-16 unit only; an empty name throws StringIndexOutOfBoundsException from
    * substring.
    */
   public static boolean isValidStartCharacter(String tagName) {
      String firstChar = tagName.substring(0, 1);
      return firstChar.matches(XML_TAG_START_ALLOWED_PATTERN);
   }


   public static boolean isValidTagName(String tagName) {
      // The start check matters because the inner set also admits digits, hyphen and period;
      // "1abc" fails while "a-b.c" passes.
      return isValidStartCharacter(tagName) && tagName.matches(XML_TAG_CHARS_ALLOWED_PATTERN + "*");
   }


   public static String cleanTagName(String tagName) {
      // Replaces every disallowed character with '_', so "a b/c" becomes "a_b_c"; a digit or
      // hyphen first is allowed here, so "1a" stays "1a".
      return tagName.replaceAll(XML_TAG_CHARS_DISALLOWED_PATTERN, "_");
   }


   /**
    * Forces UTF-8 and never validates; with a null resolver the parse falls through to
    * EmptyEntityResolver.
    */
   public static Document parseUTF8(InputStream bIn, EntityResolver er) throws IOException {
      InputSource src = new InputSource(bIn);
      src.setEncoding("UTF-8");
      return parse(src, false, er);
   }


   public static Document parse(InputSource input) throws IOException {
      return parse(input, null);
   }


   /**
    * Validation is switched on exactly when a resolver is given.
    */
   public static Document parse(InputSource input, EntityResolver er) throws IOException {
      return parse(input, er != null, er);
   }


   /**
    * Resolver choice: a given resolver also gets a LoggingErrorHandler, no resolver without
    * validation gets EmptyEntityResolver, and no resolver with validation keeps the builder's
    * default.
    */
   public static Document parse(InputSource input, boolean validate, EntityResolver er) throws IOException {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setValidating(validate);
         // External general and parameter entities and XInclude are off for every mode, whatever
         // the resolver.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setXIncludeAware(false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         if (er != null) {
            builder.setEntityResolver(er);
            builder.setErrorHandler(new LoggingErrorHandler());

         } else if (!validate) {
            builder.setEntityResolver(new EmptyEntityResolver());
         }
         return builder.parse(input);

      } catch (ParserConfigurationException e) {
         // Both wrappers keep only the message text; the original exception is not attached as the
         // cause.
         throw new IOException("DOM builder failed: " + e.getMessage());
      } catch (SAXException e) {
         throw new IOException("SAX parsing failed: " + e.getMessage());
      }
   }


   /**
    * Evaluates the expression relative to source and returns the matched nodes; a bad expression
    * becomes IOException.
    */
   public static NodeList getNodeList(String expression, Node source) throws IOException {
      XPath xpath = xPathFactory.newXPath();
      try {
         return (NodeList) xpath.evaluate(expression, source, XPathConstants.NODESET);

      } catch (XPathExpressionException e) {
         throw new IOException("XPath error: " + e.getMessage());
      }
   }


   public static Iterator<Node> getNodeListIterator(String expression, Node source) throws IOException {
      return new NodeListIterator(XmlTools.getNodeList(expression, source));
   }


   /**
    * The tag name is used as an XPath relative to element, so "entry" matches direct children
    * named entry; no match throws with a path such as "config/entry".
    */
   public static NodeList getElementsChecked(Node element, String tagName) throws IOException {
      if (element == null) {
         throw new IllegalArgumentException("Element missing.");
      }
      if ((tagName == null) || tagName.isEmpty()) {
         throw new IllegalArgumentException("Tag name missing.");
      }
      NodeList nodeList = XmlTools.getNodeList(tagName, element);
      if (nodeList.getLength() == 0) {
         throw new IOException("Element '" + element.getNodeName() + "/" + tagName + "' missing.");
      }
      return nodeList;
   }


   /**
    * Same lookup, returning the first match in document order, or null when nothing matches.
    */
   public static Node getFirstChild(Node element, String tagName) throws IOException {
      if (element == null) {
         throw new IllegalArgumentException("Element missing.");
      }
      if ((tagName == null) || tagName.isEmpty()) {
         throw new IllegalArgumentException("Tag name missing.");
      }
      NodeList nodeList = XmlTools.getNodeList(tagName, element);
      return (nodeList.getLength() > 0) ? nodeList.item(0) : null;
   }


   public static Element addChild(Node parent, String tagName) {
      // The parent must belong to a document, since a Document node itself has no owner document;
      // the child is appended last.
      Element child = parent.getOwnerDocument().createElement(tagName);
      parent.appendChild(child);
      return child;
   }


   /**
    * Returns null when there is no match, while the (expression, source) overload below returns
    * "".
    */
   public static String getTextContent(Node parent, String tagName) throws IOException {
      Node child = getFirstChild(parent, tagName);
      return (child != null) ? child.getTextContent() : null;
   }


   public static String getAttributeChecked(Element element, String attrName) throws IOException {
      if (element == null) {
         throw new IllegalArgumentException("Element missing.");
      }
      if ((attrName == null) || attrName.isEmpty()) {
         throw new IllegalArgumentException("Attribute name missing.");
      }
      // Uses the attribute node so a present but empty attribute returns "" and only an absent one
      // throws, for example "item@id".
      Attr attr = element.getAttributeNode(attrName);
      if (attr == null) {
         throw new IOException("Attribute '" + element.getNodeName() + "@" + attrName + "' missing.");
      }
      return attr.getNodeValue();
   }


   /**
    * Gives text only when exactly one node matches; no match or several matches both give "".
    */
   public static String getTextContent(String expression, Node source) throws IOException {
      NodeList nodeList = XmlTools.getNodeList(expression, source);
      String textContent = null;
      if (nodeList.getLength() == 1) {
         Node node = nodeList.item(0);
         textContent = node.getTextContent();
      }
      if (textContent == null) {
         textContent = "";
      }
      return textContent;
   }


   /**
    * Keeps document order and skips nodes whose text content is null, such as a Document node.
    */
   public static List<String> getTextContents(String expression, Node source) throws IOException {
      NodeList nodeList = XmlTools.getNodeList(expression, source);
      List<String> textContents = new ArrayList<>();
      int n = nodeList.getLength();
      for (int i = 0; i < n; i++) {
         Node node = nodeList.item(i);
         String textContent = node.getTextContent();
         if (textContent != null) {
            textContents.add(textContent);
         }
      }
      return textContents;
   }


   /**
    * Reads as UTF-8 and closes the file it opened in the finally block; a failed close is only
    * logged, so the parsed result still returns.
    */
   public static <T> T unmarshal(File file, Class<T> clazz) throws ComoException {
      try {
         InputSource input = newInputSource(file, "UTF-8");
         try {
            return unmarshal(input, clazz);

         } finally {
            try {
               input.getByteStream().close();

            } catch (IOException e) {
               Logger.APPLICATION.error("Closing input file failed.", e);
            }
         }

      } catch (FileNotFoundException e) {
         throw new ComoException("File not found: " + file, ErrorType.IO_EXCEPTION, e);
      }
   }


   /**
    * The caller owns the stream opened here and must close it, for example through
    * input.getByteStream().
    */
   public static InputSource newInputSource(File file, String encoding) throws FileNotFoundException {
      InputStream is = new FileInputStream(file);
      return newInputSource(is, encoding);
   }


   /**
    * Does not close the stream; it stays with the caller.
    */
   public static <T> T unmarshal(InputStream is, Class<T> clazz) throws ComoException {
      InputSource input = newInputSource(is, "UTF-8");
      return unmarshal(input, clazz);
   }


   public static InputSource newInputSource(InputStream is, String encoding) {
      InputSource input = new InputSource(is);
      input.setEncoding(encoding);
      return input;
   }


   /**
    * Builds each context once and reuses it; if creation fails the ComoRuntimeException escapes,
    * no entry is stored, and the next call tries again.
    */
   public static JAXBContext getJAXBContext(Class<?> clazz) {

      synchronized (contexts) {
         return contexts.computeIfAbsent(clazz, c -> {
            try {
               return JAXBContext.newInstance(c);
            } catch (JAXBException e) {
               throw new ComoRuntimeException(e);
            }
         });
      }
   }


   public static <T> T unmarshal(InputSource input, Class<T> clazz) throws ComoException {
      try {
         JAXBContext jaxbContext = getJAXBContext(clazz);
         Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

         // The SAX reader from createXMLReader rejects DOCTYPE declarations, and the class-based
         // resolver is set before parsing begins.
         XMLReader reader = createXMLReader(true);
         reader.setEntityResolver(new ClassEntityResolver(clazz));
         SAXSource source = new SAXSource(reader, input);
         // Passing the class binds the root element to it whatever the root's name, so the
         // JAXBElement wrapper is unwrapped to the value.
         JAXBElement<T> jaxbObj = unmarshaller.unmarshal(source, clazz);
         return jaxbObj.getValue();

      } catch (JAXBException e) {
         throw new ComoException("Unmarshalling object failed.", ErrorType.DESERIALIZATION_ERROR, e);

      } catch (SAXException e) {
         throw new ComoException("Unmarshalling object failed.", ErrorType.DESERIALIZATION_ERROR, e);
      }
   }


   /**
    * FileNotFoundException must be caught before IOException since it is a subclass; other I/O
    * errors, including on close, are only logged, while ComoException from marshalling passes
    * through.
    */
   public static void marshal(Object obj, File file) throws ComoException {
      try (OutputStream os = new FileOutputStream(file)) {
         marshal(obj, os);

      } catch (FileNotFoundException e) {
         throw new ComoException("File not found: " + file, ErrorType.IO_EXCEPTION, e);

      } catch (IOException e) {
         Logger.APPLICATION.error("Closing output file failed.", e);
      }
   }


   public static void marshal(Object obj, OutputStream os) throws ComoException {
      try {
         Class<?> clazz = obj.getClass();
         // A JAXBElement is bound through its declared type, because the wrapper class itself has
         // no JAXB mapping.
         if (obj instanceof JAXBElement) {
            JAXBElement<?> jaxbObj = (JAXBElement<?>) obj;
            clazz = jaxbObj.getDeclaredType();
         }
         JAXBContext jaxbContext = getJAXBContext(clazz);
         Marshaller marshaller = jaxbContext.createMarshaller();

         // Output is indented and declared UTF-8; the stream is left open for the caller.
         marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
         marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
         marshaller.marshal(obj, os);

      } catch (JAXBException e) {
         throw new ComoException("Marshalling object failed.", ErrorType.SERIALIZATION_ERROR, e);
      }
   }


   public static XMLGregorianCalendar toXMLGregorianCalendar(Date date) throws ComoException {
      // The calendar uses the JVM default time zone, so the result carries that zone's offset.
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(date);
      try {
         return DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
      } catch (DatatypeConfigurationException e) {
         throw new ComoException("Marshalling date object failed.", ErrorType.SERIALIZATION_ERROR, e);
      }
   }


   public static Date toDate(XMLGregorianCalendar xmlDate) {
      // Round-trips with toXMLGregorianCalendar as a point in time.
      return xmlDate.toGregorianCalendar().getTime();
   }


   public static boolean isNonPrintable(char c) {
      // True for C0 controls other than tab, LF and CR, the only ones XML 1.0 allows; 0x00 and
      // 0x1B give true, while 0x09 and anything from 0x20 up give false.
      return (c < 0x20) && (c != 0x09) && (c != 0xA) && (c != 0xD);
   }


   public static XMLStreamReader createXMLStreamReader(InputSource input, XMLResolver resolver)
         throws IOException, URISyntaxException, XMLStreamException {
      // DTDs and external entities are off; the resolver, when given, is used by the factory.
      XMLInputFactory factory = XMLInputFactory.newInstance();
      factory.setProperty("javax.xml.stream.supportDTD", false);
      factory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
      if (resolver != null) {
         factory.setXMLResolver(resolver);
      }
      // An existing character stream is used as is; otherwise a reader is built and stored back on
      // the input so the caller can close it there.
      Reader r = input.getCharacterStream();
      if (r == null) {
         String encoding = input.getEncoding();
         if (encoding == null) {
            // The default encoding is written back so the source records what was used.
            encoding = "UTF-8";
            input.setEncoding(encoding);
         }
         InputStream is = input.getByteStream();
         String systemId = input.getSystemId();
         // With no byte stream, the system id is opened as a URL; a bad URI throws
         // URISyntaxException, and a relative one fails in toURL.
         if ((is == null) && (systemId != null)) {
            URI systemUri = new URI(systemId);
            is = systemUri.toURL().openStream();
            input.setByteStream(is);
         }
         if (is == null) {
            throw new IllegalArgumentException("No input source.");
         }
         r = new InputStreamReader(is, encoding);
         input.setCharacterStream(r);
      }
      return factory.createXMLStreamReader(r);
   }


   /**
    * Namespaces are on and namespace-prefixes makes xmlns attributes visible; validation follows
    * the argument.
    */
   public static XMLReader createXMLReader(boolean validating) throws SAXException {
      XMLReader parser = XMLReaderFactory.createXMLReader();
      parser.setFeature("http://xml.org/sax/features/validation", validating);
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

      // no DOCTYPE declarations allowed
      parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

      return parser;
   }


   public static void validate(InputSource xmlSource, InputSource xsdSource) throws SAXException, IOException {
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      //prohibit using DTD declared in XML file
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // to prevent external access
      factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
      // Both the schema and the document are read through plain SAX sources; an invalid document
      // is reported as SAXException from validate.
      factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");

      Schema schema = factory.newSchema(new SAXSource(xsdSource));
      Validator validator = schema.newValidator();
      validator.validate(new SAXSource(xmlSource));
   }


   /**
    * Two HTML snippets count as equal when both are null, or when they have the same number of p
    * elements and the same jsoup text, compared case-sensitively.
    */
   public static boolean equalsHtml(String value1, String value2) {
      if ((value1 == null) && (value2 == null)) {
         return true;
      }
      if ((value1 == null) || (value2 == null)) {
         return false;
      }

      org.jsoup.nodes.Document doc1 = Jsoup.parse(value1);
      org.jsoup.nodes.Document doc2 = Jsoup.parse(value2);
      Tag filter = Tag.valueOf("p");

      // The paragraph count tells line breaks apart: "<p>a</p><p>b</p>" and "<p>a b</p>" both give
      // text "a b" but have 2 and 1 paragraphs.
      int linesCount1 = countChilderen(doc1, filter);
      int linesCount2 = countChilderen(doc2, filter);

      // jsoup text collapses whitespace and drops markup, so "<b>a</b> b" and "a  <i>b</i>"
      // compare equal.
      String t1 = doc1.text();
      String t2 = doc2.text();

      return ((linesCount1 == linesCount2) && (Strings.CS.equals(t1, t2)));
   }


   /**
    * Starts from the document's top-level elements; a null document counts 0.
    */
   public static int countChilderen(org.jsoup.nodes.Document doc, Tag filter) {
      if (doc != null) {
         Elements children = doc.children();
         return countChilderen(children, filter);
      }
      return 0;
   }


   /**
    * Counts matches at this level, then recurses into each child, so each descendant is counted
    * once; html>body>(p, div>p) gives 2, and a null filter counts every element.
    */
   public static int countChilderen(Elements children, Tag filter) {
      if (children != null) {
         int count = (filter != null) ?
               children.stream().filter(child -> filter.equals(child.tag())).toList().size() :
               children.size();
         for (org.jsoup.nodes.Element child : children.stream().toList()) {
            count += countChilderen(child.children(), filter);
         }
         return count;
      }
      return 0;
   }
}
