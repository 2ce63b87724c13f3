package com.drasalor.common.tools.types;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * This class is a Map that can store multiple entries with the same key.
 * It accepts null keys (like the HashMap does).
 *
 * <p>
 *
 * This class represents the mathematical construct of the relation between two sets. 1 to n and n to 1 are allowed.
 * It is implemented as a Map that takes n values as Lists. This is mainly a convenience class to reduce code
 * overhead (compared to using a Map<K, List<V>>), especially for computeIfAbsent().
 *
 * <p>
 *
 * Notes:<br>
 * Keys without values map to the empty list (Collections.emptyList()).
 *
 * Note2: The order of the keys is not kept. What is kept, is only the insertion order of the values per key.
 *
 */
public class ListMap<K, V>
{
	/**
	 * This is the entry class for the ListMap. It contains the list itself and the unmodifiable view of the list.
	 * If a view is requested from the outside, the view is always returned.
	 *
	 */
	public class ListMapEntry
	{
		/**
		 * The list is the only mutable storage. The view wraps it, so every view handed out
		 * reflects later adds and removes for this key.
		 */
		final List<V> list = new ArrayList<V>();
		final List<V> view = Collections.unmodifiableList(list);

		public List<V> getView()
		{
			return view;
		}

		/**
		 * Hashes and compares by contents, so two ListMaps are equal when each key maps to lists
		 * with equal elements in the same order. A key mapped to an empty list still differs from
		 * an absent key.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + view.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;

			if (obj == null)
				return false;

			if (getClass() != obj.getClass())
				return false;

			ListMapEntry that = (ListMapEntry) obj;
			return view.equals(that.view);
		}

		@Override
		public String toString()
		{
			return view.toString();
		}
	}

	private final Map<K, ListMapEntry> map = new HashMap<K, ListMapEntry>();

	/**
	 * Deletes all entries.
	 */
	public void clear()
	{
		map.clear();
	}

	/**
	 * Only create=true adds keys. Read-only callers pass false, so a lookup never leaves an empty
	 * entry behind.
	 */
	private ListMapEntry getListMapEntry(K key, boolean create)
	{
		ListMapEntry entry = map.get(key);
		if ((entry == null) && create)
		{
			entry = new ListMapEntry();
			map.put(key, entry);
		}

		return entry;
	}

	/**
	 * Adds the defined value to the list of values for the specified key. If the key is not yet in the map, the
	 * a new list entry is created. Values may occur more than once in the list.
	 *
	 * @param value There is no check for null values in the List interface, someone could pass in null.
	 * @return Reference to the unmodifiable view of the list of configured values. Later modifications are
	 * visible through this reference.
	 */
	public List<V> add(K key, V value)
	{
		ListMapEntry entry = getListMapEntry(key, true);
		entry.list.add(value);

		return entry.view;
	}

	/**
	 * Adds the defined value to the list of values for the specified key, it requires, that every value occurs only
	 * once in the list. If the key is not yet in the map, the a new list entry is created. If the value is already
	 * in the list for this key, it will not be added again.
	 *
	 * @param value There is no check for null values in the List interface, someone could pass in null.
	 * @return Reference to the unmodifiable view of the list of configured values. Later modifications are
	 * visible through this reference.
	 */
	public List<V> addUni(K key, V value)
	{
		ListMapEntry entry = getListMapEntry(key, true);
		// This is a linear search, so adding n distinct values to one key costs O(n²) comparisons.
		if (!entry.list.contains(value))
			entry.list.add(value);

		return entry.view;
	}

	/**
	 * Adds the defined value to the list of values for the specified key, it requires, that every value occurs only
	 * once in the list. If the key is not yet in the map, the a new list entry is created. If a value for that key
	 * was put, it is replaced.
	 *
	 * @param value There is no check for null values, someone could pass in null.
	 * @return Value replaced or null.
	 */
	public V put(K key, V value)
	{
		ListMapEntry entry = getListMapEntry(key, true);

		// Replaces the first element equal to value with the new instance and returns the old one.
		// If none is equal, the value is appended and null is returned. With list [a1] and a2
		// equal to a1, put returns a1 and the list becomes [a2].
		int index = entry.list.indexOf(value);
		V removed = null;
		if (index > -1)
			removed = entry.list.set(index, value);
		else
			entry.list.add(value);

		return removed;
	}

