package com.drasalor.common.resource.repository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory repository keyed on the resource and text id pair. Put overwrites an existing pair,
 * and get returns null for a pair never stored.
 */
public class DefaultResourceRepository implements CMResourceRepository {

	/**
	 * Keys come from doGetKey, so a subclass overriding it must return objects with value-based
	 * equals and hashCode.
	 */
	private final Map<Object, String> lookUp = new HashMap<Object, String>();

	@Override
	public void put(int resourceId, int textId, String text) {
		Object key = doGetKey(resourceId, textId);
		doPut(key, text);
	}

	@Override
	public String get(int resourceId, int textId) {
		Object key = doGetKey(resourceId, textId);
		return doGet(key);
	}

	/**
	 * Puts the text that was retrieved using the given resource and text id pair into the
	 * repository. This method just stores the pair as given.
	 * 
	 * @param key
	 *            The resource and text id pair as returned by doGetKey()
	 * @param text
	 *            The text to store
	 */
	protected void doPut(Object key, String text) {
		lookUp.put(key, text);
	}

	/**
	 * Retrieves the text for the resource and text id pair that has been calculated with the given
	 * resource and text id.
	 * 
	 * @param key
	 *            The key that has been retrieved via doGetKey()
	 * @return The text for the combination of resorceId and textId
	 */
	protected String doGet(Object key) {
		return lookUp.get(key);
	}

	/**
	 * Generates a key to identify a resource and text id pair.
	 * <p>
	 * In this implementation, this method will return a map with one entry, where resourceId is the
	 * key and textId is the value.
	 * 
	 * @param resourceId
	 *            The identifier of the resource
	 * @param textId
	 *            The identifier of the text
	 * @return The key for the resource and text id pair
	 */
	protected Object doGetKey(int resourceId, int textId) {
		// Singleton maps compare by content, so (3, 7) and (3, 7) give equal keys while (7, 3)
		// gives a different one.
		return Collections.singletonMap(resourceId, textId);
	}
}
