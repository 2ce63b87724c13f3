/*
 * Mutable 2-D point with double coordinates h and v, changed in place by set, add, subtract and
 * clear; isEmpty tests for the origin.
 */
package com.drasalor.common.tools.types;

public class DoublePoint {

	public double h;
	public double v;

	public DoublePoint() {
		h = 0;
		v = 0;
	}

	public DoublePoint(final double h, final double v) {
		this.h = h;
		this.v = v;
	}

	public DoublePoint(final DoublePoint point) {
		h = point.h;
		v = point.v;
	}

	public void set(final DoublePoint point) {
		h = point.h;
		v = point.v;
	}

	public void set(final double h, final double v) {
		this.h = h;
		this.v = v;
	}

	public void add(final DoublePoint point) {
		h += point.h;
		v += point.v;
	}

	public void subtract(final DoublePoint point) {
		h -= point.h;
		v -= point.v;
	}

	public void clear() {
		h = 0;
		v = 0;
	}

	public boolean isEmpty() {
		final boolean empty = (h == 0) && (v == 0);
		return empty;
	}

	@Override
	public int hashCode() {
		// Truncates the coordinate sum to int, so points that are equal always share a hash, e.g.
		// (1.5, 2.0) gives 3.
		return (int) (h + v);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj != null && obj instanceof DoublePoint) {
			final DoublePoint point = (DoublePoint) obj;
			// Exact comparison: 0.1 + 0.2 and 0.3 give different points, while -0.0 equals 0.0.
			return point.h == h && point.v == v;
		}
		return false;
	}

	@Override
	public String toString() {
		return "DoublePoint[ h = " + Double.toString(h) + ", " + "v = " + Double.toString(v) + " ]";
	}

}
