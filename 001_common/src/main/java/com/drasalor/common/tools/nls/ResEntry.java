package com.drasalor.common.tools.nls;

/**
 * Key and value object pairs
 */
public class ResEntry {

  /**
   * Package-private fields read directly by ResBundle; keys are matched by identity.
   */
  final ResKeyEnum key;
  final Object value;

  public ResEntry(ResKeyEnum key, Object value) {
    this.key = key;
    this.value = value;
  }
}
