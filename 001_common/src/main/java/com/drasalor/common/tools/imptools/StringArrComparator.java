package com.drasalor.common.tools.imptools;

import com.drasalor.common.tools.types.IntArray;

import java.util.Comparator;
import java.util.List;

/**
 * CLASS StringArrComparator
 */
public class StringArrComparator implements Comparator<List<String>> {

	// List of the sort fields.
	private final IntArray compare;
	private Comparator<String> comparator = null;

	/**
	 * Create a new string array comparator.
	 * 
	 * @param compare index array defining the fields to compare
	 */

	public StringArrComparator(IntArray compare) {
		if (compare == null) {
			throw new IllegalArgumentException("compare field array must not be null");
		}
		this.compare = compare;
	}

	/**
	 * Create a new string array comparator.
	 * 
	 * @param compare index array defining the fields to compare
	 * @param comparator external comparator
	 */

	public StringArrComparator(IntArray compare, Comparator<String> comparator) {
		this(compare);
		this.comparator = comparator;
	}

	/**
	 * Compares only the listed field indexes, in the order given; the first difference decides. A
	 * list that has a field sorts before one that lacks it. Example with fields [0,2]: [a,x,c]
	 * before [a,y].
	 */
	@Override
	public final int compare(List<String> o1, List<String> o2) {
		int ret = 0;
		for (int i = 0; ret == 0 && i < compare.size(); ++i) // search until difference found or all fields compared
		{
			int idx = compare.get(i);
			if (idx < o1.size()) // field index in first object
			{
				if (idx < o2.size()) // field index inside both objects
				{
					// The external comparator, if set, replaces String.compareTo for every field.
					if (comparator != null) ret = comparator.compare(o1.get(idx), o2.get(idx));
					else ret = o1.get(idx).compareTo(o2.get(idx)); // both fields have values -
																 // compare them
				}
				else
					ret = -1; // second value does not exist
			}
			else if (idx < o2.size())
				ret = 1; // o1 has no value
		}
		return ret;
	}

} // class StringArrComparator
