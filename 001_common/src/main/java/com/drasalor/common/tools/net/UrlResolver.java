package com.drasalor.common.tools.net;

import java.net.URL;

/**
 * Implementations return the input itself when nothing is left to resolve.
 */
public interface UrlResolver {

  /**
   * Resolve specified URL to a final URL
   *
   * @param url
   * @return given URL without doing anything else, if there is not more to do,
   * or resolved final URL
   */
  URL resolve(URL url);
}
