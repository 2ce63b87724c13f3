/*
 * Runs the same JdbcDb checks on H2 and on PostgreSQL. TestDb creates and loads a database, then
 * one cursor inserts three rows with positional :n bindings and reads them back with typed
 * getters. The same cursor shows rollback and commit, expects a duplicate key to surface as a
 * ComoException of the uniqueness error type, and calls a stored procedure. After logout, a wrong
 * password must fail with DATABASE_LOGIN_FAILED both through JdbcDb.login and through loginWith,
 * and DbValueConverter.CM must render short and float values as text.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.database.DbValue;
import com.drasalor.common.tools.database.DbValueConverter;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.CMProperties;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

/** JdbcDb login and a JdbcAccess cursor with :n bindings, fetch, transactions and error translation. */
class JdbcDbTest {

    @ParameterizedTest
    @ValueSource(strings = {"h2", "postgresql"})
    void cursorRoundTrip(String vendor) throws Exception {
        JdbcDb db = TestDb.login(vendor, "jdbcdb");
        try (SQLAccess acc = db.getCursor()) {
            TestDb.run(acc, "CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20), small SMALLINT, amount REAL, created TIMESTAMP)");
            acc.compile("INSERT INTO t VALUES (:1, :2, :3, :4, :5)");
            // A fixed millisecond value, so the round trip through the TIMESTAMP column can be
            // compared exactly.
            Date now = new Date(1_700_000_000_000L);
            for (int i = 1; i <= 3; i++) {
                // Bind indexes are zero-based while placeholders start at :1, so bind(0, …) fills
                // :1.
                acc.bind(0, i);
                // Row 2 gets a null name, which the NVL in the select below turns into "-".
                acc.bind(1, i == 2 ? null : "row" + i);
                acc.bind(2, (short) (i * 10));
                acc.bind(3, i + 0.5f);
                acc.bind(4, now);
                acc.execute();
                // getCount gives the number of rows the last statement affected, one per insert.
                assertEquals(1, acc.getCount());
            }
            // " NVL" is Oracle syntax; on PostgreSQL the cursor turns it into COALESCE
            acc.compile("SELECT id, NVL(name, '-'), small, amount, created FROM t WHERE id >= :1 ORDER BY id");
            // With :1 = 2, the select returns ids 2 and 3 in that order, then fetch reports the
            // end.
            acc.bind(0, 2);
            acc.execute();
            assertTrue(acc.fetch());
            assertEquals(2, acc.getLongValue(0));
            assertEquals("-", acc.getStringValue(1));
            assertEquals(20, acc.getShortValue(2));
            assertEquals(2.5f, acc.getFloatValue(3));
            assertEquals(now, acc.getDateValue(4));
            assertTrue(acc.fetch());
            assertEquals("row3", acc.getStringValue(1));
            assertFalse(acc.fetch());

            // rolled back work is gone, committed work stays
            acc.beginWork();
            TestDb.run(acc, "DELETE FROM t");
            acc.rollBack();
            acc.beginWork();
            TestDb.run(acc, "DELETE FROM t WHERE id = 3");
            acc.commit();
            acc.compile("SELECT COUNT(*) FROM t");
            acc.execute();
            assertTrue(acc.fetch());
            assertEquals(2, acc.getLongValue(0));
            // endSelect closes the count result before the cursor is compiled for the next
            // statement.
            acc.endSelect();

            // a duplicate key is translated into the como error type
            acc.compile("INSERT INTO t (id) VALUES (:1)");
            acc.bind(0, 1);
            // Id 1 already exists from the insert loop, so this insert violates the primary key.
            ComoException dup = assertThrows(ComoException.class, acc::execute);
            assertTrue(dup.hasCauseOfType(ErrorType.DATABASE_UNIQUENESS_VIOLATION), dup.toString());

            // a stored procedure without bindings is run as a call
            if ("h2".equals(vendor)) {
                TestDb.run(acc, "CREATE ALIAS get_default_date AS 'java.sql.Timestamp f() { return java.sql.Timestamp.valueOf(\"1900-01-01 00:00:00\"); }'");
            }
            // A command loaded without bindings runs as a call, and its result is read with fetch
            // like a select.
            acc.loadCommand("get_default_date()");
            acc.execute();
            assertTrue(acc.fetch());
            // Compares getTime values, so the result is checked by instant and not by Date versus
            // Timestamp equality.
            assertEquals(java.sql.Timestamp.valueOf("1900-01-01 00:00:00").getTime(), acc.getDateValue(0).getTime());
            acc.endSelect();
        }
        db.logout();

        CMProperties props = new CMProperties();
        props.setProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL, TestDb.create(vendor, "jdbcdb2"));
        // A fresh database, jdbcdb2, with only the connection URL set; login with a wrong password
        // must fail with the login error type.
        ComoException wrong = assertThrows(ComoException.class, () -> new JdbcDb().login(TestDb.USER, "wrong", props));
        assertEquals(ErrorType.DATABASE_LOGIN_FAILED, wrong.getErrorType());
        ComoException wrongEncrypted = assertThrows(ComoException.class,
                () -> TestDb.loginWith(props.getProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL), "LAwrongGO"));
        assertEquals(ErrorType.DATABASE_LOGIN_FAILED, wrongEncrypted.getErrorType());

        // loosely typed values as the RemoteDB cursor hands them on: SMALLINT and REAL as text
        DbValue value = new DbValue();
        value.setShort((short) 20);
        assertEquals("20", new DbValueConverter.CM().getString(value));
        // The same DbValue is reused: setFloat replaces the short, and the converter then reads
        // the float.
        value.setFloat(2.5f);
        assertEquals("2.5", new DbValueConverter.CM().getString(value));
    }
}
