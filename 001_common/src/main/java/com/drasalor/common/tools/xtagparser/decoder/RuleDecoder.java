/*
 * Parses a rule format record for the rule above or below a paragraph and passes it to the import
 * driver's setRule, together with a flag for the side. After the side letter, '$' clears the rule
 * with null, '0' sends a rule marked absent, and '(' starts a list of values. Those values are
 * read by pushed sub-readers: fixread for fixed values, intread for the style number and strread
 * for the quoted color. Each case runs on the character that ended the previous value: it checks
 * the separator, stores the value and pushes the reader for the next field. The XTagRule instance
 * is reused across records, and state returns to RUL_START after success or error.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputFixed;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.filter.FilterInputString;
import com.drasalor.common.tools.xtagparser.XTagImport;
import com.drasalor.common.tools.xtagparser.XTagRule;

/**
 * Reads a Rule Format Record.
 *
 * Grammar:
 * ( 'a' | 'b' ) '$' -> STOP, clears the rule above or below
 * ( 'a' | 'b' ) '0' -> STOP, sets an empty rule
 * ( 'a' | 'b' ) '(' width ',' style ',' '"' color '"' ',' shade ','
 *     [ 'T' ] leftindent ',' rightindent ',' position [ '%' ] ')' -> STOP
 *
 * style is an integer in 0..255, the other values are fixed values
 */
public class RuleDecoder extends FilterInput
{
    private static final short RUL_START = 1;
    private static final short RUL_PREPARA = 2; // after 'a' or 'b'
    private static final short RUL_WIDTH = 3;
    private static final short RUL_STYLE = 4;
    private static final short RUL_PRECOL = 5; // '"' of the color must follow
    private static final short RUL_COLOR = 6;
    private static final short RUL_SHADE = 7;
    private static final short RUL_PRELEFT = 8;
    private static final short RUL_LEFTIND = 9; // left indent read, ',' must follow
    private static final short RUL_RIGHTIND = 10;
    private static final short RUL_OFFSET = 11;
    private static final short RUL_POSTPARA = 12;

    XTagImport tgimp;
    short state;
    /**
     * Refilled on each '(' record and also sent for the '0' form. In the '0' form only the rule
     * flag changes, and the other fields keep the values from the last record.
     */
    XTagRule rule = new XTagRule();
    /**
     * true after 'b' and false after 'a'; it is passed with every setRule call.
     */
    boolean below;
    /**
     * There is one reader per value type, and each is cleared before it is pushed so it starts
     * from an empty value.
     */
    FilterInputInt intread = new FilterInputInt();
    FilterInputFixed fixread = new FilterInputFixed();
    FilterInputString strread = new FilterInputString();

    public RuleDecoder( XTagImport importer ) {
        if ( importer == null ) throw new IllegalArgumentException();
        tgimp = importer;
        state = RUL_START;
    }

