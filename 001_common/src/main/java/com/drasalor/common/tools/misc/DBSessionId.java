/*
 * Immutable triple with value equality. The long constructor narrows each number with
 * Math.toIntExact, so a value outside int range throws ArithmeticException instead of wrapping.
 */
package com.drasalor.common.tools.misc;

/**
 * Identifies a database session by three numbers (as the database reports them).
 */
public class DBSessionId {

	private final int a1;
	private final int a2;
	private final int a3;

	public DBSessionId(int a1, int a2, int a3) {
		this.a1 = a1;
		this.a2 = a2;
		this.a3 = a3;
	}

	public DBSessionId(long a1, long a2, long a3) {
		this(Math.toIntExact(a1), Math.toIntExact(a2), Math.toIntExact(a3));
	}

	public int getA1() {
		return a1;
	}

	public int getA2() {
		return a2;
	}

	public int getA3() {
		return a3;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DBSessionId other && a1 == other.a1 && a2 == other.a2 && a3 == other.a3;
	}

	@Override
	public int hashCode() {
		// Combines the numbers in base 31, e.g. (1, 2, 3) gives (31 + 2) * 31 + 3 = 1026.
		return (a1 * 31 + a2) * 31 + a3;
	}

	@Override
	public String toString() {
		return a1 + "," + a2 + "," + a3;
	}
}
