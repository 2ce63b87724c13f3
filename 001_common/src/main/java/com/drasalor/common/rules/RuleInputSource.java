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
public interface RuleInputSource {
    /**
     * Interface fields are implicitly public, static and final; this is the value getFormat()
     * returns for XML input.
     */
    String XML_FORMAT = "xml";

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
