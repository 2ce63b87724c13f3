package com.drasalor.common.tools.types;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a space efficient service to manage a simple series of
 * integer ranges.
 *
 */
public final class Ranges {
    /**
     * Emulates a range of integer values. Simply stores some from and to values
     * and provides a few method to evaluate if certain values are within the
     * range.
     */
    public static class Range {
        /**
         * Invariant: from <= to, both bounds inclusive. Every method below accepts its bounds in
         * either order and swaps them first.
         */
        private int from;
        private int to;

        /**
         * The constructor ensures that "from" is always lower or equal than
         * to. Thus the given order of parameters will be swapped if needed to
         * ensure this constraint.
         *
         * @param rangeFrom
         * @param rangeTo
         */
        public Range(final int rangeFrom, final int rangeTo) {
            // Swapping here is what lets every other method rely on from <= to.
            if (rangeFrom > rangeTo) {
                from = rangeTo;
                to = rangeFrom;
            } else {
                from = rangeFrom;
                to = rangeTo;
            }
        }

        public int from() {
            return from;
        }

        public int to() {
            return to;
        }

        /**
         * Checks whether the handed range of integers will at least intersect
         * at some position.
         *
         * @param rangeFrom
         * @param rangeTo
         * @return Returns whether or not the two ranges touch.
         */
        public boolean isTouchingRange(int rangeFrom, int rangeTo) {
            // Ranges count as touching only when they share at least one value. Adjacent ranges
            // such as 1-3 and 4-6 do not touch here, although add() merges them.
            if (rangeFrom > rangeTo) {
                final int tmp = rangeFrom;
                rangeFrom = rangeTo;
                rangeTo = tmp;
            }
            return rangeTo >= from && rangeFrom <= to;
        }

        /**
         * Checks whether the handed range of integers completely lies within
         * this range.
         *
         * @param rangeFrom
         * @param rangeTo
         * @return Returns whether or not the given range is fully covered by
         *         this range.
         */
        public boolean isWithinRange(int rangeFrom, int rangeTo) {
            if (rangeFrom > rangeTo) {
                final int tmp = rangeFrom;
                rangeFrom = rangeTo;
                rangeTo = tmp;
            }
            // Inclusive at both ends: 5-10 covers 5-10 itself and 7-7, but not 4-6.
            return rangeFrom >= from && rangeTo <= to;
        }

        /**
         * Adds the given range to this range. If they have some overlapping
         * intervals these are merged and a single Range-object is returned.
         * If there are no intersection, hence no merge is possible, null is
         * returned instead.
         *
         * @param range
         * @return Returns a Range, covering this instance’ and the handed
         *         range’s interval, or null.
         */
        Range add(final Range range) {
            // Only the bounds of the given range are read; that range itself is not changed.
            return add(range.from, range.to);
        }

