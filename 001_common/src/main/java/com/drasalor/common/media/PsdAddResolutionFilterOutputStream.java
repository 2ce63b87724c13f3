package com.drasalor.common.media;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A filter output stream that inserts a resolution info block into the
 * given stream of a Photoshop file.
 * 
 */
public class PsdAddResolutionFilterOutputStream extends FilterOutputStream {
  
  /**
   * A PSD file starts with a fixed 26-byte header. Each following section starts with a 4-byte
   * big-endian length.
   */
  private final static int HEADER_SIZE = 26;
  private final static int SECTION_LENGTH_SIZE = 4;
  
  private int[] resolutionIRB;
  private int colorModeDataLength;
  private int imageResourcesDataLength;
  private long bytesWritten;
  private boolean writeThrough;
  
  /**
   * Creates a new instance.
   * 
   * @param os output stream to filter
   * @param horizResDpi horizontal resolution in dpi 
   * @param vertResDpi vertical resolution in dpi
   */
  public PsdAddResolutionFilterOutputStream(OutputStream os, double horizResDpi, double vertResDpi) {
    super(os);
    // Each resolution is written as 16.16 fixed point, so 72.5 dpi gives integer 72 and fraction
    // 32768. Only the low 16 bits of each part are kept.
    int horizRes = (int)horizResDpi;
    int horizResFraction = (int)((horizResDpi - horizRes) * 65536);
    int vertRes = (int)vertResDpi;
    int vertResFraction = (int)((vertResDpi - vertRes) * 65536);
      
    // bytes 0 .. 3 image resource block (IRB) '8BIM' = 0x 38 42 49 4D 
    // bytes 4 .. 5 IRB resolution id - 0x 03 ED 
    // bytes 6 .. 7 resource block name length (zero device pad) 0x 00 00  
    // bytes 8 .. 11 block data size 0x 00 00 00 10 
    // bytes 12 .. 13 integer part horizontal resolution 0x 00 48 
    // bytes 14 .. 15 fraction part horizontal resolution 0x 00 00 
    // bytes 16 .. 17  0x 00 01 
    // bytes 18 .. 19 0x 00 01 
    // bytes 20 .. 21  integer part vertical resolution 0x 00 48 
    // bytes 22 .. 23 fraction part vertical resolution 0x 00 00 
    // bytes 24 .. 25 0x 00 01
    // bytes 26 .. 27 0x 00 01
    resolutionIRB = new int[] {0x38, 0x42, 0x49, 0x4D, 0x03, 0xED, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x10, (horizRes & 0x0000ff00) >> 8, horizRes & 0x000000ff,
        (horizResFraction & 0x0000ff00) >> 8, horizResFraction & 0x000000ff, 0x00, 0x01,
        0x00, 0x01, (vertRes & 0x0000ff00) >> 8, vertRes & 0x000000ff, 
        (vertResFraction & 0x0000ff00) >> 8, vertResFraction & 0x000000ff, 0x00, 0x01,
        0x00, 0x01};
    bytesWritten = 0; 
    writeThrough = false;
    colorModeDataLength = 0;
    imageResourcesDataLength = 0;
  }

  /**
   * Works as a state machine on bytesWritten, which counts input bytes only until the resource
   * data starts.
   */
  private void handleByte(int b) throws IOException {
    if(bytesWritten < HEADER_SIZE){
      // in PSD file header
      super.write(b);
      bytesWritten += 1;
      return;
    } 
    if(bytesWritten < HEADER_SIZE + SECTION_LENGTH_SIZE){
      // determine color mode data length
      colorModeDataLength = (colorModeDataLength << 8) + b;
      super.write(b);
      bytesWritten += 1;
      return;
    } 
    if(bytesWritten < HEADER_SIZE + SECTION_LENGTH_SIZE + colorModeDataLength){
      // in color mode data
      super.write(b);
      bytesWritten += 1;
      return;
    } 
    // The four bytes of the old resource length are held back, not written, because the length
    // must grow by the inserted block.
    if(bytesWritten < HEADER_SIZE + 2*SECTION_LENGTH_SIZE + colorModeDataLength){
      // determine old image resource length
      imageResourcesDataLength = (imageResourcesDataLength << 8) + b;
      bytesWritten += 1;
      return;
    } 
    // we're right at the beginning of the resource data
    imageResourcesDataLength += resolutionIRB.length;
    super.write((imageResourcesDataLength & 0xff000000) >> 24);
    super.write((imageResourcesDataLength & 0x00ff0000) >> 16);
    super.write((imageResourcesDataLength & 0x0000ff00) >> 8);
    super.write(imageResourcesDataLength & 0x000000ff);
    // insert resolution IRB
    for(int byt : resolutionIRB){
      super.write(byt);
    }
    writeThrough = true;
    super.write(b);
  }


  @Override
  public void write(int b) throws IOException {
    if (writeThrough){
      super.write(b);
    } else {
      handleByte(b & 0xff);
    }
  }

  @Override
  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  /**
   * Writes len bytes from the specified byte array starting at offset off
   * to this output stream.
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (writeThrough){
      // FilterOutputStream sends each array byte through write(int), which passes it straight on
      // because writeThrough is already set.
      super.write(b, off, len);
      
    } else {
      int i = 0;
      // The loop stops as soon as the block is inserted, so the rest of the array goes out in one
      // call. When every byte has been consumed, that call writes zero bytes.
      while((writeThrough == false) && (i < len)){
        int byt = (int)(b[off + i++] & 0x000000ff);
        handleByte(byt);
      }
      // push the remaining array data
      super.write(b, off + i, len - i);
    }
  }
 
}
