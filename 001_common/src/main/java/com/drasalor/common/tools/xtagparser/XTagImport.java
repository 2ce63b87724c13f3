package com.drasalor.common.tools.xtagparser;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.filter.Filter;
import com.drasalor.common.tools.filter.FilterInput;
import com.drasalor.common.tools.xtagparser.decoder.StyleDecoder;
import com.drasalor.common.tools.xtagparser.decoder.XTagDecoder;

/**
 * Fed one char at a time by a Filter. Plain text is buffered for the driver, while '@' and '<'
 * hand the following input to the style and tag decoders.
 */
public class XTagImport extends FilterInput {

   /*
   ** Splitter states
   */
   private static final short IMP_START  = 0;
   private static final short IMP_BASE   = 1;
   private static final short IMP_STYLE  = 2;
   private static final short IMP_BEF    = 3;
   private static final short IMP_BEFERR = 4;
   private static final short IMP_EQUOTE = 5;
   private static final short IMP_EESC   = 6;
   private static final short IMP_STYERR = 7;

   /*
   ** The driver connected to this input splitter.
   */
   ImportDriver impdrv;

   /*
   ** The tag-data-decoder and style = decoder objekts will be activated
   ** by the filter, that we are to be attached to.
   */
   XTagDecoder   tagdcd;
   StyleDecoder  stldcd;

   /*
   ** the suppnl flag tells, if the next newline character shall be ignored
   */
   boolean suppnl;

   /*
   ** Input buffer. The importer will call the driver for each
   ** and every char in the input stream. We speed this up by buffering
   ** text and forwarding the text on buffer-full or on getting 
   ** encoded protection data..
   */
   StringBuilder textbuff;

   /*
   ** Work-data. state is for the splitter states, lastchar is the last processed char.
   */
   short state;
   char lastchar;

   /*
   ** Constructor. Specify an import-driver.
   */
   public XTagImport(ImportDriver id) {
      impdrv = id;
      textbuff = new StringBuilder();
      tagdcd = null;
      stldcd = null;
      state = IMP_START;
      lastchar = 0;
   }

   public void setDriver(ImportDriver id) {
      // The driver may only be swapped while idle, that is, before the first char or after end of
      // input or an error has ended a run.
      if (state != IMP_START)
         throw new IllegalArgumentException();
      impdrv = id;
   }

   public ImportDriver getDriver() {
      return impdrv;
   }

   //////////////////////////////////////////////////////////////////////////
   //
   // insText:	feed the buffered input text to the driver and clear the buffer.
   //
   private void insText () throws ComoException {
      // This early return guarantees that insString is never called with an empty string.
      if (textbuff.isEmpty())
         return;  // IMPORTANT!!!

      ComoException e2 = null;
      try {
         impdrv.insString(textbuff.toString());
      } catch (ComoException e) {
         e2 = e;
      }
      // The buffer is cleared even when the driver throws, so failed text is not sent again on the
      // next flush.
      textbuff.setLength(0);
      if (e2 != null)
         throw e2;
   }

