/*
 * Logs in to H2 and PostgreSQL in turn and checks behaviour the login reads from the database.
 * This covers vendor and type names, the command sequences for date, users and password change,
 * central configuration values, the global blob flag and its observers, and sequence-backed key
 * managers. The test changes shared state (the password, the BlobCompression value, the global
 * flag) and puts each back in order, so other tests and the final fresh login see the defaults
 * again.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

/** Behaviour defined by the dbi/cnf/dbv tables: command sequences, central config, keys from sequences. */
class CMDbConfigTest {

    @ParameterizedTest
    @ValueSource(strings = {"h2", "postgresql"})
    void commandSequencesConfigAndKeys(String vendor) throws Exception {
        JdbcDb db = TestDb.login(vendor, "cmdbconfig");
        boolean h2 = "h2".equals(vendor);
        // The H2 test database is expected to report DbVendor.ORACLE and to map LONG to INTEGER,
        // while PostgreSQL maps it to int4.
        assertEquals(h2 ? DbVendor.ORACLE : DbVendor.POSTGRES, db.getVendor());
        assertEquals(h2 ? "INTEGER" : "int4", db.getVendorTypeName(CMDbiDefinitions.CMDBIType.LONG));
        try (SQLAccess acc = db.getCursor()) {
            // GetDateTime and ConnectedUsers sequences
            assertTrue(Math.abs(db.getCurrentDate(acc).getTime() - System.currentTimeMillis()) < 60_000);
            // H2 reports the user name in upper case and PostgreSQL in lower case.
            String user = h2 ? "DBTEST" : "dbtest";
            assertTrue(acc.getConnectedUsers().contains(user), acc.getConnectedUsers().toString());
            assertTrue(acc.isUserConnected(user));
            acc.changePassword(TestDb.USER, "secret"); // ChangePasswd sequence
            // Logging in on the same URL with the new password shows the change took effect.
            TestDb.loginWith(db.getDatabase().getProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL), "secret").logout();
            // The original password is put back at once, because later logins, including the fresh
            // one at the end, use TestDb.PASSWORD.
            acc.changePassword(TestDb.USER, TestDb.PASSWORD);
            ComoException missing = assertThrows(ComoException.class,
                    () -> db.executeCommandSequence(acc, CMDbiDefinitions.CMDBICmdId.NextSequence, null));
            // NextSequence has no binding, so executing it throws DATABASE_BINDING_NOT_DEFINED.
            assertEquals(ErrorType.DATABASE_BINDING_NOT_DEFINED, missing.getErrorType());

            // central configuration, version and the global blob flags
            DatabaseConfigurationHolder holder = DatabaseConfigurationHolder.getInstance(acc);
            assertEquals("N", holder.getCentralConfigValue(acc, "GLOBAL", "DATABASE", "PWCRYPT"));
            // A missing tag gives an empty string, not null.
            assertEquals("", holder.getCentralConfigValue(acc, "GLOBAL", "DATABASE", "NOSUCHTAG"));
            assertEquals(1, holder.loadLagoVersion(acc).major);
            assertFalse(DbGlobalDefs.isProperty(DbGlobalDefs.BLOB_COMPRESSION));
            AtomicReference<Object> seen = new AtomicReference<>();
            Observer observer = (o, arg) -> seen.set(arg);
            // The observer is registered only around the reload, so seen records just the
            // notification this change causes.
            DbGlobalDefs.getObservable().addObserver(observer);
            TestDb.run(acc, "UPDATE cnf SET cnfvalc = 'Y' WHERE cnftagc = 'BlobCompression'");
            db.reloadDbInfo(acc);
            DbGlobalDefs.getObservable().deleteObserver(observer);
            assertTrue(DbGlobalDefs.isProperty(DbGlobalDefs.BLOB_COMPRESSION));
            // The notification argument is the name of the flag that changed.
            assertEquals(DbGlobalDefs.BLOB_COMPRESSION, seen.get());
            // Setting the value back and reloading returns the global flag to false for other
            // tests.
            TestDb.run(acc, "UPDATE cnf SET cnfvalc = 'N' WHERE cnftagc = 'BlobCompression'");
            db.reloadDbInfo(acc);

            // keys from <table>_seq through the key manager the login installed
            KeyMgr keys = db.getKeyMgr();
            assertEquals(h2 ? SeqKeyMgr.class : SeqKeyMgrPOSTGRES.class, keys.getClass());
            TestDb.run(acc, "CREATE SEQUENCE art_seq");
            // A new sequence starts at 1, then newKeys draws three more in order, leaving the
            // current value at 4.
            assertEquals(1, keys.newKey(acc, "art", null));
            assertArrayEquals(new int[]{2, 3, 4}, keys.newKeys(acc, "art", null, 3));
            assertEquals(4, keys.getCurrent(acc, "art"));
            // A table without a matching sequence makes newKey throw.
            assertThrows(ComoException.class, () -> keys.newKey(acc, "nosuchtable", null));
        }
        String url = db.getDatabase().getProperty(JdbcDb.DB_PROPERTY_CONNECTIONURL);
        db.logout();
        // a fresh session has no current value yet (PostgreSQL: currval is not defined)
        JdbcDb fresh = TestDb.login(url);
        try (SQLAccess acc = fresh.getCursor()) {
            // initKeys sets the key base to 10, so the next key is 11.
            fresh.getKeyMgr().initKeys(acc, "art", 10);
            assertEquals(11, fresh.getKeyMgr().newKey(acc, "art", null));
        }
        fresh.logout();
    }
}
