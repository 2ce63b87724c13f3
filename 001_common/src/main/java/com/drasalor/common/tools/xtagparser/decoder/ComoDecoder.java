/*
 * Decodes the two forms of an extension XTag element: 'B' followed by a quoted name inserts an
 * anchor box, and 'T' sets trapping either as '$' or as '(type,value)'. Numbers are read by
 * integer and fixed-point readers pushed onto the filter. The character ending each number then
 * arrives here in the next state, so the readers' contents are shared between states and are read
 * only once the closing character comes. Every completion or error resets the state to COMO_START.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputFixed;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.xtagparser.XTagImport;

/**
 * Vendor specific XTag import, handles elements of extension syntax
 * 
 * 
 */
public class ComoDecoder extends FilterInput
{
  // status
  private static final short COMO_START = 0;
  private static final short COMO_PREANCHOR = 1;
  private static final short COMO_ANCHOR = 2;
  private static final short COMO_TRAPSTART = 3;
  private static final short COMO_TRAPTYPE = 4;
  private static final short COMO_TRAPUSER = 5;

  // importer for data processing directly in callbacks
  XTagImport importer;

  // current state
  short state;

  // anchor box name
  StringBuilder text;
  
  // integer reader
  FilterInputInt intReader;
  
  // fixed point reader
  FilterInputFixed fixedReader;

  public ComoDecoder(XTagImport importer) {
    text = new StringBuilder();
    intReader = new FilterInputInt();
    fixedReader = new FilterInputFixed();

    if (importer == null)
      throw new IllegalArgumentException();

    this.importer = importer;
    state = COMO_START;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.drasalor.common.tools.filter.FilterInput#input(com.drasalor.common.tools.filter.Filter,
   *      char)
   */
  public boolean input(Filter filter, char in) throws ComoException {

    boolean eof;

    eof = false;

    ComoException exc = null;

    // The label lets the syntax-error branch for an unknown element type leave the whole if/else
    // at once.
    s: if (in == '\0')
      exc = new ComoException("Unexpected end of input data",
          ErrorType.FLT_UNEXPECTED_EOF);
    else
      switch (state) {

      /* Select element type */
      case COMO_START:
        switch(in) {
        case 'B':
          state = COMO_PREANCHOR;
          break;
          
        case 'T':
          state = COMO_TRAPSTART;
          break;
          
        default:
          exc = new ComoException("Syntax error in Acmeware specific XTag format",
              ErrorType.FLT_SYNTAX_ERROR);
          break s;
        }
        break;
        
      case COMO_PREANCHOR:
        if (in != '"')
          exc = new ComoException("Syntax error in Acmeware specific XTag format",
              ErrorType.FLT_SYNTAX_ERROR);
        else {
          // start parsing name of anchor box
          state = COMO_ANCHOR;
          // The name buffer is cleared only here, so an earlier name never leaks into the next
          // one.
          text.setLength(0);
        };
        break;
        
      case COMO_ANCHOR:
        // Any '"' ends the name, so a name cannot contain a quote; 'B""' inserts an anchor box
        // with an empty name.
        if (in == '"') {
          try {
            importer.getDriver().insAnchBox(text.toString());
            eof = true;
          } catch (ComoException e) {
            exc = e;
          }
        } else
          // continue parsing
          text.append(in);
        break;
        
      case COMO_TRAPSTART:
        // get trapping data
        fixedReader.clear();
        if (in == '$') {
          // trapping type 7 without value
          intReader.setLong(7);
          try {
            importer.getDriver().setTrapping((int)intReader.getLong(), fixedReader.getFixed().getFixValue());
            eof = true;
          } catch (ComoException e) {
            exc = e;
          }
        } else if (in == '(') {
          // Parse individual trapping data
          state = COMO_TRAPTYPE;
          intReader.clear();
          filter.pushInput(intReader);
        } else
          exc = new ComoException("Syntax error in Acmeware specific XTag format",
              ErrorType.FLT_SYNTAX_ERROR);
        break;
        
      case COMO_TRAPTYPE:
        // parse trapping type and fetch fixed point value aftwerwards
        if (in == ',') {
          // The ',' is the integer reader's terminator. The type read so far must lie in 0 to 5,
          // so '(6,' fails.
          state = COMO_TRAPUSER;
          // get previous number
          long val = intReader.getLong();
          if (val < 0 || val > 5) 
            exc = new ComoException("Value out of range",
                ErrorType.FLT_VALUE_OUTOFRANGE);            
          else {
            fixedReader.clear();
            // The fixed-point reader takes the value, and its terminator must be ')' in
            // COMO_TRAPUSER.
            filter.pushInput(fixedReader);            
          }
        } else
          exc = new ComoException("Syntax error in Acmeware specific XTag format",
              ErrorType.FLT_SYNTAX_ERROR);
        break;
        
      case COMO_TRAPUSER:
        if (in == ')') {
          try {
            // The type is read back from the integer reader only now, so it must not be cleared
            // between the ',' and the ')'. A type of 2 read before the ',' reaches setTrapping as
            // 2.
            importer.getDriver().setTrapping((int)intReader.getLong(), fixedReader.getFixed().getFixValue());
            eof = true;
          } catch (ComoException e) {
            exc = e;
          }
        } else
          exc = new ComoException("Syntax error in Acmeware specific XTag format",
            ErrorType.FLT_SYNTAX_ERROR);
        break;
        
      }

    /* If error or total success, then reset state */
    if (eof || exc != null) {
      state = COMO_START;
    }

    /* If error, throw exception */
    if (exc != null)
      throw exc;

    return (eof);
  }
}
