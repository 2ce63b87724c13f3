package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.xtagparser.XTagImport;

/**
 * Keep text parameter for the driver format from XTag.
 * 
 */
public class KeepTDecoder extends FilterInput
{
  /* status for state of decoder source implementation */
	private static final short KEP_START = 0;
	private static final short KEP_PREANF = 1;
  private static final short KEP_ANFANG = 2;
  private static final short KEP_ENDE = 3;
  private static final short KEP_ALL = 4;

  XTagImport importer;

  /* Current state of decoding process */
  short state;

  short keepall;
  short kstart;
  short kend;
  
  /* Filter input for integer */
  FilterInputInt intReader;

  public KeepTDecoder(XTagImport importer) {
  	
  	intReader = new FilterInputInt();
  	
    if (importer == null) 
      throw new IllegalArgumentException();

    this.importer = importer;
    state = KEP_START;
  }


  /*
   * (non-Javadoc)
   * 
   * @see com.drasalor.common.tools.filter.FilterInput#input(com.drasalor.common.tools.filter.Filter,
   *      char)
   */
  public boolean input(Filter filter, char in) throws ComoException {

  	boolean eof, nix_gefunden;
  	/* only the end value and (A) expect the closing ')' */
  	boolean checkEnd = false;
  	long ichar;

    eof = false;

    ComoException exc = null;

    nix_gefunden = in == '\0' ? false : true;

    if (!nix_gefunden)
      exc = new ComoException("Unexpected end of input data",
          ErrorType.FLT_UNEXPECTED_EOF);
    else
      switch (state) {

      case KEP_START:
      	// All three values are reset for each tag, so '0' gives setKeepT(0, 0, 0) and '$' gives
      	// (-1, 0, 0).
      	keepall = 0;
      	kstart = 0;
      	kend = 0;
        switch(in) {
        case '(':
          state = KEP_PREANF;
          break;
        case '$':
        	// This falls through so that '$' shares the driver call with '0'.
        	keepall = -1;
        	/* fallthrough */
        case '0':
          /* Call back on importer for setting keepT */
          try {
          	importer.getDriver().setKeepT(keepall, kstart, kend);
            eof = true;
          } catch (ComoException e) {
            exc = e;
          }
          break;
        default:
          exc = new ComoException("Syntax error",
          	ErrorType.FLT_SYNTAX_ERROR);
          break;
        }
        
        break;
        
      case KEP_PREANF:
      	/* In case of '(' either this came from (A) or we have to keep a
      	 * start character offset
      	 * Both cases are distinguishable through first character after '('
      	 */
        if (in == 'A') {
          // (A) sets keepall to 1 and leaves both offsets at 0; the ')' is checked after the
          // switch.
          state = KEP_ALL;
          keepall = 1;
        } else {
          /* Get kstart in input, first unget the actual character */
        	state = KEP_ANFANG;
        	try {
        		// The first digit was already consumed here, so it is handed back for the integer
        		// reader to read.
        		filter.unget();
        	} catch (ComoException e) {
        		/* unget never should fail here, if so, continue silently */
        	}
        	intReader.clear();
        	filter.pushInput(intReader);
        }
        break;
        
      case KEP_ANFANG:
      	// The character here ended the start value, so the range is checked before the comma is
      	// checked.
      	ichar = intReader.getLong();
      	/* If we have a value from 0 to 50, then its ok */
      	if (ichar < 0 || ichar > 50) 
          exc = new ComoException("Value out of range", ErrorType.FLT_VALUE_OUTOFRANGE);
      	else {
      		kstart = (short)ichar;
      		// The state moves on before the comma check; on an error it is reset to KEP_START
      		// below.
      		state = KEP_ENDE;
          /* After start value a comma must be present */
          if (in != ',') 
            exc = new ComoException("Syntax error", ErrorType.FLT_SYNTAX_ERROR);
      		else {
      		  /* Go for next value */
      		  intReader.clear();
      		  filter.pushInput(intReader);
      		}
      	}
      	break;
       
      case KEP_ENDE:
      	// Only the end value and (A) require a closing ')'. For example, (3,10) ends with
      	// setKeepT(0, 3, 10), and both offsets must be between 0 and 50.
      	checkEnd = true;
      	ichar = intReader.getLong();
      	/* If we have a value from 0 to 50, then its ok */
      	if (ichar < 0 || ichar > 50) 
          exc = new ComoException("Value out of range", ErrorType.FLT_VALUE_OUTOFRANGE);
      	else {
      		kend = (short)ichar;
      }
      	break;
      
      case KEP_ALL:
      	checkEnd = true;
      	break;
      	
      }

    /* If we already have a exception, don't go on */
    if (exc == null && checkEnd) {
    
      /* We should have the ')' as last character */
      if (in == ')') {
        /* Call back on importer for setting keepT */
        try {
          importer.getDriver().setKeepT(keepall, kstart, kend);
          eof = true;
        } catch (ComoException e) {
          exc = e;
        }
      } else {
      		exc = new ComoException("Syntax error",
      			ErrorType.FLT_SYNTAX_ERROR);
      }
      
    }

    /* If error or success, then reset state */
    if (eof || exc != null)
      state = KEP_START;

    /* If error, throw exception */
    if (exc != null)
      throw exc;

    return (eof);
  }

}
