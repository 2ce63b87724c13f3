/*
 * Parses one style record: a name ended by ':' selects a paragraph style, and a name ended by '='
 * starts a style definition. A definition is skipped to the end of the line when no XTagDecoder
 * was given or the driver does not import styles. Otherwise the optional bracketed header (base,
 * next, and optional character-style names) is collected into fields and the driver's beginDefine
 * call is made. The shared XTagDecoder is then pushed to read the definition's tags, and the '\r'
 * after it ends the definition with the matching endDefine call. When a record finishes or fails,
 * the state and every collected field are reset, and a failure in any state after STL_SKIP asks
 * the driver to abort the definition.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputString;
import com.drasalor.common.tools.xtagparser.XTagImport;

/**
 * Reads a Style format record.
 *
 * Grammar:
 * name ':' -> STOP, sets the paragraph style
 * name '=' ... '\r' -> STOP, skipped when styles are not imported
 * name '=' '<' define -> character style
 * name '=' '[' ( 'S' | 's' ) '"' base '"' ',' '"' next '"'
 *     [ ',' '"' chardef '"' [ ',' '"' charbase '"' ] ] ']' define
 *     -> paragraph style, or character style if charbase is given
 * define: '<' tags read by the XTagDecoder, then '\r' -> STOP
 */
public class StyleDecoder extends FilterInput
{
    private static final short STL_NAME = 0;
    private static final short STL_SKIP = 1; // line will be ignored
    private static final short STL_START = 2;
    private static final short STL_BNSTART = 3; // after '['
    private static final short STL_PREBASE = 4;
    private static final short STL_BASE = 5;
    private static final short STL_PRENEXT = 6;
    private static final short STL_NEXT = 7;
    private static final short STL_PRECHARDEF = 8;
    private static final short STL_CHARDEF = 9;
    private static final short STL_PRECHARBASE = 10;
    private static final short STL_CHARBASE = 11;
    private static final short STL_PREDEF = 12; // '<' must follow
    private static final short STL_DEFINE = 13;

    /**
     * Collects the style name character by character in STL_NAME; it is emptied only by the reset
     * at the end of input().
     */
    StringBuilder stlnam = new StringBuilder();
    /**
     * These hold the bracketed header values and stay empty when the header omits them; for
     * example, stlcharbase is filled only in the four-string form.
     */
    String stlbase = "";
    String stlnext = "";
    String stlchardef = "";
    String stlcharbase = "";

    XTagImport tgimp;
    /**
     * Not checked for null in the constructor. The '=' branch enters the definition states only
     * when it is non-null, so pushInput never receives null from them.
     */
    XTagDecoder xtdecod;
    FilterInputString strread = new FilterInputString();
    short state;
    /**
     * Chooses between the character-style and paragraph-style driver calls in STL_PREDEF and
     * STL_DEFINE; it is set by the '<' form or by a charbase string.
     */
    boolean ischarstyle;

    public StyleDecoder( XTagImport importer, XTagDecoder decoder ) {
        if ( importer == null ) throw new IllegalArgumentException();
        tgimp = importer;
        xtdecod = decoder;
        state = STL_NAME;
        ischarstyle = false;
    }

