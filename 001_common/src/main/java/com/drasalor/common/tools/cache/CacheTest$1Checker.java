/*
 * Cache eviction check that refuses to evict any cacheable entry.
 */
package com.drasalor.common.tools.cache;

	class Checker implements Cache.IEvict {
		public Checker() {}

		@Override
		public boolean mayEvict(ICacheable cacheable) {
			// Ignores the entry, so nothing is ever evicted.
			return false;
		}
	}
