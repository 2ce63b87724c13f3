/*
 * Creates a PostgreSQL test database with a blo table holding one blob row, then points
 * HexDump.main at it through the HexDump.* system properties. Standard output is captured and
 * compared with the expected printed Java byte array literal.
 */
package com.drasalor.common.tools.serialize;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.jdbc.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * HexDump.main dumps the blob row of the local PostgreSQL database named by the HexDump.*
 * system properties.
 */
class HexDumpTest {

    @Test
    void dumpsBlobRowAsByteArrayLiteral() throws Exception {
        String url = TestDb.create("postgresql", "files_hexdump");
        try (Connection c = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
                Statement s = c.createStatement()) {
            s.execute("CREATE TABLE blo (bloobjkeyi INTEGER, blotyps INTEGER, blokavkeyi INTEGER, bloblob BYTEA)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO blo VALUES (1298525, 2, 0, ?)")) {
                // The bytes mix signs to show both views in the dump: -11 prints with unsigned 245
                // and hex f5, and -128 with 128 and 0x80.
                ps.setBytes(1, new byte[] { 0x11, -11, 0, 127, -128 });
                ps.execute();
            }
        }
        // Standard output and the three properties are global state, so the finally block restores
        // them even if main throws, leaving later tests unaffected.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setProperty("HexDump.ConnectionURL", url);
        System.setProperty("HexDump.User", TestDb.USER);
        System.setProperty("HexDump.Password", TestDb.PASSWORD);
        try {
            System.setOut(new PrintStream(buf, true, "UTF-8"));
            HexDump.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("HexDump.ConnectionURL");
            System.clearProperty("HexDump.User");
            System.clearProperty("HexDump.Password");
        }
        // The expected text uses the platform line separator and four entries per line, each
        // followed by ", " except the last. Anything printed before "private" is cut off, so only
        // the literal is compared.
        String nl = System.lineSeparator();
        assertEquals("private static final byte[] dump = new byte[] {" + nl
                + "17 /*17, 0x11*/, -11 /*245, 0xf5*/, 0 /*0, 0x0*/, 127 /*127, 0x7f*/, " + nl
                + "-128 /*128, 0x80*/" + nl + "};" + nl,
                buf.toString("UTF-8").substring(buf.toString("UTF-8").indexOf("private")));
    }
}
