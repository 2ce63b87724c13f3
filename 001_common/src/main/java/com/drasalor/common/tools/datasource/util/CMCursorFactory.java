package com.drasalor.common.tools.datasource.util;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;

/**
 * Generator of {@link SQLAccess} cursors.
 */
public interface CMCursorFactory {

    /**
     * Produces new {@link SQLAccess} cursor. Cursor based on the concrete factory implementation might be already
     * loaded with connection attributes. Actual implementation details can differ. For example client might have to
     * call {@link #releaseCursor(SQLAccess)} at the end of use for closing cursor and releasing resources.
     *
     * @return
     * @throws ComoException
     */
    public SQLAccess getCursor() throws ComoException;

    /**
     * Notify that use of {@link SQLAccess} has been terminated.
     *
     * @param sqlAccess
     */
    void releaseCursor(SQLAccess sqlAccess);
}
