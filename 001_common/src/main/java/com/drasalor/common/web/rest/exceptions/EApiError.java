/*
 * Lists the API error kinds, each pairing a numeric API code with the JAX-RS HTTP status used for
 * it; codes run 0 to 8 in declaration order, while statuses repeat, so only the code tells kinds
 * apart.
 */
package com.drasalor.common.web.rest.exceptions;

import jakarta.ws.rs.core.Response;

public enum EApiError
{
  SUCCESS                 (                                       0, Response.Status.OK                  ),
  UNAUTHORIZED            (                                       1, Response.Status.UNAUTHORIZED        ),
  /**
   * LOCKED shares 401 with UNAUTHORIZED, so clients can tell them apart only by the API code 2.
   */
  LOCKED                  (                                       2, Response.Status.UNAUTHORIZED        ),
  ERROR                   (                                       3, Response.Status.INTERNAL_SERVER_ERROR),
  DUPLICATE_KEY           (                                       4, Response.Status.BAD_REQUEST         ),
  ILLEGAL_FIELD_VALUE     (                                       5, Response.Status.BAD_REQUEST         ),
  NOT_FOUND               (                                       6, Response.Status.NOT_FOUND           ),
  ENTITY_RELATIONSHIP     (                                       7, Response.Status.CONFLICT            ),
  /**
   * A failed call to a remote service maps to 500, the same status as ERROR.
   */
  REMOTE_CLIENT_ERROR     (                                       8, Response.Status.INTERNAL_SERVER_ERROR),
  ;

  private final int apiErrorCode;
  private final Response.Status httpStatusCode;

  private EApiError( final int apiErrorCode,
                     final Response.Status httpStatusCode )
  {
    this.apiErrorCode  = apiErrorCode;
    this.httpStatusCode = httpStatusCode;
  }

  public int getApiErrorCode()
  {
    return this.apiErrorCode;
  }

  public Response.Status getHttpStatusCode()
  {
    return this.httpStatusCode;
  }
}
