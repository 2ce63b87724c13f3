package com.drasalor.common.tools.exceptions;

import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.misc.StringTools;

import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Basic protection to abort code in case of critical error
 * 
 */
public class SafeGuard {
    /**
     * Ensures that the given object is not {@code null} and otherwise throws an {@link NullPointerException}.
     * 
     * @param obj the object to check not being null.
     * @param message the message to show in case of {@code null}.
     * @throws NullPointerException in case the passed in object is null.
     */
    public static void notNull(final Object obj, String message) throws NullPointerException {
        // This throws NullPointerException, not IllegalArgumentException, so callers that catch
        // only the latter will not see null failures. A null message selects the default text.
        if (null == obj) {
            if (null == message) {
                message = "Null not allowed.";
            }
            throw new NullPointerException(message);
        }
    }

    /**
     * Ensures that the given object is not {@code null} and otherwise throws an {@link NullPointerException} with a default message.
     * 
     * @param obj the object to check not being null.
     * @throws NullPointerException in case the passed in object is null.
     */
    public static void notNull(final Object obj) throws NullPointerException {
        SafeGuard.notNull(obj, null);
    }

    /**
     * Ensures that the given string is not {@code empty} and otherwise throws an {@link IllegalArgumentException}.
     * 
     * @param message the message to show in case of {@code null} or empty.
     * @param str the string to check not being null or empty.
     * @throws IllegalArgumentException in case the passed in string is null or empty.
     */
    public static void notEmptyString(final String str, String message) throws IllegalArgumentException {
        // What counts as empty is decided by StringTools.isEmpty. A null message selects the
        // default text.
        if (StringTools.isEmpty(str)) {
            if (null == message) {
                message = "Empty string not allowed.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensures that the given string is not {@code empty} and otherwise throws an {@link IllegalArgumentException} with a default message.
     * 
     * @param str the string to check not being null or empty.
     * @throws IllegalArgumentException in case the passed in string is null or empty
     */
    public static void notEmptyString(final String str) throws IllegalArgumentException {
        SafeGuard.notEmptyString(str, null);
    }

    /**
     * Ensures that the given key is not {@code null} and not undefined.
     * 
     * @param key the key to check not being null.
     * @param message the message to show in case of {@code null} or an undefined key.
     * @throws NullPointerException in case the passed in key is null.
     * @throws IllegalArgumentException in case the passed in key is undefined.
     */
    public static void notEmptyKey(final DataSetKey key, String message) throws NullPointerException, IllegalArgumentException {
        // Null is checked first and raises NullPointerException, so only a non-null key reaches
        // mayKeyNull(). Both failures use the same message.
        SafeGuard.notNull(key, message);
        if (key.mayKeyNull()) {
            if (null == message) {
                message = "Undefined key not allowed.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensures that the given key is not {@code null} and not undefined.
     * 
     * @param key the key to check not being null.
     * @throws NullPointerException in case the passed in key is null.
     * @throws IllegalArgumentException in case the passed in key is undefined.
     */
    public static void notEmptyKey(final DataSetKey key) throws NullPointerException, IllegalArgumentException {
        SafeGuard.notEmptyKey(key, null);
    }

    /**
     * Ensure that the array contains at least 1 element.
     * 
     * @param <T> The type of the array element.
     * @param array the array to check
     * @param message the message to show in case of {@code null} or empty.
     * @throws NullPointerException in case the passed in array is null.
     * @throws IllegalArgumentException in case the passed array is empty
     */
    public static <T> void notEmptyArray(final T[] array, String message) throws NullPointerException, IllegalArgumentException {
        // A null array gives NullPointerException with the same message, and a zero-length array
        // gives IllegalArgumentException.
        SafeGuard.notNull(array, message);
        if (array.length == 0) {
            if (null == message) {
                message = "Empty array not allowed.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensure that the collection contains at least 1 element.
     * 
     * @param <T> the type of the collection element.
     * @param collection the collection to check.
     * @param message the message to show in case of {@code null} or empty.
     * @throws NullPointerException in case the passed in collection is null.
     * @throws IllegalArgumentException in case the passed collection is empty
     */
    public static <T> void notEmpty(final Collection<T> collection, String message) throws NullPointerException, IllegalArgumentException {
        // Same behaviour and default text as notEmptyCollection.
        SafeGuard.notNull(collection, message);
        if (collection.isEmpty()) {
            if (null == message) {
                message = "Empty collection not allowed.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensure that the array contains at least 1 element.
     * 
     * @param array the array to check
     * @throws NullPointerException in case the passed in array is null.
     * @throws IllegalArgumentException in case the passed array is empty
     */
    public static void notEmptyArray(final Object[] array) throws NullPointerException, IllegalArgumentException {
        SafeGuard.notEmptyArray(array, null);
    }

    /**
     * Only static methods; no instances.
     */
    private SafeGuard() {
        // hide constructor - only static methods...
    }

    /**
     * Ensure that the collection is not null and contains at least 1 element, throwing a runtime exception otherwise.
     * 
     * @param collection the collection you want to check.
     */
    public static void notEmptyCollection(final Collection<?> collection) {
        SafeGuard.notEmptyCollection(collection, null);
    }

    /**
     * Ensure that the collection is not null and contains at least 1 element.
     * 
     * @param collection the collection to check.
     * @param message the message to show in case of {@code null} or empty.
     * @throws NullPointerException if {@code null}.
     * @throws IllegalArgumentException if empty.
     */
    public static void notEmptyCollection(final Collection<?> collection, String message) {
        // A null collection raises NullPointerException and an empty one raises
        // IllegalArgumentException. Both use the passed message when it is given.
        notNull(collection, message);
        if (collection.isEmpty()) {
            if (null == message) {
                message = "Empty collection not allowed.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Check if two collections have equal number of elements, throwing a runtime exception if these numbers are not equal.
     * 
     * @param firstCollection the first collection to check.
     * @param secondCollection the second collection to check.
     * @param message the message to show in case of different sizes.
     * @throws IllegalArgumentException if the sizes differ.
     */
    public static void sameSize(final Collection<?> firstCollection, final Collection<?> secondCollection, String message) {
        // Null collections raise NullPointerException with the default text, not with the passed
        // message. Only sizes are compared, so the contents may differ.
        notNull(firstCollection);
        notNull(secondCollection);
        if (firstCollection.size() != secondCollection.size()) {
            if (null == message) {
                message = "Collection sizes are different.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensure that the value is greater then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void greaterThan(final long value, final long expected) {
        greaterThan(value, expected, null);
    }

    /**
     * Ensure that the value is greater then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void greaterThan(final long value, final long expected, String message) {
        // The check is strict. greaterThan(5, 5) throws with "Value must be greater then 5.",
        // while greaterThan(6, 5) passes. Int arguments widen to long.
        if (value <= expected) {
            if (null == message) {
                message = "Value must be greater then " + expected + ".";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensure that the value is greater or equal then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void greaterOrEqual(final long value, final long expected) {
        greaterOrEqual(value, expected, null);
    }

    /**
     * Ensure that the value is greater or equal then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void greaterOrEqual(final long value, final long expected, String message) {
        // The check is inclusive. greaterOrEqual(5, 5) passes and greaterOrEqual(4, 5) throws.
        if (value < expected) {
            if (null == message) {
                message = "Value must be greater or equal then " + expected + ".";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensure that the value is less then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void lessThan(final long value, final long expected) {
        lessThan(value, expected, null);
    }

    /**
     * Ensure that the value is less then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void lessThan(final long value, final long expected, String message) {
        // The check is strict. lessThan(5, 5) throws and lessThan(4, 5) passes.
        if (value >= expected) {
            if (null == message) {
                message = "Value must be less then " + expected + ".";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensure that the value is less or equal then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void lessOrEqual(final long value, final long expected) {
        lessOrEqual(value, expected, null);
    }

    /**
     * Ensure that the value is less or equal then the given value.
     * 
     * @param value the value to check.
     * @param expected the expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void lessOrEqual(final long value, final long expected, String message) {
        // The check is inclusive. lessOrEqual(5, 5) passes and lessOrEqual(6, 5) throws.
        if (value > expected) {
            if (null == message) {
                message = "Value must be less or equal then " + expected + ".";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensure that the value equals the given value.
     * 
     * @param value the first value to check.
     * @param expected the second expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void equal(final long value, final long expected) {
        equal(value, expected, null);
    }

    /**
     * Ensure that the value equals the given value.
     * 
     * @param value the first value to check.
     * @param expected the second expected value.
     * @throws IllegalArgumentException if the check fails.
     */
    public static void equal(final long value, final long expected, String message) {
        // Compared as long values after widening, so equal(5, 5L) passes.
        if (value != expected) {
            if (null == message) {
                message = "Value must be equal to " + expected + ".";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Delegates with a null message, so a failure reports the default text built from expected.
     */
    public static void equalsObjects(final Object value, final Object expected) {
        equalsObjects(value, expected, null);
    }

    public static void equalsObjects(final Object value, final Object expected, String message) {
        // The argument order matters. A null value raises NullPointerException. A null expected
        // goes through value.equals(null), which under the equals contract fails.
        notNull(value);
        if (!value.equals(expected)) {
            if (null == message) {
                message = "Value must equals " + expected + ".";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensures that the given object is {@code null}.
     * 
     * @param value the value to check; may be null
     * @param message the message to show in case of a non-{@code null} value; if {@code null}, a default message is generated
     * @throws IllegalArgumentException in case the passed in param is not null.
     */
    public static void isNull(final Object value, String message) throws IllegalArgumentException {
        // This is the reverse of notNull, but a non-null value raises IllegalArgumentException
        // rather than NullPointerException.
        if (null != value) {
            if (null == message) {
                message = "Null value is expected.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensures that the given value is {@code true}.
     * 
     * @param value the value to check
     * @param message the message to show in case of a non-{@code true} value; if {@code null}, a default message is generated
     * @throws IllegalArgumentException in case the passed in param is not true.
     */
    public static void isTrue(final boolean value, String message) throws IllegalArgumentException {
        if (!value) {
            if (null == message) {
                message = "True value is expected.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensures that the given value is {@code false}.
     * 
     * @param value the value to check
     * @param message the message to show in case of a non-{@code false} value; if {@code null}, a default message is generated
     * @throws IllegalArgumentException in case the passed in param is not false.
     */
    public static void isFalse(final boolean value, String message) throws IllegalArgumentException {
        if (value) {
            if (null == message) {
                message = "False value is expected.";
            }
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensures that the given value exists in the passed set of values.
     * 
     * @param <T> the generic type of the value to check
     * @param value the value to check
     * @param values the set of valid values; if {@code null} or empty, then no check is performed
     * @param messageSupplier a supplier of the message to show in case of a value not being part of {@code values}; if {@code null}, a
     *            default message is generated
     * @throws UnsupportedOperationException if {@code value} does not exist in {@code values}
     */
    public static <T> void isSupported(final T value, final Set<T> values, final Supplier<String> messageSupplier)
            throws UnsupportedOperationException {
        // A null or empty set accepts every value. The supplier runs only on failure, so building
        // the message costs nothing when the check passes.
        if (null != values && !values.isEmpty() && !values.contains(value)) {
            final String message = null != messageSupplier ? messageSupplier.get() : "Unsupported operation.";
            throw new UnsupportedOperationException(message);
        }
    }

    /**
     * Unconditionally aborts the execution by throwing a {@link ComoRuntimeException} with the passed error/exception message.
     * 
     * @param message the message to pass as detail
     */
    public static void fail(final String message) {
        // This always throws a ComoRuntimeException of type UNDEFINED. The method is void, so the
        // compiler does not know it never returns, and callers that need a value afterwards still
        // need their own throw or return.
        throw new ComoRuntimeException(message);
    }

    /**
     * Make sure that the given details are not <code>null</code> and/or empty
     * 
     * @param details the details text to show in case of a condition breakage
     */
    private static void checkDetails(String details) throws IllegalArgumentException {
        // Trimming changes only the local copy, and it makes a whitespace-only detail count as
        // empty.
        if (details != null) {
            details = details.trim();
        }
        if (details == null || details.isEmpty()) {
            throw new IllegalArgumentException("Assertion details must not be empty");
        }
    }

    /**
     * Throws an {@link IllegalArgumentException} with an appropriate message
     * 
     * @param type the type of assertion that caused the condition breakage
     * @param details the details of the error/problem to show
     */
    private static void throwIllegalArgumentException(final String type, final String details) throws IllegalArgumentException {
        // The message format is 'type' assertion failed: details.
        final String msg = new StringBuilder().append("'").append(type).append("' assertion failed: ").append(details).toString();
        throw new IllegalArgumentException(msg);

    }

    /**
     * Throws an {@link IllegalArgumentException} created with an appropriate message about a (not) same failure
     * 
     * @param <T1> the generic type/interface implemented via {@code object1}
     * @param <T2> the generic type/interface implemented via {@code object2}
     * @param object1 the first object to check on same
     * @param object2 the second object to check on same
     * @param details the details text to show in case of a condition breakage
     * @param same the flag signalizing if {@code object1} and {@code object2} must be the same (flag {@code true}) or not (flag {@code false})
     * @throws IllegalArgumentException via {@link #throwIllegalArgumentException(String, String)} with an appropriate description message
     */
    private static <T1 extends Object, T2 extends Object> void sameFailure(
            final T1 object1,
            final T2 object2,
            final String details,
            final boolean same)
            throws IllegalArgumentException {
        // create the details for the assertion failure:
        final String extDetails =
                new StringBuilder().append(String.valueOf(object1)).append((same) ? " != " : " == ").append(String.valueOf(object2)).append(". ").append(
                    details).toString();
        // Example: isSame("a", "b", "x") fails with "'is same' assertion failed: a != b. x".
        // String.valueOf prints a null as "null".
        throwIllegalArgumentException((same) ? "is same" : "is not same", extDetails);
    }

    /**
     * Asserts that two given objects are the same instance
     * 
     * @param object1 the first object to check
     * @param object2 the second object to check
     * @param details the details text to show in case of a condition breakage
     * @throws IllegalArgumentException if the comparison fails and a corresponding warning shall be shown
     */
    public static void isSame(final Object object1, final Object object2, final String details)
            throws IllegalArgumentException {
        // Details are validated before the comparison, so an empty detail throws even when the
        // objects are identical.
        checkDetails(details);
        // This compares reference identity, not equals().
        if (object1 == object2) {
            // same, is ok and shall *not* abort
            return;
        }
        sameFailure(object1, object2, details, true);
    }

    /**
     * Asserts that two given string variables are equal
     * 
     * @param string1 the first string to check
     * @param string2 the second string to check
     * @param details the details text to show in case of a condition breakage
     * @throws IllegalArgumentException if the comparison fails and a corresponding warning shall be shown
     */
    public static void isSame(final String string1, final String string2, final String details) throws IllegalArgumentException {
        // This overload is chosen only when both arguments are statically typed String. It
        // compares with equals(), while the Object overload compares identity.
        checkDetails(details);
        // Two nulls pass, but a single null fails.
        if (string1 == null && string2 == null) {
            // null handles as the same
            return;
        } else {
            if (string1 != null && string1.equals(string2)) {
                // same, is ok and shall *not* abort
                return;
            }
        }
        sameFailure(string1, string2, details, true);
    }

    /**
     * Asserts that two given objects are not the same instance
     * 
     * @param object1 the first object to check
     * @param object2 the second object to check
     * @param details the details text to show in case of a condition breakage
     * @throws IllegalArgumentException if the comparison fails and a corresponding warning shall be shown
     */
    public static void notSame(final Object object1, final Object object2, final String details)
            throws IllegalArgumentException {
        // Details are validated first, so an empty detail throws even for distinct objects.
        checkDetails(details);
        // Two nulls count as the same reference, so they fail.
        if (object1 != object2) {
            // different is okay and shall *not* abort
            return;
        }
        sameFailure(object1, object2, details, false);
    }
}
