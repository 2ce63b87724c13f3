package com.drasalor.common.tools.exceptions;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * This class can be used as basis for exceptions propagated between Como
 * services/clients.
 * 
 */
public class ComoException extends Exception {
    /**
     * required for serializable classes
     */
    private static final long serialVersionUID = 3978138868182890295L;

    private final ErrorType type;
    /**
     * Transient, so additional data is not serialized and is null after an exception has been
     * serialized and read back. The type, message and cause are serialized as usual.
     */
    private final transient Object additionalData;

    /**
     * Default constructor.
     * 
     * @param errorType the {@link ErrorType}
     */
    public ComoException(ErrorType errorType) {
        // Delegates with a null message, which the full constructor turns into an empty string.
        this(null, errorType);
    }

    /**
     * Constructor.
     * 
     * @param type {@link ErrorType} that shall be assigned
     * @param causedBy exception that triggered this exception (the original reason)
     */
    public ComoException(ErrorType type, Throwable causedBy) {
        this(null, type, causedBy);
    }

    /**
     * Constructor.
     * 
     * @param msg description
     * @param errorType the {@link ErrorType}
     */
    public ComoException(String msg, ErrorType errorType) {
        this(msg, errorType, null);
    }

    /**
     * Constructor.
     * 
     * @param msg error text
     * @param type {@link ErrorType} that shall be assigned
     * @param causedBy exception that triggered this exception (the original reason)
     */
    public ComoException(String msg, ErrorType type, Throwable causedBy) {
        this(msg, type, causedBy, null);
    }

    /**
     * Constructor.
     * 
     * @param msg main part of the exception message.
     * @param type {@link ErrorType} that shall be assigned
     * @param causedBy exception that triggered this exception (the original reason).
     * @param additinalData additional information to embed.
     */
    public ComoException(String msg, ErrorType type, Throwable causedBy, Object additinalData) {
        // A null message becomes an empty string, so getMessage() never returns null for this
        // class.
        super((msg != null) ? msg : "", causedBy);
        // A null type falls back to UNDEFINED, so getErrorType() never returns null.
        this.type = (type != null) ? type : ErrorType.UNDEFINED;
        this.additionalData = additinalData;
    }

    /**
     * Return error type, associated with this exception.
     * 
     * @return error type
     */
    public final ErrorType getErrorType() {
        return type;
    }

    /**
     * Check if exception or any of its causes is of "special" error type.
     * 
     * @param errorType the error type to look for.
     * @return true, if at least one of the checked exceptions (this and any of the causes) is of this error type, otherwise false.
     */
    public boolean hasCauseOfType(final ErrorType errorType) {
        if (null == errorType) {
            return false;
        }

        // The walk starts with this exception, so its own type counts as a match. Causes that are
        // not ComoExceptions are passed through but never match.
        Throwable cause = this;
        while (null != cause) {
            if (cause instanceof ComoException) {
                final ComoException lfsCause = (ComoException)cause;
                // Error types are compared by reference.
                if (lfsCause.getErrorType() == errorType) {
                    return true;
                }
            }
            cause = cause.getCause();
        }

        return false;
    }

    /**
     * Returns cause including its cause chain as defined by the passed {@link ErrorType}.
     * 
     * @param errorType the error type to look for.
     * @return cause from matching type if present inside this exception otherwise null is returned.
     */
    public ComoException getCause(final ErrorType errorType) {
        if (null == errorType) {
            return null;
        }

        // Returns the outermost match in the chain, which may be this exception itself.
        Throwable cause = this;
        while (null != cause) {
            if (cause instanceof ComoException) {
                final ComoException lfsCause = (ComoException)cause;
                if (lfsCause.getErrorType() == errorType) {
                    return lfsCause;
                }
            }
            cause = cause.getCause();
        }

        return null;
    }

    /**
     * Get the first cause of this exception that is not a {@link ComoException}.
     * 
     * @return exception which is no {@link ComoException}, null in case there is no such exception in causes.
     */
    public Throwable getLastNonComoExceptionCause() {
        // Counts from this exception and stops at the first cause that is not a ComoException.
        // Causes below that one are not visited. Returns null if every cause is a ComoException.
        Throwable cause = this;
        while (null != cause) {
            if (!(cause instanceof ComoException)) {
                return cause;
            }
            cause = cause.getCause();
        }

        return null;
    }

    @Override
    public String toString() {
        // Built from getLocalizedMessage(), so subclasses that override it also change this text.
        return getClass().getName() + ": " + getLocalizedMessage() + " (" + type + ")";
    }

    /**
     * Return the stack trace of the passed {@link Throwable}.
     * 
     * @param e exception to get stack trace from.
     * @return stack trace or null in case the passed parameter is null.
     */
    public static String getStackTrace(final Throwable e) {
        if (null != e) {
            return ExceptionUtils.getStackTrace(e);
        }

        return null;
    }

    /**
     * Get additional data associated with this exception.
     * 
     * @return additional data (may be null);
     */
    public Object getAdditionalData() {
        return additionalData;
    }
}
