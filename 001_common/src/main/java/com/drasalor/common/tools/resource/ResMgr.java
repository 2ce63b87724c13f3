package com.drasalor.common.tools.resource;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * A resource manager for various forms of resources.
 * 
 */
public class ResMgr {
  /** The suffix to be used for resource classes/bundles in a package */
  public static final String RES_APPENDIX = "Res";

  /** The name of the resource package */
  public static final String RES_PACKAGENAME = "resource";

  public static final Locale EMPTY_LOCALE = new Locale("");

  /**
   * Shared by all threads and used whenever a caller passes a null locale.
   */
  private static Locale defaultLocale = Locale.getDefault();

  /**
   * Sets the default locale.
   * 
   * @param locale the default locale to be used
   */
  public static void setDefaultLocale(Locale locale) {
    // Null resets to the JVM default rather than storing null, so getResource never hands a null
    // locale to getBundle.
    defaultLocale = locale != null ? locale : Locale.getDefault();
  }

  /**
   * Gets the default locale currently used for resources.
   * 
   * @return the default locale used for resources
   */
  public static Locale getDefaultLocale() {
    return defaultLocale;
  }

  /**
   * Builds the name of a resource bundle class for a given class.
   * 
   * @param className the name of the class to build the resource bundle name for
   * @return the name of the resource bundle for the given class
   */
  public static String getResourceBundleName(String className) throws MissingResourceException {
    // Finds the third dot and inserts the resource package there. For example,
    // "com.drasalor.common.pkg.Cls" gives "com.drasalor.common.resource.pkg.ClsRes". A name
    // with fewer than three dots throws MissingResourceException.
    int iDot = 0;
    for (int i = 0; i < 3 && iDot != -1; i++) {
      if (iDot != -1) {
        iDot = className.indexOf('.', iDot + 1);
      }
    }
    if (iDot <= 0) {
      throw new MissingResourceException("Can't load resource bundle for class '" + className
          + "'. Make sure to follow the package name convention 'domain.company.*'.", className,
          null);
    }
    return className.substring(0, iDot + 1) + RES_PACKAGENAME + className.substring(iDot) + RES_APPENDIX;
  }

  // //////////////////////////////////////////////////////
  // Resoruce Class/Bundle
  // //////////////////////////////////////////////////////
  /**
   * Gets the resource for a given object.
   * 
   * @param obj the object to get the resource for
   * @return the resource for the given object
   * @exception MissingResourceException
   */
  public static ListResource getResource(Object obj) throws MissingResourceException {
    // Looks up by the runtime class, so a subclass resolves to its own bundle, not its parent's.
    return getResource(obj.getClass(), null);
  }

  /**
   * Gets the resource for a given object and locale.
   * 
   * @param obj the object to get the resource for
   * @return the resource for the given object
   * @exception MissingResourceException
   */
  public static ListResource getResource(Object obj, Locale locale) throws MissingResourceException {
    return getResource(obj.getClass(), locale);
  }

  /**
   * Creates the resource for a given class. The resource is assumed to be in a 'resource' package
   * inserted after the first two package levels, with 'Res' appended to the class name, e.g.
   * <code>domain.company.pkg.ClassName</code> becomes
   * <code>domain.company.resource.pkg.ClassNameRes</code>. The resource is enforced to be derived
   * from {@link ListResource}.
   * 
   * @param cls the class to get the resource for
   * @return the resource for the given class
   * @exception MissingResourceException
   */
  public static ListResource getResource(Class cls) throws MissingResourceException {
    String resName = getResourceBundleName(cls.getName());
    return getResource(resName, null);
  }

  public static ListResource getResource(Class cls, Locale locale) throws MissingResourceException {
    String resName = getResourceBundleName(cls.getName());
    return getResource(resName, locale);
  }

  /**
   * Creates the resource for a given class. The resource is enforced to be derived from
   * {@link ListResource}.
   * 
   * @param className name of the class to get the resource for
   * @return the resource for the given class
   * @exception MissingResourceException
   */
  public static ListResource getResource(String className) throws MissingResourceException {
    return getResource(className, null);
  }

  public static ListResource getResource(String className, Locale locale) throws MissingResourceException {
    if (locale == null) {
      locale = getDefaultLocale();
    }
    // The cast makes the ListResource requirement binding. A bundle of any other type, such as one
    // built from a properties file, raises ClassCastException here.
    return (ListResource) ResourceBundle.getBundle(className, locale);
  }

  /**
   * Gets a 'value' for a given key. The value is assumed to be representable as a String.
   * 
   * @param obj the object to get the value for
   * @param resKey the key of the value within the object resource
   * @return the value associated to the given key
   * @exception MissingResourceException
   */
  public static String getStr(Object obj, String resKey) throws MissingResourceException {
    return getStr(obj, resKey, null);
  }

  /**
   * Gets a 'value' for a given key from a localized resource.
   * 
   * @param obj the object to get the value for
   * @param resKey the key of the value within the object resource
   * @param locale the locale of the resource to use
   * @return the value associated to the given key and locale
   * @exception MissingResourceException
   */
  public static String getStr(Object obj, String resKey, Locale locale)
      throws MissingResourceException {
    // A missing bundle throws here. A missing key inside the bundle does not throw;
    // ListResource.getStr returns the key.
    return getResource(obj, locale).getStr(resKey);
  }

