/*
 * Maps each key to a WeakList of values, so put appends rather than replaces, and values may be
 * garbage collected while stored. One read-write lock guards the HashMap, and each WeakList locks
 * itself as well. clean deletes keys whose list is empty, including lists whose referents were all
 * collected. Like WeakList's cleanup, it can leave the read lock held for the caller. get and
 * remove(key) report the first live value of a key's list.
 */
package com.drasalor.common.tools.collections.weak;

import com.drasalor.common.nullable.NonNullByDefault;
import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.collections.Function;
import com.drasalor.common.tools.collections.Iterables;
import com.drasalor.common.tools.collections.Lists;
import com.drasalor.common.tools.collections.Predicate;
import com.drasalor.common.tools.collections.Procedure;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A map of lists with weakly referenced values
 *
 * @param <K>
 * @param <V>
 */
@NonNullByDefault(false)
public class WeakListMap<K, V> implements Map<K, V> {

	final Map<K, List<V>> map = new HashMap<>();
	final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * @see java.util.Map#size()
	 */
	@Override
	public int size() {
		try {
			// Counts keys with at least one live value, not the number of values.
			clean(true);
			return map.size();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @see java.util.Map#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		try {
			clean(true);
			return map.isEmpty();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	@Override
	public boolean containsKey(Object key) {
		try {
			clean(true);
			return map.containsKey(key);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	@Override
	public boolean containsValue(final Object value) {
		try {
			clean(true);
			return Lists.exists(map.keySet(), new Predicate<K>() {
				@Override
				public boolean apply(K element) {
					return map.get(element).contains(value);
				}
			});
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @see java.util.Map#get(java.lang.Object)
	 */
	@Override
	public V get(Object key) {
		try {
			clean(true);
			List<V> list = map.get(key);
			if (list == null) {
				return null;
			}
			for (Iterator<V> iterator = list.iterator(); iterator.hasNext();) {
				V next = iterator.next();
				// Returns the first element the WeakList iterator yields, which skips collected
				// values; the loop never goes past its first pass.
				return next;
			}
			return null;
		} finally {
			lock.readLock().unlock();
		}
	}

	@Nullable
	public List<V> getList(Object key) {
		try {
			clean(true);
			// Returns the stored WeakList itself, so changes made through it change this map's
			// contents.
			return map.get(key);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V put(K key, V value) {
		try {
			lock.writeLock().lock();
			List<V> list = map.get(key);
			if (list == null) {
				list = new WeakList<>();
				map.put(key, list);
			}
			// WeakList.add ignores null, so put(k, null) on a new key leaves an empty list, which
			// the clean below removes. The result is always null, even when the key already had
			// values.
			list.add(value);
		} finally {
			lock.writeLock().unlock();
		}
		clean(false);
		return null;
	}

	/**
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	@Override
	public V remove(Object key) {
		try {
			lock.writeLock().lock();
			List<V> list = map.remove(key);
			if (list != null) {
				Iterator<V> remove = list.iterator();
				if (remove.hasNext()) {
					// Returns the first live value of the removed list; on this early return the
					// clean below is skipped.
					return remove.next();
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
		clean(false);
		return null;
	}

	/**
	 * @see java.util.Map#remove(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean remove(Object key, Object value) {
		try {
			lock.writeLock().lock();
			List<V> list = map.get(key);
			if (list != null && list.remove(value)) {
				return true;
			}
		} finally {
			lock.writeLock().unlock();
		}
		clean(false);
		return false;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		try {
			lock.writeLock().lock();
			map.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public Set<K> keySet() {
		try {
			clean(true);
			// Returns the HashMap's own key view, so removing a key through it removes that entry.
			return map.keySet();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public Collection<V> values() {
		try {
			lock.readLock().lock();
			// A LinkedList copy of all live values, built without running clean.
			return Lists.flatten(map.values());
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		Set<java.util.Map.Entry<K, V>> ret = new HashSet<>();
		try {
			lock.readLock().lock();
			for (final K k : map.keySet()) {
				List<V> in = map.get(k);
				if (in != null) {
					ret.addAll(Lists.transform(in, new Function() {

						@Override
						@NonNullByDefault(false)
						@Nullable
						public java.util.Map.Entry apply(Object element) {
							// One entry per value. Entries keep Object identity equality, so equal
							// key-value pairs are all kept in the set, and each entry holds its
							// value strongly while it is held.
							return new java.util.Map.Entry() {

								@Override
								public Object getKey() {
									return k;
								}

								@Override
								public Object getValue() {
									@SuppressWarnings({ "unchecked" })
									V element2 = (V) element;
									return element2;
								}

								@Override
								public Object setValue(Object value) {
									try {
										lock.writeLock().lock();
										List<V> list = map.get(k);
										// Looks up the captured value in the key's current list;
										// returns null when it is no longer there.
										int index = list.indexOf(element);
										if (index < 0) {
											return null;
										} else {
											@SuppressWarnings({ "unchecked" })
											V element2 = list.set(index, (V) value);
											return element2;
										}
									} finally {
										lock.writeLock().unlock();
									}
								}
							};
						}
					}));
				}
			}
			return ret;
		} finally {
			lock.readLock().unlock();
		}
	}

	private void clean(boolean downgradeLock) {
		try {
			lock.writeLock().lock();
			for (Iterator<K> keys = map.keySet().iterator(); keys.hasNext();) {
				K k = keys.next();
				List<V> list = map.get(k);
				// WeakList.isEmpty clears collected references first, so a key whose values were
				// all collected is removed here.
				if (list == null || list.isEmpty()) {
					keys.remove();
				}
			}
		} finally {
			if (downgradeLock) {
				lock.readLock().lock();
			}
			lock.writeLock().unlock();
		}
	}

	public boolean contains(K key, V value) {
		try {
			lock.readLock().lock();
			List<V> tList = map.get(key);
			// Reads without clean; only the given key's list is checked.
			return tList != null && tList.contains(value);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void removeValue(final V value) {
		try {
			lock.writeLock().lock();
			Iterables.foreach(map.keySet(), new Procedure<K>() {
				@Override
				public void apply(K in) {
					List<V> list = map.get(in);
					if (list != null) {
						// Repeats until no occurrence remains; lists left empty stay until the
						// next clean.
						while (list.remove(value)) {
							// remove all
						}
					}
				}
			});
		} finally {
			lock.writeLock().unlock();
		}
	}
}
