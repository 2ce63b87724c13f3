/*
 * Cache bag carrying one arbitrary payload, fixed at construction, alongside its ID.
 */
package com.drasalor.common.tools.cache;

/**
 * Default implementation; extend if more specific data-getters are required.
 *
 */
public class DefaultCacheBag extends CacheBag {

	private final Object payload;
	
	public DefaultCacheBag(ID id, Object payload) {
		super(id);
		this.payload = payload;
	}

	public final Object getPayload() {
		return this.payload;
	}
}
