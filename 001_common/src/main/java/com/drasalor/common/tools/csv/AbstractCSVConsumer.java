/*
 * Streams a CSV file record by record into a subclass. process opens the file with the configured
 * encoding and separators, applies any sort order, then calls beginFile, consume per record and
 * endFile in that order. The reader is always closed, but endFile runs only after every record was
 * consumed without error.
 */
package com.drasalor.common.tools.csv;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.types.IntArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public abstract class AbstractCSVConsumer {

    private long linesRead;

    public void process(File file, CSVConfig config) throws Exception {
        SafeGuard.notNull(file, "The file must not be null!");
        SafeGuard.notNull(config, "The configuration must not be null!");
        try (CsvReader cr = new CsvReader(new InputStreamReader(new FileInputStream(file), config.getEncoding()), config)) {
            IntArray order = config.getSortOrder();
            if (order != null) {
                cr.setSortOrder(order);
            }
            linesRead = 0;
            beginFile();
            List<String> line;
            while ((line = cr.readLine()) != null) {
                // consume receives the count taken before this record was read, so the first
                // record gets 0.
                consume(linesRead, line);
                // linesRead is reset at the start of each process call, so numbering is per file.
                linesRead = cr.getLinesRead();
            }
            endFile();
        }
    }

    public long getLinesRead() {
        return linesRead;
    }

    protected void beginFile() throws Exception {
        // no-op
    }

    protected abstract void consume(long lineNumber, List<String> line) throws Exception;

    protected void endFile() throws Exception {
        // no-op
    }

}
