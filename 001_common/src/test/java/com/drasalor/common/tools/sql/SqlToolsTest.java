/*
 * One parameterized test runs against both H2 and PostgreSQL on a table t holding an id and an int
 * flags column. Rows are inserted by a batch, and flags are toggled through vendor-specific bit
 * expressions from SqlTools. A two-command batch then contrasts stop-on-error with ignore-errors,
 * and the SQL capture log is checked for the executed statement and its caller. The private count
 * helper runs every check on the same cursor.
 */
package com.drasalor.common.tools.sql;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** IN lists and bit flags from SqlTools run through SqlBatchProcessor, SqlResource, and the SQL capture log. */
class SqlToolsTest {

    @ParameterizedTest
    @ValueSource(strings = {"h2", "postgresql"})
    void batchesInListsBitFlagsAndCaptureLog(String vendor) throws Exception {
        JdbcDb db = TestDb.login(vendor, "sqltools");
        DbVendor dbVendor = db.getVendor();
        try (SQLAccess acc = db.getCursor()) {
            TestDb.run(acc, "CREATE TABLE t (id INT, flags INT)");
            // executeBatch: one compiled insert, one batch row per binding list
            List<List<DbBinding>> rows = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                DbBinding id = new DbBinding();
                id.setLong(i);
                DbBinding flags = new DbBinding();
                // Row 1 starts with flag 4 and rows 2 to 5 with flag 1, so exactly one row has bit
                // 4 set.
                flags.setLong(i == 1 ? 4 : 1);
                rows.add(List.of(id, flags));
            }
            new SqlBatchProcessor(new SqlBatch(new SqlBatch.Cmd[]{new SqlBatch.Cmd("INSERT INTO t VALUES (:1, :2)", "insert")}), false).executeBatch(acc, rows, -1);
            assertEquals(5, count(acc, "1 = 1"));

            // bit flags: set 2 on ids 2 and 3 through an IN list, clear 4 everywhere
            String[] in = SqlTools.getInClauses(new int[]{2, 3});
            // Two ids fit in one IN clause, so the array has a single entry, whose text is used in
            // place of $IN$ in the update.
            assertArrayEquals(new String[]{"(2, 3)"}, in);
            new SqlBatchProcessor(new SqlBatch(new SqlBatch.Cmd[]{new SqlBatch.Cmd("UPDATE t SET " + SqlTools.setBitFlag(dbVendor, "flags", 2) + " WHERE id IN $IN$", "set")}), false).executeIn(acc, in);
            // Only ids 2 and 3 carry bit 2, and bit 4 is still set only on id 1.
            assertEquals(2, count(acc, SqlTools.isBitFlag(dbVendor, "flags", 2)));
            assertEquals(1, count(acc, SqlTools.isBitFlag(dbVendor, "flags", 4)));
            TestDb.run(acc, "UPDATE t SET " + SqlTools.removeBitFlag(dbVendor, "flags", 4));
            // After clearing bit 4, all five rows lack it, including id 1.
            assertEquals(5, count(acc, SqlTools.isNotBitFlag(dbVendor, "flags", 4)));

            // execute(int): same binding for every command; a failing command stops the batch unless errors are ignored
            SqlBatch delete = new SqlBatch();
            delete.add("DELETE FROM nosuchtable WHERE id = :1", "missing table");
            delete.add("DELETE FROM t WHERE id = :1", "one row");
            // The first command fails on the missing table, and the exception stops the batch
            // before the delete runs, so all five rows remain.
            assertThrows(ComoException.class, () -> new SqlBatchProcessor(delete, false).execute(acc, 5));
            assertEquals(5, count(acc, "1 = 1"));
            // With errors ignored, the failing command is passed over and the second command
            // deletes id 5, leaving four rows.
            new SqlBatchProcessor(delete, true, "delete ").execute(acc, 5);
            assertEquals(4, count(acc, "1 = 1"));

            // the capture log records each executed statement with its bound values and caller
            SQLAccess.getLogHandler().startLogging();
            count(acc, "id = 3");
            SQLAccess.getLogHandler().stopLogging();
            String log = SQLAccess.getLogHandler().getLogEntriesAsString();
            // The log must hold both the where text and the caller, which is this class's count
            // helper, so the capture records the calling method.
            assertTrue(log.contains("id = 3") && log.contains(SqlToolsTest.class.getName() + ".count"), log);
        }
        db.logout();
        ComoException missing = assertThrows(ComoException.class, () -> SqlResource.get(SqlToolsTest.class, "nosuch.sql"));
        assertEquals(ErrorType.FILE_NOT_FOUND_EXCEPTION, missing.getErrorType());
    }

    /**
     * Counts rows of t matching a raw where fragment and always ends the select before returning,
     * so the cursor can take the next statement.
     */
    private static int count(SQLAccess acc, String where) throws ComoException {
        acc.compile("SELECT COUNT(*) FROM t WHERE " + where);
        acc.execute();
        assertTrue(acc.fetch());
        int n = acc.getLongValue(0);
        acc.endSelect();
        return n;
    }
}
