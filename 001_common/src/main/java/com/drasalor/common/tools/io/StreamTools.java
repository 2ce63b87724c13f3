/*
 * Each method forwards to InputStreamTools with no logic of its own, so closing, buffering and
 * encoding handling are whatever that class does.
 */
package com.drasalor.common.tools.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers under the names their callers use; the work is done by {@link InputStreamTools}.
 */
public final class StreamTools {

	private StreamTools() {
	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		return InputStreamTools.readFully(in).toByteArray();
	}

	public static ByteArrayInputStream toByteArrayInputStream(InputStream in) throws IOException {
		return InputStreamTools.copy(in);
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		// The target stream goes first in this call, the reverse of copy's own parameter order.
		InputStreamTools.readFully(out, in);
	}

	public static String toString(InputStream in, String encoding) throws IOException {
		return InputStreamTools.toString(in, encoding);
	}
}
