/*
 * Models a REST link as a relation name, an href and an optional media type, with a Builder that
 * assembles the href. The builder collects path parts in order and query parameters by name, plus
 * a character set that defaults to UTF-8. Build joins the parts through UrlUtils.concat,
 * URL-encodes each parameter name and value with that set, and appends them after '?'. Each
 * builder setter checks its input and returns the same builder, so calls chain. Build does not
 * change the builder's state, so it can be called more than once.
 */
package com.drasalor.common.web.rest.model;

import com.drasalor.common.exceptions.ApplicationCommonException;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.web.utils.UrlUtils;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * REST Resource URI with its relation and optionally its type.
 *
 */
@XmlRootElement
@XmlType( propOrder = { "rel", "href", "type" } )
public class UriApiModel
{
  //
  //  =========================================================================================================
  //   VARIABLES
  //  =========================================================================================================
  //

  private String rel;
  private String href;
  private String type;

  //
  //  =========================================================================================================
  //   CONSTRUCTOR
  //  =========================================================================================================
  //

  // This constructor must exist.
  public UriApiModel()
  {
    // JAXB needs a no-argument constructor to create instances when unmarshalling; all three
    // properties start as null and are then filled through the setters.
    this( null, null, null );
  }

  public UriApiModel( final String rel, final String href )
  {
    // Leaves type null, since it is the optional part of a link.
    this( rel, href, null );
  }

  public UriApiModel( final String rel, final String href, final String type )
  {
    this.rel = rel;
    this.href = href;
    this.type = type;
  }

  //
  //  =========================================================================================================
  //   GETTER / SETTER
  //  =========================================================================================================
  //

  /**
   * Gets the rel
   *
   * @return the rel property
   */
  @XmlAttribute
  public String getRel()
  {
    return rel;
  }

  /**
   * Sets the rel
   *
   * @param rel
   *     the value to set
   */
  public void setRel( String rel )
  {
    this.rel = rel;
  }

  /**
   * Gets the href
   *
   * @return the href property
   */
  @XmlAttribute
  public String getHref()
  {
    return href;
  }

  /**
   * Sets the href
   *
   * @param href
   *     the value to set
   */
  public void setHref( String href )
  {
    this.href = href;
  }

  /**
   * Gets the type
   *
   * @return the type property
   */
  @XmlAttribute
  public String getType()
  {
    return type;
  }

  /**
   * Sets the type
   *
   * @param type
   *     the value to set
   */
  public void setType( String type )
  {
    this.type = type;
  }

  //
  //  =========================================================================================================
  //   INNER CLASSES
  //  =========================================================================================================
  //

  /**
   * Builder of the {@link UriApiModel}
   */
  public static class Builder
  {
    //
    //  =======================================================================================================
    //   VARIABLES
    //  =======================================================================================================
    //

    private final String rel;
    private List< String > pathParts;
    private Map< String, String > pathParams;
    private String type;
    private String characterSet;

    //
    //  =======================================================================================================
    //   CONSTRUCTOR
    //  =======================================================================================================
    //

    public Builder()
    {
      // This form skips the rel check, so links built from it carry a null rel.
      this.rel = null;
      this.pathParts = new ArrayList<>();
      // LinkedHashMap keeps parameters in the order they were first added; setting a name again
      // replaces its value but keeps its place.
      this.pathParams = new LinkedHashMap<>();
      this.type = null;
      // Stored as a name because build passes a charset name to URLEncoder.encode.
      this.characterSet = StandardCharsets.UTF_8.name();
    }

    public Builder( final String rel )
    {
      SafeGuard.notEmptyString( rel, "The rel name must not be empty!" );
      this.rel = rel;
      this.pathParts = new ArrayList<>();
      this.pathParams = new LinkedHashMap<>();
      this.type = null;
      this.characterSet = StandardCharsets.UTF_8.name();
    }

    //
    //  =======================================================================================================
    //   IMPLEMENTATION
    //  =======================================================================================================
    //

