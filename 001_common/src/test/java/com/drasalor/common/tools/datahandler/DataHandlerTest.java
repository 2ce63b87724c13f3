/*
 * Creates the art table and its art_seq sequence on H2 and PostgreSQL, then runs DataHandler
 * through insert, key drawing, select, versioned update, save, delete and raw commands. Each step
 * builds on the rows and sequence values left by the previous one. The expected keys 1 to 4 and
 * the final row list therefore depend on this exact order.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** DataHandler row CRUD with keys from the art_seq sequence and the artvnrs version check. */
class DataHandlerTest {

    /**
     * The primary key spans artkeyi and artkavkeyi, and artvnrs is the column the version check
     * detects and increments.
     */
    static final String ART = "CREATE TABLE art (artkeyi INT NOT NULL, artkavkeyi INT NOT NULL, artktykeyi INT, artbezc VARCHAR(80), "
            + "artdlad TIMESTAMP, artvnrs SMALLINT, artatykeyi INT, PRIMARY KEY (artkeyi, artkavkeyi))";

    static SimpleDataSet art(int key, int kav, String name) {
        SimpleDataSet ds = new SimpleDataSet();
        ds.artkeyi = key;
        ds.artkavkeyi = kav;
        ds.artbezc = name;
        // Each key gets its own timestamp, one second apart, so a read-back date can be compared
        // exactly.
        ds.artdlad = new Date(1_700_000_000_000L + key * 1000L);
        return ds;
    }

    @ParameterizedTest
    @ValueSource(strings = {"h2", "postgresql"})
    void rowsKeysAndVersions(String vendor) throws Exception {
        JdbcDb db = TestDb.login(vendor, "datahandler");
        try (SQLAccess acc = db.getCursor()) {
            TestDb.run(acc, ART, "CREATE SEQUENCE art_seq");

            SimpleDataSet first = art(0, 7, "first");
            // With key 0 and the flag set to true, the insert draws 1 from art_seq and writes it
            // into the data set.
            assertEquals(1, DataHandler.insRow(first, acc, true));
            assertEquals(1, first.artkeyi); // key drawn from art_seq
            // newKeys only hands out data sets with keys 2 and 3; nothing is inserted until
            // insRows.
            List<SimpleDataSet> more = DataHandler.newKeys(SimpleDataSet.class, acc, 2);
            assertEquals(List.of(2, 3), more.stream().map(d -> d.artkeyi).toList());
            more.forEach(d -> { d.artkavkeyi = 7; d.artbezc = "more" + d.artkeyi; });
            assertEquals(2, DataHandler.insRows(more, acc));
            // With the extra flag, an existing key counts as 0 rows instead of raising an error.
            assertEquals(0, DataHandler.insRow(art(2, 7, "again"), acc, false, true)); // already there
            DataHandler.execute(art(5, 7, "kav"), acc, 14, null, null, new int[]{SimpleDataSet.IDX_ARTKAVKEYI},
                    DataHandler.VERSIONFIELD_AUTODETECT); // kav 7 already there
            // A count of 0 shows that the command with artkavkeyi as its condition changed no row,
            // so key 5 never reaches the table.
            assertEquals(0, acc.getCount());

            SimpleDataSet read = art(1, 7, "");
            // selRow fills the given data set by its key fields and reports whether a row was
            // found.
            assertTrue(DataHandler.selRow(read, acc));
            assertEquals("first", read.artbezc);
            assertEquals(first.artdlad, read.artdlad);

            // optimistic locking: the stored version moves on, a stale copy is refused
            SimpleDataSet stale = read.clone();
            read.artbezc = "changed";
            DataHandler.updRowVersCheck(read, acc, DataHandler.VERSIONFIELD_AUTODETECT);
            stale.artbezc = "lost";
            ComoException conflict = assertThrows(ComoException.class,
                    () -> DataHandler.updRowVersCheck(stale, acc, DataHandler.VERSIONFIELD_AUTODETECT));
            // The stale copy still carries the old version, so its update matches no row and fails
            // with DATAHANDLER_UPDROW_NOT_FOUND.
            assertEquals(ErrorType.DATAHANDLER_UPDROW_NOT_FOUND, conflict.getErrorType());
            SimpleDataSet check = art(1, 7, "");
            DataHandler.selRow(check, acc);
            assertEquals("changed", check.artbezc);
            // One successful versioned update leaves the version at 1.
            assertEquals(1, check.artvnrs);

            // saveRow updates an existing row and inserts a new one with a fresh key
            check.artbezc = "saved";
            DataHandler.saveRow(check, acc);
            SimpleDataSet fresh = art(0, 8, "new");
            DataHandler.saveRow(fresh, acc);
            // The sequence had reached 3, so the new row gets 4.
            assertEquals(4, fresh.artkeyi);

            DataHandler.execute(check, acc, 12, null, null, null, DataHandler.VERSIONFIELD_AUTODETECT); // count command
            assertTrue(acc.fetch());
            // Rows 1, 2, 3 and 4 exist at this point.
            assertEquals(4, acc.getLongValue(0));
            // endSelect closes the count result before the cursor is used again.
            acc.endSelect();
            DataHandler.delRow(art(2, 7, ""), acc);
            assertFalse(DataHandler.selRow(art(2, 7, ""), acc));
            acc.compile("SELECT artkeyi, artbezc FROM art ORDER BY artkeyi");
            acc.execute();
            StringBuilder rows = new StringBuilder();
            while (acc.fetch()) {
                rows.append(acc.getLongValue(0)).append('=').append(acc.getStringValue(1)).append(' ');
            }
            // Row 2 is gone, and row 1 holds the name written by saveRow.
            assertEquals("1=saved 3=more3 4=new ", rows.toString());
        }
        db.logout();
    }
}
