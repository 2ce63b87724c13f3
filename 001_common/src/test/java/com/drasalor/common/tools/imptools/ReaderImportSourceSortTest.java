/*
 * Drives ReaderImportSource through an external sort. The 400 semicolon-separated lines, keyed by
 * a three-digit number, are read with a small buffer, so the sort spills into part files in the
 * temp directory and merges them back. The first test checks ascending keys, each record's
 * original line number and a quoted value with an embedded separator, and that no part files
 * remain. The second checks that an end-of-input marker line stays last after sorting. Both tests
 * use startSorted, which sets the parser, source, sort order, buffer and eof sign before
 * startRead.
 */
package com.drasalor.common.tools.imptools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.types.IntArray;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ReaderImportSource sorts an input larger than one sort part through temp part files.
 */
class ReaderImportSourceSortTest {

    @Test
    void externalSortMergesPartFiles(@TempDir Path tmp) throws Exception {
        StringBuilder in = new StringBuilder();
        Set<String> expected = new TreeSet<>();
        for (int i = 0; i < 400; i++) {
            // Because 37 and 100 share no factor, i = 0..99 hits every key from 000 to 099 once
            // and the pattern repeats four times; for example i=1 gives "037" and i=3 gives "111"
            // mod 100, that is "011".
            String key = String.format("%03d", (i * 37) % 100); // each key four times, out of order
            // The value is quoted because it contains ';', so the parser must return it as the
            // single field "v;i".
            in.append(key).append(";\"v;").append(i).append("\"\n");
            // The expected line number is i+1 because source lines count from 1.
            expected.add(key + "|v;" + i + "|" + (i + 1));
        }

        ReaderImportSource source = startSorted(tmp, in, null);

        List<String> read = new ArrayList<>();
        List<String> fields;
        while ((fields = source.readRecord()) != null) {
            read.add(fields.get(0) + "|" + fields.get(1) + "|" + source.getLineNumber());
        }
        // endRead comes before close; the temp directory is checked for leftover part files only
        // after both.
        source.endRead();
        source.close();

        // keys ascending; each record keeps its own source line number
        List<String> keys = read.stream().map(r -> r.substring(0, 3)).toList();
        // Only the key order is asserted; the order among the four records sharing a key is left
        // open.
        assertEquals(keys.stream().sorted().toList(), keys);
        assertEquals(expected, new TreeSet<>(read));
        assertEquals(400, read.size());
        // Files.list holds an open directory stream, so it is closed by the try.
        try (var left = Files.list(tmp)) {
            assertEquals(0, left.count(), "part files are deleted");
        }
    }

    @Test
    void endOfInputRecordComesLastAfterMerging(@TempDir Path tmp) throws Exception {
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            in.append(String.format("%03d", (i * 37) % 100)).append(";v").append(i).append('\n');
        }
        // In plain string order '#' sorts before any digit, so the marker would come first if it
        // were sorted with the data; the test expects it last.
        in.append("#EOF\n");

        ReaderImportSource source = startSorted(tmp, in, "#EOF");

        List<String> read = new ArrayList<>();
        List<String> fields;
        while ((fields = source.readRecord()) != null) {
            read.add(fields.get(0));
        }
        source.endRead();
        source.close();

        // 400 data lines plus the marker line give 401 records.
        assertEquals(401, read.size());
        assertEquals("#EOF", read.get(400));
    }

    /** Sorted on field 0 with about eight lines per part, so 400 lines give 50 part files, merged in passes. */
    private static ReaderImportSource startSorted(Path tmp, CharSequence in, String eofSign) throws Exception {
        // The constructor takes the directory in which the part files are written.
        ReaderImportSource source = new ReaderImportSource(tmp.toString());
        source.setParserParams(';', '"', (char) 0, false, null);
        source.setSource(new StringReader(in.toString()), "import");
        IntArray order = new IntArray();
        order.add(0);
        source.setSortOrder(order);
        source.setMaxBuffer(100);
        // A null eof sign means no marker line is recognised.
        source.setEofSign(eofSign);
        source.startRead();
        return source;
    }
}
