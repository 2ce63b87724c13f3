/*
 * Loads a ResourceBundle named after a given class, using that class's loader and either the
 * default or a given locale, and looks up entries by key. A missing key is logged and returns the
 * key wrapped in exclamation marks.
 */
package com.drasalor.common.tools.nls;

import com.drasalor.common.tools.logging.Logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class NLSBundle {

  private final ResourceBundle bundle;

  public NLSBundle(Class bundleAccessorClass) throws MissingResourceException {
    this(bundleAccessorClass, Locale.getDefault());
  }

  public NLSBundle(Class bundleAccessorClass, Locale locale) throws MissingResourceException {
    String bundleName = bundleAccessorClass.getName();
    ClassLoader classLoader = bundleAccessorClass.getClassLoader();
    this.bundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
  }

  public String getText(String key) {
    // The cast throws ClassCastException when the entry is not a String.
    return (String) getResource(key);
  }

  public Object getResource(String key) {
    try {
      return bundle.getObject(key);
    } catch (MissingResourceException e) {
      Logger.APPLICATION.error(e.getMessage());
    }

    return "!" + key + "!";
  }

}
