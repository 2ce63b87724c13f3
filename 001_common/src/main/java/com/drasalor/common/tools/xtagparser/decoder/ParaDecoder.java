/*
 * Reads a paragraph-format record and dispatches on its first one or two characters.
 * Justification, keep-with-next and handj are parsed here and sent straight to the import driver.
 * For parameter, tab, rule, drop and keep-together records the decoder pops itself off the filter
 * and pushes the matching sub-decoder, which reads the rest of the record. The sub-decoders are
 * built once in the constructor and reused. state goes back to PAR_START after each finished or
 * failed record and on every hand-off.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputString;
import com.drasalor.common.tools.xtagparser.XTagImport;

/**
 * Reads a Paragraph Format info record.
 *
 * Grammar:
 * ( 'L' | 'C' | 'R' | 'J' | 'F' ) -> STOP, sets the justification
 * 'p' -> continues with the PParaDecoder
 * 't' -> continues with the TabDecoder
 * 'r' -> continues with the RuleDecoder
 * 'd' -> continues with the DropDecoder
 * 'k' 't' -> continues with the KeepTDecoder
 * 'k' 'n' ( '0' | '1' | '$' ) -> STOP
 * 'h' ( '$' | '"' string '"' ) -> STOP, sets the handj
 * else syntax error
 */
public class ParaDecoder extends FilterInput
{
    // start of the record
    private static final short PAR_START = 0;
    // previous input was a 'k'
    private static final short PAR_PREKEEP = 1;
    // after "kn": expecting '0', '1' or '$'
    private static final short PAR_KEEP = 2;
    // previous input was an 'h'
    private static final short PAR_PREHANDJ = 3;
    // the handj string has been read
    private static final short PAR_HANDJ = 4;

    XTagImport tgimp;
    short state;
    /**
     * Reads the quoted handj text; its result is taken in PAR_HANDJ.
     */
    FilterInputString strread = new FilterInputString();
    /**
     * Each sub-decoder is created once with the same importer and swapped onto the filter when its
     * record type is seen.
     */
    PParaDecoder ppadec;
    TabDecoder tabdec;
    RuleDecoder ruledec;
    DropDecoder dropdec;
    KeepTDecoder keepdec;

    public ParaDecoder( XTagImport importer ) {
        if ( importer == null ) throw new IllegalArgumentException();
        tgimp = importer;
        ppadec = new PParaDecoder(tgimp);
        tabdec = new TabDecoder(tgimp);
        ruledec = new RuleDecoder(tgimp);
        dropdec = new DropDecoder(tgimp);
        keepdec = new KeepTDecoder(tgimp);

        state = PAR_START;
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
                case PAR_START: {
                    // -1 means ch is not a justification letter. The codes are L 0, C 1, R 2, J 3
                    // and F 4; for example, 'J' sends 3 to setJust.
                    short just = -1;
                    switch ( ch ) {
                        case 'L' :
                            just = 0;
                            break;
                        case 'F' :
                            just = 4;
                            break;
                        case 'C' :
                            just = 1;
                            break;
                        case 'R' :
                            just = 2;
                            break;
                        case 'J' :
                            just = 3;
                            break;
                    }
                    if ( just != -1 ) {
                        // a justification setting
                        try {
                            tgimp.getDriver().setJust(just);
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                        // This break leaves the outer switch, so no dispatch below runs for a
                        // justification letter.
                        break;
                    }
                    // State is set explicitly because a hand-off to a sub-decoder returns false
                    // with no error, so the reset at the end of the method does not run.
                    state = PAR_START;
                    switch ( ch ) {
                        case 'p' :
                            // Popping this decoder before pushing the sub-decoder means the
                            // sub-decoder, not this one, reads the remaining characters of the
                            // record.
                            filter.popInput();
                            filter.pushInput(ppadec);
                            break;
                        case 'k' :
                            // 'k' and 'h' need a following character, so the decoder stays on the
                            // filter and only changes state.
                            state = PAR_PREKEEP;
                            break;
                        case 'h' :
                            state = PAR_PREHANDJ;
                            break;
                        case 't' :
                            filter.popInput();
                            filter.pushInput(tabdec);
                            break;
                        case 'r' :
                            filter.popInput();
                            filter.pushInput(ruledec);
                            break;
                        case 'd' :
                            filter.popInput();
                            filter.pushInput(dropdec);
                            break;
                        default :
                            // Any other first character is a syntax error.
                            exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case PAR_KEEP: {
                    // '$' is passed on as -1, distinct from the two digit values.
                    if ( ch == '$' ) {
                        try {
                            tgimp.getDriver().setKeepN((short) -1);
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                        break;
                    } else if ( ch == '0' || ch == '1' ) {
                        try {
                            // The digit is converted by subtracting '0', so '0' gives 0 and '1'
                            // gives 1.
                            tgimp.getDriver().setKeepN((short) (ch - '0'));
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else {
                        exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case PAR_PREKEEP : {
                    // After 'k', 'n' selects the single-character keep form handled in PAR_KEEP,
                    // and 't' hands the record to the keep-together decoder.
                    if ( ch == 'n' ) {
                        state = PAR_KEEP;
                        break;
                    } else if ( ch == 't' ) {
                        // Reset here because the hand-off returns without eof or error; otherwise
                        // this decoder would resume in PAR_PREKEEP the next time it is pushed.
                        state = PAR_START;
                        filter.popInput();
                        filter.pushInput(keepdec);
                    } else {
                        exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case PAR_PREHANDJ: {
                    if ( ch == '$' ) {
                        try {
                            // '$' clears handj by passing an empty string.
                            tgimp.getDriver().setHandj("");
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else if ( ch == '"' ) {
                        state = PAR_HANDJ;
                        strread.clear();
                        // strread reads the quoted text, and the next character given to this
                        // decoder arrives in PAR_HANDJ.
                        filter.pushInput(strread);
                    } else {
                        exc = new ComoException("Syntax error in paragraph format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case PAR_HANDJ: {
                    // ch is the character following the string
                    String handj = strread.getString();
                    try {
                        tgimp.getDriver().setHandj(handj);
                        // The character after the string does not belong to this record, so it is
                        // put back for whatever reads next.
                        filter.unget();
                        eof = true;
                    } catch ( ComoException exc2 ) {
                        exc = exc2;
                    }
                    break;
                }
            }
        }

        // Resetting on completion or error lets the next paragraph record start at PAR_START.
        if ( eof || exc != null ) {
            state = PAR_START;
        }

        if ( exc != null ) {
            throw exc;
        }
        return eof;
    }
}
