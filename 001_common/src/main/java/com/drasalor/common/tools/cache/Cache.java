/*
 * Keeps ICacheable objects in a size-bounded LRU map keyed by their getId(), each wrapped in a
 * CacheEntry that records creation and last access times, plus a separate set of DataSetKeys
 * marked as having no data. All public operations synchronize on the cache instance, and the batch
 * puts call the single put while holding that lock. Construction starts a daemon PurgeThread for
 * this cache; purge removes entries whose item's maximum life time or maximum unused time has
 * elapsed, the latter counted from the last get. Entries also leave by id, through an IEvict
 * filter or by clear.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.message.MsgBroadcaster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A LRU-cache implementation limited to 128k items per default. Cache initialization can specify another size.
 * When cache is full and a new item to add, the least recently used item will vanish.
 * 
 * Cache internals:<br>
 * The elements that are added to the cache must be immutable objects implementing {@link ICacheable}. 
 * They have to provide a unique identifying object of class {@link Object}, which is used as a key for the cache's hash map. 
 * Cache maps <"uniqueId",CacheEntry> key-value pairs.
 * During retrieval if the cache a lock is set to the entire cache so that multiple threads can access
 * the cache and read from it.
 * 
 */
public final class Cache extends MsgBroadcaster implements IPurgeable {
	/**
	 * One logger shared by all caches; its trace output appears only when the como.cache.debug
	 * property and trace level are both on.
	 */
	static CacheLogger logger                 = new CacheLogger();
	/**
	 * 1000 * 60 * 5 = 300000 ms between purge runs.
	 */
	public static long DEFAULT_WATCH_INTERVAL = 1000 * 60 * 5;      //5 minutes, milliseconds
	/**
	 * 131072 = 128 * 1024 entries.
	 */
	public static int  DEFAULT_MAX_ENTRIES    = 131072; //128k elements

	
	/**
	 * Keys are the items' getId() values, so two items with equal ids share one slot.
	 */
	LruCache<Object,CacheEntry> defaultCacheMap;
	
	/**
	 * Kept apart from the map, so a marked key holds no entry and is untouched by size limits,
	 * purge and evict(IEvict); only clear and evict(Object) remove marks.
	 */
	Set<DataSetKey> notAvailKeys;
	
