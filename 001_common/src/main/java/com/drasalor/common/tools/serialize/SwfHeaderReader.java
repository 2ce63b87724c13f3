package com.drasalor.common.tools.serialize;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class SwfHeaderReader
{
  public static final int FILE_FORMAT_IDENTIFIER_LENGTH = 3; 

  public static final class SwfHeader
  {
    private int width;
    private int height;
    private byte version;
    
    private boolean isCompressed;
    
    private SwfHeader()
    {
    }

    public int getWidth()
    {
      return width;
    }

    public int getHeight()
    {
      return height;
    }

    public byte getVersion()
    {
      return version;
    }
    
    public boolean isComperssed()
    {
      return isCompressed;
    }

    @Override
    public String toString()
    {
      return "SwfHeader [width=" + width + ", height=" + height + ", version=" + version
          + ", isCompressed=" + isCompressed + "]";
    }
  }

  private SwfHeaderReader()
  {
    // No need for constructor.
  }
  
  public static SwfHeader readHeader(byte[] swfContent) throws DataFormatException
  {
    /*
     * An SWF file starts with a RECT which defines the frame size of the movie in twips (1/20 of a pixel). The
     * decompressed header looks like this: Number of bits in RECT (5 bits) Rect Frame Parameters (4 * number of
     * bits) Frame Rate (word, 2 byte) Frame Count (word, 2 byte)
     */
    if (swfContent == null || swfContent.length < 8)
    {
      throw new DataFormatException("SWF content is too short to contain a header.");
    }

    SwfHeader header = new SwfHeader();
    header.version = swfContent[3];

    // Only 'C' counts as compressed; LZMA ('Z') is not supported and other signature bytes are read as plain data.
    if (swfContent[0] == 'Z')
    {
      throw new DataFormatException("LZMA compressed SWF content is not supported.");
    }
    header.isCompressed = swfContent[0] == 'C';

    // The RECT takes at most 5 + 4 * 31 = 129 bits, about 17 bytes, so 256 bytes is enough.
    byte[] buf = new byte[256];
    if (!header.isCompressed)
    {
      // the RECT follows the 8 byte signature, version and length fields
      System.arraycopy(swfContent, 8, buf, 0, Math.min(buf.length, swfContent.length - 8));
    }
    else
    {
      Inflater inflater = new Inflater();
      try
      {
      // Only up to 256 compressed bytes are fed in, which is enough to inflate the start of the
      // body.
      inflater.setInput(swfContent, 8, Math.min(buf.length, swfContent.length - 8));
      inflater.inflate(buf);
      }
      finally
      {
        // end() releases the Inflater's native memory even when inflate throws.
        inflater.end();
      }
    }

    /*
     * An SWF file starts with a RECT which defines the frame size of the movie in twips (1/20 of a pixel).
     */
    BitParser parser = new BitParser(buf);

    int nbits = parser.readUnsignedBits(5); // 5 bits
    int xMin = parser.readSignedBits(nbits);
    int xMax = parser.readSignedBits(nbits);
    int yMin = parser.readSignedBits(nbits);
    int yMax = parser.readSignedBits(nbits);

    // Integer division truncates. For example, xMin 0 and xMax 11010 twips give 550 pixels.
    header.width = (xMax - xMin) / 20; // scale to get the pixel value!
    header.height = (yMax - yMin) / 20; // scale to get the pixel value!
    
    return header;
  }
  
  /**
   * Checks only the three signature bytes. Header length and content are not checked.
   */
  public static boolean isSwf(byte[] fileContent)
  {
    //File Format Identifier:
    //File Format Identifier Byte 1:
    //'F' - FWS uncompressed SWF file
    //'C' – CWS compressed SWF file (Flash Player 6 and higher)
    //'Z' – ZWS LZMA compressed SWF file (Flash Player 9 and higher)
    //File Format Identifier Byte 2:
    //'W'
    //File Format Identifier Byte 3:
    //'S'
    
    return fileContent != null && fileContent.length >= FILE_FORMAT_IDENTIFIER_LENGTH
        && fileContent[2] == 'S' && fileContent[1] == 'W'
        && (fileContent[0] == 'F' || fileContent[0] == 'C' || fileContent[0] == 'Z');
  }

  private static class BitParser
  {
    private final byte[] data;
    private int byteIdx = 0;
    private int bitIdx = 0;

    private BitParser(byte[] data)
    {
      this.data = data;
    }

    private int readUnsignedBits(int bitCount)
    {
      int value = 0;

      for (int bitCountToRead = bitCount; bitCountToRead > 0; bitCountToRead--)
      {
        int bit = readBit();

        value = (value << 1) | bit;
      }

      return value;
    }

    /**
     * Sign-extends from the first bit. For example, the 3 bits 101 give (-1 << 2) | 01 = -4 | 1 =
     * -3.
     */
    private int readSignedBits(int bitCount)
    {
      int value = (readBit() == 0) ? 0 : 0xFFFFFFFF;

      value = (value << (bitCount - 1)) | readUnsignedBits(bitCount - 1);

      return value;
    }

    /**
     * Bits are read most significant first within each byte, and reading moves to the next byte
     * after bit 7.
     */
    private byte readBit()
    {
      // Extract the next bit, most significant bit first, and advance the position.

      byte value = (byte)((data[byteIdx] >> (7 - bitIdx)) & 0x01);

      if (bitIdx < 7)
      {
        bitIdx++;
      }
      else
      {
        byteIdx++;
        bitIdx = 0;
      }

      return value;
    }
  }
}
