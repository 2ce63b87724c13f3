package com.drasalor.common.tools.misc;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pool for strings. As Strings should be considered immutable, reuse of the
 * same instances makes GC runs more performant. This class implements the pool
 * as a map, the default implementation uses a
 * {@link java.util.WeakHashMap WeakHashMap}.
 *
 */
public class StringPool {

    /**
     * Backing map for the pool.
     */
    private final Map<String, WeakReference<String>> pool;

    /**
     * Creates a new string pool backed by a weak hash map.
     */
    public StringPool() {
        // The default WeakHashMap is not synchronized; a pool shared between threads needs a
        // synchronized map passed to the other constructor.
        this(new WeakHashMap<String, WeakReference<String>>());
    }

    /**
     * Creates a new string pool.
     *
     * @param pool backing map
     */
    public StringPool(Map<String, WeakReference<String>> pool) {
        this.pool = pool;
    }

    /**
     * Puts string into the pool.
     *
     * @param string string to check in
     * @return string instance (may be a different one than the one passed in)
     */
    public String checkOut(String string) {
        if (string == null) {
            return null;
        }
        // While an entry is present, the first instance checked in for a given content is returned
        // for every later equal string.
        // The value refers to its key only weakly, so an entry goes once no one else holds it.
        WeakReference<String> ref = pool.get(string);
        String value = ref == null ? null : ref.get();
        if (value == null) {
            pool.put(string, new WeakReference<String>(string));
            value = string;
        }
        return value;
    }

    /**
     * Clears the string pool.
     */
    public void clear() {
        pool.clear();
    }

    /**
     * Number of pool entries.
     *
     * @return number of entries
     */
    public int size() {
        return pool.size();
    }

}
