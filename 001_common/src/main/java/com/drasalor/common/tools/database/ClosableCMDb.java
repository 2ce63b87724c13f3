/*
 * Lets a CMDb be used in try-with-resources: closing disconnects the wrapped database, and a null
 * database is accepted and ignored.
 */
package com.drasalor.common.tools.database;

public class ClosableCMDb implements AutoCloseable {
    private CMDb db;

    public ClosableCMDb(CMDb db) {
        this.db = db;
    }

    @Override
    public void close() throws Exception {
        if ( db != null ) {
            db.disconnect();
        }
    }

    public CMDb getDb() {
        return db;
    }


}
