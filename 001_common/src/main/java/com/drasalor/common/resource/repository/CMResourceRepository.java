package com.drasalor.common.resource.repository;

/**
 * Represents a repository for <b>i</b>dentifer <b>d</b>riven <b>t</b>ext <b>t</b>ransport (idtt)
 * properties for a specific locale.
 */
public interface CMResourceRepository {

	/**
	 * Stores the text with the given resource identifier and text identifier. If the given resource
	 * identifier-text identifier combination already exists, the text ist overwritten.
	 * 
	 * @param resourceId
	 *            The identifier of the resource as defined in the project
	 * @param textId
	 *            The identifier of the text as defined in the project
	 * @param text
	 *            The text to store.
	 */
	void put(int resourceId, int textId, String text);

	/**
	 * Retrieves the text with the given resource- and text identifier
	 * 
	 * @param resourceId
	 *            The identifier of the resource as defined in the project
	 * @param textId
	 *            The identifier of the text as defined in the project
	 * 
	 * @return The text with the given resource identifier and text identifier. If the given
	 *         resource identifier-text identifier combination does not exist, null is returned.
	 */
	String get(int resourceId, int textId);
}
