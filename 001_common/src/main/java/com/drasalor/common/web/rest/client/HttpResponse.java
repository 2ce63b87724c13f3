/*
 * Pairs the raw JAX-RS Response of a call with the entity read from it, which may be null; the
 * response itself is required.
 */
package com.drasalor.common.web.rest.client;

import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.exceptions.SafeGuard;

import jakarta.ws.rs.core.Response;

public class HttpResponse<T>
{
	@Nullable
	private final T entity;

	private final Response response;

	public HttpResponse(Response response)
	{
		this(null, response);
	}

	public HttpResponse(@Nullable T entity, Response response)
	{
		SafeGuard.notNull(response, "The response must not be null!");
		this.entity = entity;
		this.response = response;
	}

	/**
	 * Reports only whether an entity was read, not whether the underlying response carries a body.
	 */
	public boolean hasEntity()
	{
		return null != this.entity;
	}

	@Nullable
	public T getEntity()
	{
		return this.entity;
	}

	public Response getResponse()
	{
		return this.response;
	}

}
