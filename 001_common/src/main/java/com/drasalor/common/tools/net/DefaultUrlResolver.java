/*
 * Resolves a URL to itself by returning the given instance unchanged.
 */
package com.drasalor.common.tools.net;

import java.net.URL;

public class DefaultUrlResolver implements UrlResolver {

  @Override
  public URL resolve(URL url) {
    return url;
  }
}
