/*
 * Encodes without line breaks but decodes with the MIME decoder, which ignores line breaks and any
 * other characters outside the alphabet.
 */
package com.drasalor.common.tools.misc;

import java.util.Base64;

/**
 * Standard Base64 (RFC 4648) encoding and decoding.
 */
public final class CMBase64 {

	private CMBase64() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
