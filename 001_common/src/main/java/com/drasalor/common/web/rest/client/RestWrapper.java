/*
 * Builds JAX-RS requests against one base URL and runs GET, POST, PUT, PATCH and DELETE calls,
 * turning the status family of each response into a read entity, a null result or an exception.
 * The convenience overloads build an Invocation.Builder through getWebResourceBuilder, add the
 * default Accept types, and pass it to the overload taking a builder. That overload calls the
 * static callHttpMethod. Request bodies are always wrapped as XML entities. The static
 * logNonErrorResponse flag is shared by every instance and by direct callers of callHttpMethod.
 */
package com.drasalor.common.web.rest.client;

import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.web.rest.exceptions.RestException;
import com.drasalor.common.web.rest.exceptions.UnauthorizedException;
import com.drasalor.common.web.utils.UrlUtils;

import jakarta.ws.rs.HttpMethod;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.Invocation.Builder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Configuration;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.Response.Status.Family;
import jakarta.ws.rs.core.Response.StatusType;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class RestWrapper
{
	/**
	 * The base url for all rest calls
	 */
	protected final String baseUrl;

	/**
	 * The base headers stay the same in all requests
	 */
	private final Map<String, String> baseHeaders;

	/**
	 * The web target used as basis for web resource builders to create HTTP
	 * requests
	 */
	private final WebTarget webTarget;

	/**
	 * The default media types to be accepted by the server
	 */
	private final static String[] DEFAULT_MEDIA_TYPES = new String[]
		{ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON,
			MediaType.TEXT_PLAIN, MediaType.APPLICATION_OCTET_STREAM };

	/**
	 * Static, so one setting applies to all wrappers; it is read only in the success branch of
	 * callHttpMethod.
	 */
	private static boolean logNonErrorResponse = false;

	public RestWrapper(String baseUrl)
	{
		this(baseUrl, null, null);
	}

	public RestWrapper(String baseUrl, @Nullable String userAgent)
	{
		this(baseUrl, userAgent, null);
	}

	public RestWrapper(String baseUrl, @Nullable String userAgent, @Nullable Map<String, String> baseHeaders)
	{
		this(null, baseUrl, userAgent, baseHeaders);
	}

	/**
	 * A null config creates the client with default settings; the other constructors all end here.
	 */
	public RestWrapper(@Nullable Configuration config, String baseUrl, @Nullable String userAgent, @Nullable Map<String, String> baseHeaders)
	{
		SafeGuard.notEmptyString(baseUrl, "The base url must not be empty.");
		if(config == null)
		{
			// The target is built from the untrimmed baseUrl, so a trailing slash given by the
			// caller stays in real request URLs.
			this.webTarget = ClientBuilder.newClient().target(baseUrl);
		}
		else
		{
			this.webTarget = ClientBuilder.newClient(config).target(baseUrl);
		}

		// Copying into a new map keeps later changes to the caller's map out of requests, and
		// drops blank pairs: {"X-A":"1","X-B":" "} keeps only X-A.
		this.baseHeaders = new HashMap<>();
		if(null != baseHeaders)
		{
			for(Entry<String, String> entry : baseHeaders.entrySet())
			{
				if(StringUtils.isNotBlank(entry.getKey()) && StringUtils.isNotBlank(entry.getValue()))
				{
					this.baseHeaders.put(entry.getKey(), entry.getValue());
				}
			}
		}

		// Put after the copy, so it replaces a "User-Agent" entry from baseHeaders; keys are
		// case-sensitive, so a "user-agent" entry would stay alongside it.
		if(StringUtils.isNotBlank(userAgent))
		{
			this.baseHeaders.put("User-Agent", userAgent);
		}

		this.baseUrl = Strings.CS.removeEnd(baseUrl, "/");
	}

	/**
	 * Builds a web resource builder for the base url.
	 *
	 * @return The Builder for the web resource
	 */
	public Builder getWebResourceBuilder()
	{
		// The casts select the full three-argument overload, since a bare null would not pick one
		// overload unambiguously.
		return getWebResourceBuilder((Map<String, String>) null, (Collection<Cookie>) null, (String[]) null);
	}

	/**
	 * Builds a web resource builder for given path.
	 *
	 * @param additionalPaths Paths to be appended to the base url
	 *
	 * @return The Builder for the web resource
	 */
	public Builder getWebResourceBuilder(@Nullable String... additionalPaths)
	{
		return getWebResourceBuilder(null, null, additionalPaths);
	}

	/**
	 * Builds a web resource builder for given path and the provided query
	 * params.
	 *
	 * @param queryParams     The query params to be used for the resource
	 *                        builder
	 * @param additionalPaths Paths to be appended to the base url
	 *
	 * @return The Builder for the web resource
	 */
	public Builder getWebResourceBuilder(@Nullable Map<String, String> queryParams, @Nullable String... additionalPaths)
	{
		return getWebResourceBuilder(queryParams, null, additionalPaths);
	}

	/**
	 * Builds a web resource builder for given path and the provided cookies.
	 *
	 * @param cookies         The cookies to be used for the resource builder
	 * @param additionalPaths Paths to be appended to the base url
	 *
	 * @return The Builder for the web resource
	 */
	public Builder getWebResourceBuilder(@Nullable Collection<Cookie> cookies, @Nullable String... additionalPaths)
	{
		return getWebResourceBuilder(null, cookies, additionalPaths);
	}

	/**
	 * Builds a web resource builder for given path, the provided query params
	 * and cookies, adding the base headers.
	 *
	 * @param queryParams     The query params to be used for the resource
	 *                        builder
	 * @param cookies         The cookies to be used for the resource builder
	 * @param additionalPaths Paths to be appended to the base url
	 *
	 * @return The Builder for the web resource
	 */
	public Builder getWebResourceBuilder(@Nullable Map<String, String> queryParams, @Nullable Collection<Cookie> cookies, @Nullable String... additionalPaths)
	{
		WebTarget newTarget;
		// Null or empty paths reuse the shared target; path and queryParam return new WebTarget
		// instances, so the shared one is never changed by a request.
		if(null == additionalPaths || 0 == additionalPaths.length)
		{
			Logger.APPLICATION.trace("Creating a new web resource builder for base url:" + this.baseUrl);
			newTarget = this.webTarget;
		}
		else
		{
			// The segments are joined by UrlUtils.concat and appended below the base target.
			String relativeUrl = UrlUtils.concat(additionalPaths);
			Logger.APPLICATION.trace("Creating a new web resource builder for relative url:" + relativeUrl);
			newTarget = this.webTarget.path(relativeUrl);
		}

		if(null != queryParams)
		{
			Logger.APPLICATION.trace("Adding " + queryParams.size() + "query params to web resource builder");
			for(Entry<String, String> entry : queryParams.entrySet())
			{
				Logger.APPLICATION.trace("Query param " + entry.getKey() + "=" + entry.getValue());
				// The result must be reassigned because queryParam returns a new target; the map's
				// iteration order decides the order of the params.
				newTarget = newTarget.queryParam(entry.getKey(), entry.getValue());
			}
		}

		// Query params must be set on the target before request(); cookies and headers can only go
		// on the builder created here.
		Builder builder = newTarget.request();
		if(null != cookies)
		{
			Logger.APPLICATION.trace("Adding " + cookies.size() + " cookies to web resource builder");
			for(Cookie cookie : cookies)
			{
				Logger.APPLICATION.trace("Cookie " + cookie);
				builder.cookie(cookie);
			}
		}

		// Base headers are added after the cookies, on every builder, including ones the caller
		// later passes to the builder overloads.
		if(!this.baseHeaders.isEmpty())
		{
			Logger.APPLICATION.trace("Adding " + baseHeaders.size() + " base headers to web resource builder");
			for(Entry<String, String> entry : this.getBaseHeaders().entrySet())
			{
				Logger.APPLICATION.trace("Header " + entry.getKey() + ":" + entry.getValue());
				builder.header(entry.getKey(), entry.getValue());
			}
		}

		return builder;
	}

	public <T> T getEntity(Class<T> resultClass)
	{
		return getEntity(resultClass, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T getEntity(Class<T> resultClass, String... additionalPaths)
	{
		// A null array is rejected here, while the builder overload treats null or empty paths as
		// the base URL.
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		return getEntity(resultClass, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T getEntity(Class<T> resultClass, Builder webResourceBuilder)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");
		// A resultClass is required, so any success other than 204 must carry a body or
		// RestException is thrown; a 204 yields null.
		return callHttpMethod(null, resultClass, webResourceBuilder, HttpMethod.GET).getEntity();
	}

	public void postEntity(Object entityToPost)
	{
		this.postEntity(entityToPost, null, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	/**
	 * Overloads without a result class pass null, so the call returns no entity even if the server
	 * sends one.
	 */
	public <T> T postEntity(Object entityToPost, Class<T> resultClass)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");

		return postEntity(entityToPost, resultClass, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public void postEntity(Object entityToPost, String... additionalPaths)
	{
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		this.postEntity(entityToPost, null, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T postEntity(Object entityToPost, Class<T> resultClass, String... additionalPaths)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		return postEntity(entityToPost, resultClass, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T postEntity(Object entityToPost, @Nullable Class<T> resultClass, Invocation.Builder webResourceBuilder)
	{
		SafeGuard.notNull(entityToPost, "The entity to post must not be null!");
		// With a null resultClass callHttpMethod never reads the body, so null is returned.
		return callHttpMethod(Entity.xml(entityToPost), resultClass, webResourceBuilder, HttpMethod.POST).getEntity();
	}

	public void putEntity(Object entityToPut)
	{
		this.putEntity(entityToPut, null, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T putEntity(Object entityToPut, Class<T> resultClass)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");

		return putEntity(entityToPut, resultClass, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public void putEntity(Object entityToPut, String... additionalPaths)
	{
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		this.putEntity(entityToPut, null, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T putEntity(Object entityToPut, Class<T> resultClass, String... additionalPaths)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		return putEntity(entityToPut, resultClass, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T putEntity(Object entityToPut, @Nullable Class<T> resultClass, Invocation.Builder webResourceBuilder)
	{
		SafeGuard.notNull(entityToPut, "The entity to put must not be null!");
		HttpResponse<T> httpResponse = callHttpMethod(Entity.xml(entityToPut), resultClass, webResourceBuilder, HttpMethod.PUT);

		// Without a result class null is returned; otherwise it is the entity read by
		// callHttpMethod.
		return null == resultClass ? null : httpResponse.getEntity();
	}

	public void patchEntity(Object entityToPatch)
	{
		this.patchEntity(entityToPatch, null, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T patchEntity(Object entityToPatch, Class<T> resultClass)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");

		return patchEntity(entityToPatch, resultClass, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public void patchEntity(Object entityToPatch, String... additionalPaths)
	{
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		this.patchEntity(entityToPatch, null, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T patchEntity(Object entityToPatch, Class<T> resultClass, String... additionalPaths)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		return patchEntity(entityToPatch, resultClass, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T patchEntity(Object entityToPatch, @Nullable Class<T> resultClass, Invocation.Builder webResourceBuilder)
	{
		SafeGuard.notNull(entityToPatch, "The entity to patch must not be null!");
		// Same flow as PUT, only the method name sent differs.
		HttpResponse<T> httpResponse = callHttpMethod(Entity.xml(entityToPatch), resultClass, webResourceBuilder, "PATCH");

		return null == resultClass ? null : httpResponse.getEntity();
	}

	public void delete()
	{
		// The cast selects the (Class, Builder) overload instead of the String varargs one.
		delete((Class<?>) null, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public void delete(String... additionalPaths)
	{
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		delete((Class<?>) null, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T delete(Class<T> resultClass)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");

		return delete(resultClass, getWebResourceBuilder().accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T delete(Class<T> resultClass, String... additionalPaths)
	{
		SafeGuard.notNull(resultClass, "The result class must not be null!");
		SafeGuard.notNull(additionalPaths, "The relative path must not be null!");

		return delete(resultClass, getWebResourceBuilder(additionalPaths).accept(DEFAULT_MEDIA_TYPES));
	}

	public <T> T delete(@Nullable Class<T> resultClass, Builder webResourceBuilder)
	{
		// DELETE sends no body.
		HttpResponse<T> httpResponse = callHttpMethod(null, resultClass, webResourceBuilder, HttpMethod.DELETE);

		return null == resultClass ? null : httpResponse.getEntity();
	}

	public static <T> HttpResponse<T> callHttpMethod(@Nullable Object entityToSend, @Nullable Class<T> resultClass, Invocation.Builder webResourceBuilder, String httpMethod)
	{
		// A plain object is wrapped as XML; a null object sends the request without a body.
		return callHttpMethod(null == entityToSend ? null : Entity.xml(entityToSend), resultClass, webResourceBuilder, httpMethod);
	}

	public static <T> HttpResponse<T> callHttpMethod(@Nullable Entity<?> wrappedEntityToSend, @Nullable Class<T> resultClass, Invocation.Builder webResourceBuilder, String httpMethod)
	{
		SafeGuard.notNull(webResourceBuilder, "The web resource builder must not be null!");
		SafeGuard.notEmptyString(httpMethod, "A HTTP method must be provided!");

		T returnedEntity = null;

		Response response = null != wrappedEntityToSend ? webResourceBuilder.method(httpMethod, wrappedEntityToSend) : webResourceBuilder.method(httpMethod);
		// The context is built from the same builder after the call, only to describe the call in
		// log messages.
		String context = getCallContext(webResourceBuilder, httpMethod);

		StatusType statusInfo = response.getStatusInfo();
		Logger.APPLICATION.trace("Http call of [" + httpMethod + "] returned status [" + statusInfo.getStatusCode() + " " + statusInfo.getReasonPhrase() + "]");
		// Bodies that are not read below are buffered, which consumes the stream and releases the
		// connection while keeping the entity readable from the response.
		if(null == resultClass || (Family.SUCCESSFUL != statusInfo.getFamily() && Family.OTHER != statusInfo.getFamily()))
		{
			// For example: no resultClass with 200 gives buffered; resultClass with 404 gives
			// buffered for the exception; resultClass with 200 is not buffered, because readEntity
			// below consumes it.
			response.bufferEntity();
		}
		// Informational and redirection families reach the default branch, so they return no
		// entity even when a resultClass is given.
		switch(statusInfo.getFamily())
		{
			case SUCCESSFUL:
			case OTHER:
				if(isLogNonErrorResponse())
				{
					Logger.APPLICATION.log(getHttpResponseMsg(response, context));
				}

				// For example, a 200 with an empty body and resultClass String throws
				// RestException, while a 204 returns a null entity without checking.
				if(Status.NO_CONTENT.getStatusCode() != response.getStatus())
				{
					// Without a result class a body is only buffered above.
					if(response.hasEntity() && null != resultClass)
					{
						returnedEntity = response.readEntity(resultClass);
						Logger.APPLICATION.trace("Got entity " + returnedEntity);
					}
					else if(null != resultClass)
					{
						String msg = "No entity received, but an entity of type " + resultClass.getName() + " has been expected!";
						Logger.APPLICATION.error(msg);
						throw new RestException(msg);
					}
				}
				break;
			// Every client error ends in an exception; only the log level and exception type vary.
			case CLIENT_ERROR:
				// A forbidden status is reported as unauthorized
				if(Status.FORBIDDEN.getStatusCode() == response.getStatus())
				{
					throw new UnauthorizedException(response);
				}

				// A 404 is logged at normal level, all other client errors at error level.
				if(response.getStatus() == Status.NOT_FOUND.getStatusCode())
				{
					Logger.APPLICATION.log(getHttpResponseMsg(response, context));
				}
				else
				{
					Logger.APPLICATION.error(getHttpResponseMsg(response, context));
				}
				throw new RestException(response);
			case SERVER_ERROR:
				Logger.APPLICATION.error(getHttpResponseMsg(response, context));
				throw new RestException(response);
			default:
				Logger.APPLICATION.info("Skipping entity extraction for status code family " + statusInfo.getFamily() + "!");
				break;
		}

		// Reached only for SUCCESSFUL, OTHER and the families of the default branch.
		return new HttpResponse<>(returnedEntity, response);
	}

	public static String getCallContext(Invocation.Builder webResourceBuilder, String httpMethod)
	{
		// build creates the Invocation without sending it; its toString serves as the context,
		// with the method name as the fallback.
		Invocation invocation = webResourceBuilder.build(httpMethod);
		return null != invocation ? invocation.toString() : httpMethod;
	}

	public static String getHttpResponseMsg(Response response, String context)
	{
		// A null family is reported as OTHER. For example, a 404 with context "c" gives
		// "HTTP/CLIENT_ERROR error code:404 occurred with context:c".
		final Family family = null != response.getStatusInfo().getFamily() ? response.getStatusInfo().getFamily() : Family.OTHER;
		final boolean isError = Family.CLIENT_ERROR.equals(family) || Family.SERVER_ERROR.equals(family);
		// A blank context is reported as "none".
		final String callContext = StringUtils.isNotBlank(context) ? context : "none";
		final String msg = "HTTP/{0} " + (isError ? "error" : "response") + " code:{1} occurred with context:{2}";
		return MessageFormat.format(msg, family.name(), response.getStatus(), callContext);
	}

	public static boolean isLogNonErrorResponse()
	{
		return logNonErrorResponse;
	}

	public static void setLogNonErrorResponse(boolean logNonErrorResponse)
	{
		RestWrapper.logNonErrorResponse = logNonErrorResponse;
	}

	/**
	 * Returns the base URL with one trailing slash removed, not the string the target was built
	 * from.
	 */
	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	public Map<String, String> getBaseHeaders()
	{
		// A read-only view over the headers built in the constructor; callers cannot add headers
		// through it.
		return Collections.unmodifiableMap(this.baseHeaders);
	}
}
