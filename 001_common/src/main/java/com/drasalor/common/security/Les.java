/*
 * Derives AES keys from a password and salt with PBKDF2 and uses them to encrypt or decrypt byte
 * arrays in CBC mode; it also offers repeated SHA-256 hashing. All settings are fixed by
 * getInstance, so an instance holds no mutable state. encrypt and decrypt share newSecretKey and
 * newIV, so the same password and salt rebuild the same key and IV, and nothing but the ciphertext
 * has to be kept between the two calls. Failures are logged and rethrown as SecurityException.
 */
package com.drasalor.common.security;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.CMBase64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.MessageFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This helper class provides useful encryption/decryption/hashing related functions.
 */
public class Les {

    private final String keyFactoryAlgorithm;
    private final int keyLength;
    private final String keyAlgorithm;
    private final int ivLength;
    private final String cipherAlgorithm;
    /**
     * Serves twice: as the PBKDF2 iteration count in newSecretKey and as the number of SHA-256
     * rounds in hash.
     */
    private final int iterations;

    public static Les getInstance() {
        int maxKeyLength;
        try {
            // A result below 256 means the runtime restricts AES strength; Integer.MAX_VALUE means
            // there is no limit.
            maxKeyLength = Cipher.getMaxAllowedKeyLength("AES");
        } catch (Exception e) {
            throw newException("#getInstance() error", e);
        }

        int keyLength = 256;
        if (keyLength > maxKeyLength) {
            throw new SecurityException(
                    MessageFormat.format("Maximum key length falls short of requirement: {0} < {1}", maxKeyLength, keyLength));
        }

        // keyLength is in bits, so PBKDF2 yields a 32-byte AES key; ivLength 16 matches the AES
        // block size that CBC needs.
        return new Les("PBKDF2WithHmacSHA256", 256, "AES", 16, "AES/CBC/PKCS5Padding", 65536);
    }

    /**
     * Logs the cause but returns, rather than throws, an exception carrying only the message;
     * callers must throw the result themselves.
     */
    private static SecurityException newException(String message, Exception e) {
        Logger.SERVER.error(message, e);
        return new SecurityException(message);
    }

    private Les(String keyFactoryAlgorithm, int keyLength, String keyAlgorithm, int ivLength, String cipherAlgorithm,
                int iterations) {
        this.keyFactoryAlgorithm = keyFactoryAlgorithm;
        this.keyLength = keyLength;
        this.keyAlgorithm = keyAlgorithm;
        this.ivLength = ivLength;
        this.cipherAlgorithm = cipherAlgorithm;
        this.iterations = iterations;
    }

    /**
     * Hash operation using iterated SHA-256 digest.
     */
    public byte[] hash(byte[] bytes) {
        SafeGuard.notNull(bytes);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Each round digests the previous output, so from the first round on the data is 32
            // bytes; digest() also resets md for the next round, and even an empty input yields 32
            // bytes.
            for (int i = 0; i < iterations; i++) {
                bytes = md.digest(bytes);
            }
            return bytes;
        } catch (Exception e) {
            throw newException("#hash() error", e);
        }
    }

    /**
     * Hash operation using iterated SHA-256 digest, returned Base64 encoded.
     */
    public String hash(String str) {
        SafeGuard.notNull(str);
        // UTF-8 is fixed so the same string hashes identically whatever the platform default
        // charset is.
        byte[] bytes = hash(str.getBytes(StandardCharsets.UTF_8));
        return CMBase64.encode(bytes);
    }

    public byte[] encrypt(byte[] bytes, char[] password, byte[] salt) {
        assertNotNull(bytes, password, salt);
        try {
            SecretKey secret = newSecretKey(password, salt);
            IvParameterSpec iv = newIV(secret);

            Cipher cipher = Cipher.getInstance(this.cipherAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw newException("#encrypt() error", e);
        }
    }

    public byte[] decrypt(byte[] bytes, char[] password, byte[] salt) {
        assertNotNull(bytes, password, salt);
        try {
            SecretKey secret = newSecretKey(password, salt);
            IvParameterSpec iv = newIV(secret);

            Cipher cipher = Cipher.getInstance(this.cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, secret, iv);
            // A wrong password or salt yields a different key and IV, which normally shows up as a
            // padding failure in doFinal and is rethrown as SecurityException.
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw newException("#decrypt() error", e);
        }
    }

    private void assertNotNull(byte[] bytes, char[] password, byte[] salt) {
        SafeGuard.notNull(bytes);
        SafeGuard.notNull(password);
        SafeGuard.notNull(salt);
    }

    private SecretKey newSecretKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(this.keyFactoryAlgorithm);
        KeySpec spec = new PBEKeySpec(password, salt, this.iterations, this.keyLength);
        SecretKey tmp = factory.generateSecret(spec);
        // Relabels the raw derived bytes with keyAlgorithm, so the cipher receives an AES key
        // rather than one named after the PBKDF2 algorithm.
        return new SecretKeySpec(tmp.getEncoded(), this.keyAlgorithm);
    }

    private IvParameterSpec newIV(SecretKey secret) {

        // FIXME: this way of generating IV from secret might potentially weaken the AES encryption.

        byte[] iv = new byte[this.ivLength]; // Initialization vector with default value
        byte[] encoded = secret.getEncoded();
        if (encoded != null) {
            // Replace the most significant bytes of the IV with those of the secret
            int length = Math.min(iv.length, encoded.length);
            // Here the key is 32 bytes and the IV 16, so length is 16 and the IV becomes the key's
            // first 16 bytes.
            System.arraycopy(encoded, 0, iv, 0, length);
        }
        return new IvParameterSpec(iv);
    }

}
