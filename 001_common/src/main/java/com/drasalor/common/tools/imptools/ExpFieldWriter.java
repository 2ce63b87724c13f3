package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.types.IntArray;

import java.io.Writer;

/**
 * Writes delimited records with optional quoting, padding and zero filling per field index.
 */
public class ExpFieldWriter {

	private char delimiter;
	private String quote;
	private String lineEnd;
	private Writer writer;
  private String quoteEscape;
  private IntArray quoteFields;
  private IntArray padding;
  private IntArray zeroFill;

  /**
   * quotes and escapes the given fieldvalue.
   * <p>
   * insert quotes, and replace super quotes by escape + quote
   *
   * @param fieldValue the field value to be quoted
   * @return the quoted and escaped field value
   */
  private String prepQuote(String fieldValue) {
    // With no quote character nothing is escaped either. Otherwise fieldValue must not be null,
    // since StringBuilder rejects null.
    if (quote == null) {
      return fieldValue;
    }
    StringBuilder valBuffer = new StringBuilder(fieldValue);
    int searchPos = 0;
    int newPos;
    // Each one-character quote becomes the two-character escape sequence. The search resumes after
    // both characters so the inserted quote is not found again. With defaults a"b becomes "a\"b";
    // with escape 0 it becomes "a""b".
    while ((newPos = valBuffer.indexOf(quote, searchPos)) >= 0) {
      valBuffer.replace(newPos, newPos + 1, quoteEscape);
      searchPos = newPos + 2;
    }
    valBuffer.insert(0, quote);
    valBuffer.append(quote);

    return valBuffer.toString();
  }

  /**
   * creates an instance using the following defaults:<br>
   * <p>
   * tab as delimiter<br>
   * the system line separator as line end<br>
   * double quotes as quotation marks, escaped by a backslash<br>
   *
   * @param writer where to write the fields to
   */
  public ExpFieldWriter(Writer writer) {
    super();
    if (writer == null) {
      throw new IllegalArgumentException("Writer must not be null");
    }
    this.delimiter = '\t';
    this.quote = "\"";
    this.lineEnd = System.getProperty("line.separator");
    this.writer = writer;
    this.quoteEscape = "\\\"";
    this.quoteFields = null;
    this.padding = null;
    this.zeroFill = null;
  }

  /**
   * creates an instance of the ExpFieldWriter.
   * <p>
   * If the quotation mark is defined as 0, no quotation marks are applied.
   *
   * @param delimiter the character to be used as delimiter; must not be 0!
   * @param quotationMark the character to be used as quotation mark; 0 means no quotation mark
   * @param escape the character to be used as escape; 0 stands for using the quotationMark as escape character
   * @param lineEnd string to be used as line termination string (e.g. System.getProperty("line.separator"))
   * @param writer where to write the fields to
   * @throws IllegalArgumentException if delimiter is 0
   */
  public ExpFieldWriter(char delimiter, char quotationMark, char escape, String lineEnd, Writer writer) {
    super();
    if (delimiter == 0) {
      throw new IllegalArgumentException("Delimiter must not be 0");
    }
    if (writer == null) {
      throw new IllegalArgumentException("Writer must not be null");
    }
    this.delimiter = delimiter;

    // A null or empty line end falls back to the platform separator.
    if (lineEnd == null || lineEnd.isEmpty()) {
      this.lineEnd = System.getProperty("line.separator");
    } else {
      this.lineEnd = lineEnd;
    }
    this.writer = writer;

    if (quotationMark != 0) {
      StringBuilder quoteBuf = new StringBuilder();
      quoteBuf.append(quotationMark);
      quote = quoteBuf.toString();
      // With escape 0 the quote escapes itself by doubling.
      if (escape != 0) {
        quoteBuf.insert(0, escape);
      } else {
        quoteBuf.insert(0, quotationMark);
      }
      quoteEscape = quoteBuf.toString();
    } else {
      quote = null;
      quoteEscape = null;
    }

    this.quoteFields = null;
    this.padding = null;
    this.zeroFill = null;
  }

	/**
	 * This method can be used to specify a field index selection. All fields are quoted with the
   * specified quotation marks if no selection is specified.
	 *
   * @param quotedFields the field index selection to be quoted
	 */
	public void setQuoteFields(IntArray quotedFields) {
    // Null means every field is quoted. Indices are zero-based field positions.
    this.quoteFields = quotedFields;
	}

  /**
   * This method can be used to specify the padding lengths per field index. Fields are padded with trailing blanks up to the given length.
   *
   * @param paddedFields the field lengths to be padded to
   */
  public void setPadding(IntArray paddedFields) {
    // Fields at positions beyond the array size are not padded.
    this.padding = paddedFields;
  }

  /**
   * This method can be used to specify a field index selection that need zero filling.
   *
   * @param zeroFilledFields the field index selection to be filled with leading zeroes
   */
  public void setZeroFill(IntArray zeroFilledFields) {
    this.zeroFill = zeroFilledFields;
  }

	/**
	 * Writes the given field record into the stream defined in the constructor and writes
	 * a line end as defined in the constructor as well if a field record (not necessarily nonempty) was given.
	 *
   * @param fieldValues the field values to be written
   * @throws Exception if a write error occurs
	 */
	public void writeLine(String[] fieldValues) throws Exception {
		if (fieldValues == null) {
			// A null record writes nothing, not even a line end. An empty array writes just the
			// line end.
			return;
		}
		writeLine(fieldValues, fieldValues.length);
	}

	/**
	 * Writes the given field record into the stream defined in the constructor and writes
	 * a line end as defined in the constructor.
	 *
   * @param fieldValues the field values to be written
   * @param lastField the number of fields to be written
   * @throws Exception if a write error occurs
	 */
	public void writeLine(String[] fieldValues, int lastField) throws Exception {
		// Unlike the one-argument overload, a null record here still writes a line end.
		if (fieldValues != null) {
      // lastField is a count and must not exceed the array length.
      for (int i = 0; i < lastField; i++) {
        String writeVal = fieldValues[i];
        if (i > 0) {
          writer.write(delimiter);
        }
        // Padding comes before quoting, so quotes do not count toward the length. Zero fill only
        // applies to fields that also have a padding length.
        if (padding != null && padding.size() > i) {
          int maxLen = padding.get(i);
          if (!(zeroFill != null && zeroFill.contains(i))) {
            writeVal = ImpFieldFormatter.addTrailingBlanks(writeVal, maxLen);
          } else {
            writeVal = ImpFieldFormatter.insertLeadingZeros(writeVal, maxLen);
          }
        }
        // Without a quote character no field is quoted, even if it is selected.
        if (quote != null && (quoteFields == null || quoteFields.contains(i))) {
          writeVal = prepQuote(writeVal);
        }
        writer.write(writeVal);
      }
		}
		writer.write(lineEnd);
	}


  /**
   * Makes sure the contents of the stream are written immediately.
   *
   * @throws Exception if an I/O error occurs during flush.
   */
  public void flush() throws Exception {
    writer.flush();
  }

  /**
   * Closes the underlying writer. That means closing the stream specified in the constructor.
   *
   * @throws Exception if an I/O error occurs when the writer is closed.
   */
  public void close() throws Exception {
    writer.close();
  }

}
