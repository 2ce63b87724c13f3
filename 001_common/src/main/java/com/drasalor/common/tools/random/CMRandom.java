package com.drasalor.common.tools.random;

import java.security.SecureRandom;
import java.util.Random;

/** Standard Singleton Pattern fuer einen gemeinsamen {@link SecureRandom}. <br>
 * 
 */
public class CMRandom {

  private static Random r = null;

  private CMRandom() {
  };

  /** Standard Singleton Pattern. */
  public synchronized static Random get() {
    // Created on first call; synchronized so concurrent first calls share one instance.
    if (r == null) {
      r = new SecureRandom();
    }
    return r;
  }

}
