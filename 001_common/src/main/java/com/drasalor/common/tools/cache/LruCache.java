/*
 * Wraps an access-ordered LinkedHashMap as a size-bounded cache. Each insertion beyond maxEntries
 * drops the least recently used entry, and get and request refresh an entry's recency. request
 * adds a fill-on-miss path that stores a neutral placeholder when the supplier yields null.
 * dumpToString walks the entries to report counts per key class and the serialized size of the
 * values.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.nullable.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Entries are kept in access order, so eviction drops the least recently used key; get and request
 * move an entry to the end. No method here is synchronized.
 */
public class LruCache<K, V> {
	final private Map<K, V> impl;
	int maxEntries;

	public LruCache(int maxEntries) {
		this.maxEntries = maxEntries;
		// Access order (third argument true) makes eviction pick the least recently used key
		// rather than the oldest insertion.
		this.impl = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// LinkedHashMap calls this after each new insertion, and returning true removes
				// exactly one eldest entry; the limit is re-read each time, so
				// setMaximumEntryCount applies to later puts.
				return size() > LruCache.this.maxEntries;
			}
		};
	}

	public String dumpToString() {
		final StringBuilder sb = new StringBuilder("----------- LruCache statsistic ----------------\n");
		Map<String, Integer> stats = new HashMap<>();

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);) {
			int noneSerializable = 0;
			for (Map.Entry<K, V> entry : impl.entrySet()) {
				String key = entry.getKey().getClass().getName();
				// Each entry is counted under its key's class name; computeIfAbsent seeds 0 and
				// the put below stores the incremented count.
				Integer val = stats.computeIfAbsent(key, k -> 0);
				// Values that are serializable themselves, or CacheEntry wrappers holding a
				// serializable item, are written to one shared stream; all others are only counted
				// as non-serializable.
				if (entry.getValue() instanceof Serializable s) {
					oos.writeObject(s);
				} else if (entry.getValue() instanceof CacheEntry c && c.item instanceof Serializable s) {
					oos.writeObject(s);
				} else {
					noneSerializable++;
				}
				stats.put(key, val + 1);
			}
			for (Map.Entry<String, Integer> entry : stats.entrySet()) {
				sb.append("LruCache stats: ").append(entry.getKey()).append(" -> ").append(entry.getValue()).append("\n");
			}
			// The reported size covers the whole stream, including the object stream header and
			// back-references, so a value written a second time adds only a small handle.
			sb.append("LruCache cache object value byte size: "+baos.toByteArray().length+" bytes\n");
			sb.append("LruCache cache none serializeable object count: "+noneSerializable+"\n");
		} catch (IOException ioe) {
			sb.append(ExceptionUtils.getStackTrace(ioe)+"\n");
		}
		return sb.toString();
	}

	public int getMaximumEntryCount() {
		return maxEntries;
	}

	public void setMaximumEntryCount(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	public void clear() {
		impl.clear();
	}

	public void put(K key, V value) {
		impl.put(key, value);
	}
	
	public V get(K key) {
		return impl.get(key);
	}

	public V remove(K key) {
		return impl.remove(key);
	}

	/**
	 * Returns the live key view; calling get while iterating it fails, since a lookup in an
	 * access-ordered map reorders the entries.
	 */
	public Collection<K> keySet() {
		return impl.keySet();
	}

	public int size() {
		return impl.size();
	}

	/**
	 * Unlike get, this lookup does not refresh the entry's recency.
	 */
	public boolean containsKey(K key) {
		return impl.containsKey(key);
	}

	/**
	 * Returns the cached value for the key; on a miss the supplier is asked and its result (or the
	 * neutral element if it yields null) is cached and returned.
	 */
	@NonNull
	public V request(@NonNull K key, @NonNull Supplier<V> miss, @NonNull Optional<Runnable> optHit, @NonNull V neutralElement) {

		// A stored null also reads as a miss, but values cached by request are never null. For
		// example, a supplier returning null caches the neutral element, so later requests for
		// that key hit and skip the supplier.
		final V item = get(key);

		if (item == null) {
			final V result = miss.get();
			final V value = result == null ? neutralElement : result;
			put(key, value);
			return value;
		}

		if (optHit.isPresent()) // cache hit handling
			optHit.get().run();

		return item;
	}
}
