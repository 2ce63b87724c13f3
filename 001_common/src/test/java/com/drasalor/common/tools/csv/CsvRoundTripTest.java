/*
 * Round-trips lines through CsvWriter to a file and back through AbstractCSVConsumer, then reads a
 * small in-memory text with CsvReader sorted by one column. The read side names its separator,
 * quote and encoding, so the writer's defaults must produce that same format for the round trip to
 * hold.
 */
package com.drasalor.common.tools.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.types.IntArray;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CSV written through CsvWriter, read back through CsvReader and AbstractCSVConsumer.
 */
class CsvRoundTripTest {

    @Test
    void writeAndReadBackQuotedFields(@TempDir Path dir) throws Exception {
        // The lines hold a semicolon, embedded quotes, a newline inside a field, an empty field
        // and backslashes, each of which must survive quoting unchanged.
        List<List<String>> lines = List.of(
                List.of("id", "name", "note"),
                List.of("2", "Müller; Hans", "says \"hi\""),
                List.of("1", "multi\nline", ""),
                List.of("3", "C:\\temp\\", "a\\\"b"));
        File file = dir.resolve("out.csv").toFile();
        try (CsvWriter w = CsvWriter.newInstance(file)) {
            for (List<String> line : lines) {
                w.writeLine(line);
            }
        }

        // A tab separator, double quote and UTF-8 must match what CsvWriter.newInstance writes.
        CSVConfig config = new CSVConfig('\t', '"', "UTF-8");
        List<List<String>> read = new ArrayList<>();
        new AbstractCSVConsumer() {
            @Override
            protected void consume(long lineNumber, List<String> line) {
                read.add(line);
            }
        }.process(file, config);
        // The header line comes back as an ordinary line, so the consumer sees every written line
        // in order.
        assertEquals(lines, read);
    }

    @Test
    void sortedReadOrdersByTheSortColumn() throws Exception {
        CSVConfig config = new CSVConfig(';', '"');
        try (CsvReader r = new CsvReader(new StringReader("b;2\na;3\n\nc;1\n"), config)) {
            IntArray order = new IntArray();
            order.add(1);
            // Column 1 is the second column, holding 2, 3 and 1.
            r.setSortOrder(order);
            // Without this setting, the blank line would come back as a line of its own.
            r.setSkipEmptyLines(true);
            List<String> first = r.readLine();
            List<String> second = r.readLine();
            List<String> third = r.readLine();
            // Sorted by the second column, the order is 1, 2, 3.
            assertEquals(List.of(List.of("c", "1"), List.of("b", "2"), List.of("a", "3")), List.of(first, second, third));
            assertEquals(null, r.readLine());
        }
    }
}
