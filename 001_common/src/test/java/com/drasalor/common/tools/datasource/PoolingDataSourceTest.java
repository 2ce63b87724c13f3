/*
 * Checks that the pool behind DataSourceHolder lends one connection per open cursor and keeps it
 * idle when the cursor closes. It also checks that idle connections are reused before any new
 * login, that disconnect drops them all, and that a failed login is reported. The counts only come
 * out right because each cursor is closed by its try-with-resources block.
 */
package com.drasalor.common.tools.datasource;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datasource.util.DataSourceHolder;
import com.drasalor.common.tools.datasource.util.JdbcDataSourceConfiguration;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import com.drasalor.common.tools.types.CMLoginToken;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.*;

/** CMDataSourceFactory pool behind DataSourceHolder; cursors hand their connection back when closed. */
class PoolingDataSourceTest {

    @ParameterizedTest
    @ValueSource(strings = {"h2", "postgresql"})
    void cursorsBorrowAndReturnConnections(String vendor) throws Exception {
        // This login only supplies the vendor's connection URL; the pool opens its own connections
        // from it.
        JdbcDb setup = TestDb.login(vendor, "pool");
        String url = setup.getDatabase().getProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL);
        setup.logout();

        DataSourceHolder holder = new DataSourceHolder();
        holder.setConfig(new JdbcDataSourceConfiguration(new CMLoginToken(TestDb.USER, TestDb.PASSWORD), url));
        CMDataSource ds = holder.getDataSource();
        try (SQLAccess first = holder.getCursorFactory().getCursor(); SQLAccess second = holder.getCursorFactory().getCursor()) {
            first.compile("SELECT cnfvalc FROM cnf WHERE cnftagc = :1");
            // Bind positions count from 0, while the placeholder is numbered :1.
            first.bind(0, "PWCRYPT");
            first.execute();
            assertTrue(first.fetch());
            assertEquals("N", first.getStringValue(0));
            first.endSelect();
            // Both cursors are still open, so two connections are lent at once.
            assertEquals(2, ds.getHandedOutConnectionCount());
        }
        assertEquals(0, ds.getHandedOutConnectionCount());
        // Closing the cursors returns both connections to the pool, which keeps them idle.
        assertEquals(2, ds.getConnectionCount());
        try (SQLAccess again = holder.getCursorFactory().getCursor()) {
            assertEquals(1, ds.getConnectionCount()); // one of the two idle connections is borrowed, no new login
            assertEquals(1, ds.getHandedOutConnectionCount());
        }
        ds.disconnect();
        assertEquals(0, ds.getConnectionCount());

        // Replacing the configuration with a bad password makes the next cursor request fail at
        // login.
        holder.setConfig(new JdbcDataSourceConfiguration(new CMLoginToken(TestDb.USER, "wrong"), url));
        ComoException e = assertThrows(ComoException.class, () -> holder.getCursorFactory().getCursor());
        assertEquals(ErrorType.DATABASE_LOGIN_FAILED, e.getErrorType());
    }
}
