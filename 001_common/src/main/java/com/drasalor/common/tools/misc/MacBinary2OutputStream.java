/*
 * Holds back the first 128 bytes in header to decide whether the stream carries MacBinary II data.
 * After that, write counts every byte in offset and routes it by position. In pass-through mode
 * everything goes to the underlying stream. Otherwise data-fork bytes go there, the padding after
 * the data fork is dropped, and resource-fork bytes are buffered for doWriteToResourceFork on Mac
 * only. flush empties byteBuf to the target the current offset belongs to, so write calls it when
 * the buffer fills and at each fork end.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that decodes MacBinary II data: the data fork is written to the
 * underlying stream, the resource fork is passed to the subclass hooks on Mac platforms.
 * Data without a MacBinary header is passed through unchanged.
 */
public class MacBinary2OutputStream extends OutputStream {

	private static int HEADER_LEN = 128;
	private static int BYTEBUF_LEN = 16384;     // 128 * 128

	private boolean platformMac = false;
	private OutputStream bOut = null;

	/**
	 * Set from the header once it is complete; dataPadCount rounds the data fork up to a multiple
	 * of 128.
	 */
	private long dataLength = 0;
	private long dataPadCount = 0;
	private long resLength = 0;

	private int[] header = null;
	private long offset;

	private byte[] byteBuf = null;
	/**
	 * Counts bytes in header during the header phase and in byteBuf afterwards; it is reset to 0
	 * when the header completes and after each flush.
	 */
	private long byteBufOfs = 0;
	private long resOfs = 0;

	private boolean simplePassThrough = true;
	private boolean closing = false;

	public MacBinary2OutputStream(OutputStream bOut) {
        platformMac = System.getProperty("os.name").startsWith("Mac");
		this.bOut = bOut;
		byteBuf = new byte[BYTEBUF_LEN];
		header = new int[HEADER_LEN];
	}

	public boolean isPlatformMac() {
		return platformMac;
	}

	public static boolean isMacBinaryHeader(int[] header) {
		return header != null
				&& header.length >= 128
				&& header[0] == 0
				&& header[1] > 0 && header[1] <= 63
				&& header[74] == 0
				&& header[82] == 0
				&& header[122] > 128 && header[123] > 128;
	}

	public static long getDataForkLength(int[] header) {
	    return (header[83]<<24) + (header[84]<<16) + (header[85]<<8) + header[86];
	}

	@Override
    public void write(int b) throws IOException {
        // Maps a signed byte value to 0..255, for example -1 becomes 255, so the header checks and
        // lengths work on unsigned values.
        if (b < 0) {
            b += 256;
        }
        offset++;
        if (offset <= HEADER_LEN) {         // read header
            header[(int)byteBufOfs++] = b;
            if (offset == HEADER_LEN) {
                if (isMacBinaryHeader(header)) {
                    simplePassThrough = false;
                }
                if (!simplePassThrough) {
                    dataLength = getDataForkLength(header);
                    // For example, a data fork of 300 bytes ends 44 bytes into a 128-byte block,
                    // so 84 pad bytes follow and are skipped.
                    dataPadCount = (dataLength % HEADER_LEN == 0) ? 0 :
						(HEADER_LEN - (dataLength % HEADER_LEN));
                    resLength = (header[87]<<24) + (header[88]<<16) + (header[89]<<8) + header[90];
                }
                if (simplePassThrough) {
                    byte[] byteArr = new byte[HEADER_LEN];
                    for (int i = 0; i < HEADER_LEN; i++) {
                        byteArr[i] = (byte)header[i];
                    }
                    // Not a MacBinary header: the 128 held-back bytes are written now, so the
                    // output equals the input.
                    bOut.write(byteArr, 0, HEADER_LEN);         // delayed write
                    bOut.flush();
                } else {        // not simple pass-through
					if (platformMac) {
						try {
							doUpdateMacFile(header);
						} catch (ComoException ce) {
							IOException ioe = new IOException(ce.getMessage());
							ioe.initCause(ce);
							throw ioe;
						}
					}
                }
                byteBufOfs = 0;
            }
        } else
        if (simplePassThrough) {
			if (byteBufOfs == BYTEBUF_LEN) {
				flush();
			}
			byteBuf[(int)byteBufOfs++] = (byte)b;
        } else
        if (offset <= HEADER_LEN + dataLength) {
			if (byteBufOfs == BYTEBUF_LEN) {
				flush();
			}
			byteBuf[(int)byteBufOfs++] = (byte)b;
            if (offset == HEADER_LEN + dataLength) {
				flush();
            }
        } else
        if (offset > HEADER_LEN + dataLength + dataPadCount && platformMac &&
                offset <= HEADER_LEN + dataLength + dataPadCount + resLength) {
			// Resource-fork bytes are kept only on Mac. Elsewhere, and for pad bytes or anything
			// past the resource fork, no branch matches and the byte is dropped.
			if (byteBufOfs == BYTEBUF_LEN) {
				flush();
			}
			byteBuf[(int)byteBufOfs++] = (byte)b;
            if (offset == HEADER_LEN + dataLength + dataPadCount + resLength) {
				flush();
            }
        }
    }

	@Override
    public void flush() throws IOException {
		// Before the header is complete, only a close writes anything: the partial header is then
		// emitted raw and the stream switches to pass-through.
		if (offset < HEADER_LEN && !closing) {
			// Header bytes stay held back until the header is complete.
			bOut.flush();
			return;
		}
		if (offset < HEADER_LEN) {
            byte[] byteArr = new byte[(int)byteBufOfs];
            for (int i = 0; i < byteBufOfs; i++) {
                byteArr[i] = (byte)header[i];
            }
            bOut.write(byteArr, 0, (int)byteBufOfs);
			bOut.flush();
            simplePassThrough = true;
        } else
        if (simplePassThrough || offset <= HEADER_LEN + dataLength) {
            bOut.write(byteBuf, 0, (int)byteBufOfs);
		} else if (platformMac && byteBufOfs > 0) {
            try {
                // resOfs advances by the count the hook returns and becomes the fork offset for
                // the next call.
                int written = doWriteToResourceFork((int)resOfs, byteBuf, 0, (int)byteBufOfs);
                System.out.println("write to RF, offset " + resOfs + ", " + written + " bytes");
                resOfs += written;
            } catch (ComoException ce) {
				IOException ioe = new IOException(ce.getMessage());
				ioe.initCause(ce);
				throw ioe;
			}
        }
		byteBufOfs = 0;
    }

	@Override
    public void close() throws IOException {
		// Setting closing first lets flush write a header shorter than 128 bytes; bOut is closed
		// even when flush throws.
		closing = true;
		try {
	       flush();
		} finally {
	       bOut.close();
		}
    }

    public String getInternalFilename() {
	    if (simplePassThrough) {
	        return null;
	    }
	    // Header byte 1 holds the name length, 1 to 63 by the header check, and the name starts at
	    // byte 2; it is decoded with the platform default charset. Returns null in pass-through
	    // mode, which includes the time before the header is complete.
	    byte[] byteBuf = new byte[header[1]];
	    for (int i = 0; i < header[1]; i++) {
	        byteBuf[i] = (byte)header[2 + i];
	    }
	    return new String(byteBuf);
	}

	// -------- to be implemented by subclasses that write to a MacFile

	protected void doUpdateMacFile(int[] headerBytes) throws IOException, ComoException {
    }

    protected int doWriteToResourceFork(int resourceForkOffset, byte[] data, int dataOffset, int numDataBytes)
            throws IOException, ComoException {
        return numDataBytes;    // successfully wrote all bytes
    }
}
