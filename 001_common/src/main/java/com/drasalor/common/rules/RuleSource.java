package com.drasalor.common.rules;

import java.io.Reader;
import java.io.Writer;

/**
 * This is a datasource wrapper used to access the rule input/output streams.
 * The input stream is used to read in all the rules and
 * the output stream is used to write out all the rules.
 * <p/>
 * The rule input stream has to be resetable
 */
public interface RuleSource {
    /**
     * Interface fields are implicitly public, static and final, so both constants are fixed.
     * XML_FORMAT is the format value for XML rule sources.
     */
    public static String XML_FORMAT = "xml";
    public static String SEARCH_ITEMS = "SEARCH_ITEMS";

    /**
     * Get the main input stream for rules
     * @return the main input stream for rules to load
     */
    Reader getInputSource();

    /**
     * Get the main output stream
     * @return a output stream to write to
     */
    Writer getOutputSource();

    /**
     * The format this input shouls use
     * @return the format to use for the input stream
     */
    String getFormat();
}
