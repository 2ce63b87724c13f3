/*
 * Parses one paragraph-parameters record character by character and sends the result to the import
 * driver's setPPara: null for '$', or a filled XTagPPara for a parenthesised list. The state field
 * records which part of the list comes next. For each numeric field the decoder pushes the shared
 * fixread sub-reader onto the filter. The character that ends the number then comes back here,
 * where the separating comma is checked and the value is taken from fixread. The leading value is
 * read in two steps so that a sign or a trailing '%' can mark it relative, and the optional
 * language string is read with strread. After completion or any error the state returns to
 * PPA_START, so the same instance can read the next record.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputFixed;
import com.drasalor.common.tools.filter.FilterInputString;
import com.drasalor.common.tools.xtagparser.XTagImport;
import com.drasalor.common.tools.xtagparser.XTagPPara;

/**
 * Reads a Paragraph Parameters Record.
 *
 * Grammar:
 * '$' -> STOP, clears the paragraph parameters
 * '(' leftindent ',' firstindent ',' rightindent ',' leading ',' spacebefore ','
 *     spaceafter ',' ( 'g' | 'G' ) [ ',' '"' language '"' ] ')' -> STOP
 *
 * leading: a fixed value; a leading '+' or '-' or a trailing '%' makes it relative
 */
public class PParaDecoder extends FilterInput
{
    private static final int PPA_START = 0;
    private static final int PPA_LEFTIND = 1;
    private static final int PPA_FIRSTIND = 2;
    private static final int PPA_RIGHTIND = 3;
    private static final int PPA_LEADING = 4;
    private static final int PPA_LEADVAL = 5; // leading: fixvalue
    private static final int PPA_LEADPCT = 6; // leading read, ',' must follow
    private static final int PPA_SPCBEFOR = 7;
    private static final int PPA_SPCAFTER = 8;
    private static final int PPA_LOCK = 9;
    private static final int PPA_POSTLOCK = 10;
    private static final int PPA_PRELANG = 11; // '"' must follow
    private static final int PPA_LANGUAGE = 12; // between the two ""

    XTagImport tgimp;
    int state;
    /**
     * One XTagPPara instance is refilled for every record and passed to setPPara. A complete
     * record overwrites every field it sets, and language is set to "" when the record omits it.
     */
    XTagPPara pparams;
    /**
     * Shared by all the numeric fields; it is cleared before each push so a previous value never
     * carries into the next field.
     */
    FilterInputFixed fixread;
    FilterInputString strread;

    public PParaDecoder( XTagImport importer ) {
        if ( importer == null ) throw new IllegalArgumentException();
        tgimp = importer;
        state = PPA_START;
        pparams = new XTagPPara();
        fixread = new FilterInputFixed();
        strread = new FilterInputString();
    }

