package com.drasalor.common.tools.classloading;

import com.drasalor.common.tools.exceptions.SafeGuard;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration that describes how to load a JDBC driver.
 */
public class JDBCDriver
{
  /**
   * User-friendly name that will be used while the driver is displayed in the
   * gui. If null or empty the classname will be used.
   */
  private String name;

  /** The classname of the driver */
  private String className;

  /** The jarfilenames that must be in the classpath */
  private List jarFileNames = Collections.synchronizedList(new ArrayList());

  /**
   * Creates a JDBCDriver.
   * 
   * @param className The classname of the driver to load
   * @param jarFileNames A non-empty array of jarfilenames that must be in the
   *            classpath
   * @param name The name that is being displayed, can be null
   */
  public JDBCDriver(String className, String[] jarFileNames, String name)
  {
    // The order matters only in that each setter validates its own argument before assigning it.
    setName(name);
    setClassName(className);
    setJarFileNames(jarFileNames);
  }

  /**
   * @return Returns the className.
   */
  private String getClassName()
  {
    return className;
  }

  /**
   * @param className The className to set.
   */
  private void setClassName(String className)
  {
    // className must be non-null and non-empty before it is stored.
    SafeGuard.notNull(className, "classname may not be null");
    SafeGuard.notEmptyString(className, "classname may not be empty");
    this.className = className;
  }

  /**
   * @return Returns the jarFileNames.
   */
  private String[] getJarFileNames()
  {
    // Returns a fresh array, so callers cannot change the stored list through it.
    return (String[])(jarFileNames.toArray(new String[jarFileNames.size()]));
  }

  /**
   * @param jarFileNames The jarFileNames to set.
   */
  private void setJarFileNames(String[] jarFileNames)
  {
    SafeGuard.notNull(jarFileNames, "jarFileNames may not be null");
    // At least one jar name is required.
    SafeGuard.isTrue(jarFileNames.length > 0, "jarFileNames may not be empty");

    StringArrayComparator comparator = new StringArrayComparator();

    // The list is cleared and refilled only when the comparator reports a difference. The list
    // object itself is never replaced.
    if (comparator.compare((String[])(this.jarFileNames.toArray(new String[this.jarFileNames
        .size()])), jarFileNames) != 0)
    {
      this.jarFileNames.clear();
      // addAll copies the element references, so later writes to the caller's array do not reach
      // this list.
      this.jarFileNames.addAll(Arrays.asList(jarFileNames));
    }
  }

  /**
   * Returns the name to display in the gui; if no name is set returns the
   * classname.
   * 
   * @return Returns the name.
   */
  public String getDisplayName()
  {
    // A blank or whitespace-only name counts as unset.
    return (name == null || name.trim().isEmpty()) ? getClassName() : name;
  }

  /**
   * @param name The name to set.
   */
  private void setName(String name)
  {
    this.name = name;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object object)
  {
    // Object.equals here means the same instance.
    if (super.equals(object))
    {
      return true;
    }

    if (object == null)
    {
      return false;
    }

    // Exact class match, so a subclass instance never equals a JDBCDriver.
    if (getClass() != object.getClass())
    {
      return false;
    }

    return equalsJDBCDriver((JDBCDriver)object);
  }

  /**
   * Compares the class name and the jar file names; the display name is ignored.
   * 
   * @param that
   */
  public boolean equalsJDBCDriver(JDBCDriver that)
  {
    if (className == null && that.className != null)
    {
      return false;
    }

    if (className != null && !className.equals(that.className))
    {
      return false;
    }

    if (new StringArrayComparator().compare(getJarFileNames(), that
        .getJarFileNames()) != 0)
    {
      return false;
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // XOR makes the hash ignore the order of jar names, and two equal names cancel each other out.
    // Example: ["a.jar", "a.jar"] hashes the same as an empty list.
    int hashCode = 31;

    if (className != null)
    {
      hashCode ^= className.hashCode();
    }
    for (Iterator i = jarFileNames.iterator(); i.hasNext();)
    {
      Object jarFile = (Object)i.next();

      if (jarFile != null)
      {
        hashCode ^= jarFile.hashCode();
      }
    }

    return hashCode;
  }

  /**
   * Loads the driver class from the configured jar files.
   * 
   * @return the loaded driver
   */
  public Driver getDriver() throws ClassloadingException
  {
    return JarUtil.loadDriver(getJarFileNames(), getClassName());
  }

}