    @Override
    public boolean input( Filter filter, char ch ) throws ComoException {
        boolean eof = false;
        ComoException exc = null;

        if ( ch == 0 ) {
            exc = new ComoException("Unexpected end of input data", ErrorType.FLT_UNEXPECTED_EOF);
        } else {

            switch ( state ) {
                case STL_NAME : {
                    // The length is checked before ch is examined, so once 64 characters are
                    // collected even ':' or '=' fails. Only names of up to 63 characters can be
                    // ended.
                    if ( stlnam.length() >= 64 ) {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                        break;
                    }
                    if ( ch == ':' ) {
                        try {
                            // A ':' record selects an existing paragraph style; the second
                            // argument is always empty here.
                            tgimp.getDriver().setParaStyle(stlnam.toString(), "");
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else if ( ch == '=' ) {
                        // Definitions are parsed only when a tag decoder is present and the driver
                        // imports styles; otherwise the rest of the line is consumed without
                        // driver calls.
                        if ( xtdecod != null && tgimp.getDriver().importStyles() ) {
                            state = STL_START;
                        } else {
                            // ignore to end of line
                            state = STL_SKIP;
                        }
                    } else {
                        stlnam.append(ch);
                    }
                    break;
                }
                case STL_SKIP : {
                    // A skipped line ends at '\r' and reports completion without any driver call.
                    // An end of input while skipping raises an error, but no abortDefine, because
                    // STL_SKIP is not greater than itself.
                    if ( ch == '\r' ) {
                        eof = true;
                    }
                    break;
                }
                case STL_START : {
                    // The next style defaults to the style's own name; the bracket form overwrites
                    // it with its quoted next value.
                    stlnext = stlnam.toString();
                    if ( ch == '[' ) {
                        state = STL_BNSTART;
                    } else if ( ch == '<' ) {
                        // char style
                        ischarstyle = true;
                        // This '<' only selects the character-style form; STL_PREDEF then requires
                        // another '<' to start the tag definition.
                        state = STL_PREDEF;
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_BNSTART : {
                    if ( ch == 'S' || ch == 's' ) {
                        state = STL_PREBASE;
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_PREBASE : {
                    if ( ch == '"' ) {
                        state = STL_BASE;
                        strread.clear();
                        filter.pushInput(strread);
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_BASE : {
                    // The string is stored before the separator is checked; on a bad separator the
                    // reset at the end clears it again.
                    stlbase = strread.getString();
                    if ( ch == ',' ) {
                        state = STL_PRENEXT;
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_PRENEXT : {
                    if ( ch == '"' ) {
                        state = STL_NEXT;
                        strread.clear();
                        filter.pushInput(strread);
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_NEXT : {
                    stlnext = strread.getString();
                    if ( ch == ']' ) {
                        // paragraph style
                        state = STL_PREDEF;
                    } else if ( ch == ',' ) {
                        // A comma means a character-definition string follows, possibly with a
                        // char base after it.
                        state = STL_PRECHARDEF;
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_PRECHARDEF : {
                    if ( ch == '"' ) {
                        state = STL_CHARDEF;
                        strread.clear();
                        filter.pushInput(strread);
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_CHARDEF : {
                    stlchardef = strread.getString();
                    if ( ch == ']' ) {
                        // paragraph style
                        state = STL_PREDEF;
                    } else if ( ch == ',' ) {
                        state = STL_PRECHARBASE;
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_PRECHARBASE : {
                    if ( ch == '"' ) {
                        state = STL_CHARBASE;
                        // Giving a charbase turns the definition into a character style, even
                        // though it started with '['.
                        ischarstyle = true;
                        strread.clear();
                        filter.pushInput(strread);
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_CHARBASE : {
                    stlcharbase = strread.getString();
                    if ( ch == ']' ) {
                        // character style
                        state = STL_PREDEF;
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_PREDEF : {
                    if ( ch == '<' ) {
                        // State is set before the driver call. If beginDefine fails, the state is
                        // then past STL_SKIP and the cleanup at the end calls abortDefine.
                        state = STL_DEFINE;
                        try {
                            if ( ischarstyle ) {
                                tgimp.getDriver().beginDefineCharStyle(stlnam.toString(), stlcharbase);
                            } else {
                                tgimp.getDriver().
                                        beginDefineParaStyle(stlnam.toString(), stlbase, stlnext, stlchardef);
                            }
                            // The shared tag decoder reads the definition, and the character after
                            // it returns here in STL_DEFINE.
                            filter.pushInput(xtdecod);
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
                case STL_DEFINE : {
                    // A definition must be followed directly by '\r'; any other character is a
                    // syntax error.
                    if ( ch == '\r' ) {
                        // State returns to STL_NAME before the endDefine call, and the full reset
                        // below runs whether that call succeeds or fails.
                        state = STL_NAME;
                        try {
                            if ( ischarstyle ) {
                                tgimp.getDriver().endDefineCharStyle(stlnam.toString());
                            } else {
                                tgimp.getDriver().endDefineParaStyle(stlnam.toString());
                            }
                            eof = true;
                        } catch ( ComoException exc2 ) {
                            exc = exc2;
                        }
                    } else {
                        exc = new ComoException("Syntax error in style format", ErrorType.FLT_SYNTAX_ERROR);
                    }
                    break;
                }
            }
        }

        if ( eof || exc != null ) {

            if ( ! eof ) {
                // Only failures are cleaned up with the driver, and only in states numbered above
                // STL_SKIP. This relies on every definition state having a larger number, and it
                // calls abortDefine even when the failure came before any beginDefine call.
                if ( state > STL_SKIP ) {
                    // let driver clean up
                    tgimp.getDriver().abortDefine(stlnam.toString());
                }
            }

            // All collected strings and ischarstyle are cleared so that the next record does not
            // inherit the previous header.
            state = STL_NAME;
            stlnam.setLength(0);
            stlbase = "";
            stlnext = "";
            stlchardef = "";
            stlcharbase = "";
            ischarstyle = false;
        }

        if ( exc != null ) {
            throw exc;
        }
        return eof;
    }

}
