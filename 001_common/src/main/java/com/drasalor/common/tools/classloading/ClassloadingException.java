/*
 * Checked exception for class loading failures; its constructors mirror Exception's message and
 * cause combinations.
 */
package com.drasalor.common.tools.classloading;

public class ClassloadingException
    extends Exception
{
  public ClassloadingException()
  {
  }

  public ClassloadingException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ClassloadingException(String message)
  {
    super(message);
  }

  public ClassloadingException(Throwable cause)
  {
    super(cause);
  }
}
