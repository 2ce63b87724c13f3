package com.drasalor.common.web.rest.exceptions;

import jakarta.ws.rs.core.Response;

/**
 * is thrown if the client could not do the call caused by missing rights.
 *
 */
public class UnauthorizedException extends RestException
{
  public UnauthorizedException( final Response response )
  {
    super( response );
  }

  public UnauthorizedException( final String message )
  {
    super( message );
  }

  /**
   * Gives 401 instead of the 500 of REMOTE_CLIENT_ERROR.
   */
  @Override
  public EApiError getApiError()
  {
    return EApiError.UNAUTHORIZED;
  }
}
