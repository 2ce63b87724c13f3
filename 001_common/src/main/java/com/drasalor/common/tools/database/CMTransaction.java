/*
 * Wraps one SQLAccess to begin, commit and roll back a single transaction, and remembers whether
 * it began that transaction itself. Commit and roll back act only on a transaction this object
 * began, so when the cursor was already inside one, whoever began it keeps control.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;

import java.lang.ref.WeakReference;

/**
 * <ocmdb>CMTransaction</ocmdb> represents one transaction. It has a small
 * public interface, using it is optional, it exists for convenience.
 */
public class CMTransaction {
    // Pointer to associated SQLAccess object
    private final WeakReference<SQLAccess> sqlAccRef;
    // true if the transaction is started
    private boolean isStarted;

    /**
     * Package-private. The weak reference lets the cursor be collected while this object lives,
     * and after that every method does nothing.
     */
    CMTransaction(final SQLAccess sqlAcc) {
        sqlAccRef = new WeakReference<>(sqlAcc);
    }

    /**
     * Start a transaction, using the associated SQLAccess
     */
    public void beginWork() throws ComoException {
        SQLAccess sqlAcc = sqlAccRef.get();
        // If the cursor is already in a transaction, nothing is begun and isStarted stays false,
        // which makes later commit and rollBack calls no-ops.
        if (sqlAcc != null && !sqlAcc.isInTransaction()) {
            sqlAcc.beginWork();
            isStarted = true;
        }
    }

    /**
     * Rolls back a transaction on the associated SQLAccess object
     */
    public void rollBack() throws ComoException {
        SQLAccess sqlAcc = sqlAccRef.get();
        if (sqlAcc != null && isStarted) {
            // isStarted is cleared only after the cursor call returns, so a failed rollback leaves
            // it true and the rollback can be tried again.
            sqlAcc.rollBack();
            isStarted = false;
        }
    }

    /**
     * Commit the transaction on the associated SQLAccess object
     */
    public void commit() throws ComoException {
        SQLAccess sqlAcc = sqlAccRef.get();
        if (sqlAcc != null && isStarted) {
            // As with rollBack, a commit that throws leaves isStarted true.
            sqlAcc.commit();
            isStarted = false;
        }
    }

    /**
     * @return true if the transaction is started
     */
    public boolean isStarted() {
        return isStarted;
    }
}
