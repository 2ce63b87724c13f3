/*
 * Collects a character style name from an XTag sequence character by character and passes it to
 * the driver's setCharStyle when a terminator arrives. The buffer and state are then cleared so
 * the instance can be reused.
 */
package com.drasalor.common.tools.xtagparser.decoder;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.xtagparser.XTagImport;

public class CharStyleDecoder extends FilterInput
{

  // status
  private static final short CHST_Start = 0;
  private static final short CHST_Dollar = 1;
  private static final short CHST_Name = 2;

  // importer for data processing directly in callbacks
  XTagImport importer;
  
  // decoding state
  short state;

  // string builder for style name
  StringBuilder stylename;

  public CharStyleDecoder(XTagImport importer) {
    stylename = new StringBuilder();

    if (importer == null)
      throw new IllegalArgumentException();

    this.importer = importer;
    state = CHST_Start;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.drasalor.common.tools.filter.FilterInput#input(com.drasalor.common.tools.filter.Filter,
   *      char)
   */
  public boolean input(Filter filter, char in) throws ComoException {

    boolean eof, trenn;

    eof = false;
    trenn = false;

    ComoException exc = null;

    if (in == '\0')
      exc = new ComoException("Unexpected end of input data",
          ErrorType.FLT_UNEXPECTED_EOF);
    else
      switch (state) {

      /* First character of style name */
      case CHST_Start:
        // A '>' or ':' as the very first character ends the sequence with an empty name. A leading
        // '$' switches to the state that reads exactly one more character.
        if (in != '>' && in != ':') {
          trenn = false;
          if (in == '$') {
            state = CHST_Dollar;
          } else
            state = CHST_Name;
        } else
          trenn = true;
        break;

      case CHST_Dollar:
        trenn = true;
        // '$p' keeps both characters as the name. Any other character after '$' ends the name as
        // just '$' and is rewritten to '>', so it is ungot and read again by the filter.
        if (in == 'p')
          stylename.append(in);
        else
          in = '>';
        break;

      case CHST_Name:
        if (in == '>')
          trenn = true;
        else
          trenn = false;
        break;
      }

    if (exc == null) {

      /* Terminating character */
      if (trenn) {
        // Only a '>' terminator is handed back to the filter; a leading ':' is consumed here.
        // Within a name, ':' is appended like any other character.
        if (in == '>')
          try {
            /* Ignore if no unget possible ... */
            filter.unget();
          } catch (ComoException e) {

          }
        try {
          importer.getDriver().setCharStyle(stylename.toString());
          eof = true;

        } catch (ComoException e1) {
          exc = e1;
        }

      } else
        stylename.append(in);
    }

    /* If error or total success, then reset state */
    if (eof || exc != null) {
      stylename.setLength(0);
      state = CHST_Start;
    }

    /* If error, throw exception */
    if (exc != null)
      throw exc;

    return (eof);
  }
}