    public Builder type( final String theType )
    {
      SafeGuard.notEmptyString( theType, "The type must not be empty!" );

      this.type = theType;
      return this;
    }

    public Builder path( final int pathPart )
    {
      return this.path( String.valueOf( pathPart ) );
    }

    public Builder path( final long pathPart )
    {
      return this.path( String.valueOf( pathPart ) );
    }

    public Builder path( final double pathPart )
    {
      // Uses Double's text form, so 2 becomes "2.0" and very large or small values appear in
      // exponent form such as "1.0E10".
      return this.path( String.valueOf( pathPart ) );
    }

    public Builder path( final String pathPart )
    {
      // Empty parts are refused here; UrlUtils.concat also trims each part and strips slashes at
      // the joins.
      SafeGuard.notEmptyString( pathPart, "The path part must not be empty!" );

      this.pathParts.add( pathPart );
      return this;
    }

    public Builder param( final String name, final String value )
    {
      SafeGuard.notEmptyString( name, "The param name must not be empty!" );
      SafeGuard.notEmptyString( value, "The param value must not be empty!" );

      this.pathParams.put( name, value );
      return this;
    }

    public Builder param( final String name, final int value )
    {
      return this.param( name, String.valueOf( value ) );
    }

    public Builder param( final String name, final boolean value )
    {
      // Booleans become "true" or "false".
      return this.param( name, String.valueOf( value ) );
    }

    public Builder param( final String name, final long value )
    {
      return this.param( name, String.valueOf( value ) );
    }

    public Builder param( final String name, final double value )
    {
      return this.param( name, String.valueOf( value ) );
    }

    public Builder characterSet( final String newCharacterSet )
    {
      // Only emptiness is checked here. An unknown name fails later, in build, when
      // URLEncoder.encode throws UnsupportedEncodingException, and it never fails if no parameter
      // was added.
      SafeGuard.notEmptyString( newCharacterSet, "The character set must not be empty!" );

      this.characterSet = newCharacterSet;
      return this;
    }

    public Builder characterSet( final Charset newCharacterSet )
    {
      SafeGuard.notNull( newCharacterSet, "The character set must not be null!" );

      // Delegates through the name so both overloads store the same form.
      return this.characterSet( newCharacterSet.name() );
    }

    /**
     * Builds the {@link UriApiModel} with all given attributes.
     *
     * @return the new {@link UriApiModel} object
     */
    public UriApiModel build()
    {
      // Collects the encoded query string; it stays empty when no parameter was added, and then no
      // '?' is appended.
      final StringBuilder sb = new StringBuilder();

      for ( Map.Entry< String, String > entry : this.pathParams.entrySet() )
      {
        // An '&' goes before every pair but the first.
        if ( 0 < sb.length() )
        {
          sb.append( '&' );
        }
        try
        {
          // URLEncoder uses form encoding, so for param("q", "a b") and param("n", 5) the query
          // becomes "q=a+b&n=5".
          sb.append( MessageFormat.format( "{0}={1}",
              URLEncoder.encode( entry.getKey(), this.characterSet ),
              URLEncoder.encode( entry.getValue(), this.characterSet ) ) );
        }
        catch ( UnsupportedEncodingException e )
        {
          // The checked encoding error is rethrown unchecked, so build declares no exception.
          throw new ApplicationCommonException( e );
        }
      }

      // At least one path part is needed, since UrlUtils.concat rejects an empty list; for
      // path("api/").path("/users").path(5) the joined path is "api/users/5".
      String url = UrlUtils.concat( this.pathParts );
      if ( 0 < sb.length() )
      {
        // With the parameters above, the href becomes "api/users/5?q=a+b&n=5".
        url = MessageFormat.format( "{0}?{1}", url, sb );
      }

      // Type stays null unless type(...) was called.
      return new UriApiModel( this.rel, url, this.type );
    }
  }
}
