/*
 * Each test feeds small inputs with hand-computed expected values to one group of utilities. The
 * groups are: text diff and HTML markup indexing; Bezier sampling, segment mapping, list set
 * operations and unit conversion; a graph with directed and undirected edges, field equality and
 * type codes, and message broadcasting; and loading a JDBC driver from a path and selecting
 * annotated static methods.
 */
package com.drasalor.common.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.annotations.ConfigurableUII;
import com.drasalor.common.tools.annotations.ConfigurableUIIHelper;
import com.drasalor.common.tools.classloading.ClassloadingException;
import com.drasalor.common.tools.classloading.JDBCDriver;
import com.drasalor.common.tools.diff.DiffUtils;
import com.drasalor.common.tools.fields.AbstractField;
import com.drasalor.common.tools.fields.FieldTypesEnum;
import com.drasalor.common.tools.graph.CMEdgeType;
import com.drasalor.common.tools.graph.CMGraph;
import com.drasalor.common.tools.html.HtmlParser;
import com.drasalor.common.tools.math.Bezier;
import com.drasalor.common.tools.math.Segment;
import com.drasalor.common.tools.math.SetOperations;
import com.drasalor.common.tools.message.IMsg;
import com.drasalor.common.tools.message.IntMsg;
import com.drasalor.common.tools.message.MsgBroadcaster;
import com.drasalor.common.tools.units.UnitConverter;
import com.drasalor.common.tools.units.UnitConverter.ExtentUnit;

import com.sksamuel.diffpatch.DiffMatchPatch;

import java.awt.Point;
import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The small utility packages: diff, html, math, units, graph, fields, messages, class loading and
 * annotations.
 */
class ToolsTest {

   @Test
   void textDiffAndHtml() throws Exception {
      List<DiffMatchPatch.Diff> diffs = DiffUtils.getDiffs("the quick fox", "the slow fox");
      StringBuilder deleted = new StringBuilder();
      StringBuilder inserted = new StringBuilder();
      // Sorts each piece by operation, with EQUAL pieces going into a throwaway builder; quick and
      // slow share no characters, so the deleted and inserted texts are exactly those two words.
      for (DiffMatchPatch.Diff diff : diffs) {
         (diff.operation == DiffMatchPatch.Operation.DELETE ? deleted
               : diff.operation == DiffMatchPatch.Operation.INSERT ? inserted : new StringBuilder()).append(diff.text);
      }
      assertEquals("quick", deleted.toString());
      assertEquals("slow", inserted.toString());

      HtmlParser parser = new HtmlParser();
      // Tags are stripped, leaving the text aboth!; text index 3 is the t, which lies inside both
      // b and i.
      parser.parse("a<b>bo<i>th</i></b>!");
      assertEquals("aboth!", parser.getText());
      assertEquals(Set.of("b", "i"), parser.getTagNames(parser.asHtmlIndex(3)));
      // HTML index 1 is the opening bracket of the b tag, so it counts as markup.
      assertTrue(parser.isMarkup(1));
      // A mismatched closing tag and a closing tag that was never opened both throw
      // ParseException.
      assertThrows(ParseException.class, () -> parser.parse("<b>x</i>"));
      assertThrows(ParseException.class, () -> parser.parse("x</b>"));
   }

   @Test
   void mathAndUnits() {
      // Five points give t = 0, 0.25, 0.5, 0.75 and 1; at t = 0.5 the cubic gives x = (0 + 3·0 +
      // 3·100 + 100) / 8 = 50 and y = (0 + 3·100 + 3·100 + 0) / 8 = 75.
      Point[] curve = new Bezier().createPolygon(new Point(0, 0), new Point(0, 100), new Point(100, 100), new Point(100, 0), 5);
      assertEquals(new Point(0, 0), curve[0]);
      assertEquals(new Point(50, 75), curve[2]);
      assertEquals(new Point(100, 0), curve[4]);

      Segment source = new Segment(10, 110);
      // 60 lies halfway from 10 to 110: (60 - 10) / 100 = 0.5.
      assertEquals(0.5, source.getRelative(60), 1e-9);
      // The value 60, halfway along source, maps to 50.5 on Segment(100).
      assertEquals(50.5, new Segment(100).getTransformed(source, 60), 1e-9);

      // Results keep list order, and each call changes the held list: intersection with 2, 3, 4
      // leaves 2, 3; union then adds 5, giving 2, 3, 5; difference removes 2 and 3, leaving 5.
      SetOperations<Integer> set = new SetOperations<Integer>(new ArrayList<Integer>(List.of(1, 2, 3)));
      assertEquals(List.of(2, 3), set.intersection(new ArrayList<Integer>(List.of(2, 3, 4))));
      assertEquals(List.of(2, 3, 5), set.union(new ArrayList<Integer>(List.of(5))));
      assertEquals(List.of(5), set.difference(new ArrayList<Integer>(List.of(2, 3))));

      // 144 points is two inches at 72 points per inch, and 2 × 25.4 = 50.8 millimetres.
      assertEquals(50.8, UnitConverter.convertExtent(ExtentUnit.POINT, ExtentUnit.MILLIMETER, 144), 1e-9);
      // PIXEL takes a resolution: one inch at 300 per inch is 300 pixels.
      assertEquals(300, UnitConverter.convertExtent(ExtentUnit.INCH, ExtentUnit.PIXEL(300), 1), 1e-9);
      // getForName resolves the capitalised name Millimeter to the constant.
      assertEquals(ExtentUnit.MILLIMETER, ExtentUnit.getForName("Millimeter"));
   }

