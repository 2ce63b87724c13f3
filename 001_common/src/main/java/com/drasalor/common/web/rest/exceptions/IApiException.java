package com.drasalor.common.web.rest.exceptions;

/**
 * API Exception that can be converted into a response easily.
 */
public interface IApiException
{
  /**
   * Forwards to the {@link EApiError} which is used to indicate the error
   *
   * @return the {@link EApiError} of this exception
   */
  public abstract EApiError getApiError();
}
