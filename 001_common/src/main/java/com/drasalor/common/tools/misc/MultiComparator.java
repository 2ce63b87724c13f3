/*
 * Tries the comparators in the order they were added. With none added, or when all tie, every pair
 * compares as 0. The list is not synchronised, so comparators should be added before sorting
 * starts.
 */
package com.drasalor.common.tools.misc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compares with a list of comparators in turn: the first non-zero result wins.
 */
public class MultiComparator<T> implements Comparator<T> {

	private final List<Comparator<? super T>> comparators = new ArrayList<>();

	public void addComparator(Comparator<? super T> comparator) {
		comparators.add(comparator);
	}

	@Override
	public int compare(T o1, T o2) {
		for (Comparator<? super T> comparator : comparators) {
			int result = comparator.compare(o1, o2);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