	/**
	 * Sets all values of a list to the defined list, replacing any old entries.
	 *
	 * @param valueList The new value list. This must not be null
	 * @return a copy of the old value list, empty if there was none.
	 */
	public List<V> putAll(K key, List<V> valueList)
	{
		SafeGuard.notNull(valueList, "valueList must not be null");

		// Preserve old list
		List<V> oldList = get(key);
		List<V> returnList = new ArrayList<V>();
		if (oldList != null)
			returnList = new ArrayList<V>(oldList);

		// The copy must be taken before this point. The view is live, and clearing the list below
		// would empty it too.
		ListMapEntry entry = getListMapEntry(key, true);

		entry.list.clear();
		// Elements are copied, so later changes to valueList do not affect this map.
		valueList.forEach(entry.list::add);

		return returnList;
	}

	/**
	 * @return true if the requested data is found.
	 */
	public boolean contains(K key, V value)
	{
		ListMapEntry entry = getListMapEntry(key, false);
		return (entry != null) && entry.list.contains(value);
	}

	/**
	 * Same as {@link java.util.Map#containsValue(Object) }, but with a predicate.
	 */
	public boolean contains(Predicate<V> predicate)
	{
		Objects.requireNonNull(predicate);

		// May run into a ConcurrentModificationException, but thats ok
		for (Map.Entry<K, ListMapEntry> entry : map.entrySet())
		{
			ListMapEntry e = entry.getValue();
			for (V v : e.list)
				if (predicate.test(v))
					return true;
		}

		return false;
	}

	/**
	 * Returns the list in the map for the given key. If the key was not yet generated, it is
	 * created on the fly and returned.
	 *
	 *
	 * @return View of the list (not null)
	 */
	public List<V> add(K key)
	{
		// Unlike get(key), this creates the key with an empty list, so containsKey returns true
		// afterwards.
		ListMapEntry entry = getListMapEntry(key, true);
		return entry.view;
	}

	/**
	 * Returns the list in the map for the given key.
	 *
	 * @return View of the list or empty list (not null)
	 */
	public List<V> get(K key)
	{
		ListMapEntry entry = getListMapEntry(key, false);
		if (entry != null)
		{
			return entry.view;
		}
		else
		{
			// An absent key gets the shared immutable empty list, not a view, so values added
			// later do not show up through it.
			return Collections.<V>emptyList();
		}
	}

	/**
	 * Finds a key whose value list contains the specified value.
	 * <p>
	 * Note that this is an inverse lookup, therefore the search may be slow, use it with care.
	 *
	 * @param value the value to search for or null
	 * @return key that has the requested value or null
	 */
	public K getKey(V value)
	{
		// A null value always yields null, even if some list contains null. Among several matching
		// keys, the result depends on HashMap iteration order.
		if (value != null)
		{
			for (Map.Entry<K, ListMapEntry> entry : map.entrySet())
			{
				if (entry.getValue().list.contains(value))
					return entry.getKey();
			}
		}

		return null;
	}

	/**
	 * Removes the value from the list of the specified key.
	 *
	 * @return <code>true</code> if the removal was successful (the entry was found).
	 */
	public boolean remove(K key, V value)
	{
		boolean removed = false;
		ListMapEntry entry = getListMapEntry(key, false);
		if (entry != null)
			removed = entry.list.remove(value);

		return removed;
	}

	/**
	 * Removes the entry with the specified key from the map.
	 *
	 * @return view of the removed value list or the empty list if the entry was not found.
	 */
	public List<V> remove(K key)
	{
		ListMapEntry entry = map.remove(key);
		// The returned view still wraps the removed list, which is no longer reachable through
		// this map.
		return (entry != null) ? entry.view : Collections.<V>emptyList();
	}

	/**
	 * Removes all entries with the List of keys from the map.
	 *
	 * @param keys collection of key values, must not be null.
	 */
	public void removeAll(Collection<K> keys)
	{
		for (K key : keys)
		{
			map.remove(key);
		}
	}

	public void retainAll(Collection<K> keys)
	{
	    // Backed by the key set, so keys not in the given collection are removed together with
	    // their lists.
	    map.keySet().retainAll(keys);
	}

