/*
 * Wraps an object array given at construction and returns that same array reference.
 */
package com.drasalor.common.tools.misc.chunker;

/**
 * Abgrenzung der Modelle
 *
 */
public class ChunkData {

  private final Object[] objects;

  public ChunkData(Object[] objs) {
    this.objects = objs;
  }

  public Object[] getObjects() {
    return this.objects;
  }
}
