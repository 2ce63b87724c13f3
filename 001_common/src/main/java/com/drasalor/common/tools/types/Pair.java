/*
 * Holds two values of any types, null included, and compares and hashes them by content through
 * Objects.equals and Objects.hash.
 */
package com.drasalor.common.tools.types;

import java.util.Objects;

/**
 * Immutable pair of two values, compared by value.
 */
public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * This factory lets the compiler infer A and B from the arguments.
	 */
	public static <A, B> Pair<A, B> createPair(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof accepts subclasses and rejects null. Type arguments cannot be checked at run
		// time, so only the two values decide equality.
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
