/*
 * Wraps a failed client-side call as an unchecked exception whose API error is
 * REMOTE_CLIENT_ERROR. The response constructor keeps the JAX-RS Response and builds the message
 * from it. The message constructor keeps none, so getResponse returns null and getErrorType
 * returns UNDEFINED.
 */
package com.drasalor.common.web.rest.exceptions;

import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.web.utils.RestClientUtils;

import jakarta.ws.rs.core.Response;

/**
 * Rest Exception.
 * <p>
 * This exceptions is used to wrap and provide access to a {@link Response} object from the client side.
 *
 */
public class RestException extends RuntimeException implements IApiException
{
  @Nullable
  private final Response response;
  public static final String LAGO_ERROR_TYPE_HEADER = "X-LAGO-Error-Type";

  public RestException( final Response response )
  {
    // The message comes from the body, or from "status: reason" when the body is unusable.
    super( RestClientUtils.extractResponseMessage( response ) );
    this.response = response;
  }

  public RestException( final String message )
  {
    super( message );
    this.response = null;
  }

  @Nullable
  public Response getResponse()
  {
    return this.response;
  }

  @Override
  public EApiError getApiError()
  {
    return EApiError.REMOTE_CLIENT_ERROR;
  }

  public ErrorType getErrorType()
  {
    if ( this.response == null )
    {
      return ErrorType.UNDEFINED;
    }
    String errorTypeHeader = this.response.getHeaderString( LAGO_ERROR_TYPE_HEADER );
    ErrorType retValue = ErrorType.getEnum( errorTypeHeader );
    // A null from getEnum becomes UNDEFINED, so this method never returns null.
    return retValue != null ? retValue : ErrorType.UNDEFINED;
  }
}
