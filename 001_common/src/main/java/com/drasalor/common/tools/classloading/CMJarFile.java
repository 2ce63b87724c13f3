package com.drasalor.common.tools.classloading;

import com.drasalor.common.tools.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Opens one jar and keeps its manifest and a class loader that includes it. If opening fails,
 * isJarFile is false and the manifest and loader may be null.
 */
public class CMJarFile {

  private final File file;
  private JarFile jar;
  private Manifest mf;
  private CMClassLoader cl;

  public CMJarFile(File file) {
    this.file = file;
    try {
      jar = new JarFile(this.file);
      // getManifest returns null for a jar without a manifest. The getAttribute methods then
      // return "".
      mf = jar.getManifest();
      // Each instance gets its own loader. Classes loaded through two instances for the same file
      // are therefore different Class objects.
      cl = new CMClassLoader();
      cl.addJAR(this.file);
    } catch (IOException e) {
      jar = null;
    }
  }

  /**
   * Gibt <code>true</code> zurueck wenn es sich bei der uebergebenen Datei um ein Jar Archiv handelt.
   * 
   * @return
   */
  public boolean isJarFile() {
    // False when the constructor could not open or read the file.
    return jar != null;
  }

  /**
   * Gibt den Wert dieser Eigenschaft im Manifest der Jar-Datei zurueck.
   * 
   * @param name
   * @return Wert oder "" wenn im Manifest nichts vorhanden oder das Manifest nicht geladen werden konnte.
   */
  public String getAttribute(String name) {
    return getAttribute(new Attributes.Name(name));
  }

  /**
   * Gibt den Wert dieser Eigenschaft im Manifest der Jar-Datei zurueck.
   * 
   * @param name
   * @return Wert oder "" wenn im Manifest nichts vorhanden oder das Manifest nicht geladen werden konnte.
   */
  public String getAttribute(Attributes.Name name) {
    String value = null;

    if (mf != null) {
      value = mf.getMainAttributes().getValue(name);
    }

    return value == null ? "" : value;
  }

  /**
   * Gibt den Wert dieser Eigenschaft im Manifest der Jar-Datei zurueck.
   * 
   * @param entry
   * @param name
   * @return Wert oder "" wenn im Eintrag des Manifest nichts vorhanden oder das Manifest nicht geladen werden konnte.
   */
  public String getAttribute(String entry, String name) {
    return getAttribute(entry, new Attributes.Name(name));
  }

  /**
   * Gibt den Wert dieser Eigenschaft im Manifest der Jar-Datei zurueck.
   * 
   * @param entry
   * @param name
   * @return Wert oder "" wenn im Eintrag des Manifest nichts vorhanden oder das Manifest nicht geladen werden konnte.
   */
  public String getAttribute(String entry, Attributes.Name name) {
    String value = null;

    if (mf != null) {
      // Looks up the manifest section named by entry; the result is null when that section is
      // absent.
      Attributes attributes = mf.getAttributes(entry);
      if (attributes != null) {
        value = attributes.getValue(name);
      }
    }

    return value == null ? "" : value;
  }

  /**
   * Gibt den ClassLoader fuer diese Jar-Datei zurueck.
   * 
   * @return
   */
  public ClassLoader getJarClassLoader() {
    // Null when the jar could not be opened.
    return cl;
  }

  /**
   * Erzeugt eine Instanz der angegebenen Klasse.
   * 
   * @param className
   * @return null wenn die Klasse nicht existiert, nicht instanziert werden kann oder java version nicht stimmt.
   */
  public Object newInstance(String className) {
    Object obj = null;

    if (isJarFile()) {
      try {
        Class<?> clazz = cl.loadClass(className);
        // Needs an accessible no-argument constructor. Only the caught failures become a null
        // result; anything else thrown while loading or constructing reaches the caller.
        obj = clazz.newInstance();
      } catch (ClassNotFoundException e) {
        Logger.APPLICATION.error(String.format("Class not found: %s", className), e);
      } catch (IllegalAccessException | InstantiationException e) {
        Logger.APPLICATION.error(String.format("Cannot create object: %s", className), e);
      } catch (UnsupportedClassVersionError e) {
        Logger.APPLICATION.error(String.format("Java version is not matching: %s", className), e);
      }
    }

    return obj;
  }

  /**
   * Erzeugt eine Instanz der angegebenen Klasse.
   * 
   * @param className
   * @param iface
   * @return null wenn die Klasse nicht existiert, nicht instanziert werden kann oder java version nicht stimmt.
   */
  @SuppressWarnings("unchecked")
  public <T> T newInstance(String className, Class<T> iface)
  {
    T ret = null;
    Object obj = newInstance(className);

    // The object is already constructed when the type check runs. A class that does not implement
    // iface still yields null.
    if ((obj != null) && iface.isAssignableFrom(obj.getClass())) ret = (T)obj;

    return ret;
  }
}
