/*
 * Encrypts short texts with an RSA public key and decrypts them with the private key, passing
 * ciphertexts around as Base64 text. The constructor generates a 2048-bit pair, so an instance
 * works without any setup. setParameter replaces either key from Base64-encoded X.509 or PKCS#8
 * bytes, and getParameter returns them in the same form, so keys exported from one instance can be
 * loaded into another. crypt and decrypt build a fresh Cipher on each call and share only the two
 * key fields. A ciphertext from one instance's public key therefore needs the matching private key
 * set on whatever instance decrypts it.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Asymmetric (RSA) encryption of passwords and names. A new instance holds a freshly generated key
 * pair; configured keys are set with {@link #setParameter(IPwCrypt.Param, String)} as Base64 text
 * (X.509 public key, PKCS#8 private key). Encrypted texts are Base64.
 */
public class RsaCryptProcessor implements IPwCrypt {

    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * 2048 bits gives a 256-byte RSA block, from which getMaxLength derives the plaintext limit.
     */
    private static final int KEY_SIZE = 2048;

    private PublicKey publicKey;
    private PrivateKey privateKey;

    /**
     * Generating a pair here means crypt and decrypt never meet null keys, even when setParameter
     * is never called.
     */
    public RsaCryptProcessor() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
            generator.initialize(KEY_SIZE);
            KeyPair keyPair = generator.generateKeyPair();
            this.publicKey = keyPair.getPublic();
            this.privateKey = keyPair.getPrivate();
        } catch (GeneralSecurityException e) {
            // Wrapped unchecked so the constructor declares no checked exception; the Java SE
            // platform is required to provide RSA key generation at 2048 bits.
            throw new IllegalStateException("RSA not available", e);
        }
    }

    @Override
    public int getMaxLength() {
        // PKCS#1 v1.5 padding takes 11 bytes of the block
        return KEY_SIZE / 8 - 11;
    }

    @Override
    public String crypt(String value) throws ComoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The text is turned into UTF-8 first, so the 245 limit counts bytes, not characters:
            // a character outside ASCII takes two or more of them. A null value is not caught here
            // and surfaces as a NullPointerException.
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ComoException("Not able to encrypt the text", ErrorType.UNDEFINED, e);
        }
    }

    @Override
    public String decrypt(String value) throws ComoException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The basic decoder rejects line breaks, unlike the MIME decoder used for keys.
            // Ciphertexts must therefore be one unbroken Base64 string, as crypt produces them.
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ComoException("Not able to decrypt the text", ErrorType.UNDEFINED, e);
        }
    }

    /**
     * Sets a key given as Base64 text; a <code>null</code> or empty value keeps the current key.
     */
    @Override
    public void setParameter(IPwCrypt.Param param, String value) throws ComoException {
        if (value == null || value.isEmpty()) {
            return;
        }
        try {
            KeyFactory factory = KeyFactory.getInstance(ALGORITHM);
            // The MIME decoder ignores line separators and other characters outside the Base64
            // alphabet, so key text wrapped over several lines still decodes.
            byte[] encoded = Base64.getMimeDecoder().decode(value);
            // Any Param constant other than these two matches no case, so the call returns without
            // changing a key.
            switch (param) {
                case PUBLICKEY:
                    this.publicKey = factory.generatePublic(new X509EncodedKeySpec(encoded));
                    break;
                case PRIVATEKEY:
                    this.privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
                    break;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A key of the wrong format or type is reported as CONFIGURATION_ERROR, unlike the
            // UNDEFINED errors of crypt and decrypt. The field is assigned only after generation
            // succeeds, so the previous key stays in place.
            throw new ComoException("Illegal key: " + param, ErrorType.CONFIGURATION_ERROR, e);
        }
    }

    @Override
    public String getParameter(IPwCrypt.Param param) throws ComoException {
        // Returns basic Base64 without line breaks, which the MIME decoder in setParameter
        // accepts, so the output of getParameter can be fed straight back in.
        switch (param) {
            case PUBLICKEY:
                return Base64.getEncoder().encodeToString(publicKey.getEncoded());
            case PRIVATEKEY:
                return Base64.getEncoder().encodeToString(privateKey.getEncoded());
            default:
                throw new ComoException("Unknown parameter: " + param, ErrorType.UNDEFINED);
        }
    }
}
