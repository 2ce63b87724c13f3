/*
 * Contract the Cache relies on: getId gives the map key, setReadOnly is called on insertion, and
 * the two time limits decide when purging drops the item.
 */
package com.drasalor.common.tools.cache;

/**
 * Interface for storing items in the cache.
 * @see com.drasalor.common.tools.cache.Cache
 */
public interface ICacheable {
	/**
	 * Get a unique identifying object
	 * @return
	 */
	public Object getId();

	/**
	 * Help prevent sha-/deadlocks on programmer's side with immutable primitives of this class.
	 */
	public void setReadOnly();

	/**
	 * Version number derived from versioning in db or version of program code.
	 * This allow to get rid of old cache items for specified ids.
	 * @return the version number, -1 if version based cache items are not used
	 */
	public int getVersion();
	
	/**
	 * Milliseconds; Cache treats a negative value as no limit.
	 */
	public long getMaxLifeTime();
	
	public void setMaxLifeTime(long millis);

	public long getMaxUnusedTime();
	
	public void setMaxUnusedTime(long millis);

}
