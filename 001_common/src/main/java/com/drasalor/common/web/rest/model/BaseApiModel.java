/*
 * Gives API models a JAXB root element with a list of link models; the list starts empty, can be
 * replaced through setLinks and grows through addLink, which rejects null links.
 */
package com.drasalor.common.web.rest.model;

import com.drasalor.common.tools.exceptions.SafeGuard;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Base api model for all objects.
 *
 */
@XmlRootElement
public class BaseApiModel
{
  //
  //  =========================================================================================================
  //   VARIABLES
  //  =========================================================================================================
  //

  private List< UriApiModel > links;

  //
  //  =========================================================================================================
  //   CONSTRUCTOR
  //  =========================================================================================================
  //

  public BaseApiModel()
  {
    this.links = new ArrayList<>();
  }

  //
  //  =========================================================================================================
  //   GETTER / SETTER
  //  =========================================================================================================
  //

  public List< UriApiModel > getLinks()
  {
    // Returns the stored list itself, so changes made by the caller show up in this object.
    return this.links;
  }

  public void setLinks( final List< UriApiModel > link )
  {
    // The given list is stored without copying, and later addLink calls append to it.
    this.links = link;
  }

  /**
   * Adds a link to the object for REST API resource
   */
  public void addLink( final UriApiModel link )
  {
    // Null links are refused before the list is touched.
    SafeGuard.notNull( link, "The link must not be null!" );
    this.links.add( link );
  }
}