    @Override
    public boolean input( Filter filter, char ch ) throws ComoException {
        boolean eof = false;
        ComoException exc = null;

        // A zero character means the input ended inside the record.
        if ( ch == 0 ) {
            exc = new ComoException("Unexpected end of input data", ErrorType.FLT_UNEXPECTED_EOF);
        } else {

            switch ( state ) {
                case RUL_START: {
                    // State advances before the letter is checked; on an invalid letter the reset
                    // at the end returns it to RUL_START anyway.
                    state = RUL_PREPARA;
                    if ( ch == 'a' ) {
                        below = false;
                    } else if ( ch == 'b' ) {
                        below = true;
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_PREPARA: {
                    // '0' sets rule to false and still sends the rule object, unlike '$', which
                    // sends null.
                    if ( ch == '0' ) {
                        rule.rule = false;
                        try {
                            tgimp.getDriver().setRule(rule, below);
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else if ( ch == '$' ) {
                        // clear the rule
                        try {
                            tgimp.getDriver().setRule(null, below);
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else if ( ch == '(' ) {
                        // fixread reads the width, and the character that ends it comes back in
                        // RUL_WIDTH.
                        rule.rule = true;
                        state = RUL_WIDTH;
                        fixread.clear();
                        filter.pushInput(fixread);
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_WIDTH: {
                    if ( ch == ',' ) {
                        rule.width = fixread.getFixed().getFixValue();
                        state = RUL_STYLE;
                        intread.clear();
                        filter.pushInput(intread);
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_STYLE: {
                    if ( ch == ',' ) {
                        long tlong = intread.getLong();
                        // Only 0 to 255 are accepted as the style. For example, 256 or -1 raises
                        // FLT_VALUE_OUTOFRANGE, while 255 is stored as a short.
                        if ( tlong >= 0 && tlong < 256 ) {
                            rule.style = (short) tlong;
                            // No sub-reader is pushed here, so RUL_PRECOL reads the next character
                            // itself.
                            state = RUL_PRECOL;
                        } else {
                            exc = new ComoException("Syntax error in line formats", ErrorType.FLT_VALUE_OUTOFRANGE);
                        }
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_PRECOL: {
                    // State moves to RUL_COLOR first, so the character that arrives after strread
                    // finishes with the quoted color is handled there.
                    state = RUL_COLOR;
                    if ( ch == '"' ) {
                        strread.clear();
                        filter.pushInput(strread);
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_COLOR: {
                    if ( ch == ',' ) {
                        // The color is taken only once the comma after the string has arrived,
                        // when strread's value is complete.
                        rule.color = strread.getString();
                        state = RUL_SHADE;
                        fixread.clear();
                        filter.pushInput(fixread);
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_SHADE: {
                    if ( ch == ',' ) {
                        rule.shade = fixread.getFixed().getFixValue();
                        // Adding 50 before dividing by 100 rounds to the nearest unit; for
                        // example, 3350 gives 34 and 3349 gives 33.
                        rule.shade += 50;
                        rule.shade /= 100;
                        // No reader is pushed, so RUL_PRELEFT sees the first character of the
                        // left-indent part directly.
                        state = RUL_PRELEFT;
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_PRELEFT: {
                    // An optional 'T' sets textlen. Any other character is put back so that
                    // fixread reads it as the start of the left indent.
                    if ( ch == 'T' ) {
                        rule.textlen = true;
                    } else {
                        rule.textlen = false;
                        try {
                            filter.unget();
                        } catch ( ComoException exc2 ) {
                            // ignored
                        }
                    }
                    // Set on both branches, so the pushed fixread always reads the left indent
                    // after the optional 'T'.
                    state = RUL_LEFTIND;
                    fixread.clear();
                    filter.pushInput(fixread);
                    break;
                }
                case RUL_LEFTIND: {
                    if ( ch == ',' ) {
                        rule.leftindent = fixread.getFixed().getFixValue();
                        state = RUL_RIGHTIND;
                        fixread.clear();
                        filter.pushInput(fixread);
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_RIGHTIND: {
                    // a ',' must follow
                    if ( ch == ',' ) {
                        rule.rightindent = fixread.getFixed().getFixValue();
                        state = RUL_OFFSET;
                        fixread.clear();
                        filter.pushInput(fixread);
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case RUL_OFFSET: {
                    // ch terminates the value read by fixread
                    if ( ch == '%' ) {
                        // With '%' the position is rounded to whole units as for the shade (7550
                        // becomes 76) and marked relative. The closing ')' must then come as the
                        // next character, in RUL_POSTPARA.
                        rule.position = fixread.getFixed().getFixValue();
                        rule.position += 50;
                        rule.position /= 100;
                        rule.relative = true;
                        state = RUL_POSTPARA;
                        break;
                    } else {
                        // Without '%', ch itself must be the closing ')', so the case falls
                        // through to RUL_POSTPARA with the same character; ",300)" ends this way
                        // in one step.
                        rule.position = fixread.getFixed().getFixValue();
                        rule.relative = false;
                        // intentional drop through to POSTPARA
                    }
                }
                case RUL_POSTPARA: {
                    // Only a ')' completes the record and sends the filled rule together with the
                    // side flag.
                    if ( ch == ')' ) {
                        try {
                            tgimp.getDriver().setRule(rule, below);
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else {
                        exc = new ComoException("Syntax error in line formats", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
            }
        }

        // Returning to RUL_START on success or error lets the same instance read the next rule
        // record.
        if ( eof || exc != null ) {
            state = RUL_START;
        }

        if ( exc != null ) {
            throw exc;
        }
        return eof;
    }
}
