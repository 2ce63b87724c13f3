package com.drasalor.common.tools.exceptions;

/**
 * HTTP error codes concerning password policy violations.
 * 
 */
public class PasswordPolicyViolationErrors {
    /**
     * This class holds only constants. Both codes are in the 5xx range, which generic HTTP clients
     * treat as server errors.
     */
    private PasswordPolicyViolationErrors() {
        // hide
    }

    /**
     * HTTP error code signaling that a password violates the password policy.
     */
    public static final int PASSWORD_POLICY_VIOLATION_HTTP_ERROR_CODE = 550;

    /**
     * HTTP error code signaling that a password change is required.
     */
    public static final int PASSWORD_CHANGE_REQUIRED_HTTP_ERROR_CODE = 551;
}
