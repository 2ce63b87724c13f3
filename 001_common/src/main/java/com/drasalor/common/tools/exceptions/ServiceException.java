package com.drasalor.common.tools.exceptions;

/**
 * This exception captures error in the service layer.
 * 
 */
public class ServiceException extends ComoException {
    /**
     * required for serializable classes
     */
    private static final long serialVersionUID = 3256443616258896185L;

    /**
     * Default constructor with message and error type
     * 
     * @param msg the message
     * @param type the error type
     */
    public ServiceException(String msg, ErrorType type) {
        super(msg, type);
    }

    /**
     * Constructor with initial cause.
     * 
     * @param msg the message
     * @param type the error type
     * @param cause initial cause
     */
    public ServiceException(String msg, ErrorType type, Throwable cause) {
        super(msg, type, cause);
    }

    @Override
    public String getLocalizedMessage() {
        // use the message of the attached ComoException cause, if any

        String message = super.getLocalizedMessage();

        // Only the direct cause is checked, not deeper ones.
        Throwable cause = getCause();

        // A ComoException cause replaces this message even when its own is empty, because
        // ComoException stores a null message as an empty string.
        if (cause instanceof ComoException) {
            message = cause.getLocalizedMessage();
        }

        return message;
    }

}
