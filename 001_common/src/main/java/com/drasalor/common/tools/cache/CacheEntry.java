/*
 * Wraps a cached item with its insertion time and last access time in milliseconds; Cache.get
 * refreshes the latter and the purge compares both against the item's limits.
 */
package com.drasalor.common.tools.cache;

/**
 * Internal class to specify cache entries. Knows when it was created and when it was touched last.
 */
class CacheEntry {
	//These fields are accessed directly by the Cache class.
	public final ICacheable item;
	public final long created;
	public long lasttouched;
	
	public CacheEntry(ICacheable item) {
		this.item = item;
		// Both start equal, so a fresh entry's life time and unused time run from the same
		// instant.
		this.lasttouched = this.created = System.currentTimeMillis();
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append('[')
					  .append("CacheEntry: ")
					  .append("item=").append(this.item)
					  .append(",version=").append(this.item.getVersion())
					  .append(",created=").append(this.created)
					  .append(",lasttouched=").append(this.lasttouched)
					  .append(']')
					  .toString();
	}
}