   /*
   ** Prozeduren zur Behandlung der Einzelteile.
   */
   @Override
   public boolean input(Filter filter, char ch) throws ComoException {
      boolean eof = false;
      ComoException e2 = null;

      // Handle Reset. Activate the parsers.
      if (state == IMP_START) {
         // A missing driver is only detected when the first char arrives.
         if (impdrv == null)
            throw new IllegalArgumentException();
         suppnl = false;
         textbuff.setLength(0);
         lastchar = 0;
         impdrv.startImport();
         // Decoders are created once and reused in later runs.
         if (tagdcd == null)
            tagdcd = new XTagDecoder(this);
         if (stldcd == null)
            stldcd = new StyleDecoder(this, tagdcd);
         state = IMP_BASE;
      }

      // Handling the different token states.
      if (ch == 0) {
         // A zero char marks end of input: remaining text is flushed and the run ends.
         try {
            insText();
            eof = true;
         } catch (ComoException e) {
            e2 = e;
         }
      } else {
         // A char arriving here in IMP_STYLE or IMP_BEF ends the tag capture, so logging stops and
         // plain-text handling resumes.
         if (state == IMP_STYLE || state == IMP_BEF) {
            filter.stopLog();
            state = IMP_BASE;
         }
         // Text to be inserted
         switch(state) {
            case IMP_BASE:
               if (XP_Xtension.ISPARACHAR(ch)) {
                  // A paragraph char is dropped while suppnl is set, and is otherwise flushed to
                  // the driver at once.
                  if (suppnl == false) {
                     textbuff.append(ch);
                     try {
                        insText();
                     } catch (ComoException e) {
                        e2 = e;
                     }
                  }
               } else if (ch == '@') {
                  try {
                     insText();
                     state = IMP_STYLE;
                     filter.startLog();
                     filter.pushInput(stldcd);
                  } catch (ComoException e) {
                     e2 = e;
                  }
               } else if (ch == '<') {
                  try {
                     insText();
                     state = IMP_BEF;
                     filter.startLog();
                     filter.pushInput(tagdcd);
                  } catch (ComoException e) {
                     e2 = e;
                  }
               } else if (ch >= ' ' || ch == '\t') {
                  textbuff.append(ch);
                  // Flushes at 255 chars (0xFF) to bound the buffer.
                  if (textbuff.length() >= 0xFF) {
                     try {
                        insText();
                     } catch (ComoException e) {
                        e2 = e;
                     }
                  }
               }
               // Any char in base state clears the flag, so suppressNl affects only the next char.
               suppnl = false;
               break;

            // After a bad tag, chars are skipped up to a '>' outside double quotes; inside quotes
            // a backslash escapes the next char.
            case IMP_BEFERR:
               if (ch == '>')
                  state = IMP_BASE;
               else if (ch == '"')
                  state = IMP_EQUOTE;
               break;
            case IMP_EQUOTE:
               if (ch == '\\')
                  state = IMP_EESC;
               else if (ch == '"')
                  state = IMP_BEFERR;
               break;
            case IMP_EESC:
               state = IMP_EQUOTE;
               break;
            // After a bad style tag, chars are skipped up to the next '\r'.
            case IMP_STYERR:
               if (ch == '\r')
                  state = IMP_BASE;
               break;
         }
      }

      // Advance, store last char if we have no exception or eof.
      if (eof || e2 != null) {
         // endImport runs before a pending error is rethrown; the state returns to IMP_START, so
         // the next char starts a new run with startImport.
         impdrv.endImport();
         state = IMP_START;
      } else {
         lastchar = ch;
      }
      if (e2 != null)
         throw e2;
      return eof;
   }

   // suppressNl: Dis ignores the next newline-char !
   public void suppressNl() {
      suppnl = true;
   }

   /*
   ** Pass a certain error, make sure it is handled reasonably.
   */
   @Override
   public ComoException handleError(Filter filter, ComoException err) {
      // A null error passes through as no error.
      if (err == null)
         return null;

      ErrorType message = err.getErrorType();
      if (message == ErrorType.FLT_BUFFERUNDERFLOW
            || message == ErrorType.FLT_NO_MORE_CHAR
            || message == ErrorType.FLT_NUMBEROVERFLOW
            || message == ErrorType.FLT_UNEXPECTED_EOF
            || message == ErrorType.FLT_SYNTAX_ERROR
            || message == ErrorType.FLT_VALUE_OUTOFRANGE
            || message == ErrorType.INVALID_BLOB_STRUCTURE
            || message == ErrorType.XPR_NOANCHINANCH
            || message == ErrorType.XPR_INSBOX) {

         StringBuilder estr = new StringBuilder();
         // Puts back the opening char so the text shows the whole tag, and switches to the
         // matching skip state.
         if (state == IMP_STYLE) {
            estr.append('@');
            state = IMP_STYERR;
         } else if (state == IMP_BEF) {
            estr.append('<');
            state = IMP_BEFERR;
         }
         estr.append(filter.getLog());
         filter.stopLog();
         String tstr = "XTag-Error: " + estr;
         System.out.println(tstr);
         // The driver may replace the error or drop it by returning null; error types not listed
         // are returned unchanged and not logged.
         err = impdrv.handleError(err, estr.toString());
      }
      return err;
   }
};
