/*
 * Decodes one XTag special-character sequence, fed one character at a time by a Filter, and writes
 * the result to the importer's driver. A leading '!' marks the character as non-breaking. A '#'
 * hands the following digits to an integer reader pushed onto the filter, and the character that
 * ends the number comes back here. Any other letter maps to a fixed replacement or is inserted as
 * is. The state and the nonbreak flag carry across calls, and both success and error return the
 * decoder to CHR_START so the instance can be reused.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.filter.FilterInputInt;
import com.drasalor.common.tools.xtagparser.XTagImport;

/**
 * Special characters from XTag.
 * 
 */
public class CharDecoder extends FilterInput
{
  /* status for state of decoder source implementation */
	private static final short CHR_START = 0;
	private static final short CHR_NONBREAK = 1;
  private static final short CHR_NUMBER = 2;

  XTagImport importer;

  /* Current state of decoding process */
  short state;

  /* state: none breaking character \t */
  boolean nonbreak;

  /* Filter input for integer */
  FilterInputInt intReader;

  public CharDecoder(XTagImport importer) {
  	
  	intReader = new FilterInputInt();
  	
    if (importer == null) 
      throw new IllegalArgumentException();

    this.importer = importer;
    state = CHR_START;
    nonbreak = false;
  }
  
  /**
   * 
   * @param charcode
   * @throws ComoException
   */
  private void insChar(char charcode) throws ComoException {
  	
  	// The flag is read and cleared together, so it affects only this one character. It stays set
  	// only for the whitespace, dash and other characters listed below, so '!s' wraps a space in
  	// the attribute while '!x' inserts a plain 'x'.
  	boolean bNonbreak;
  	
  	bNonbreak = nonbreak;
  	nonbreak = false;
  	
  	if (bNonbreak) {
  		switch (charcode) {
  		case '\0':
  		case ' ':
  		case '\t':
  		case 0x0f:
  		case 0x10:
  		case '-':
  		case (char)0xca:
  		case (char)0xd0:
  		case (char)0xd1:
  		case (char)0x96:
  		case (char)0x97:
  			break;

  		default:
  			bNonbreak = false;
  			break;
  		}  		
  	}
  	
  	/* attribute 128 toggles nonbreaking */
  	if (bNonbreak) 
  		importer.getDriver().setAttrib(128);
  	
  	importer.getDriver().insChar(charcode);
  	
  	if (bNonbreak) 
  		importer.getDriver().setAttrib(128);  		
  	
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.drasalor.common.tools.filter.FilterInput#input(com.drasalor.common.tools.filter.Filter,
   *      char)
   */
  public boolean input(Filter filter, char in) throws ComoException {

  	boolean eof, nix_gefunden;
  	char altchr;
  	long ichar;

    eof = false;

    ComoException exc = null;

    // A NUL input means the data ended inside the sequence and becomes an error. Otherwise the
    // first switch decides whether this character still needs decoding.
    nix_gefunden = in == '\0' ? false : true;

    if (!nix_gefunden)
      exc = new ComoException("Unexpected end of input data",
          ErrorType.FLT_UNEXPECTED_EOF);
    else
      switch (state) {

      /* Start of decoding char */
      case CHR_START:
        if (in == '!') {
          state = CHR_NONBREAK; 
          nonbreak = true; 
          // The '!' itself is consumed without output: false is returned, and the next character
          // is decoded in CHR_NONBREAK.
          nix_gefunden = false;
        } else { 
        	nonbreak = false; 
        	nix_gefunden = true; 
        }
        break;
        
      case CHR_NONBREAK:
        nix_gefunden = true;
        break;
      }

      if (nix_gefunden)
        switch (state) {
        case CHR_START:
        case CHR_NONBREAK:
        	/* get character */
	        if (in == '#') {
	          state = CHR_NUMBER;
	          intReader.clear();
	          // The integer reader takes over the digits. The next character this decoder
	          // receives, the one that ended the number, is handled in CHR_NUMBER.
	          filter.pushInput(intReader);
	        } else {
		    	altchr = 0;
		    	
		    	switch(in) {
		    	case 'f':
		    		altchr = (char)0xca;
		    		break;
		    	case 'h':
		    		altchr = (char)31;
		    		break;
		    	case 'c':
		    		altchr = (char)11;
		    		break;
		    	case 'd':
		    		altchr = (char)29;
		    		break;
		    	case 'b':
		    		altchr = (char)12;
		    		break;
		    	case 'n':
		    		altchr = (char)7;
		    		break;
		    	case 'p':
		    		altchr = (char)0x10;
		    		break;
		    	case 'q':
		    		altchr = (char)0x0f;
		    		break;
		    	case 's':
		    		altchr = ' ';
		    		break;
	            case 'i':
	                altchr = (char)30;
	                break;
		    	case 't':
		    		altchr = '\t';
		    		// For 't' the nonbreak flag toggles instead. A plain 't' sets it, so insChar
		    		// brackets the tab with attribute 128, while '!t' clears it and inserts a
		    		// literal 't'.
		    		if (nonbreak) {
		    			nonbreak = false;
		    			altchr = in;
		    		} else 
		    			nonbreak = true;
		    		break;
		    	default:
		    		altchr = in;
		    		break;
		    	}		    	
		    	
	          try {
	          	insChar(altchr);
	            // Only a successful insertion completes the sequence. A driver error is kept and
	            // rethrown after the state is reset.
	            eof = true;
	          } catch (ComoException e) {
	            exc = e;
	          }
	        }
          break;
     
        case CHR_NUMBER:
        	// get character number
          ichar = intReader.getLong();
          // Accepted codes are 5 to 255, so '#4' is out of range while '#5' passes.
          if (ichar <= 4 || ichar >= 256)
            exc = new ComoException("Value out of range",
                ErrorType.FLT_VALUE_OUTOFRANGE);
          else {
            try {
              // The character that ended the number belongs to the surrounding text, so it is
              // returned to the filter before the code is inserted.
              filter.unget();
              importer.getDriver().insSpecChar((char)ichar);
              eof = true;

            } catch (ComoException e) {
              exc = e;
            }
          }
          break;
          
        }

    /* If error or success, then reset state */
    if (eof || exc != null)
      state = CHR_START;

    /* If error, throw exception */
    if (exc != null)
      throw exc;

    // True tells the filter that this sequence is complete; false means more characters are
    // needed.
    return (eof);
  }

}
