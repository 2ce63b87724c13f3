/*
 * Unchecked base exception for common domain errors; the EJB container rolls back the current
 * transaction when it propagates, and each constructor passes its message and cause to
 * RuntimeException unchanged.
 */
package com.drasalor.common.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Base class for all common domain related exception.
 */
@ApplicationException(rollback = true)
public class ApplicationCommonException extends RuntimeException {
	
	public ApplicationCommonException(String message) {
		super(message);
	}
	
	public ApplicationCommonException(Throwable cause) {
		super(cause);
	}
	
	public ApplicationCommonException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
