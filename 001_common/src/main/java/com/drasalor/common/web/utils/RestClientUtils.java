/*
 * Turns a JAX-RS Response into a readable message. It tries the body as text, then the raw entity,
 * and falls back to the status code and reason when the text is blank, "null" or HTML.
 */
package com.drasalor.common.web.utils;

import com.drasalor.common.nullable.Nullable;
import com.drasalor.common.tools.exceptions.SafeGuard;

import jakarta.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public final class RestClientUtils
{
  private RestClientUtils()
  {
  }

  public static String extractResponseMessage( final Response response )
  {
    SafeGuard.notNull( response, "The response must not be null!" );

    String responseText = "";
    try
    {
      responseText = response.readEntity( String.class );
    }
    catch ( Exception e )
    {
      // If reading the body fails, the entity's string form is tried; a second failure leaves the
      // text empty, which the check below replaces.
      try
      {
        responseText = String.valueOf( response.getEntity() );
      }
      catch ( Exception e1 )
      {
        // ignore
      }
    }

    if ( !isValidResponseText( responseText ) )
    {
      final Response.StatusType status = response.getStatusInfo();
      // A 404 with no usable body gives "404: Not Found".
      responseText = status.getStatusCode() + ": " + status.getReasonPhrase();
    }

    return responseText;
  }

  public static boolean isValidResponseText( @Nullable final String responseText )
  {
    if ( StringUtils.isBlank( responseText ) ||
         "null".equalsIgnoreCase( responseText ) )
    {
      return false;
    }

    final String responseTextLowered = responseText.toLowerCase();
    if ( responseTextLowered.contains( "<html" ) )
    {
      return false;
    }

    return true;
  }
}
