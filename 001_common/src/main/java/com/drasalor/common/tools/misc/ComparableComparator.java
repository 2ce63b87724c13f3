package com.drasalor.common.tools.misc;

import java.util.Comparator;

/**
 * This class makes objects implementing comparable usable in comparison-based implementations.
 * However, using this implementation, the generic type of the implementations using comparisons 
 * is not matched by the generic type of the objects to compare
 * 
 *
 * @param <T>
 *            The type of the objects to be compared
 */
public class ComparableComparator<T extends Comparable<T>> implements Comparator<T> {
	/**
	 * Returns new Comparator using Comparable.compareTo
	 * 
	 * @param <E>
	 *            Object type
	 * 
	 * @return Comparator for objects extending Comparable
	 */
	public static <E extends Comparable<E>> Comparator<E> newInstance() {
		// Each call returns a new instance; it keeps no state.
		return new ComparableComparator<>();
	}

	@Override
	public int compare(final T o1, final T o2) {
		// Follows the natural ordering of T exactly; a null o1 throws NullPointerException.
		return o1.compareTo(o2);
	}

}
