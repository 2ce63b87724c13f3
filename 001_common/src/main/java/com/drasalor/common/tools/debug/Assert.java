/*
 * Static precondition checks that throw an Error subclass with a formatted message when a
 * condition does not hold. Every public check first validates its details text through
 * checkDetails, so a null or blank details string raises IllegalArgumentException even when the
 * condition itself holds. A failed check goes through assertionFailed, which builds the message,
 * and identity checks first pass through sameAssertionFailed to add both values to the details.
 */
package com.drasalor.common.tools.debug;

@SuppressWarnings({"unused", "hiding"})
public final class Assert {

    // Delegates with a fixed, non-blank details text, so this overload never throws
    // IllegalArgumentException.
    public static void isNotNull(Object object) throws IllegalArgumentException, AssertionFailedError {
        isNotNull(object, "Paramater may not be null");
    }

    public static void isNull(Object object, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        if (object == null) {
            return;
        }
        assertionFailed("is null", details);
    }

    public static void isNotNull(Object object, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        if (object != null) {
            return;
        }
        assertionFailed("is not null", details);
    }

    public static void isEmpty(String value, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        // Null counts as empty, so isEmpty(null, ...) passes.
        if (value == null || value.length() == 0) {
            return;
        }
        assertionFailed("is empty", details);
    }

    public static void isNotEmpty(String value, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        // Only length is tested, so a whitespace-only string such as " " passes.
        if (value != null && value.length() > 0) {
            return;
        }
        assertionFailed("is not empty", details);
    }

    public static void isNotEmpty(Object[] array, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        // Only the length is tested, so an array holding null elements still passes.
        if (array != null && array.length > 0) {
            return;
        }
        assertionFailed("is not empty", details);
    }

    public static void isTrue(boolean trueExpression, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        if (trueExpression) {
            return;
        }
        assertionFailed("is true", details);
    }

    public static void isFalse(boolean falseExpression, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        if (!falseExpression) {
            return;
        }
        assertionFailed("is false", details);
    }

    public static void isSame(Object expected, Object actual, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        // Compares references, not equals(), so two distinct but equal strings fail this check.
        if (expected == actual) {
            return;
        }
        sameAssertionFailed(expected, actual, details, true);
    }

    public static void isNotSame(Object expected, Object actual, String details) throws IllegalArgumentException, AssertionFailedError {
        checkDetails(details);
        if (expected != actual) {
            return;
        }
        sameAssertionFailed(expected, actual, details, false);
    }

    // Unlike the other checks, the thrown message is the details text alone, without the
    // "'condition' assertion failed: " prefix.
    public static void fail(String details) throws AssertionFailedError {
        checkDetails(details);
        throw new AssertionFailedError(details);
    }

    // ------------------------------------------------------------------
    // Internal methods
    // ------------------------------------------------------------------

    private static class AssertionFailedError extends Error {

        private static final long serialVersionUID = 3257572814750889267L;

        /**
         * The type extends Error, so it is unchecked and is not caught by catch (Exception)
         * blocks; being private, code outside this class can only catch it as Error.
         */
        public AssertionFailedError(String message) {
            super(message);
        }
    }

    private static void sameAssertionFailed(Object expected, Object actual, String details, boolean isSameAssertion) throws AssertionFailedError {
        // For example, isSame("a", "b", "ids differ") ends with the message "'is same' assertion
        // failed: a != b. ids differ"; String.valueOf writes a null value as "null".
        final String extDetails = new StringBuffer().append(String.valueOf(expected))
                                                    .append(isSameAssertion ? " != " : " == ")
                                                    .append(String.valueOf(actual))
                                                    .append(". ")
                                                    .append(details)
                                                    .toString();
        assertionFailed((isSameAssertion ? "is same" : "is not same"), extDetails);
    }

    private static void assertionFailed(String condition, String details) throws AssertionFailedError {
        // The condition label names the assertion that was expected to hold, for example "is not
        // null" when the object was null.
        final String msg = new StringBuffer().append("'")
                                             .append(condition)
                                             .append("' assertion failed: ")
                                             .append(details)
                                             .toString();
        throw new AssertionFailedError(msg);
    }

    private static void checkDetails(String details) throws IllegalArgumentException {
        if (details != null) {
            // Trimming changes only the local copy; callers still put the untrimmed details into
            // the message.
            details = details.trim();
        }

        // A whitespace-only string is rejected here because it trims to length zero.
        if (details == null || details.length() == 0) {
            throw new IllegalArgumentException("Assertion details must not be empty");
        }
    }

    private Assert() {
    }

}
