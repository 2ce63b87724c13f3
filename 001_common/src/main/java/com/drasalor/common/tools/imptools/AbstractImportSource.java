/*
 * Base for the record sources an import reads from. startRead and endRead are hooks that do
 * nothing unless overridden, and readRecord returns one record as a list of field strings. The
 * line number and last line can be used to say where an error happened. getLineCount returns -1
 * when a source does not override it.
 */
package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.types.IntArray;

import java.util.List;

public abstract class AbstractImportSource {

    public void startRead() throws ComoException {
    }

    public void endRead() throws ComoException {
    }

    public abstract String getSourceName();

    public abstract List<String> readRecord() throws ComoException;

    public abstract int getLineNumber();

    public int getLineCount() {
        return -1;
    }

    public abstract String getLastLine();

    public abstract void setSortOrder(IntArray sortFields);

    public abstract boolean hasExtraContent();

}
