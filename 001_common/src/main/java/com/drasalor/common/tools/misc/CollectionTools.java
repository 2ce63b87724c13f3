package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class contains some General Collection Tools
 *
 */
public class CollectionTools {

	/**
	 * reverse ordering of collection elements. NOTE: This will not work for some collections, nor preserve duplicates in
	 * the resulting collection
	 * 
	 * @return the original collection object
	 */
	@SuppressWarnings("rawtypes")
	public static Collection reverse(Collection collection) {
		// Collections with fewer than two elements are returned untouched, since their order
		// cannot change.
		if (collection.size() >= 2) {
			// The snapshot must be taken before clear() empties the only copy; re-adding from the
			// end reverses the order only for collections that keep insertion order.
			Object[] contents = collection.toArray();
			collection.clear();
			for (int i = contents.length - 1; i >= 0; i--) {
				collection.add(contents[i]);
			}
		}

		return collection;
	}

	/**
	 * Determines, whether the haystack-Collection contains at least one of the element contained in the 
	 * needle-Collection
	 * 
	 * @param haystack
	 * 			Collection to look at
	 * @param needles
	 * 			Collection to check for
	 * @return true, if haystack contains at least one element of needles
	 */
	public static boolean containsAny(Collection<?> haystack, Collection<?>needles){
		// Stops at the first match; an empty needles collection always gives false.
		for(Object needle : needles){
			if(haystack.contains(needle)){
				return true;
			}
		}
		return false;
	}

	/**
	 * generate the power set of an original set. A powerset contains every possible sublist of the original set.
	 * 
	 * @param originalSet
	 * @param <T>
	 * @return the list of all (original) subsets of originalSet
	 */
	public static <T> List<List<T>> powerSet(final List<T> originalSet) {
		// Used only as the initial capacity: n items give 2^n subsets, e.g. 3 items give 8.
		final int resultSize = (int) Math.pow(2, originalSet.size());
		final List<List<T>> resultPowerSet = new ArrayList<>(resultSize);

		// initialize powerset with empty set
		resultPowerSet.add(new ArrayList<>(0));

		for (final T itemFromOriginalSet : originalSet) {
			// The size is fixed before the inner loop so only subsets that existed before this
			// item get a copy; reading size() on each pass would also visit the new subsets and
			// never end.
			final int startingResultSize = resultPowerSet.size();

			for (int i = 0; i < startingResultSize; i++) {
				// For every item in the original list,
				// create a copy of each set in the powerset
				// and put the item into the copy
				final List<T> oldSubset = resultPowerSet.get(i);
				// Copies, so the existing subsets stay unchanged; e.g. [a,b] yields [], [a], [b],
				// [a,b] in that order.
				final List<T> newSubset = new ArrayList<>(oldSubset);
				newSubset.add(itemFromOriginalSet);

				resultPowerSet.add(newSubset);
			}
		}

		return resultPowerSet;
	}
	
	/**
	 * This method slices the list into sublists with a specified amount of elements.
	 * @param originalList The list which should be sliced into sublists.
	 * @param maxListSize maximum number of elements in the sliced lists.
	 * @return the list of sublists
	 */
	public static <T> List<List<T>> subLists(final List<T> originalList, final int maxListSize) {
		// A size below 1 could never place an element, so it is rejected up front.
		if(maxListSize < 1) {
			throw new IllegalArgumentException("maxListSize must be larger than 0.");
		}
		List<List<T>> result = new ArrayList<>();
		// When everything fits, the original list itself becomes the only element, not a copy, so
		// later changes to it show through.
		if(maxListSize >= originalList.size()){
			result.add(originalList);
			return result;
		} else{
			int j = 0;			
			List<T> currList = new ArrayList<>();
			result.add(currList);
			for(int i = 0; i < originalList.size(); i++){
				// j counts the elements in the last sublist; once it reaches maxListSize a new
				// sublist is started with the current element, e.g. 5 items with size 2 give
				// [a,b], [c,d], [e].
				if(j == maxListSize){
					result.add(new ArrayList<T>());
					j = 1;
					result.get(result.size() - 1).add(originalList.get(i));
				} else{
					result.get(result.size() - 1).add(originalList.get(i));
					j++;
				}
			}				
		}	

		int x = 0;
		for(List<T> r : result) {
			x += r.size();
		}
		
		if(x != originalList.size()) {
			System.out.println("sdfsf ");
		}
		
		return result;
	}

	
	/**
	 * compute the number of (non-common) elements in two collections.
	 * 
	 * @param c1
	 * @param c2
	 * @return the number of elements that are in exactly one of the two collections
	 */
	public static int distance(final Collection<?> c1, final Collection<?> c2) {
		// If either side is empty nothing is shared, so the distance is the size of the other.
		if (c1.isEmpty()) {
			return c2.size();
		} else if (c2.isEmpty()) {
			return c1.size();
		}

		// Each element of c1 also found in c2 removes one from each side; e.g. {1,2,3} and {2,3,4}
		// give 6 - 4 = 2. A duplicate in c1 is subtracted once per occurrence.
		int distance = c1.size() + c2.size();
		for (final Object o1 : c1) {
			if (c2.contains(o1)) {
				distance -= 2;
			}
		}
		return distance;
	}

