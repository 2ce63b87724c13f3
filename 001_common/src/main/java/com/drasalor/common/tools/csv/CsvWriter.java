/*
 * Writes records as delimited text, quoting a field only when it holds a special character, and
 * counts the lines written. Lines are separated rather than terminated: a line separator is
 * written before every record after the first, so the output ends without a trailing line break.
 * newInstance and the shortest constructor give UTF-8 (newInstance only), a tab separator, a
 * double quote and the platform line separator.
 */
package com.drasalor.common.tools.csv;

import com.drasalor.common.tools.misc.StringTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CsvWriter implements CsvOutput, Closeable {

    private final Writer writer;

    private final char columnSeparator;

    private final String quoteCharacter;

    /**
     * The doubled quote character, used to escape quotes inside a quoted value.
     */
    private final String quoteCharacter2;

    private final String lineSeparator;

    private final String quoteables;

    /**
     * Column indices whose values are always written raw; every other column is quoted on demand.
     */
    private final Set<Integer> noQuoteColumns;

    private long linesWritten;

    public static CsvWriter newInstance(File file) throws FileNotFoundException, UnsupportedEncodingException {
        OutputStream os = new FileOutputStream(file);
        return new CsvWriter(new OutputStreamWriter(os, "UTF-8"));
    }

    public CsvWriter(Writer writer) {
        this(writer, '\t');
    }

    public CsvWriter(Writer writer, char columnSeparator) {
        this(writer, columnSeparator, '\"');
    }

    public CsvWriter(Writer writer, char columnSeparator, char quoteCharacter) {
        this(writer, columnSeparator, quoteCharacter, System.getProperty("line.separator"));
    }

    public CsvWriter(Writer writer, char columnSeparator, char quoteCharacter, String lineSeparator) {
        this.writer = writer;
        this.columnSeparator = columnSeparator;
        this.quoteCharacter = Character.toString(quoteCharacter);
        this.quoteCharacter2 = this.quoteCharacter + this.quoteCharacter;
        this.lineSeparator = lineSeparator;
        // A value containing the separator, CR, LF, the quote character or the backslash (the
        // escape character of CSVConfig's default) gets quoted.
        this.quoteables = this.columnSeparator + "\n\r" + this.quoteCharacter + "\\";
        this.noQuoteColumns = new HashSet<>();
        this.linesWritten = 0;
    }

    /**
     * Indices are zero-based positions within the record; quote=true restores the default for that
     * column.
     */
    public void setQuoteColumn(int index, boolean quote) {
        if (quote) {
            noQuoteColumns.remove(index);
        } else {
            noQuoteColumns.add(index);
        }
    }

    @Override
    public void writeLine(List<String> record) throws IOException {
        writeNewLineIfNecessary();

        int n = record.size();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                writer.write(columnSeparator);
            }

            String value = record.get(i);
            // An empty value writes nothing, which leaves two adjacent separators.
            if (StringTools.isEmpty(value)) {
                continue;
            }

            boolean quote = !noQuoteColumns.contains(i); // default is to have quotes if not constrained
            if (quote) {
                // If value contains no quotables then don't quote it.
                // We have to consider the value assigned by the user:
                quote = StringTools.containsAnyOf(value, quoteables);
            }
            // With the defaults, say "hi" contains the quote, so it is written as "say ""hi""";
            // a\b becomes "a\\b"; plain abc stays abc.
            if (quote) {
                writer.write(quoteCharacter);

                // If value contains quotables then escape all backslashes and quote all quotes
                value = StringTools.searchAndReplace(value, "\\", "\\\\");
                value = StringTools.searchAndReplace(value, quoteCharacter, quoteCharacter2);
            }
            writer.write(value);

            if (quote) {
                writer.write(quoteCharacter);
            }
        }
        // The count rises only after the whole record is written, so the next write puts a line
        // separator first.
        linesWritten++;
    }

    /**
     * Writes content and endOfTextMark verbatim, without quoting, as one counted line, so the
     * following record starts on a new line.
     */
    public void writeExtraContent(String content, String endOfTextMark) throws IOException {
        writeNewLineIfNecessary();

        writer.write(content);
        writer.write(endOfTextMark);
        linesWritten++;
    }

    private void writeNewLineIfNecessary() throws IOException {
        if (linesWritten > 0) {
            newLine();
        }
    }

    public long getLinesWritten() {
        return linesWritten;
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }

    public void flush() throws IOException {
        writer.flush();
    }

    /**
     * Writes a separator without changing linesWritten, so a direct call adds a line break on top
     * of the automatic one.
     */
    public void newLine() throws IOException {
        writer.write(lineSeparator);
    }

}
