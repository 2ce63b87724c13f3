package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.filter.FilterInputString;
import com.drasalor.common.tools.xtagparser.XTagImport;

/**
 * Hidden text from XTag.
 * 
 */
public class HiddenDecoder extends FilterInput
{
  /* status for state of decoder source implementation */
  private static final short HID_START = 0;
  private static final short HID_OPCODE = 1;
  private static final short HID_PREIGNO = 2;
  private static final short HID_IGNORED = 3;

  XTagImport importer;

  /* Current state of decoding process */
  short state;

  /* Filter input for integer */
  FilterInputInt intReader;
  
  FilterInputString stringReader;

  public HiddenDecoder(XTagImport importer) {
  	
  	intReader = new FilterInputInt();
  	stringReader = new FilterInputString('"');

    if (importer == null) 
      throw new IllegalArgumentException();

    this.importer = importer;
    state = HID_START;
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

    if (in == '\0')
      exc = new ComoException("Unexpected end of input data",
          ErrorType.FLT_UNEXPECTED_EOF);
    else
      switch (state) {

      // The expected form is (number,"text"). Each later state checks the character at which the
      // pushed reader stopped.
      case HID_START:
      	stringReader.clear();
      	if (in == '(') {
      		/* Get leading number */
          state = HID_OPCODE;
          intReader.clear();
          filter.pushInput(intReader);
      	} else
          exc = new ComoException("Syntax error in hidden text",
            ErrorType.FLT_SYNTAX_ERROR);
        
        break;
        
      // The number is not range-checked here; insHidden receives it unchanged as a long.
      case HID_OPCODE:
      
      	/* After the number a comma must be present */
        if (in != ',') 
          exc = new ComoException("Syntax error in hidden text",
              ErrorType.FLT_SYNTAX_ERROR);
        else 
          state = HID_PREIGNO;
        break;
       
      case HID_PREIGNO:
      
      	/* After comma a string must follow, fetch it */
        if (in != '"') 
          exc = new ComoException("Syntax error in hidden text",
              ErrorType.FLT_SYNTAX_ERROR);
        else {
        	state = HID_IGNORED;
        	stringReader.clear();
        	// The string reader was built with '"' as its terminator, so it stops at the closing
        	// quote and the next character seen here must be ')'.
        	filter.pushInput(stringReader);
        }
        
        break;
      
      case HID_IGNORED:
      
      	/* Last character must be an ')' */
        if (in != ')') 
          exc = new ComoException("Syntax error in hidden text",
                ErrorType.FLT_SYNTAX_ERROR);
        else {
        	/* Process hidden text */
          try {
          	// intReader still holds the number read after '(' because nothing clears it in
          	// between. For example, (2,"abc") passes 2 and the text collected by stringReader.
          	importer.getDriver().insHidden(intReader.getLong(), stringReader.getString());
            eof = true;
          } catch (ComoException e) {
            exc = e;
          }
        }        
      }

    /* If error or total success, then reset state */
    if (eof || exc != null)
      state = HID_START;

    /* If error, throw exception */
    if (exc != null)
      throw exc;

    return (eof);
  }
}
