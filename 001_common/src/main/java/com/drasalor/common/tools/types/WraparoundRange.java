package com.drasalor.common.tools.types;

import com.drasalor.common.tools.exceptions.SafeGuard;

/**
 * This class is used to store and evaluate a range the boundaries of which don’t need to be in a specific order.
 * Thus e. g. a from value of 10 and a to value of 3 describe a valid range wrapping around the end of the value
 * domain.
 *
 * @param <T>
 */
public class WraparoundRange<T extends Comparable<T>> {
    private T from;
    private T to;

    /**
     * Create a new range from start to end. To value is exclusive of the range, that is all values with 'from &lt;= val
     * &lt; to' will be seen as a legal value. Marking a range from 25 to 25 would e. g. lead to a range not
     * containing any value whilst marking a range from 20 to 25 would e. g. contain 20, 21, 22, 23 and 24.
     *
     * @param from
     * @param to
     */
    public WraparoundRange(final T from,
                           final T to) {
        // Null bounds are rejected here, so inRange can compare them without null checks.
        SafeGuard.notNull(from, "start of range must not be null");
        SafeGuard.notNull(to, "end of range must not be null");
        this.from = from;
        this.to = to;
    }

    public T getFrom() {
        return from;
    }

    public T getTo() {
        return to;
    }

    /**
     * Test whether the given value is within the range represented by this range object.
     *
     * @param test
     * @return Returns whether or not the given value matches with this range.
     */
    public boolean inRange(final T test) {
        SafeGuard.notNull(test, "value to be tested must not be null");
        // Equal bounds fall into this branch and match nothing, since from <= test < to cannot
        // hold.
        if (from.compareTo(to) <= 0) { // straight range
            return from.compareTo(test) <= 0 && test.compareTo(to) < 0;
        } else { // wrap-around range like dayOfYear from 360 to 10
            // Example: from 360 to 10 accepts 360 and above as well as anything below 10, e.g. 5,
            // while 200 is rejected.
            return from.compareTo(test) <= 0 || test.compareTo(to) < 0;
        }
    }
}
