/*
 * Checked exception that only wraps a message and its causing exception.
 */
package com.drasalor.common.tools.misc;

public class HashGenerationException extends Exception {

    public HashGenerationException(String message, Exception e) {
        super(message, e);
    }

}
