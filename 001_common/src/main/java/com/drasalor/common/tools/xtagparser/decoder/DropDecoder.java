/*
 * Decodes an XTag drop-capital setting and passes a character count and a line count to the
 * driver's setDropCap. '0' gives 0 and 0, '$' gives -1 and -1, and '(chars,lines)' reads both
 * numbers through a pushed integer reader whose terminator arrives as the next input. The decoder
 * resets to DRO_START after each completion or error.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.xtagparser.XTagImport;

/**
 * Drop capitals from XTag.
 * 
 */
public class DropDecoder extends FilterInput
{
  /* status for state of decoder source implementation */
  private static final int DRO_START = 0;
  private static final int DRO_CHARS = 1;
  private static final int DRO_LINES = 2;

  /**
   * importer to which data is written directly
   */
  XTagImport importer;
  
  /**
   * state to get data
   */
  short state;
  
  /**
   * lines to drop
   */
  short dlines;
  
  /**
   * characters to drop
   */
  short dchars;
  
  /**
   * integer decoder
   */
  FilterInputInt intReader;
  
  /**
   * 
   * @param importer
   */
  DropDecoder(XTagImport importer) {
    
    intReader = new FilterInputInt();
    
    if (importer == null)
      throw new IllegalArgumentException();

    this.importer = importer;
    state = DRO_START;
  }
  
  /**
   * get input from XTag format
   */
  public boolean input(Filter filter, char in) throws ComoException {

    boolean eof;

    eof = false;

    ComoException exc = null;
    
    long rval;

    st: 
    if (in == '\0')
      exc = new ComoException("Unexpected end of input data", ErrorType.FLT_UNEXPECTED_EOF);
    else
      switch (state) {
      
      /* Start of decoding and get first character */
      case DRO_START:
        // The counts are reset at each new sequence, so '0' always reports 0 and 0 rather than
        // values left from an earlier '(chars,lines)'.
        dlines = 0;
        dchars = 0;
        
        switch (in) {
        case '0':
          break;
          
        case '(':
          intReader.clear();
          filter.pushInput(intReader);
          state = DRO_CHARS;
          // Breaking to the label skips the setDropCap call below, so nothing is sent until the
          // closing ')'.
          break st;
          
        case '$':
          dlines = -1;
          dchars = -1;
          break;
          
        default:
          exc = new ComoException("Syntax error", ErrorType.FLT_SYNTAX_ERROR);
          break st;
        }
        
        try {
          importer.getDriver().setDropCap(dchars, dlines);
          eof = true;
        } catch (ComoException e) {
          exc = e;
        }
        
        break;
        
      // we received characters
      case DRO_CHARS:
        // The ',' arrives here as the integer reader's terminator. The sign check runs first, so a
        // negative count is reported as out of range even if the separator is also wrong.
        rval = intReader.getLong();
        if (rval < 0) 
          exc = new ComoException("Value out of range", ErrorType.FLT_VALUE_OUTOFRANGE);
        else if (in != ',') 
          exc = new ComoException("Syntax error", ErrorType.FLT_SYNTAX_ERROR);
        else {
          dchars = (short)rval;
          intReader.clear();
          filter.pushInput(intReader);
          state = DRO_LINES;
        }
        break;
        
      case DRO_LINES:
        // The line count gets the same checks but must end with ')'. For example '(1,3)' sets
        // dchars 1, then dlines 3, and calls setDropCap(1, 3).
        rval = intReader.getLong();
        if (rval < 0) 
          exc = new ComoException("Value out of range", ErrorType.FLT_VALUE_OUTOFRANGE);
        else if (in != ')') 
          exc = new ComoException("Syntax error", ErrorType.FLT_SYNTAX_ERROR);
        else {
          dlines = (short)rval;
          try {
            importer.getDriver().setDropCap(dchars, dlines);
            eof = true;
          } catch (ComoException e) {
            exc = e;
          }
        }
        break;
      }

    /* If error or success, then reset state */
    if (eof || exc != null)
      state = DRO_START;

    /* If error, throw exception */
    if (exc != null)
      throw exc;

    // True only after setDropCap succeeded.
    return (eof);
  }

}
