package com.drasalor.common.tools.nls;

/**
 * Resources are looked up by ResKeyEnum keys rather than raw strings.
 */
public interface IResBundle {

  /**
   * Retrieve text from translation file
   *
   * @param key
   * @return text from resource bundle
   */
  public String getText(ResKeyEnum key);

  /**
   * Retrieve resource fom bundle
   *
   * @param key for resource that is requested
   * @return object for resource key
   */
  public Object getResource(ResKeyEnum key);
}
