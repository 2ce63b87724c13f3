/*
 * Hands out one repository per locale. The first request for a locale builds it through
 * doCreateResourceRepository and caches it, and later requests for an equal locale get that same
 * instance.
 */
package com.drasalor.common.resource.repository;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultResourceRepositoryProvider implements CMResourceRepositoryProvider {

	private final Map<Locale, CMResourceRepository> lookUp = new ConcurrentHashMap<Locale, CMResourceRepository>();

	@Override
	public CMResourceRepository getRepository(Locale locale) {

		CMResourceRepository result = lookUp.get(locale);

		if (result == null) {
			synchronized (lookUp) {

				// The map is read again under the lock so that two threads which both missed above
				// do not each create and store their own repository.
				result = lookUp.get(locale);
				if (result == null) {
					result = doCreateResourceRepository(locale);
					lookUp.put(locale, result);
				}
			}
		}

		return result;
	}

	protected CMResourceRepository doCreateResourceRepository(Locale locale) {
		return new DefaultResourceRepository();
	}

}