	/**
	 * Override the cache's default limit of 128k items.<br>
	 * <br>
	 * 
	 * @param maxEntries specify the new size 
	 * <br>  
	 */
	public  synchronized void setMaximumEntryCount(int maxEntries){
		// Zero or negative sizes are refused before they reach the LRU map.
		if (maxEntries <= 0){ throw new IllegalArgumentException("Maximum size must be greater than 0");}
		defaultCacheMap.setMaximumEntryCount(maxEntries);
	}

	
	/**
	 * Removes all data from cache.<br>
	 */
	public synchronized void clear(){
		// Both the entries and the not-available marks are dropped.
		defaultCacheMap.clear();
		notAvailKeys.clear();
		if ( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache cleared");
	}
	
	/**
	 * Puts the given objects into cache.
	 * Multiple access by different threads will be serialized!<br>
	 * <br>
	 * 
	 * @param objs a collection of objects implementing {@link ICacheable}
	 * @throws ClassCasstException if objects do not implement {@link ICacheable} 
	 * <br>  
	 */
	public synchronized <T extends ICacheable> void put(Collection<T> objs) throws ClassCastException {
		SafeGuard.notNull(objs, "Collection of objects to add missing");
		// The loop runs under this cache's lock and put(ICacheable) re-enters it, so other threads
		// never see the collection half added.
		Iterator<T> iter = objs.iterator();
		while(iter.hasNext()) {
			this.put(iter.next());
		}
	}
	
	/**
	 * Puts the given objects into cache.
	 * Multiple access by different threads will be serialized!<br>
	 * <br>
	 * 
	 * @param objs an array of objects implementing {@link ICacheable}
	 * <br>  
	 */
	public synchronized void put(ICacheable[] objs) {
		SafeGuard.notNull(objs, "Array of objects to add missing");
		for (int i = 0; i < objs.length; i++) {
			this.put(objs[i]);
		}
	}
	/**
	 * Puts an object into cache.
	 * Multiple access by different threads will be serialized!<br>
	 * <br>
	 * 
	 * @param cacheable an object implementing {@link ICacheable} to put into cache
	 * <br>  
	 */
	public synchronized void put(ICacheable cacheable){
		// The entry is created before the item is frozen; an item whose id is already present
		// replaces the old entry, which resets both its creation and last access times.
		SafeGuard.notNull(cacheable, "Cachable must not be null");
		Object id = cacheable.getId();
		CacheEntry entry = new CacheEntry(cacheable);
		cacheable.setReadOnly();
		defaultCacheMap.put(id,entry);
		if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache entry added: " + entry);
	}
	
	/**
	 * Puts a "not available flag" into cache for a DataSetKey value.<br>
	 * <br>
	 * 
	 * @param key specify a key to put in cache
	 * <br>  
	 */
	public synchronized void putDataNotAvail(DataSetKey key) {
		SafeGuard.notNull(key, "Key must not be null");
		notAvailKeys.add(key);
	}

	/**
	 * Checks a DataSetKey of an object for existence in cache.<br>
	 * <br>
	 * 
	 * @param key specify a key to access the data later on
	 * @return Returns true if a data set for this key is marked as "not available"
	 * <br>  
	 */
	public synchronized boolean isMarkedAsNotAvail(DataSetKey key){
		return notAvailKeys.contains(key);
	}

	
	/**
	 * Retrieves an object from cache.
	 * Multiple access by different threads will be serialized!<br>
	 * <br>
	 * 
	 * @param id a unique identifying object to retrieve cached data
	 * @return null if no cache entry found, a cached object implementing {@link ICacheable} if it exists. 
	 *         The caller <b>must not</b> change the data! 
	 * <br>  
	 */
	public synchronized ICacheable get(Object id){
		// An id marked with putDataNotAvail still yields null here; callers ask isMarkedAsNotAvail
		// separately.
		CacheEntry entry = defaultCacheMap.get(id);
		ICacheable item = null;
		if (entry == null) {
			if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache failed. Key: " + id);
		} else { 
			item = entry.item;
			// Refreshing the access time restarts the unused-time clock: an item with 40 minutes
			// unused time that is read 30 minutes after insertion stays at least until minute 70,
			// unless its life time ends first.
			entry.lasttouched = System.currentTimeMillis();
			if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache hit. Key: " + id + ", Cached object: " + entry);
		}
		return item;
	}
	
	/**
	 * Clears a previously cached entry from cache.<br>
	 * <br>
	 * 
	 * @param id a unique identifying object to retrieve and clear cached data
	 * @return Returns the evicted object or null if the id was not found
	 * <br>  
	 */
	public synchronized ICacheable evict(Object id) {
		// Only DataSetKey ids can carry a not-available mark, so only they are removed from that
		// set.
		if (id instanceof DataSetKey) {
			notAvailKeys.remove(id);
		}
		CacheEntry evictee = defaultCacheMap.remove(id);
		if ( evictee != null && CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache entry evicted: " + evictee);
		return(evictee != null ? evictee.item : null);
	}

	
	/**
	 * Clears all keys from cache that belong to the specific {@link IEvict} object. The clean / evict 
	 * strategy is up to the programmer using the interface in an appropriate context. Thread issues
	 * and time consumption of solution depends on strategy mentioned before.<br>
	 * <br>
	 * 
	 * @param ie an object implementing {@link IEvict}.
	 */
	public synchronized void evict(IEvict ie) {
		// Keys are copied first and removed afterwards in one removeAll, so the key set is not
		// modified while it is being walked.
		Object[] keyArr = defaultCacheMap.keySet().toArray();
		List<Object> evictees = new ArrayList<Object>();
		CacheEntry entry;
		for (Object key : keyArr) {
			entry = defaultCacheMap.get(key);
			if (ie.mayEvict(entry.item)) {
				evictees.add(key);
			}
		}
		// Only the map changes here; not-available marks stay, unlike in evict(Object).
		defaultCacheMap.keySet().removeAll(evictees);
	}
	
	
/**-----------------------------------------CONSTRUCTOR-AREA------------------------------------------*/
	/** 
	 * Creates a cache limited to {@link #DEFAULT_MAX_ENTRIES} entries.<br>
	 */
	public Cache(){
		init(DEFAULT_MAX_ENTRIES, DEFAULT_WATCH_INTERVAL);
	}

	
	/**
	 * The size is passed on without a check here, unlike setMaximumEntryCount.
	 */
	public Cache(int maxEntryCount){
		init(maxEntryCount, DEFAULT_WATCH_INTERVAL);
	}
	
	/**
	 * The map and set exist before the thread starts, so the first purge never meets unset fields;
	 * each cache gets its own thread, and as a daemon it does not keep the JVM running.
	 */
	private void init(int maxEntryCount, long watchIntervalMillis){
		defaultCacheMap = new LruCache<Object, CacheEntry>(maxEntryCount);
		notAvailKeys = new HashSet<DataSetKey>();
		// expired entries (max life / unused time) are purged every watch interval
		PurgeThread purgeThread = new PurgeThread(this, logger, watchIntervalMillis);
		purgeThread.setDaemon(true);
		purgeThread.start();
		
	}
	
	/**
	 * For debugging purposes mostly.
	 */
	@Override
	protected void finalize() throws Throwable {
		if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache singleton finalized.");	
	}

	@Override
	public synchronized String toString() {
		final String sep = "-------------------------------------------------------------------------";
		StringBuilder sb = new StringBuilder(sep);
		sb.append("\nCache dump:"); 
		Iterator<Object> iter = new ArrayList<Object>(defaultCacheMap.keySet()).iterator(); // get() reorders the keys
		CacheEntry centry;
		ICacheable item;
		Object cid;
		while ( iter.hasNext() ) {
			cid = iter.next();
			centry = defaultCacheMap.get(cid);
			item = centry.item;
			sb.append('\n').append(sep)
			  .append('\n').append("Cache id: ").append(cid)
			  .append('\n').append("Cached object: ").append(item);
		}
		sb.append('\n').append(sep).append("\nEnd of cache dump.");
		return sb.toString();
	}  

	@Override
	public void purge() {
		// Takes this cache's lock, and purgeImpl also locks the map object itself, so puts and
		// gets wait until the whole pass ends.
		synchronized ( this ) {
			if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Purging cache.");
			purgeImpl(defaultCacheMap);
		}
	}
	
	private void purgeImpl(LruCache cache) {
		long now = System.currentTimeMillis();
		ArrayList<Object> keys;
		synchronized ( cache ) {
			// Keys are copied under the map's lock so entries can be removed while the copy is
			// walked.
			keys = new ArrayList<Object>(cache.keySet());
		}
		Iterator<Object> iter = keys.iterator();
		Object cid;
		CacheEntry entry;
		while ( iter.hasNext() ) {
			cid = iter.next();
			if (cid == null) {
				continue;	//it should not throw an exception - but who knows
			}
			// The entry can be null if it is gone since the copy; such keys are skipped.
			entry = (CacheEntry)cache.get(cid);
			if ( entry != null && isExpired(entry,now) ) {
				synchronized ( cache ) {
					if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Removing expired cache entry: " + entry);
					cache.remove(cid);
				}
			}
		}
	}
	
	private boolean isExpired(CacheEntry entry, long now) {
		boolean expired = false;
		ICacheable item = entry.item;
		// A negative limit switches this check off. With a limit of one hour, an entry created at
		// time t expires once now - created exceeds 3600000 ms, that is from t + 3600001 on,
		// however often it was read.
		if ( item.getMaxLifeTime() >= 0 && now - entry.created > item.getMaxLifeTime() ) {
			if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache entry expired (max life time): " + entry);
			expired = true;
		}
		// Checked only if the life time has not already expired the entry; measured from
		// lasttouched, which get refreshes.
		if ( expired == false && item.getMaxUnusedTime() >= 0 && now - entry.lasttouched > item.getMaxUnusedTime() ) {
			if( CacheLogger.isActive && Logger.APPLICATION.isTrace() ) logger.trace("Cache entry expired (max unused time): " + entry);
			expired = true;
		}
		return expired;
	}
	
	/**
	 * This inner static interface provides a method to specify if a cache-entry should be object of removal-process or not.
	 *<br>
	 *<i>mayEvict</i> can return true / false after inspecting <i>item</i>'s properties. <i>item</i> provides the current data 
	 * of a cache entry. <br>
	 * This functionality provides an interesting interface for removing objects of a certain class from cache. Various clean
	 * strategies can depend on using a facade that can get all cached object states in a synchronized way and provide different 
	 * ways of removing cache entries.<br>
	 * 
	 */
	public static interface IEvict {
		/**
		 * Called once per cached item while the cache is locked; returning true removes that
		 * item's entry.
		 */
		public boolean mayEvict(ICacheable item);
	}	
}
