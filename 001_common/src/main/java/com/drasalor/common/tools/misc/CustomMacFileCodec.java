package com.drasalor.common.tools.misc;

import com.drasalor.common.natives.mac.MacFile;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * encoding and decoding of Macintosh Files. Leverages CoMo's MacFile class.
 */
public class CustomMacFileCodec {

	/**
	 * encodes a macintosh file into a output stream. Format is :
	 * <ul>
	 * <ul>
	 * <li>data fork length
	 * <li>resource fork length
	 * <li>actual data fork
	 * <li>resource fork
	 * </ul>
	 * </ul>
	 *
	 * @param in
	 * @param out
	 * @throws ComoException caught IOexceptions
	 */
	public void encode(final File in, final OutputStream out) throws ComoException {
		MacFile macFile = new MacFile(in);

		// Both lengths go into the header as 32-bit ints, so they are cast to int here.
		int dataLen = (int) in.length();
		int resLen = (int) macFile.getResourceForkSize();

		// save data fork length and resource fork length as 2x 4 byte (big endian) to the stream
		try {
			// The header is 8 bytes, each length big-endian with the most significant byte first;
			// e.g. 0x00012345 is written as 00 01 23 45.
			out.write(dataLen >> 24);
			out.write((dataLen & 0x00FF0000) >> 16);
			out.write((dataLen & 0x0000FF00) >> 8);
			out.write(dataLen & 0x000000FF);

			out.write(resLen >> 24);
			out.write((resLen & 0x00FF0000) >> 16);
			out.write((resLen & 0x0000FF00) >> 8);
			out.write(resLen & 0x000000FF);

			int c;

			try (FileInputStream fis = new FileInputStream(in)) {
				BufferedInputStream bis = new BufferedInputStream(fis);
				// The data fork follows the header directly and is copied byte by byte up to end
				// of file.
				while ((c = bis.read()) != -1) {
					out.write(c);
				}

				int bufSize = 16384;
				int bytesRead = 0;
				int readOfs = 0;
				byte[] buf = new byte[bufSize];

				// read out the resource fork and write to stream
				while (resLen > 0) {
					bytesRead = macFile.readFromResourceFork(readOfs, buf, 0, bufSize);
					if (bytesRead > 0) {
						readOfs += bytesRead;
						out.write(buf, 0, bytesRead);
						resLen -= bytesRead;
					} else if (resLen > 0) {
						// nothing read, but data still pending
						throw new ComoException("Failed to encode full resource fork of " + in.getAbsolutePath(),
								ErrorType.IO_EXCEPTION);
					}
				} // while

				// The caller's stream is flushed and closed here, so it cannot be written to after
				// encode.
				out.flush();
				out.close();
			}

		} catch (IOException ioe) {
			throw new ComoException("Caught IOexception while encoding from file " + in.getAbsolutePath(),
					ErrorType.IO_EXCEPTION);
		}
	}

	/**
	 * Decodes a stream to a file: writes the data fork to the file, then
	 * recreates the resource fork of the Mac file
	 *
	 * @param in
	 * @param out
	 * @throws ComoException
	 */
	public void decode(final InputStream in, final File out) throws ComoException {
		int dataLen = 0;
		int resLen = 0;

		try {
			int i;
			// Rebuilds the big-endian header written by encode: four bytes per length, first byte
			// most significant.
			for (i = 0; i < 4; i++) {
				dataLen = (dataLen << 8) + in.read();
			}

			for (i = 0; i < 4; i++) {
				resLen = (resLen << 8) + in.read();
			}

			// read out the data fork to buffer and store it to file
			try (FileOutputStream fos = new FileOutputStream(out);
					BufferedOutputStream bos = new BufferedOutputStream(fos);) {

				// Exactly dataLen bytes go to the data fork; the rest of the stream belongs to the
				// resource fork.
				for (i = 0; i < dataLen; i++) {
					int c = in.read();
					if (c == -1) {
						throw new ComoException(
								"Failed to read full data fork data from stream ", ErrorType.IO_EXCEPTION);
					}
					bos.write(c);
				}
				bos.flush();
			}

			// finally, copy the resource fork to the file with macfile
			MacFile macFile = new MacFile(out);

			// The data-fork stream is already closed at this point, before the resource fork is
			// written through MacFile.
			int bufSize = 16384;
			int bytesRead = 0;
			int writeOfs = 0;
			byte[] buf = new byte[bufSize];

			// Up to bufSize bytes per pass are written at the running offset; a short write, or an
			// empty read while bytes are pending, aborts the decode.
			while (resLen > 0) {
				bytesRead = in.read(buf, 0, bufSize);
				if (bytesRead > 0) {
					int bytesWritten = macFile.writeToResourceFork(writeOfs, buf, 0, bytesRead);
					if (bytesWritten < bytesRead) {
						throw new ComoException(
								"Failed to write to resource fork of file " + out.getAbsolutePath(),
								ErrorType.IO_EXCEPTION);
					}
					resLen -= bytesRead;
					writeOfs += bytesRead;
				} else if (resLen > 0) {
					throw new ComoException(
							"Failed to read full resource fork data from stream ", ErrorType.IO_EXCEPTION);
				}
			}

		} catch (IOException ioe) {
			throw new ComoException(
					"Caught IOexception while decoding stream to file " + out.getAbsolutePath(),
					ErrorType.IO_EXCEPTION);
		}
	}
}
