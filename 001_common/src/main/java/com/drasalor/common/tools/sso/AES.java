/*
 * Encrypts and decrypts byte arrays with AES-CBC under one key and IV pair held by the instance.
 * init must come first: encrypt and decrypt both go through crypt, which builds a new Cipher from
 * the stored key and iv, and both fields stay null until init has run. All checked JCE exceptions
 * pass to the caller unchanged.
 */
package com.drasalor.common.tools.sso;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, with the key and initialisation vector given by {@link #init(byte[], byte[])}.
 */
public class AES {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private SecretKeySpec key;
	private IvParameterSpec iv;

	public void init(byte[] key, byte[] iv) {
		// SecretKeySpec does not check the key length. A key that is not 16, 24 or 32 bytes only
		// fails later, as an InvalidKeyException from crypt.
		this.key = new SecretKeySpec(key, "AES");
		// CBC needs a 16-byte IV. Any other length makes cipher.init throw
		// InvalidAlgorithmParameterException.
		this.iv = new IvParameterSpec(iv);
	}

	public byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return crypt(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return crypt(Cipher.DECRYPT_MODE, data);
	}

	private byte[] crypt(int mode, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// A new Cipher per call means calls share no cipher state, so one instance can alternate
		// freely between encrypting and decrypting.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key, iv);
		// Decrypting with the wrong key usually fails in the padding check with
		// BadPaddingException, rather than returning garbage.
		return cipher.doFinal(data);
	}
}
