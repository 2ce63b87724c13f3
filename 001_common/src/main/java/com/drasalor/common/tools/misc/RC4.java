/*
 * Keeps the key-scheduled permutation in initialState and works on a copy in state, so reset
 * restores the start of the keystream without rerunning the schedule. Each crypt call continues
 * the keystream from where the last one stopped, so both sides must crypt the same amounts in the
 * same order. Every public method is synchronized on the instance.
 */
package com.drasalor.common.tools.misc;

/**
 * RC4 stream cipher. {@link #init(short[])} sets the key; {@link #reset()} restarts the keystream,
 * so encrypting and decrypting are the same call after a reset.
 */
public class RC4 {

	private final int[] initialState = new int[256];
	private final int[] state = new int[256];
	private int i;
	private int j;

	/** Creates a cipher without key; call {@link #init(short[])} before use. */
	public RC4() {
	}

	public RC4(short[] key) {
		init(key);
	}

	/** Runs the key schedule over the key (the low byte of each element) and resets the keystream. */
	public synchronized void init(short[] key) {
		for (int n = 0; n < 256; n++) {
			initialState[n] = n;
		}
		// The index wraps with n % key.length, e.g. a 5-element key is cycled about 51 times over
		// the 256 steps, and an empty key makes the modulo throw ArithmeticException. Masking
		// keeps m in 0..255.
		for (int n = 0, m = 0; n < 256; n++) {
			m = (m + initialState[n] + (key[n % key.length] & 0xff)) & 0xff;
			int t = initialState[n];
			initialState[n] = initialState[m];
			initialState[m] = t;
		}
		reset();
	}

	/** Restarts the keystream at its beginning. */
	public synchronized void reset() {
		System.arraycopy(initialState, 0, state, 0, 256);
		i = 0;
		j = 0;
	}

	/**
	 * Advances both indices, swaps two state entries and returns one keystream byte. It is not
	 * synchronized itself and relies on its callers holding the lock.
	 */
	private int nextByte() {
		i = (i + 1) & 0xff;
		j = (j + state[i]) & 0xff;
		int t = state[i];
		state[i] = state[j];
		state[j] = t;
		return state[(state[i] + state[j]) & 0xff];
	}

	/** Crypts values 0..255 and returns the result in a new array. */
	public synchronized short[] crypt(short[] in) {
		short[] out = new short[in.length];
		for (int n = 0; n < in.length; n++) {
			// The mask keeps each output in 0..255, so input bits above the low byte are lost and
			// do not survive a round trip.
			out[n] = (short) ((in[n] ^ nextByte()) & 0xff);
		}
		return out;
	}

	/** Crypts <code>len</code> bytes of <code>in</code> from <code>off</code> into a new array. */
	public synchronized byte[] cryptByteArr(byte[] in, int off, int len) {
		byte[] out = new byte[len];
		for (int n = 0; n < len; n++) {
			// Reads in[off] through in[off + len - 1]; a range beyond the array throws
			// ArrayIndexOutOfBoundsException.
			out[n] = (byte) (in[off + n] ^ nextByte());
		}
		return out;
	}

	/** Crypts the array in place. */
	public synchronized void cryptByteArrIntrinsic(byte[] data) {
		for (int n = 0; n < data.length; n++) {
			data[n] = (byte) (data[n] ^ nextByte());
		}
	}
}