        /**
         * Adds the given range to this range. If they have some overlapping
         * intervals these are merged and a single Range-object is returned.
         * If there are no intersection, hence no merge is possible, null is
         * returned instead.
         *
         * @param rangeFrom
         * @param rangeTo
         * @return Returns this instance if it already covers the handed range,
         *         otherwise a new Range covering this instance’ and the handed
         *         range’s interval, or null.
         */
        Range add(int rangeFrom, int rangeTo) {
            if (rangeFrom > rangeTo) {
                final int tmp = rangeFrom;
                rangeFrom = rangeTo;
                rangeTo = tmp;
            }
            // check for new range to be already within this range
            if (rangeFrom >= from && rangeTo <= to) {
                // Returns the same instance, so no new object is created when nothing grows.
                return this;
            }
            // check for new range touching this range’ outer bounds
            if (rangeTo == from - 1) {
                from = rangeFrom;
                return new Range(rangeFrom, to);
            } else if (rangeFrom <= from && rangeTo >= from) {
                return new Range(rangeFrom, (rangeTo > to ? rangeTo : to));
            } else if (rangeFrom <= to && rangeTo >= to) {
                return new Range((rangeFrom < from ? rangeFrom : from), rangeTo);
            } else if (rangeFrom == to + 1) {
                return new Range(from, rangeTo);
            }
            // new range is fully separated from this range, no merge possible
            return null;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Range)) {
                return false;
            }
            final Range cmp = (Range) o;
            return cmp.from == this.from && cmp.to == this.to;
        }

        @Override
        public int hashCode() {
            // Only from is hashed. Equal ranges always share it, so this stays consistent with
            // equals.
            return from;
        }

        @Override
        public String toString() {
            return from + "-" + to;
        }
    }

    /**
     * Kept sorted by from, with no two ranges overlapping or adjacent. add() builds a new list and
     * assigns it here instead of editing this one.
     */
    List<Range> sortedDistinctRanges = new ArrayList<Range>();

    /**
     * Adds the handed range to the given list of other handed ranges at the
     * right position concerning to order by its from value..
     *
     * @param sortedDistinctRanges
     *            A list of ranges that fulfill certain constraints like being
     *            sorted by their from value or not intersect each other.
     * @param range
     *            A new range to be added to the given list based on its from
     *            value.
     */
    private static void addSorted(final List<Range> sortedDistinctRanges, final Range range) {
        // check for new range to come as a new first range due to the start of
        // the first known range being lower
        if (sortedDistinctRanges.size() >= 1) {
            final int from = sortedDistinctRanges.get(0).from();
            if (from > range.from()) {
                sortedDistinctRanges.add(0, range);
                return;
            }
        }
        // routine through the given list of ranges to find the suitable
        // position inside
        for (int i = 0; i < sortedDistinctRanges.size() - 1; i++) {
            // Inserts between the first neighbours whose from values strictly bracket the new one.
            // Otherwise the range is appended at the end.
            final Range range1 = sortedDistinctRanges.get(i);
            final Range range2 = sortedDistinctRanges.get(i + 1);
            if (range.from() > range1.from() && range.from() < range2.from()) {
                sortedDistinctRanges.add(i + 1, range);
                return;
            }
        }
        // nah, according to the constraints this can just go in last
        sortedDistinctRanges.add(range);
    }

    /**
     * Adds a given range of values to this instance. If the range intersects
     * some other present range, these will be merged. Thus the space needed to
     * manage the list of ranges is kept at minimum.
     *
     * <B>Implementation details</B>
     * <P>
     * The implementation uses a new ArrayList to store the new list of ranges.
     * Whenever the current range intersects or touches another range, these are
     * merged into a new Range-object and the given ArrayList including the
     * merged Range is kept for further evaluation.
     *
     * @param from
     * @param to
     */
    public synchronized void add(int from, int to) {
        // make sure we have a sorted range
        if (from > to) {
            final int tmp = from;
            from = to;
            to = tmp;
        }
        // check for range being already existent
        if (isRange(from, to)) {
            // Already fully covered by one stored range, so the list stays unchanged.
            return;
        }

        // give air to intermediate new list of ranges
        List<Range> buf = new ArrayList<Range>();

        // iterate through current range and check for these to yet be used or
        // even merged due to intersections
        boolean found = false;
        // Earlier ranges that don't touch the new one are copied unchanged. The first range that
        // merges stops the outer loop.
        for (int i = 0; !found && i < sortedDistinctRanges.size(); i++) {
            final Range range = sortedDistinctRanges.get(i);
            // check for new range to be added within current range
            Range mergedRange = range.add(from, to);
            if (mergedRange == null) {
                // no touch, keep current range as is
                buf.add(range);
            } else {
                // add merged range of existing and new range
                buf.add(mergedRange);
                // don’t check any other range
                found = true;

                // check if existing range also intersects other ranges, hence
                // can be linked together
                for (int j = i + 1; j < sortedDistinctRanges.size(); j++) {
                    // buf holds exactly i + 1 entries here, so buf.get(i) is the merged range.
                    // Each later range either joins it or is copied after it, which keeps the
                    // order. Example: with 1-3, 6-8 and 10-12 stored, adding 4-9 yields the single
                    // range 1-12.
                    final Range nextRange = sortedDistinctRanges.get(j);
                    final Range refRange = buf.get(i);
                    mergedRange = refRange.add(nextRange);
                    if (mergedRange != null) {
                        buf.set(i, mergedRange);
                    } else {
                        buf.add(nextRange);
                    }
                }
            }
        }
        // no existing range intersected with given new range, yet sortedness of
        // current ranges is to be kept
        if (!found) {
            // Reached only when nothing merged. The new range is inserted by its from value to
            // keep the list sorted.
            addSorted(buf, new Range(from, to));
        }

        // keep the new list of ranges
        sortedDistinctRanges = buf;
    }

    /**
     * Checks whether the given integer range lies completely within one of the
     * managed ranges. Thus whether it could safely be omitted when added to
     * this instance.
     *
     * @param from
     * @param to
     * @return Returns whether or not the given range is already covered by
     *         this object instance.
     */
    public boolean isRange(int from, int to) {
        if (from > to) {
            final int tmp = from;
            from = to;
            to = tmp;
        }
        // The span must lie within a single stored range. add() merges overlapping and adjacent
        // ranges, so no span can need two stored ranges together.
        for (int i = 0; i < sortedDistinctRanges.size(); i++) {
            final Range range = sortedDistinctRanges.get(i);
            if (range.isWithinRange(from, to)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the given integer range will at least intersect some other
     * present range which was added before.
     *
     * @param from
     * @param to
     * @return Returns whether or not the given range intersects a range in use
     *         by this object instance.
     */
    public boolean isTouching(int from, int to) {
        if (from > to) {
            final int tmp = from;
            from = to;
            to = tmp;
        }
        for (int i = 0; i < sortedDistinctRanges.size(); i++) {
            final Range range = sortedDistinctRanges.get(i);
            if (range.isTouchingRange(from, to)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Returns whether the instance is currently holding any ranges at
     *         all.
     */
    public boolean isEmpty() {
        return sortedDistinctRanges.isEmpty();
    }

    /**
     * @return Returns the amount of separate ranges currently managed
     *         internally.
     */
    public int size() {
        // Counts separate ranges, not the integers they cover.
        return sortedDistinctRanges.size();
    }

    /**
     * Request the range at the handed index position.
     *
     * @param index
     * @return Returns a Range object found at the handed index, or if there are
     *         no more ranges present in which case an IndexOutOfBounds
     *         exception would occur.
     */
    public Range get(final int index) {
        // Returns the stored object itself; Range offers no public setters.
        return sortedDistinctRanges.get(index);
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();

        for (int i = 0; i < sortedDistinctRanges.size(); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(sortedDistinctRanges.get(i).toString());
        }
        return buf.toString();
    }

    /**
     * Clears the object’s internal range information.
     */
    public void clear() {
        sortedDistinctRanges.clear();
    }
}
