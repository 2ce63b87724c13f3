package com.drasalor.common.resource.repository;

import java.util.Locale;

/**
 * Represents a provider for REpositories.
 */
public interface CMResourceRepositoryProvider {

	/**
	 * Retrieves the resoure Repository for the given locale.
	 * 
	 * @param locale
	 *            The locale that specifies which repository to return.
	 * @return A resource repository for the given locale.
	 */
	CMResourceRepository getRepository(Locale locale);
}
