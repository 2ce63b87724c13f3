package com.drasalor.common.tools.resource;

import com.drasalor.common.debug.Debug;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

/**
 * Base for the bundles ResMgr loads. getStr and getObj never throw for a missing key; they log it
 * and return the key itself instead.
 */
public abstract class ListResource extends ListResourceBundle {

  /**
   * Retrieves a string value from the resource.
   *
   * @param aKey the resource's key
   * @return the resource string value if available, otherwise the resource's key
   */
  public final String getStr(String aKey) {
    try {
      return getString(aKey);
    } catch (MissingResourceException aExc) {
      printWarning(aKey);
      return aKey;
    }
  }

  /**
   * Retrieves an object from the resource.
   *
   * @param aKey the resource's key
   * @return the resource value if available, otherwise the resource's key
   */
  public final Object getObj(String aKey) {
    try {
      return getObject(aKey);
    } catch (MissingResourceException aExc) {
      printWarning(aKey);
      return aKey;
    }
  }

  /**
   * Provides the resource data. This should be implemented by resource implementors.
   */
  @Override
  protected abstract Object[][] getContents();

  /**
   * Reports through Debug, naming the key and the concrete bundle class so the missing entry can
   * be found.
   */
  private void printWarning(String aKey) {
    Debug.println("No resource found for key '" + aKey + "' in " + this.getClass().getName());
  }

}
