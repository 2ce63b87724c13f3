/*
 * Loads import keys and references from a PostgreSQL table through an SQLAccess cursor. The table
 * has two rows with artnr 'A' and artvar 'x', with keys 7 and 3, and one 'B'/'y' row with key 9.
 * ImpKeyHandler takes the first column as the key and joins the remaining columns into
 * "StdImp:A|x" style import keys. ImpReferenceHandler maps one field of an incoming record to a
 * key and throws for values it does not know. Each query is compiled, executed, read and then
 * ended with endSelect, and the database is logged out in finally.
 */
package com.drasalor.common.tools.imptools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.StdImportException;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ImpKeyHandler and ImpReferenceHandler load their maps through an SQLAccess on the local
 * PostgreSQL server.
 */
class ImpKeyHandlerDbTest {

    @Test
    void keysAndReferencesFromDatabase() throws Exception {
        // TestDb.create drops and recreates the database, so the table is always created on an
        // empty database.
        String url = TestDb.create("postgresql", "files_impkeys");
        try (Connection c = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
                Statement s = c.createStatement()) {
            s.execute("CREATE TABLE art (artkeyi INTEGER, artnr VARCHAR(20), artvar VARCHAR(20))");
            s.execute("INSERT INTO art VALUES (7, 'A', 'x'), (3, 'A', 'x'), (9, 'B', 'y')");
        }
        JdbcDb db = TestDb.login(url);
        try {
            SQLAccess acc = db.getCursor();
            acc.compile("SELECT artkeyi, artnr, artvar FROM art");
            acc.execute();
            ImpKeyHandler keys = new ImpKeyHandler();
            // fetchEntries reads the rows while the select is open; endSelect closes the select
            // afterwards.
            keys.fetchEntries(acc);
            acc.endSelect();
            // The key name is the first column's name, lowered because the database may report it
            // in a different case.
            assertEquals("artkeyi", keys.getKeyName().toLowerCase());
            assertEquals(7, keys.findKey("StdImp:A|x"));
            // Without the min flag the duplicated import key gives 7; with the flag it gives the
            // smaller key, 3.
            keys.setMinFlag(true);
            assertEquals(3, keys.findKey("StdImp:A|x"));
            // getImportKey builds the same "StdImp:"-prefixed, "|"-joined key from raw field
            // values, so this lookup is for "StdImp:B|y".
            assertEquals(9, keys.findKey(ImpKeyHandler.getImportKey(new String[] { "B", "y" })));
            // checkMultiImp lists the import keys found on more than one row, and only A|x is
            // doubled.
            assertEquals(List.of("StdImp:A|x"), keys.checkMultiImp());

            acc.compile("SELECT artvar, artkeyi FROM art WHERE artnr = 'B'");
            acc.execute();
            // The reference map is built from artvar to artkeyi for the 'B' rows only; field 1 of
            // each record is looked up in it.
            ImpReferenceHandler refs = new ImpReferenceHandler(true);
            refs.setParams(1, "variant", false);
            refs.fetchMap(acc);
            acc.endSelect();
            acc.close();
            assertEquals(true, refs.handleRecord(record("B", "y")));
            assertEquals(9, refs.getKey());
            // A field that holds an existing key value, here 9, is accepted as well and resolves
            // to that key.
            assertEquals(true, refs.handleRecord(record("B", "9")));
            assertEquals(9, refs.getKey());
            // "z" is neither a mapped variant nor a key, so handleRecord throws with
            // MISSING_REFERENCE.
            StdImportException missing = assertThrows(StdImportException.class, () -> refs.handleRecord(record("B", "z")));
            assertEquals(ImportErrorCode.MISSING_REFERENCE, missing.getErrNum());
        } finally {
            db.logout();
        }
    }

    /**
     * Minimal IImportDataSet over fixed field values; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static IImportDataSet record(String... fields) {
        return new IImportDataSet() {
            @Override
            public int size() {
                return fields.length;
            }

            @Override
            public String getField(int idx) {
                return fields[idx];
            }
        };
    }
}
