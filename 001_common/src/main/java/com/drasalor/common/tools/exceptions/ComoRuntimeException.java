package com.drasalor.common.tools.exceptions;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * This class can be used as basis for exceptions propagated between Como
 * services/clients.
 * 
 */
public class ComoRuntimeException extends RuntimeException {
    /**
     * required for serializable classes
     */
    private static final long serialVersionUID = 3978138868182890295L;

    private final ErrorType type;
    /**
     * Transient, so additional data is not serialized and reads back as null after
     * deserialization.
     */
    private final transient Object additionalData;

    /**
     * Default constructor.
     * 
     * @param errorType the {@link ErrorType}
     */
    public ComoRuntimeException(ErrorType errorType) {
        this(null, errorType);
    }

    /**
     * Constructor with ComoException.
     * 
     * @param ce como exception
     */
    public ComoRuntimeException(ComoException ce) {
        // ce must not be null, because its error type is read before delegation. The wrapped
        // exception keeps its own message, and this one gets an empty message.
        this(ce.getErrorType(), ce);
    }

    /**
     * Constructor with Exception.
     * 
     * @param ex exception
     */
    public ComoRuntimeException(Exception ex) {
        // The message of ex is not copied. This exception gets an empty message and the type
        // UNDEFINED.
        this(ErrorType.UNDEFINED, ex);
    }

    /**
     * Constructor.
     * 
     * @param type {@link ErrorType} that shall be assigned
     * @param causedBy exception that triggered this exception (the original reason)
     */
    public ComoRuntimeException(ErrorType type, Throwable causedBy) {
        this(null, type, causedBy);
    }

    /**
     * Constructor.
     * 
     * @param msg description
     * @param errorType the {@link ErrorType}
     */
    public ComoRuntimeException(String msg, ErrorType errorType) {
        this(msg, errorType, null);
    }

    /**
     * Constructor.
     * 
     * @param msg description
     */
    public ComoRuntimeException(String msg) {
        this(msg, ErrorType.UNDEFINED, null);
    }

    /**
     * Constructor.
     * 
     * @param msg error text
     * @param type {@link ErrorType} that shall be assigned
     * @param causedBy exception that triggered this exception (the original reason)
     */
    public ComoRuntimeException(String msg, ErrorType type, Throwable causedBy) {
        this(msg, type, causedBy, null);
    }

    /**
     * Constructor for the common case of a {@link ErrorType#UNDEFINED} type.
     * 
     * @param msg description
     * @param causedBy exception that triggered this exception (the original reason)
     */
    public ComoRuntimeException(String msg, Throwable causedBy) {
        this(msg, ErrorType.UNDEFINED, causedBy, null);
    }

    /**
     * Constructor.
     * 
     * @param msg main part of the exception message.
     * @param type {@link ErrorType} that shall be assigned
     * @param causedBy exception that triggered this exception (the original reason).
     * @param additinalData additional information to embed.
     */
    public ComoRuntimeException(String msg, ErrorType type, Throwable causedBy, Object additinalData) {
        // A null message becomes an empty string, so getMessage() never returns null.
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

        // Only ComoRuntimeException causes are inspected. A ComoException in the chain is walked
        // past even when its error type matches.
        Throwable cause = this;
        while (null != cause) {
            if (cause instanceof ComoRuntimeException) {
                final ComoRuntimeException lfsCause = (ComoRuntimeException)cause;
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
    public ComoRuntimeException getCause(final ErrorType errorType) {
        if (null == errorType) {
            return null;
        }

        // Like hasCauseOfType, this matches only ComoRuntimeException causes and returns the
        // outermost match, possibly this exception.
        Throwable cause = this;
        while (null != cause) {
            if (cause instanceof ComoRuntimeException) {
                final ComoRuntimeException lfsCause = (ComoRuntimeException)cause;
                if (lfsCause.getErrorType() == errorType) {
                    return lfsCause;
                }
            }
            cause = cause.getCause();
        }

        return null;
    }

    /**
     * Get the first cause of this exception that is not a {@link ComoRuntimeException}.
     * 
     * @return exception which is no {@link ComoRuntimeException}, null in case there is no such exception in causes.
     */
    public Throwable getLastNonComoExceptionCause() {
        // A ComoException cause is returned here, because only ComoRuntimeException is skipped.
        Throwable cause = this;
        while (null != cause) {
            if (!(cause instanceof ComoRuntimeException)) {
                return cause;
            }
            cause = cause.getCause();
        }

        return null;
    }

    @Override
    public String toString() {
        // Built from getLocalizedMessage(), so a subclass override changes this text too.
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