    @Override
    public boolean input( Filter filter, char ch ) throws ComoException {
        // eof reports that the record is complete. Errors are collected in exc instead of being
        // thrown at once, so the state reset at the end runs first.
        boolean eof = false;
        ComoException exc = null;

        // A zero character marks the end of input, which is always an error here because the
        // record is not finished.
        if ( ch == 0 ) {
            exc = new ComoException("Unexpected end of input data", ErrorType.FLT_UNEXPECTED_EOF);
        } else {


            // check the required comma in certain states
            if ( state == PPA_LEFTIND || state == PPA_FIRSTIND || state == PPA_RIGHTIND
                    || state == PPA_LEADPCT
                    || state == PPA_SPCBEFOR || state == PPA_SPCAFTER ) {
                // These states are entered just after a numeric value was read, so ch is the
                // character that ended it and must be the separating comma. On any other character
                // the switch below is skipped.
                if ( ch != ',' ) {
                    exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                }
            }

            if ( exc == null ) {
                switch ( state ) {
                    case PPA_START:
                        // '$' alone clears the paragraph parameters by passing null and ends the
                        // record.
                        if ( ch == '$' ) {
                            try {
                                tgimp.getDriver().setPPara(null);
                                eof = true;
                            } catch ( ComoException exc2 ) {
                                exc = exc2;
                            }
                        } else if ( ch == '(' ) {
                            // Nothing is read here; the push after the switch starts fixread for
                            // the left indent because the new state is PPA_LEFTIND.
                            state = PPA_LEFTIND;
                        } else {
                            exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                        }
                        break;
                    case PPA_LEFTIND:
                        state = PPA_FIRSTIND;
                        // Each of these cases runs on the comma that ended a value: it stores
                        // fixread's result and advances the state, and the push after the switch
                        // starts fixread again for the next field.
                        pparams.leftindent = fixread.getFixed().getFixValue();
                        break;
                    case PPA_FIRSTIND:
                        state = PPA_RIGHTIND;
                        pparams.firstindent = fixread.getFixed().getFixValue();
                        break;
                    case PPA_RIGHTIND:
                        // PPA_LEADING is not in the push list, so the first character of the
                        // leading value arrives here directly rather than through fixread.
                        state = PPA_LEADING;
                        pparams.rightindent = fixread.getFixed().getFixValue();
                        break;
                    case PPA_LEADING:
                        state = PPA_LEADVAL;
                        // A sign marks the leading as relative, but the character is not consumed
                        // here.
                        if ( ch == '+' || ch == '-' ) {
                            pparams.relative = true;
                        } else {
                            pparams.relative = false;
                        }
                        try {
                            // Putting the character back lets fixread, pushed after the switch for
                            // PPA_LEADVAL, read the sign or first digit as part of the number.
                            filter.unget();
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                        break;
                    case PPA_LEADVAL:
                        state = PPA_LEADPCT;
                        // ch is the character after the leading value. A '%' marks a percentage,
                        // which also makes the value relative even without a sign.
                        if ( ch == '%' ) {
                            pparams.leading = fixread.getFixed().getFixValue();
                            // Adding 50 (subtracting 50 when negative) before dividing by 100 rounds
                            // to the nearest unit under integer division, e.g. 1250 gives 13 and 1249 gives 12.
                            pparams.leading += pparams.leading < 0 ? -50 : 50;
                            pparams.leading /= 100;
                            pparams.relative = true;
                        } else {
                            // Without '%' the ending character is put back so that PPA_LEADPCT
                            // sees it and enforces the comma. For example, "+12," keeps relative
                            // true from the sign, and the ',' is then checked there.
                            pparams.leading = fixread.getFixed().getFixValue();
                            try {
                                filter.unget();
                            } catch ( ComoException exc2 ) {
                                exc = exc2;
                            }
                        }
                        break;
                    case PPA_LEADPCT:
                        // Only the comma check applies in this state; the push after the switch
                        // then starts fixread for the space before.
                        state = PPA_SPCBEFOR;
                        break;
                    case PPA_SPCBEFOR:
                        state = PPA_SPCAFTER;
                        pparams.spcbefore = fixread.getFixed().getFixValue();
                        break;
                    case PPA_SPCAFTER:
                        // PPA_LOCK is not pushed, so the grid flag is read as a single character:
                        // 'g' turns it off and 'G' turns it on.
                        state = PPA_LOCK;
                        pparams.spcafter = fixread.getFixed().getFixValue();
                        break;
                    case PPA_LOCK:
                        state = PPA_POSTLOCK;
                        if ( ch == 'g' ) {
                            pparams.gridlock = false;
                        } else if ( ch == 'G' ) {
                            pparams.gridlock = true;
                        } else {
                            exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                        }
                        break;
                    case PPA_POSTLOCK:
                        // After the grid flag, either ',' introduces the language or the record
                        // must end. For any other character language is cleared and control falls
                        // through the next two cases, whose state tests fail, so ch reaches the
                        // ')' check; "...,G)" ends this way.
                        if ( ch == ',' ) {
                            state = PPA_PRELANG;
                            break;
                        }
                        pparams.language = "";
                        // intentional drop through
                    case PPA_PRELANG:
                        if ( state == PPA_PRELANG ) {
                            if ( ch == '"' ) {
                                state = PPA_LANGUAGE;
                                strread.clear();
                                // strread reads the quoted language, and the character after it
                                // returns to this decoder in PPA_LANGUAGE.
                                filter.pushInput(strread);
                            } else {
                                exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                            }
                            break;
                        }
                        // intentional drop through
                    case PPA_LANGUAGE:
                        if ( state == PPA_LANGUAGE ) {
                            // the language string has been read by strread
                            pparams.language = strread.getString();
                        }
                        // Both the short form and the language form must close with ')' before the
                        // parameters reach the driver.
                        if ( ch == ')' ) {
                            try {
                                tgimp.getDriver().setPPara(pparams);
                                eof = true;
                            } catch ( ComoException exc2 ) {
                                exc = exc2;
                            }
                        } else {
                            exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                        }
                        break;
                }
            }

            // The push comes after the switch so that it covers every state that needs a number
            // next, including PPA_LEADVAL after the unget. It is skipped once the record has ended
            // or failed.
            if ( ! eof && exc == null ) {
                if ( state == PPA_LEFTIND || state == PPA_FIRSTIND || state == PPA_RIGHTIND
                        || state == PPA_LEADVAL || state == PPA_SPCBEFOR || state == PPA_SPCAFTER ) {
                    fixread.clear();
                    filter.pushInput(fixread);
                }
            }

        }

        // Resetting on both success and error lets the same decoder read the next record from the
        // start.
        if ( eof || exc != null ) {
            state = PPA_START;
        }

        if ( exc != null ) {
            throw exc;
        }
        return eof;
    }
}
