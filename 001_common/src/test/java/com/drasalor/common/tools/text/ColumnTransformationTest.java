/*
 * Loads a transformation from XML that names its DTD and applies it to a four-column line and to a
 * shorter line. It then stores the transformation and loads the stored bytes again, checking that
 * the two are equal and give identical results. The load helper asserts success, so a parse
 * failure shows at that call. A final case checks that a malformed definition makes load return
 * false instead of throwing.
 */
package com.drasalor.common.tools.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Column transformations loaded from XML with its DTD, applied to a line and stored again.
 */
class ColumnTransformationTest {

   /**
    * Target 1 takes characters 0 to 2 of source 2. Target 3 joins sources 4 and 3 with a space.
    * Target 4 appends source 1, then sources 3 and 4 under the property name place. Target 2 has
    * no definition and stays empty.
    */
   static final String XML = """
         <?xml version="1.0" encoding="UTF-8"?>
         <!DOCTYPE ColumnTransformation SYSTEM "ColumnTransformation.dtd">
         <ColumnTransformation>
           <SourceColumns>
             <SourceColumn name="id" index="1"/>
             <SourceColumn name="name" index="2"/>
             <SourceColumn name="city" index="3"/>
             <SourceColumn name="zip" index="4"/>
           </SourceColumns>
           <TargetColumns>
             <TargetColumn index="1"><SourceColumnReference index="2" start="0" end="2"/></TargetColumn>
             <TargetColumn index="3" separator=" ">
               <SourceColumnReference index="4"/><SourceColumnReference index="3"/>
             </TargetColumn>
             <TargetColumn index="4">
               <SourceColumnReference index="1"/>
               <SourceColumnReference index="3" propertyname="place"/>
               <SourceColumnReference index="4" propertyname="place"/>
             </TargetColumn>
           </TargetColumns>
         </ColumnTransformation>
         """;

   static ColumnTransformation load(byte[] xml) throws Exception {
      ColumnTransformation transformation = new ColumnTransformation();
      assertTrue(transformation.load(new ByteArrayInputStream(xml)));
      return transformation;
   }

   @Test
   void loadTransformStore() throws Exception {
      ColumnTransformation transformation = load(XML.strip().getBytes(StandardCharsets.UTF_8));
      List<String> result = transformation.transform(List.of("7", "Miller", "Bonn", "53111"));
      // The six-letter name yields its first three characters, so end is inclusive. Target 3 is
      // the zip, a space and the city. Target 4 is the id followed by \place= and both place
      // values with no separator between them.
      assertEquals(List.of("Mil", "", "53111 Bonn", "7\\place=Bonn53111"), result);
      assertEquals(3, transformation.getSourceIndex("city"));
      assertArrayEquals(new int[] { 3 }, transformation.getTargetIndexes(4));
      assertEquals(4, transformation.getMaxSourceIndex());
      // a short line leaves missing columns empty
      assertEquals(List.of("Mil", "", " ", "\\place="), transformation.transform(List.of("", "Miller")));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformation.store(out);
      ColumnTransformation again = load(out.toByteArray());
      assertEquals(transformation, again);
      assertEquals(result, again.transform(List.of("7", "Miller", "Bonn", "53111")));

      // This document has no DOCTYPE and no source columns, and it uses target index 0; load
      // reports the failure by returning false.
      assertFalse(new ColumnTransformation().load(new ByteArrayInputStream(
            "<ColumnTransformation><TargetColumns><TargetColumn index=\"0\"/></TargetColumns></ColumnTransformation>"
                  .getBytes(StandardCharsets.UTF_8))));
   }
}
