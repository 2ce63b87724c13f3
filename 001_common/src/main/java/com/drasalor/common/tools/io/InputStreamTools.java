/*
 * Drains an InputStream into memory in 256 KB chunks, optionally passing the bytes through an RC4
 * instance, and returns them as a ByteArrayOutputStream, a String in a named encoding, or a fresh
 * ByteArrayInputStream. Every variant is built on readFully, which reads to end of stream but
 * never closes it. fastChannelCopy separately copies between NIO channels through a direct buffer.
 */
package com.drasalor.common.tools.io;

import com.drasalor.common.tools.misc.RC4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Utility methods for manipulating streams.
 *
 */
public class InputStreamTools {

	/**
	 * Reads the contents of given input stream to a BOS and returns it for
	 * further use
	 * 
	 * @param bIn
	 *            stream to read
	 * @return {@link java.io.ByteArrayOutputStream} containing the bytes
	 *         read
	 * 
	 * @throws IOException
	 */
	public static ByteArrayOutputStream readFully(InputStream bIn)
			throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		readFully(bOut, bIn);
		return bOut;
	}

	public static void readFully(OutputStream bOut, InputStream bIn)
			throws IOException {
		byte[] buf = new byte[256 * 1024];
		int len;
		// Only -1 ends the loop, so a read that returns 0 bytes simply continues.
		while ((len = bIn.read(buf)) > -1) {
			bOut.write(buf, 0, len);
		}
	}

	/**
	 * Reads the contents of given input stream to a BOS, decrypting the data
	 * with the given crypter and returns the stream for further use
	 * 
	 * @param bIn
	 *            stream to read
	 * @param crypter
	 *            RC4 crypter applied to the data
	 * @return {@link java.io.ByteArrayOutputStream} containing the decrypted
	 *         bytes
	 * @throws IOException
	 */
	public static ByteArrayOutputStream readFully(InputStream bIn, RC4 crypter)
			throws IOException {
		// The whole stream is buffered first because the crypter works on a complete byte array.
		ByteArrayOutputStream bOut = readFully(bIn);
		byte[] bytes = bOut.toByteArray();
		crypter.cryptByteArrIntrinsic(bytes);
		// The array, as left by cryptByteArrIntrinsic, is copied into a new ByteArrayOutputStream
		// so callers get the same type as the plain variant.
		return readFully(new ByteArrayInputStream(bytes));
	}

	/**
	 * Reads a given input stream to a string
	 * 
	 * @param bIn
	 *            stream to read
	 * @param encoding
	 *            character encoding
	 * @return string representation using given encoding
	 * @throws IOException
	 */
	public static String toString(InputStream bIn, String encoding)
			throws IOException {
		return readFully(bIn).toString(encoding);
	}

	public static String toString(InputStream bIn, RC4 crypter,
			String encoding) throws IOException {
		return readFully(bIn, crypter).toString(encoding);
	}

	public static ByteArrayInputStream copy(InputStream bIn) throws IOException {
		ByteArrayOutputStream bOut = readFully(bIn);
		return new ByteArrayInputStream(bOut.toByteArray());
	}

	public static ByteArrayInputStream copy(InputStream bIn, RC4 crypter)
			throws IOException {
		ByteArrayOutputStream bOut = readFully(bIn, crypter);
		return new ByteArrayInputStream(bOut.toByteArray());
	}

	private InputStreamTools() { /* static methods - no ctor */
	}
	
	/**
	 * compact keeps bytes that a partial write left behind for the next round. After end of input,
	 * the final loop flushes what remains, because a single write may not take it all.
	 */
	public static void fastChannelCopy(final ReadableByteChannel src, 
		  final WritableByteChannel dest) throws IOException {
		  final ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
		  while (src.read(buffer) != -1) {
		    buffer.flip();
		    dest.write(buffer);
		    buffer.compact();
		  }
		  buffer.flip();
		  while (buffer.hasRemaining()) {
		    dest.write(buffer);
		  }
		}
}