   @Test
   void graphFieldsAndMessages() {
      CMGraph<String, String> graph = new CMGraph<String, String>();
      graph.add("a", "b", "a-b");
      // UNDIRECTED makes b=c reachable from both ends, while a-b stays directed from a to b.
      graph.add("b", "c", "b=c", CMEdgeType.UNDIRECTED);
      assertEquals(List.of("c"), graph.getOutgoing("b"));
      assertEquals(List.of("b"), graph.getOutgoing("c"), "undirected edge leads back");
      // b's incoming vertices are a, through the directed edge, and c, through the undirected one;
      // they are compared as a set because their order is not asserted.
      assertEquals(Set.of("a", "c"), Set.copyOf(graph.getIncoming("b")));
      assertEquals("b=c", graph.getEdge("c", "b"));
      // No edge runs from b back to a, because a-b is directed.
      assertNull(graph.getEdge("b", "a"));
      // Removing b drops both edges attached to it, leaving none.
      graph.removeVertex("b");
      assertEquals(0, graph.getEdgeCount());

      // Two fields built from the same arguments are equal; changing only the type to FLOAT makes
      // them differ.
      AbstractField price = new AbstractField("price", FieldTypesEnum.FIELDTYPE_MONEY, 0, 0, 0, (short) 10, "#.00");
      assertEquals(price, new AbstractField("price", FieldTypesEnum.FIELDTYPE_MONEY, 0, 0, 0, (short) 10, "#.00"));
      assertNotEquals(price, new AbstractField("price", FieldTypesEnum.FIELDTYPE_FLOAT, 0, 0, 0, (short) 10, "#.00"));
      // Type code 4 maps to DATE; code 7 has no constant, so getEnum returns null.
      assertEquals(FieldTypesEnum.FIELDTYPE_DATE, FieldTypesEnum.getEnum((short) 4));
      assertNull(FieldTypesEnum.getEnum((short) 7));

      MsgBroadcaster broadcaster = new MsgBroadcaster();
      List<IMsg> received = new ArrayList<IMsg>();
      broadcaster.addListener(received::add);
      IntMsg one = new IntMsg(1);
      broadcaster.send(one);
      // The null entry in the array is not delivered, so only two messages arrive in all: one, and
      // the message holding 2 and 3.
      broadcaster.send(new IMsg[] { null, new IntMsg(new int[] { 2, 3 }) });
      assertEquals(2, received.size());
      assertTrue(((IntMsg) received.get(1)).contains(3));
      // contains checks a message's own values; one holds only 1.
      assertFalse(one.contains(2));
   }

   /**
    * Of the three annotated methods, only used is both static and not marked ignore.
    */
   public static class Configurable {
      @ConfigurableUII
      public static void used() {
      }

      @ConfigurableUII(ignore = true)
      public static void ignored() {
      }

      @ConfigurableUII
      public void notStatic() {
      }
   }

   @Test
   void classLoadingAndAnnotations() throws Exception {
      // Path of the jar or directory the H2 driver class was loaded from, handed to JDBCDriver as
      // its class path.
      String h2 = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
      // Loads org.h2.Driver from the given path and returns a Driver; opening an in-memory
      // database and checking it is valid shows the driver works.
      Driver driver = new JDBCDriver("org.h2.Driver", new String[] { h2 }, "H2").getDriver();
      try (Connection connection = driver.connect("jdbc:h2:mem:classloading", new Properties())) {
         assertTrue(connection.isValid(1));
      }
      // A path that does not exist makes getDriver throw ClassloadingException.
      assertThrows(ClassloadingException.class, () -> new JDBCDriver("org.h2.Driver", new String[] { "missing.jar" }, null).getDriver());

      // Only used qualifies: ignored is marked ignore, and notStatic is an instance method.
      List<Method> methods = ConfigurableUIIHelper.getStaticMethods(List.of(Configurable.class));
      assertEquals(1, methods.size());
      assertEquals("used", methods.get(0).getName());
   }
}