  // //////////////////////////////////////////////////////
  // Images
  // //////////////////////////////////////////////////////

  /**
   * Gets an {@link ImageIcon} for a given package path.
   * 
   * @param ref object to be used as reference
   * @param name the name of the resource to be loaded by name
   * @return the corresponding image
   * @exception MalformedURLException
   * @exception MissingResourceException if loading the resource fails
   */
  public static ImageIcon getImageIcon(Object ref, String name) throws MalformedURLException {
    return getImageIcon(ref.getClass(), name);
  }

  /**
   * Gets an {@link ImageIcon} for a given package path.
   * 
   * @param clazz class to be used as reference
   * @param name the name of the resource to be loaded by name
   * @return the corresponding image
   * @exception MalformedURLException
   * @exception MissingResourceException if loading the resource fails
   */
  public static ImageIcon getImageIcon(Class clazz, String name) throws MalformedURLException,
      MissingResourceException {
    String pack = clazz.getPackage().getName();
    // Inserts "images" after the first two package segments, so package "com.drasalor.tools" gives
    // "com/drasalor/images/tools/<name>". A package with two segments or fewer has no match and is
    // used unchanged.
    pack = pack.replaceFirst("([^\\.]+\\.[^\\.]+\\.)", "$1images.");
    pack = pack.replace('.', '/');
    String imagePath = pack + '/' + name;
    // The path is resolved from the root of the class loader's search path, hence no leading
    // slash.
    ImageIcon image = loadImageIcon(clazz.getClassLoader(), imagePath);
    if (image == null)
      throw new MissingResourceException("Resource missing: " + name + "=" + imagePath, clazz
          .getName(), name);
    return image;
  }

  /**
   * Gets a localized {@link ImageIcon} for a given package path. The reference object/class is used
   * to localize the resource string calling getStr(). The content of the resource key imgKey is
   * assumed be an image resource name in the 'images' subpackage relative to the class. Since the
   * resource string itself should be localized, there's no need to pass a locale to this call.
   * 
   * @param imgKey the key for the image resource
   * @param ref object/class to be used as reference
   * @return an image icon
   * @exception MissingResourceException if loading the resource or resolving the imgKey fails
   * @exception MalformedURLException if the image URL is malformed
   */
  public static ImageIcon getLocalizedImageIcon(String imgKey, Object ref)
      throws MissingResourceException, MalformedURLException {
    return getLocalizedImageIcon(imgKey, ref, null);
  }

  /**
   * Gets a localized {@link ImageIcon} for a given package path. The reference object/class is used
   * to localize the resource string calling getStr(). The content of the resource key imgKey is
   * assumed be an image resource name in the 'images' subpackage relative to the class.
   * 
   * @param imgKey the key for the image resource
   * @param ref object/class to be used as reference
   * @param locale the locale to use for resolution
   * @return an image icon
   * @exception MissingResourceException if loading the resource or resolving the imgKey fails
   * @exception MalformedURLException if the image URL is malformed
   */
  public static ImageIcon getLocalizedImageIcon(String imgKey, Object ref, Locale locale)
      throws MissingResourceException, MalformedURLException {
    Class cls = ref instanceof Class ? (Class) ref : ref.getClass();
    ListResource res = getResource(cls, locale);
    // Uses getString, not getStr, so an absent key throws MissingResourceException instead of
    // yielding the key as an image path.
    String imagePath = res.getString(imgKey);
    // We don't adapt the URL to the reference, because the
    // resource string is supposed to contain something like images/xyz.gif.
    // Therefore we have to use a class loader rather than the reference object.
    ImageIcon image = loadImageIcon(cls.getClassLoader(), imagePath);
    if (image == null)
      throw new MissingResourceException("Resource missing: " + imgKey + "=" + imagePath, cls
          .getName(), imgKey);
    return image;
  }

  /**
   * Gets an {@link ImageIcon} for the given path. You may use images/myim.gif when passing a
   * relative path to this function.
   * 
   * @param classLoader the classloader to use - this should be the one of class you want to refer
   *        to - use object.getClass().getClassLoader()
   * @param path the path of the image, e.g. 'a/fixed/path/image.jpg'
   * @return the image creates from the image at the given url or null if none was found
   */
  public static ImageIcon loadImageIcon(ClassLoader classLoader, String path) {
    // ClassLoader.getResource returns null when nothing matches. That null is passed on so each
    // caller builds its own exception message.
    URL url = classLoader.getResource(path);
    return url != null ? new ImageIcon(url) : null;
  }

  public static InputStream getImageAsStream(Object ref, String name) {
    return getImageAsStream(ref.getClass(), name);
  }

  public static InputStream getImageAsStream(Class clazz, String name) {
    // Same path rule as getImageIcon. The stream is null when the image is absent, and the caller
    // must close it otherwise.
    String pack = clazz.getPackage().getName();
    ClassLoader baseloader = clazz.getClassLoader();
    pack = pack.replaceFirst("([^\\.]+\\.[^\\.]+\\.)", "$1images.");
    pack = pack.replace('.', '/');
    InputStream stream = baseloader.getResourceAsStream(pack + '/' + name);
    return stream;
  }
}