	/**
	 * @return <code>true</code> if the key is found in the map.
	 */
	public boolean containsKey(K key)
	{
		return map.containsKey(key);
	}

	/**
	 * Removes the first occurance of this value from each key list of the ListMap.
	 * <p>
	 * Note that this is an inverse removal, therefore the search may be slow, use it with care.
	 *
	 * @return a list of the affected keys.
	 */
	public List<K> removeValue(V value)
	{
		// Only the first occurrence per key is removed. The shared empty list is returned when
		// nothing was removed; it is replaced by an ArrayList on the first hit.
		List<K> affectedKeys = Collections.<K>emptyList();
		for (Iterator<K> keys = map.keySet().iterator(); keys.hasNext();)
		{
			K key = keys.next();
			ListMapEntry data = map.get(key);
			if (data != null)
			{
				if (data.list.remove(value))
				{
					if (affectedKeys.isEmpty())
						affectedKeys = new ArrayList<K>();
					affectedKeys.add(key);
				}
			}
		}
		return affectedKeys;
	}

	/**
	 * @return the number of mapped keys (NOT the number of values).
	 */
	public int size()
	{
	    return map.size();
	}

	/**
	 * This is the same behaviour as a Map, namely, that isEmpty()
	 * mean, that there are no mapped keys.
	 */
	public boolean isEmpty()
	{
	    return map.isEmpty();
	}

	/**
	 * @return the number of all values in all key-lists.
	 */
	public int valueCount()
	{
		int valueCount = 0;
		// Duplicates are counted, so valueSet().size() can be smaller than this.
		for (ListMapEntry entry : map.values())
		{
			valueCount += entry.list.size();
		}
		return valueCount;
	}

	/**
	 * Returns the set of keys of the ListMap, backed by the map.
	 */
	public Set<K> keySet()
	{
		return map.keySet();
	}

	/**
	 * Returns a collection of mappings contained in this ListMap.
	 * <p>
	 * May run into a ConcurrentModificationException on the consumer,
	 * especially when using a HashMap as the map of lists.
	 */
	public Set<Map.Entry<K, ListMap<K, V>.ListMapEntry>> entrySet()
	{
		return map.entrySet();
	}

	/**
	 * @return all values as a set.
	 */
	public Set<V> valueSet()
	{
		// Duplicates within and across keys collapse here, while values() keeps them.
		Set<V> temp = new HashSet<V>();
		for (ListMapEntry entry : map.values())
		{
			temp.addAll(entry.list);
		}

		return temp;
	}

	/**
	 * Returns all values as a list, no duplicates removed.
	 *
	 */
	public List<V> values()
	{
	    List<V> list = new ArrayList<V>();
	    for (Map.Entry<K, ListMapEntry> entry : map.entrySet())
	    {
	        list.addAll(entry.getValue().list);
	    }
		return list;
	}

