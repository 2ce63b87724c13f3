/*
 * Adapts ReaderImportSource into a line-by-line CSV reader. The constructor feeds the config's
 * separator, quote and escape characters to the source. readLine then pulls parsed records until
 * it returns null, translating ComoException into IOException.
 */
package com.drasalor.common.tools.csv;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.imptools.ReaderImportSource;
import com.drasalor.common.tools.misc.CMComparator;
import com.drasalor.common.tools.types.IntArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

public class CsvReader implements AutoCloseable {

    private final ReaderImportSource source;
    private boolean skipEmptyLines;

    public CsvReader(Reader r) {
        this(r, new CSVConfig());
    }

    public CsvReader(Reader r, CSVConfig config) {
        source = new ReaderImportSource(new CMComparator());

        source.setParserParams(config.getColumnSeperator(), config.getTextQuoteChar(), config.getEscapeChar(),
                false, null);
        // Buffering is added only when the caller did not already pass a BufferedReader.
        if (!(r instanceof BufferedReader)) {
            r = new BufferedReader(r);
        }
        source.setSource(r, "input");
    }

    public void setSkipEmptyLines(boolean skipEmptyLines) {
        this.skipEmptyLines = skipEmptyLines;
    }

    public void setSortOrder(IntArray order) {
        source.setSortOrder(order);
    }

    public List<String> readLine() throws IOException {
        try {
            // startRead is triggered while the source reports line number 0, so it runs before the
            // first readRecord.
            if (getLinesRead() == 0) {
                source.startRead();
            }
            List<String> line;
            do {
                line = source.readRecord();
            } while (skipEmptyLines && line != null && line.isEmpty());
            return line;
        } catch (ComoException e) {
            // An IOException cause is rethrown unwrapped so callers see the original error; any
            // other cause is wrapped.
            if (e.getCause()instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e);
        }
    }

    public int getLinesRead() {
        return source.getLineNumber();
    }

    @Override
    public void close() throws IOException {
        try {
            source.closeReader();
        } catch (ComoException e) {
            if (e.getCause()instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e);
        }
    }

}
