package com.drasalor.common.web.utils;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains some utilities for handling REST urls.
 */
public final class UrlUtils
{
  private UrlUtils()
  {
  }

  /**
   * Concats all url parts with '/' and skips wrong '/' in between which would result in the double '//' in the url.
   *
   * @param parts
   *     the parts of the url to concat together, not only the domain parts, but also parameters can be added, but be
   *     aware, that a param starts with a '?' which should be in the first String
   *
   * @return the concatenated url
   */
  public static String concat( final List< String > parts )
  {
    // A null or empty list is rejected. Each part is checked before it is trimmed.
    SafeGuard.notEmptyCollection( parts, "The url parts must not be null!" );

    Logger.APPLICATION.trace( "Concatenating url of parts: " + parts );

    List< String > partList = new ArrayList<>( );
    for ( int i = 0; i < parts.size(); i++ )
    {
      String part = parts.get( i );

      SafeGuard.notEmptyString( part, "The part " + i + " must not be empty!" );

      // Trimming comes before the slash checks, so " /api" still loses its slash.
      part = part.trim();

      Logger.APPLICATION.trace( "Processing part: " + part );

      if ( 0 < i && part.startsWith( "/" ) )
      {
        // All parts which are no initial but the last ones cannot start with a '/'!
        part = part.substring( 1 );
      }
      if ( ( parts.size() - 1 ) > i && part.endsWith( "/" ) )
      {
        // All not last parts cannot have a trailing '/'
        part = part.substring( 0, part.length() - 1 );
      }

      Logger.APPLICATION.trace( "Processed part: " + part );

      partList.add( part );
    }

    final String concatenatedUrl = String.join( "/", partList );

    Logger.APPLICATION.trace( "Concatenated url:" + concatenatedUrl );

    return concatenatedUrl;
  }

  /**
   * Concats all url parts with '/' and skips wrong '/' in between which would result in the double '//' in the url.
   *
   * @param parts
   *     the parts of the url to concat together, not only the domain parts, but also parameters can be added, but be
   *     aware, that a param starts with a '?' which should be in the first String
   *
   * @return the concatenated url
   */
  public static String concat( final String... parts )
  {
    // A null or zero-length array is rejected before the list form is called.
    SafeGuard.notEmptyArray( parts, "The url parts must not be empty!" );

    return UrlUtils.concat( Arrays.asList( parts ) );
  }
}
