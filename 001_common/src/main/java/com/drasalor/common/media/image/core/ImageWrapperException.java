/*
 * A checked exception that carries an integer error code next to the message or cause; the
 * no-argument and cause constructors leave the code at 0.
 */
package com.drasalor.common.media.image.core;

public class ImageWrapperException extends Exception {

    private int errorCode = 0;

    public ImageWrapperException() {
    }

    /**
     * @param errorCode
     * @param message
     */
    public ImageWrapperException(int errorCode, String message) {
        super(message);

        this.errorCode = errorCode;
    }

    /**
     * @param cause
     */
    public ImageWrapperException(Throwable cause) {
        super(cause);

        this.errorCode = 0;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

}
