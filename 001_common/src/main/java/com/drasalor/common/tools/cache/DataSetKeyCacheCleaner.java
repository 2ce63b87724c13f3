/*
 * IEvict filter for Cache.evict(IEvict): keys are collected with addKey first, then each cached
 * item whose id equals one of them is selected for removal.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.dataset.DataSetKey;

import java.util.HashSet;
import java.util.Set;

/**
 * An eviction helper class to clean a cache from DataSetKeys and the referring 
 * cache payload. An {@link ICacheable}-object may be evicted if its id is one
 * of the added {@link DataSetKey}s.
 *
 */
public class DataSetKeyCacheCleaner<T extends DataSetKey> implements Cache.IEvict {
	Set<T> keys;
	
	public DataSetKeyCacheCleaner(){
		keys = new HashSet<T>();
	}
	
	
	public void addKey(T key){
		keys.add(key);
	}//addKey
	
	@Override
	public boolean mayEvict(ICacheable item) {
		Object key = item.getId();
		// Items whose ids are not DataSetKeys, such as ID objects, are never selected.
		if ( key instanceof DataSetKey && keys.contains((DataSetKey)key) ) {
			return true;
		} else {
			return false;
		}
	}//mayEvict
	

}
