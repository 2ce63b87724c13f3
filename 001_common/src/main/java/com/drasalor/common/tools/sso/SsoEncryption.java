/*
 * Derives an AES key and IV from a UUID string, then turns a message into URL-safe Base64
 * ciphertext or back again. A token helper also joins and splits a "user;password;uuid" string.
 * The key and IV both come from the same character-reordered UUID, so decoding needs the exact
 * UUID used for encoding. Each call builds and initialises a fresh AES instance before encrypting
 * or decrypting, so nothing is shared between calls.
 */
package com.drasalor.common.tools.sso;

import jakarta.xml.bind.DatatypeConverter;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SsoEncryption {

    private static final String PATTERN = "%s;%s;%s";

    private static final String SEPARATOR = ";";

    /**
     * Reorders the characters of the UUID: even positions first, then odd positions.
     */
    private static byte[] getBytes(String uuid) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < uuid.length(); i += 2) {
            builder.append(uuid.charAt(i));
        }
        // For "abcde" the first loop gives "ace" and this one "bd", producing "acebd"; the length
        // never changes.
        for (int i = 1; i < uuid.length(); i += 2) {
            builder.append(uuid.charAt(i));
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);

    }

    /**
     *  SHA-512 hashing is used for pass key generation
     *	Pass key size is limited to 128 bits
     */
    public static byte[] getKey(String uuid) {
        // A null or empty UUID yields a zero-length array instead of throwing.
        if (uuid == null || uuid.isEmpty()) {
            return new byte[0];
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");	
            byte[] bytes = md.digest(getBytes(uuid));

            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes exactly two lowercase hex digits: 0x0a plus 0x100 is 0x10a,
            // printed "10a", and substring(1) keeps "0a" so leading zeros survive; 64 SHA-512
            // bytes give 128 characters.
            for (int i=0; i< bytes.length ;i++) {
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            // Only the first 16 hex characters are kept, as their character bytes, so the 16-byte
            // key reflects the first 8 digest bytes.
            return Arrays.copyOf(sb.toString().getBytes(), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Error while convert the UUID", e);
        }
    }

    /**
     * Initialization Vector derived from the MD5 hash of the reordered UUID
     */
    public static byte[] getIV(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return new byte[0];
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");	
            md.update(getBytes(uuid));
            // Same scheme as getKey: the 16-byte MD5 digest prints as 32 hex characters,
            // lowercased to match getKey's output, and the first 16 become the IV.
            return Arrays.copyOf(DatatypeConverter.printHexBinary(md.digest()).toLowerCase().getBytes(), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Error while convert the UUID", e);
        }
        
    }

    public static String encryptAndEncode(String message, String uuid) {
        AES aes = new AES();
        aes.init(getKey(uuid), getIV(uuid));
        try {
            // The URL encoder uses '-' and '_' instead of '+' and '/', so decodeAndDecrypt must
            // use the matching URL decoder.
            return new String(Base64.getUrlEncoder().encode(aes.encrypt(message.getBytes(StandardCharsets.UTF_8))));
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException("Error while encrypt and encode the message", e);
        }
    }

    /**
     * Checked crypto failures, such as decrypting with a different UUID than was used to encrypt,
     * are rethrown as RuntimeException; malformed Base64 raises IllegalArgumentException from the
     * decoder instead.
     */
    public static String decodeAndDecrypt(String message, String uuid) {
        try {
            AES aes = new AES();
            aes.init(getKey(uuid), getIV(uuid));
            return new String(aes.decrypt(Base64.getUrlDecoder().decode(message)), StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException("Error while decrypt and decode the message", e);
        }
    }

    /**
     * Fields are joined without escaping; since splitToken cuts at the first and last semicolon,
     * only the password may itself contain semicolons and still come back intact.
     */
    public static String createToken(String user, String password, String uuid) {
        return String.format(SsoEncryption.PATTERN, user, password, uuid);
    }

    private static String[] splitToken(String token) {
        int first = token.indexOf(SsoEncryption.SEPARATOR);
        int last = token.lastIndexOf(SsoEncryption.SEPARATOR);
        // Fewer than two semicolons gives null. "a;b;c" splits at 1 and 3 into "a", "b", "c",
        // while "a;b;c;d" gives "a", "b;c", "d".
        if (first < 0 || first == last) {
            return null;
        }
        return new String[] {token.substring(0, first), token.substring(first + 1, last), token.substring(last + 1)};
    }

    public static String getUserFromToken(String token) {
        String[] array = splitToken(token);
        // A malformed token yields an empty string rather than null; a null token throws
        // NullPointerException inside splitToken.
        return array != null && array.length == 3 ? array[0] : "";
    }

    public static String getPasswordFromToken(String token) {
        String[] array = splitToken(token);
        return array != null && array.length == 3 ? array[1] : "";
    }

    public static String getUUIDFromToken(String token) {
        String[] array = splitToken(token);
        return array != null && array.length == 3 ? array[2] : "";
    }
}
