/*
 * Turns text into its SHA-256 digest as 64 lowercase hex characters via commons-codec.
 */
package com.drasalor.common.security;

import org.apache.commons.codec.digest.DigestUtils;

public class HashTools {

    public static String makeHash(String originalText) {
        return DigestUtils.sha256Hex(originalText);
    }


}
