package com.drasalor.common.tools.logging;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.misc.ZipArchiveTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;

/**
 * WriterLogger that collects everything in memory. Read it with toString, toByteArray or
 * toCompressedByteArray.
 */
public class StringLogger extends WriterLogger {

  private final StringWriter stringBuffer;

  public StringLogger(DateFormat dateFormat) {
    this( new StringWriter(), dateFormat );
  }

  /**
   * A reference to the same StringWriter is kept because WriterLogger wraps it in a BufferedWriter
   * and offers no way back to it.
   */
  private StringLogger(StringWriter stringBuffer, DateFormat dateFormat) {
    super( stringBuffer, dateFormat );
    this.stringBuffer = stringBuffer;
  }

  /**
   * Converts the underlying buffer to an UTF-8 encoded byte array.
   *
   * @return an UTF-8 encoded byte array representing the underlying buffer
   */
  public byte[] toByteArray() {
    return this.toString().getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Converts the underlying buffer to a compressed byte array.
   *
   * @return a compressed bye array representing the underlying buffer encoded as UTF-8
   * 
   * @throws ComoException If compression operation fails.
   */
  public byte[] toCompressedByteArray() throws ComoException {
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream() ) {
      // toByteArray goes through toString, which flushes first, so the compressed data includes
      // every line written so far.
      ZipArchiveTools.CM.compress(this.toByteArray(), baos);
      return baos.toByteArray();
    } catch (IOException e) {
      throw new ComoException("Failed to compress log.", ErrorType.UNDEFINED, e);
    }
  }

  @Override
  public String toString() {
    // ensure buffer is up-to-date
    this.logWriter.flush();
    return this.stringBuffer.toString();
  }

}
