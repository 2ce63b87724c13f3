/*
 * Checks four import parsing helpers on short inputs. ImpAssignParser splits assignment lists,
 * ImpSpecialChar turns escape notations into chars, and ExpFieldWriter quotes delimited fields.
 * ListImportSource returns rows sorted by the given columns.
 */
package com.drasalor.common.tools.imptools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.types.IntArray;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Assignment lists, special-char notation, the field writer and the list source, each on a
 * small input.
 */
class ImpParsersTest {

    @Test
    void assignListsSpecialCharsWriterAndListSource() throws Exception {
        // The parsed input shows the argument order: entry separator ",", assignment "=", value
        // separator "|", quote and escape. Spaces around an entry are dropped, so " b=2|3 " yields
        // field "b" with values "2" and "3".
        ImpAssignParser assign = ImpAssignParser.newInstance(",", "=", "|", "\"", "\\");
        assign.parse("a=1, b=2|3 ,c=\"x,y\"");
        assertEquals(3, assign.size());
        assertEquals("a", assign.getField(0));
        assertArrayEquals(new String[] { "2", "3" }, assign.getValues(1));
        assertEquals("x,y", assign.getValue(2));
        // Parsing again replaces the earlier content, so size drops to 2. Inside quotes the
        // escaped quote and the comma both stay in the value.
        assign.parse("c=\"x\\\"y,z\", d=1");
        assertEquals(2, assign.size());
        assertEquals("x\"y,z", assign.getValue(0));

        assertEquals('\t', ImpSpecialChar.stringToChar("\\t"));
        // Caret notation "^A" gives char 1, "\x41" is a hex code, and a doubled "||" gives a
        // literal '|'.
        assertEquals((char) 1, ImpSpecialChar.stringToChar("^A"));
        assertEquals('A', ImpSpecialChar.stringToChar("\\x41"));
        assertEquals('|', ImpSpecialChar.stringToChar("||"));

        StringWriter out = new StringWriter();
        // The expected output shows that every field is quoted, embedded quotes are doubled and an
        // empty field becomes "".
        ExpFieldWriter writer = new ExpFieldWriter(';', '"', (char) 0, "\n", out);
        writer.writeLine(new String[] { "plain", "say \"hi\"", "" });
        writer.close();
        assertEquals("\"plain\";\"say \"\"hi\"\"\";\"\"\n", out.toString());

        List<List<String>> rows = new ArrayList<>(List.of(List.of("b", "2"), List.of("a", "9"), List.of("b", "1")));
        ListImportSource source = new ListImportSource(rows, "list");
        IntArray order = new IntArray();
        order.add(0);
        order.add(1);
        // Sorting on column 0 and then column 1 gives ("a","9"), ("b","1"), ("b","2"); after the
        // last row readRecord returns null.
        source.setSortOrder(order);
        assertEquals(List.of("a", "9"), source.readRecord());
        assertEquals(List.of("b", "1"), source.readRecord());
        assertEquals(List.of("b", "2"), source.readRecord());
        assertEquals(null, source.readRecord());
    }
}