	/**
	 * swaps two list elements at idx a and b.
	 *
	 * @param list
	 * @param a
	 * @param b
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void swap(final List list, final int a, final int b) {
		// Equal indices need no swap.
		if (a != b) {
			final Object t = list.get(a);
			list.set(a, list.get(b));
			list.set(b, t);
		}
	}

	/**
	 * retrieve gets the first element of a collection if existent
	 *
	 * @param c
	 * @param <T>
	 * @return null if Collection is empty, else collection.iterator().next()
	 */
	public static <T> T head(final Collection<T> c) {
		// An empty collection gives null, which cannot be told apart from a null first element.
		if (c.isEmpty()) {
			return null;
		}
		return c.iterator().next();
	}

	/**
	 * Converts a Collection<Integer> into an int[] array.
	 * @param values Collection of Integers to convert
	 * @return int[] array of integers
	 */
	public static int[] integerCollectionToIntArray(final Collection<Integer> values) {
		// null in gives null out.
		if (null == values) {
			return null;
		}

		// Copied into a list for indexed access in iteration order; a null element throws
		// NullPointerException on unboxing.
		final List<Integer> values2 = new ArrayList<>(values);
		final int[] arr = new int[values.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = values2.get(i);
		}
		return arr;
	}

	/**
	 * Converts an int[] to a List<integer>.
	 * @param array Integer Array.
	 * @return List of integer.
	 */
	public static List<Integer> intArrayToIntegerList(final int[] array) {
		if (null == array) {
			return null;
		}

		final List<Integer> result = new ArrayList<>(array.length);
		for (int i = 0; i < array.length; i++) {
			result.add(array[i]);
		}
		return result;
	}

	/**
	 * Helper method the filters out keys from a {@link Collection<Integer>} of keys that are not contained in the
	 * {@link java.util.Map} and outputs an error message via the {@link Logger#APPLICATION}
	 * @param keys The keys which are checked against the map
	 * @param map The map to filter the keys against
	 * @param errorMessage The error message that is outputted via the logger. This string is formatted with
	 * {@link java.lang.String#format(String, Object...)} and can contain a placeholder for the key itself.
	 * <p>If {@code null} the key is removed from the {@code keys} but no error message is logged</p>
	 */
	public static void filterInvalidKeys(
			final Collection<Integer> keys, final Map<Integer, ? extends Object> map, final String errorMessage) {
		// Null or empty keys leave nothing to filter. The keys collection is changed in place, so
		// its iterator must support remove().
		if (keys == null || keys.isEmpty()) {
			return;
		}

		final Set<Integer> keySet;
		// A null map counts as having no keys, so every non-null key is removed.
		if (map == null) {
			keySet = new HashSet<>();
		} else {
			keySet = map.keySet();
		}

		final Iterator<Integer> iter = keys.iterator();
		while (iter.hasNext()) {
			final Integer key = iter.next();
			// Null keys are never removed.
			if (key != null) {
				if (!keySet.contains(key)) {
					if (errorMessage != null) {
						// The key fills the first placeholder; a message without a placeholder is
						// logged unchanged.
						final String message = String.format(errorMessage, (Object) key);
						Logger.APPLICATION.error(message);
					}
					iter.remove();
				}
			}
		}
	}
}
