package com.drasalor.common.tools.nls;

import com.drasalor.common.tools.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Subclasses supply entries only through getResEntries; getContents is final.
 */
public abstract class ResBundle extends ListResourceBundle implements IResBundle {

  /**
   *
   * @param bundleClass of bundle to access
   * @return the resource bundle instance containing bundle information
   * @throws MissingResourceException if bundle could not be accessed
   */
  public static ResBundle getResBundle(Class bundleClass) {
    // The class name serves as the base name, with that class's loader.
    return getResBundle(bundleClass.getName(), bundleClass.getClassLoader());
  }

  /**
   *
   * @param basename of bundle to access
   * @param loader to use for accessing resources
   * @return the resource bundle instance containing bundle information
   * @throws MissingResourceException if bundle could not be accessed
   */
  public static ResBundle getResBundle(String basename, ClassLoader loader) {
    // A bundle found that is not a ResBundle, such as a properties bundle, makes this cast fail.
    return (ResBundle) ResourceBundle.getBundle(basename, Locale.getDefault(), loader);
  }

  /**
   *
   * @param basename of bundle to access
   * @param locale of bundle to access
   * @return the resource bundle instance containing bundle information
   * @throws MissingResourceException if bundle could not be accessed
   */
  public static ResBundle getResBundle(String basename, Locale locale) {
    return (ResBundle) ResourceBundle.getBundle(basename, locale);
  }

  /**
   * Contents will be derived from {@link #getResEntries()}
   *
   * @throws java.lang.NullPointerException
   */
  @Override
  protected final Object[][] getContents() throws NullPointerException {
    Object[][] contents;

    // ListResourceBundle loads these contents lazily; getEntry calls getResEntries again on every
    // check.
    ResEntry[] resEntries = getResEntries();
    if (resEntries == null) {
      // Fails early with an explanatory message instead of a bare null access.
      throw new NullPointerException("Error in resource bundle definition. Bundle content is missing.");
    } else {
      contents = new Object[resEntries.length][2];
      for (int i = 0; i < resEntries.length; i++) {
        // Stored under the key's value() string; a null entry or key fails here, and
        // ListResourceBundle rejects null values when loading.
        contents[i][0] = resEntries[i].key.value();
        contents[i][1] = resEntries[i].value;
      }
    }

    return contents;
  }

  /**
   * Retrieve key and value object pairs. The actual contents of the bundle.
   *
   * @return array of pair of resource key and resource instance. Key is of
   * specific {@link ResKeyEnum resource key enumeration} type. Object can by of
   * any type. In most cases you will use text values only.
   */
  protected abstract ResEntry[] getResEntries();

  /**
   * Create map entry consisting of {@link com.drasalor.common.tools.nls.ResKeyEnum enum entry} and
   * an object. Objects should be of type {@link String} in order to provide
   * translated texts.
   *
   * @param key specific resource entry
   * @param object to store
   * @return key value pair
   */
  protected static ResEntry map(ResKeyEnum key, Object object) {
    return new ResEntry(key, object);
  }

  /**
   * Retrieve text from translation file
   *
   * @param key
   * @return text from resource bundle
   */
  @Override
  public final String getText(ResKeyEnum key) {
    // Non-String values throw ClassCastException; missing keys give "!" around the key.
    return (String) getObject(key);
  }

  /**
   * Get those keys that are inside {@code keys} but have no entry in this
   * bundle
   *
   * @param keys to check
   * @return missing keys
   */
  public ResKeyEnum[] getMissingEntries(ResKeyEnum[] keys) {
    // A null array is rejected; each key is checked against this bundle's own entries only.
    if (keys == null) {
      throw new IllegalArgumentException("keys to check are missing");
    }

    ResKeyEnum[] missing;

    List missingEntries = new ArrayList(keys.length);

    for (int i = 0; i < keys.length; i++) {
      // A present entry with a null value also counts as missing.
      if (getEntry(keys[i]) == null) {
        missingEntries.add(keys[i]);
      }
    }

    missing = (ResKeyEnum[]) missingEntries.toArray(new ResKeyEnum[missingEntries.size()]);

    return missing;
  }

  @Override
  public final Object getResource(ResKeyEnum key) {
    return getObject(key);
  }

  private Object getObject(ResKeyEnum key) {
    try {
      // Unlike getMissingEntries, this also searches parent bundles.
      return super.getObject(key.value());
    } catch (MissingResourceException e) {
      Logger.APPLICATION.error(e.getMessage());
    }

    return "!" + key + "!";
  }

  private Object getEntry(ResKeyEnum key) {
    // Linear scan that re-reads the entries on each call.
    ResEntry[] entries = getResEntries();
    for (int i = 0; i < entries.length; i++) {
      // Keys are compared by identity, not by value().
      if (entries[i].key == key) {
        return entries[i].value;
      }
    }

    return null;
  }
}
