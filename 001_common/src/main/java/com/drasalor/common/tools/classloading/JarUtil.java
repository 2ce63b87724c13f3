/*
 * Loads a JDBC driver from jar files: loadDriver builds a new CMClassLoader for each call, with
 * this class's loader as parent, and adds every jar after checking that it is a regular file. It
 * then loads, initialises and instantiates the class through its no-argument constructor.
 */
package com.drasalor.common.tools.classloading;

import java.io.File;
import java.sql.Driver;

/**
 * Loads classes from jar files through a {@link CMClassLoader}.
 */
public final class JarUtil
{
  private JarUtil()
  {
  }

  /**
   * Loads and instantiates a JDBC driver class from the given jar files.
   */
  public static Driver loadDriver(String[] jarFileNames, String className) throws ClassloadingException
  {
    CMClassLoader loader = new CMClassLoader(JarUtil.class.getClassLoader());
    for (String jarFileName : jarFileNames)
    {
      File jar = new File(jarFileName);
      // All jars are checked before any class is loaded; the first missing one aborts with
      // ClassloadingException.
      if (!jar.isFile())
      {
        throw new ClassloadingException("Jar file not found: " + jarFileName);
      }
      loader.addJAR(jar);
    }
    try
    {
      // The true flag runs the class's static initialisers. A class that is not a Driver, or that
      // lacks an accessible no-argument constructor, ends in the catch below.
      return (Driver) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException | ClassCastException e)
    {
      throw new ClassloadingException("Can not load driver " + className, e);
    }
  }
}
