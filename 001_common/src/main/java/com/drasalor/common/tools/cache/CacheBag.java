/*
 * Base ICacheable for cache items identified by an ID, with a read-only flag and per-item expiry
 * limits that the Cache purge reads, one hour of life and 40 minutes unused by default. createId
 * builds such an ID from a class and the key column values of a DataSetKey, so two keys with equal
 * column values give equal IDs. Subclasses add the data being cached.
 */
package com.drasalor.common.tools.cache;

import com.drasalor.common.tools.dataset.DataSetKey;
import com.drasalor.common.tools.exceptions.SafeGuard;

/**
 * Class to store multiple objects referencable by one id.
 * <p/>Note that there is no synchronization. You must not change the data after putting it into cache i.e. the {@link ID} inside this object.
 */
public abstract class CacheBag implements ICacheable {

	private ID bagId = null;
	private boolean isReadOnly = false;
    /**
     * 3600000 ms; a negative value means the Cache never expires the item by age.
     */
    private long maxLifeTime = 1000 * 60 * 60;    //one hour by default
    /**
     * 2400000 ms, counted from the last Cache.get of the item.
     */
    private long maxUnusedTime = 1000 * 60 * 40;  //40 minutes by default
 
    
    /** 
     * Create a known CacheBag id from the key columns of a {@link DataSetKey}.<br>
     * 
     * @param key a unique key, all key columns of the {@link DataSetKey} are used
     * @param clazz a class representing this data set to distinguish from other classes. 
     * <br>
     */
	public static ID createId(DataSetKey key, Class clazz) throws IllegalArgumentException {
		if (key == null || clazz == null ) {
			throw new IllegalArgumentException("Parameters cannot be equal to NULL.");
		}
		// getKeyList gives field indexes, each looked up for its type code and value; slot i of
		// keyObjects holds the i-th key field, so column order matters for equality.
		int[] keyFields = key.getKeyList();
		Object[] keyObjects = new Object[keyFields.length];
		int fieldIdx=0;
		for(int i=0;i < keyFields.length;i++) {
			fieldIdx=keyFields[i];
			// Type codes in the first group are rejected outright; an unlisted code leaves its
			// slot null, which ID accepts because the class in slot 0 is non-null.
			switch( key.getFieldType(fieldIdx) ) { //field types not usable as key values throw an Exception
				case 3  :
				case 4  :
				case 9  :
				case 10 :
				case 11 :
				case 13 :
				case 15 : throw new IllegalArgumentException("Illegal data type in DataSetKey-object: " + key.toString() );
				case 12 : keyObjects[i] = key.getNumberField(fieldIdx);
						  break;				
				// The short is widened to int and boxed as Integer, so a key whose only field
				// holds short 7 equals new ID(clazz, 7).
				case 1  : keyObjects[i] = (int) key.getShortField(fieldIdx);  
						  break;
				case 2  :
				case 16 : keyObjects[i] = key.getLongField(fieldIdx);
						  break;
				case 5  :
				case 14 : keyObjects[i] = key.getStringField(fieldIdx);
						  break;
				case 6  : keyObjects[i] = key.getDateField(fieldIdx);
						  break;
				case 7  : keyObjects[i] = key.getTimeField(fieldIdx);
						  break;
				case 8  : keyObjects[i] = key.getDateTimeField(fieldIdx);
						  break;
				default : break;
			}
		}
		// E.g. key fields of types 5 and 2 holding "abc" and 42 give an ID of clazz, "abc", 42L in
		// that order.
		return new ID(clazz, keyObjects);
	}
    
    /**
     * Constructs object with an identification object.
     * <br>
     * 
     * @param id the unique cache key 
     * <br>
     */
    public CacheBag(ID id) {
    	this.bagId = id;
    }

	@Override
	public Object getId() {
		return bagId;
	}

	/**
	 * Freeze the object for caching
	 */
	@Override
	public final void setReadOnly() {
		// Cache.put calls this on insertion; the setters in this class do not consult the flag.
		isReadOnly = true;
	}

	/**
	 * Is the object readonly (for caching).
	 * @return
	 */
	public final boolean isReadOnly() {
		return isReadOnly;
	}
	
	/**
	 * Extend this method if you want to invalidate old values in cache if a value changes.
	 */
	@Override
	public int getVersion() {
		// -1 tells callers that version-based invalidation is not used for this item.
		return -1;
	}


	/**
     * Set a new cache id. Be sure to know what you do. This operation is <b>not</b> recommended!
     * 
     * @param id a unique cache key
     * <br>   
     */
	public void setId(ID id) {
		SafeGuard.notNull(id, "CacheBag id must not be set to null");
		this.bagId = id;
	}
	
	@Override
	public long getMaxLifeTime() {
		return maxLifeTime ;
	}

	
	@Override
	public long getMaxUnusedTime() {
		return maxUnusedTime ;
	}
	
	
	/**
	 * Change this value only in critical environments if carefully evaluated.
	 * -1 means forever.
	 */
	@Override
	public void setMaxLifeTime(long millis){
		maxLifeTime = millis;
	}
	
	/**
	 * Change this value only in critical environments if careyfully evaluated.
	 * -1 means forever.
	 */
	@Override
	public void setMaxUnusedTime(long millis){
		maxUnusedTime = millis;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[').append(getClass().getName()).append(": ").append(this.bagId.toString());
		sb.append(",maxLifeTime=").append(maxLifeTime)
		  .append(",maxUnusedTime=").append(maxUnusedTime)
		  .append(']');
		return sb.toString();
	}

}
