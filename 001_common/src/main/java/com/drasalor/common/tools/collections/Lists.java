package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers over iterables; each method that builds a list returns a new one and leaves its
 * inputs unchanged.
 */
public class Lists {

	/**
	 * Creates a new list out of the given list with the elements matching the
	 * given predicate
	 *
	 * @param list
	 * @param predicate
	 * @return the filtered list
	 */
	public static <T> List<T> filter(@Nullable Iterable<T> list, @Nullable Predicate<? super T> predicate) {
		List<T> ret;
		// A null list or predicate yields the shared immutable empty list, so callers must not add
		// to the result in that case.
		if (list == null || predicate == null) {
			ret = Collections.emptyList();
		} else {
			ret = new ArrayList<T>();
			Iterator<T> it = list.iterator();
			while (it.hasNext()) {
				T next = it.next();
				if (predicate.apply(next)) {
					ret.add(next);
				}
			}
		}
		return ret;
	}

	/**
	 * Creates a new list from the given list containing only elements of the
	 * given type T
	 *
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> filter(Iterable<?> in, Class<T> type) {
		// Null elements are always skipped, because isInstance is false for null.
		List<T> ret = new ArrayList<T>();
		for (Object element : in) {
			if (type.isInstance(element)) {
				ret.add((T) element);
			}
		}
		return ret;
	}

	/**
	 * Checks if any elements of the given list satisfy the predicate
	 *
	 * @param iterable
	 * @param predicate
	 * @return true if at least one element satisfies the predicate
	 */
	public static <T> boolean exists(Iterable<T> iterable, Predicate<? super T> predicate) {
		// Stops at the first match; an empty iterable gives false.
		for (T t : iterable) {
			if (predicate.apply(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if all elements of the given list satisfy the predicate
	 *
	 * @param iterable
	 * @param predicate
	 * @return true if all elements satisfy the predicate
	 */
	public static <T> boolean forall(Iterable<T> iterable, Predicate<? super T> predicate) {
		// Stops at the first failing element; an empty iterable gives true.
		for (T t : iterable) {
			if (!predicate.apply(t)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if all elements are of the given type
	 *
	 * @param <T>
	 * @param iterable
	 * @param type
	 * @return true if all elements are instances of the given type
	 */
	public static <T> boolean forall(Iterable<T> iterable, Class<T> type) {
		// A null element makes the result false, since isInstance rejects null.
		for (T t : iterable) {
			if (!(type.isInstance(t))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks with a type check if at least one element is an instance of the given type
	 *
	 * @param <T>
	 * @param iterable
	 * @param type
	 * @return true if at least one element is of type T
	 */
	public static <T> boolean exists(Iterable<T> iterable, Class<T> type) {
		for (T t : iterable) {
			if (type.isInstance(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Transforms the given iterable via the given function
	 *
	 * @param <T>
	 * @param <F>
	 * @param in
	 * @param function
	 * @return a list containing all elements transformed via the given function
	 */
	public static <T, F> List<T> transform(Iterable<F> in, Function<? super F, ? extends T> function) {
		List<T> transformed = new ArrayList<T>();
		for (F e : in) {
			// One output per input, in iteration order; null results are kept.
			transformed.add(function.apply(e));
		}
		return transformed;
	}

	/**
	 * Applies the given procedure to all elements of the given iterable
	 * 
	 * @param in
	 * @param procedure
	 */
	public static <T> void foreach(Iterable<T> in, Procedure<? super T> procedure) {
		for (T e : in) {
			procedure.apply(e);
		}
	}

	/**
	 * Joins all elements together while separating them with the given glue
	 *
	 * @param in
	 * @param glue
	 * @return
	 */
	public static <T> String join(Iterable<T> in, String glue) {
		StringBuilder sb = new StringBuilder();
		// Glue goes only between elements: [a, b, c] with "," gives "a,b,c", and an empty input
		// gives "". A null element is appended as "null".
		for (Iterator<T> it = in.iterator(); it.hasNext(); ) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(glue);
			}
		}
		return sb.toString();
	}

	/**
	 * calculates the deep size of the given iterable
	 *
	 * @param inputs
	 * @return
	 */
	private static int deepSize(Iterable<? extends Collection<?>> inputs) {
		// Sum of the nested sizes, used as initial capacity: sizes 2 and 3 give 5.
		int deepSize = 0;
		for (Collection<?> nestedList : inputs) {
			deepSize += nestedList.size();
		}
		return deepSize;
	}

	/**
	 * Concatenates all lists into one new list with pre-allocated size
	 *
	 * @param inputs
	 * @return
	 */
	public static <T> List<T> concat(Iterable<? extends Collection<? extends T>> inputs) {
		// The inputs are iterated twice, once for sizing and once for copying, so both passes must
		// see the same collections.
		List<T> ret = new ArrayList<T>(deepSize(inputs));
		for (Collection<? extends T> nestedList : inputs) {
			ret.addAll(nestedList);
		}
		return ret;
	}

	/**
	 * Concatenates two lists into one new list
	 * 
	 * @param in1
	 * @param in2
	 * @return
	 */
	public static <T> List<T> concat(Collection<? extends T> in1, Collection<? extends T> in2) {
		return concat(Arrays.asList(in1, in2));
	}

	/**
	 * Returns a new list containing the elements of the first list that are
	 * also contained in the second list
	 *
	 * @param in0
	 * @param in1
	 * @return
	 */
	public static <T> List<T> retain(Collection<T> in0, Collection<T> in1) {
		// The result keeps the order of in0.
		List<T> ret = new ArrayList<T>();
		for (T t : in0) {
			if (in1.contains(t)) {
				ret.add(t);
			}
		}
		return ret;
	}

	/**
	 * Creates a new list out of the given elements
	 *
	 * @param items
	 * @return
	 */
	@SafeVarargs
	public static <E> List<E> newArrayList(E... items) {
		// Pre-sized to the argument count; unlike Arrays.asList, the result can grow.
		ArrayList<E> ret = new ArrayList<E>(items.length);
		Collections.addAll(ret, items);
		return ret;
	}

	/**
	 * Folds all elements into one value, starting with the initial value
	 *
	 * @param in
	 * @param initial
	 * @param function
	 * @return the accumulated value
	 */
	public static <T, E> E fold(Iterable<T> in, E initial, Function2<T, E, E> function) {
		// The element comes first and the accumulator second; an empty input returns initial
		// unchanged. Summing [1, 2, 3] from 0 gives 6.
		E current = initial;
		for (T i : in) {
			current = function.apply(i, current);
		}
		return current;
	}

	/**
	 * Searches for a matching entry in the provided iterable and returns its
	 * index. Index is the position in the iteration and not a specific index
	 *
	 * @param in
	 * @param predicate
	 * @return -1 if not found or the index of the element
	 */
	public static <T> int indexOf(Iterable<T> in, Predicate<T> predicate) {
		return Iterables.indexOf(in, predicate);
	}

	/**
	 * Searches for the last matching entry in the provided iterable and
	 * returns its index.
	 *
	 * @param in
	 * @param predicate
	 * @return the index of the found element
	 */
	public static <T> int lastIndexOf(Iterable<T> in, Predicate<T> predicate) {
		return Iterables.lastIndexOf(in, predicate);
	}

	/**
	 * Flattens all the input iterables into a LinkedList
	 *
	 * @param in
	 * @return
	 */
	public static <T> List<T> flatten(Iterable<? extends Iterable<? extends T>> in) {
		// Order is outer iterable first, then each inner one in turn.
		List<T> ret = new LinkedList<T>();
		for (Iterable<? extends T> it : in) {
			for (T t : it) {
				ret.add(t);
			}
		}
		return ret;
	}

	/**
	 * Counts all elements that satisfy the given predicate
	 *
	 * @param in
	 * @param predicate
	 * @return amount of elements matching the predicate
	 */
	public static <T> int count(Iterable<T> in, Predicate<? super T> predicate) {
		int count = 0;
		for (T t : in) {
			if (predicate.apply(t)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Creates a new list by filtering elements based on the given predicate and
	 * converting them using the given conversion method
	 *
	 * @param <S>
	 * @param <T>
	 * @param in
	 * @param predicate
	 * @param converter
	 * @return the filtered and transformed list
	 */
	public static <S, T> List<T> filter(Iterable<S> in, Predicate<? super S> predicate, Converter<T, ? super S> converter) {
		List<T> out;
		out = new ArrayList<T>();
		// Any null argument yields an empty but modifiable list, unlike the two-argument predicate
		// filter.
		if (in != null && predicate != null && converter != null) {
			for (S s : in) {
				if (predicate.apply(s)) {
					T t = converter.convert(s);
					out.add(t);
				}
			}
		}
		return out;
	}
}
