/*
 * Collects a whole response in memory: the typed writes of DataOutputStream go to an inner byte
 * array that grows on demand, and seek moves the shared write position so a header can be filled
 * in after the data. getBuf and writeTo hand out exactly the bytes below that position.
 */
package com.drasalor.remotedb.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Data output stream over a growable byte buffer that holds a whole response. The write position
 * can be moved back to overwrite a header written before the data; the content always ends at the
 * current position.
 */
public class RDbDataOutputStream extends DataOutputStream {

	/**
	 * The buffer written to; a write at a position before the end overwrites.
	 */
	private static class Buffer extends OutputStream {
		private byte[] _aBuf = new byte[1024];
		private int _nPos = 0;

		@Override
		public void write(int b) {
			ensure(_nPos + 1);
			_aBuf[_nPos++] = (byte) b;
		}

		@Override
		public void write(byte[] b, int off, int len) {
			ensure(_nPos + len);
			System.arraycopy(b, off, _aBuf, _nPos, len);
			_nPos += len;
		}

		private void ensure(int nSize) {
			if (nSize > _aBuf.length) {
				// Grows to double the size or to the size asked for, whichever is larger: writing
				// 10 bytes at position 1020 of 1024 gives 2048, and writing 5000 bytes at 0 gives
				// 5000.
				_aBuf = Arrays.copyOf(_aBuf, Math.max(nSize, _aBuf.length * 2));
			}
		}
	}

	public RDbDataOutputStream() {
		super(new Buffer());
	}

	private Buffer buffer() {
		return (Buffer) out;
	}

	public int getPos() {
		return buffer()._nPos;
	}

	public void seek(int nPos) {
		buffer().ensure(nPos);
		buffer()._nPos = nPos;
	}

	/**
	 * @return a copy of the bytes written up to the current position
	 */
	public byte[] getBuf() {
		return Arrays.copyOf(buffer()._aBuf, buffer()._nPos);
	}

	public int bytesWritten() {
		return buffer()._nPos;
	}

	public void writeTo(OutputStream aOut) throws IOException {
		aOut.write(buffer()._aBuf, 0, buffer()._nPos);
	}
}
