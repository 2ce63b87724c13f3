/*
 * URL class loader whose URL list can grow at runtime through the public addURL and addJAR, so
 * jars can be attached after creation.
 */
package com.drasalor.common.tools.classloading;

import com.drasalor.common.tools.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Classloader, der ein beliebiges Jar ueber addJAR einbinden kann.
 */
public class CMClassLoader extends URLClassLoader
{
  private final static URL[] NONE = new URL[0];

  /**
   * Copies the parent's URLs only when the parent is a URLClassLoader; any other parent
   * contributes an empty array.
   */
  private static URL[] getURLs(ClassLoader cl)
  {
    URL[] urls = NONE;

    if (cl instanceof URLClassLoader)
    {
        urls = ((URLClassLoader)cl).getURLs();
    }

    return urls;
  }

  /**
   * Erstellt einen URL-Loader, der den ClassLoader dieser Klasse als Parent verwendet.
   */
  public CMClassLoader()
  {
      this(CMClassLoader.class.getClassLoader());
  }

  public CMClassLoader(ClassLoader parent)
  {
    this(getURLs(parent), parent);
  }

  public CMClassLoader(URL[] urls, ClassLoader parent)
  {
    super(urls, parent);
  }

  @Override
  public void addURL(URL url)
  {
    super.addURL(url);
  }

  public void addJAR(File jar) {
    try
    {
      addURL(jar.toURI().toURL());
    }
    catch (MalformedURLException e)
    {
      // A malformed URL is only logged, and the jar is then not added.
      Logger.APPLICATION.error(e);
    }
  }
}
