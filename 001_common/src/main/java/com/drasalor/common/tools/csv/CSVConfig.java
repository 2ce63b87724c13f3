/*
 * Parser settings for CsvReader and AbstractCSVConsumer, plus an optional sort order that can be
 * changed later. The defaults are a tab separator, a double quote, a backslash escape and UTF-8.
 */
package com.drasalor.common.tools.csv;

import com.drasalor.common.tools.types.IntArray;

public class CSVConfig {

    private final char columnSeperator;
    private final char textQuoteChar;
    private final char escapeChar;
    private final String encoding;
    /**
     * Stays null unless set; AbstractCSVConsumer.process passes it to the reader only when it is
     * non-null.
     */
    private IntArray sortOrder;

    public CSVConfig() {
        this('\t', '\"', "UTF-8");
    }

    public CSVConfig(char columnSeperator, char textQuoteChar) {
        this(columnSeperator, textQuoteChar, "UTF-8");
    }

    /**
     * Keeps the backslash escape; only the four-argument constructor can change it.
     */
    public CSVConfig(char columnSeperator, char textQuoteChar, String encoding) {
        this(columnSeperator, textQuoteChar, '\\', encoding);
    }

    public CSVConfig(char columnSeperator, char textQuoteChar, char escapeChar, String encoding) {
        this.columnSeperator = columnSeperator;
        this.textQuoteChar = textQuoteChar;
        this.escapeChar = escapeChar;
        // The encoding name is later given to InputStreamReader, which throws
        // UnsupportedEncodingException for an unknown name.
        this.encoding = encoding;
    }

    public char getColumnSeperator() {
        return columnSeperator;
    }

    public char getTextQuoteChar() {
        return textQuoteChar;
    }

    public char getEscapeChar() {
        return escapeChar;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setSortOrder(IntArray sortOrder) {
        this.sortOrder = sortOrder;
    }

    public IntArray getSortOrder() {
        return sortOrder;
    }

}