	/**
	 * Returns <tt>true</tt> if this map maps one or more keys to the
	 * specified value.
	 * <p>Note that this method may be slow.
	 *
	 * @param value value whose presence in this map is to be tested
	 * @return <tt>true</tt> if this map maps one or more keys to the specified value
	 */
	public boolean containsValue(V value)
	{
		for (Iterator<K> keys = map.keySet().iterator(); keys.hasNext();)
		{
			K key = keys.next();
			ListMapEntry data = map.get(key);
			if ((data != null) &&
				(data.list.contains(value)))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds the defined ListMap to this ListMap. Values already present for a key
	 * are not added again.
	 */
	public void addAll(ListMap<K, V> sourceMap)
	{
		Iterator<K> keyIter = sourceMap.keySet().iterator();
		while (keyIter.hasNext())
		{
			K key = keyIter.next();
			// add(key) creates the key even when the source list is empty. It returns a live view,
			// so values added in this loop are seen by contains, and duplicates within the source
			// list are dropped as well.
			List<V> currentValues = add(key);
			List<V> newValues = sourceMap.get(key);
			for(int i=0; i < newValues.size(); i++)
			{
				V curValue = newValues.get(i);
				// Do not allow duplicates
				if (!currentValues.contains(curValue))
					add(key, curValue);
			}
		}
	}

    /**
     * Adds several values to the list of values for the specified key. If the key is not yet in the map, the
     * a new list entry is created.
     *
     * @param values may not be null (NullPointerException)
     */
	public List<V> addAll(K key, Collection<V> values)
	{
		ListMapEntry entry = getListMapEntry(key, true);
		// A null collection throws NullPointerException after the key has already been created
		// with an empty list.
		entry.list.addAll(values);

		return entry.view;
	}

	/**
	 * Sorts the list for the specified key
	 *
	 * @param comparator sorting filter, the default comparator is used when null is passed.
	 * 			Passing null should only be used if the corresponding list consists of internally
	 * 			sortable elements (otherwise ClassCastExceptions will be thrown)
	 */
	public void sort(K key, Comparator<V> comparator)
	{
		ListMapEntry entry = map.get(key);
		// An absent key is ignored rather than created.
		if (entry != null)
			Collections.sort(entry.list, comparator);
	}

	/**
	 * This function has the same semantics as {@link java.util.Map#forEach}, called for every
	 * single value of every key.
	 *
	 * @param action assumed not to keep any reference to key or value objects
	 */
	public void forEach(BiConsumer<? super K, ? super V> action)
	{
		Objects.requireNonNull(action);

		// May run into a ConcurrentModificationException, but thats ok
		for (Map.Entry<K, ListMapEntry> entry : map.entrySet())
		{
			try
			{
				K k = entry.getKey();
				ListMapEntry e = entry.getValue();
				for (V v : e.list)
					action.accept(k, v);
			}
			catch (IllegalStateException ise)
			{
				// this usually means the entry is no longer in the map.
				throw new ConcurrentModificationException(ise);
			}
		}
	}

    /**
     * Returns a value that satisfies the predicate.
     *
     * @param predicate predicate passing the value
     *
     * @return an arbitrary map value in the list or null if no value satisfies the predicate.
     */
    public V get(Predicate<? super V> predicate)
    {
        V result = null;
        Objects.requireNonNull(predicate);

        // May run into a ConcurrentModificationException, but thats ok
        for (Map.Entry<K, ListMapEntry> entry : map.entrySet())
        {
            try
            {
                ListMapEntry e = entry.getValue();
                for (V v : e.list)
                {
                    if (predicate.test(v))
                    {
                        result = v;
                        break;
                    }
                }
            }
            catch (IllegalStateException ise)
            {
                throw new ConcurrentModificationException(ise);
            }
        }
        return result;
    }

	/**
	 * Returns an iterator over the values specified for the requested key.
	 * The values are iterated in their insertion order. The key is created if it is not yet present.
	 *
	 */
	public Iterator<V> getIterator(K key)
	{
		// The iterator runs over the backing list, not the view, so its remove() deletes from this
		// map's list.
		ListMapEntry entry = getListMapEntry(key, true);
		return entry.list.iterator();
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + map.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		ListMap<?, ?> that = (ListMap<?, ?>) obj;
		return map.equals(that.map);
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();

		// KeySet holds all keys
		for (Map.Entry<K, ListMapEntry> entry : this.entrySet())
		{
			K key = entry.getKey();

			result.append(key);
			result.append(":");
			result.append("\n");

			for (V v : entry.getValue().getView())
			{
				result.append(v);
				result.append("\n");
			}
		}

		return result.toString();
	}

    /**
     * If the map key is not associated with values, attempts to compute its value using the
     * given mapping function and enters it into this map unless the computed value is null.
     *
     * @param key key with which a value is to be associated
     * @param mappingFunction
     *            function to compute a value
     * @throws NullPointerException
     *             if the specified mapping function is null
     * @return the current value associated with the specified key, or the
     *         computed value (possibly null) if the specified key is not already associated
     *         with a value
     */
    public List<V> computeIfAbsent(K key, Function<K, List<V>> mappingFunction)
    {
        Objects.requireNonNull(mappingFunction);
        // A key that exists with an empty list counts as present, so the function is not called
        // for it. When the function returns null, nothing is stored.
        if (!containsKey(key))
        {
            // The list returned to the caller is the one the function produced, not the stored
            // view; putAll copies its elements.
            List<V> newValue = mappingFunction.apply(key);
            if (newValue != null)
                putAll(key, newValue);

            return newValue;
        }
        else
        {
            return get(key);
        }
    }
}
