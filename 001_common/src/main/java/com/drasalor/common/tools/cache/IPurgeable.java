package com.drasalor.common.tools.cache;

/**
 * Public interface as a callback if an object needs to be cleaned from 
 * time to time (Cache, for example).
 * 
 */
public interface IPurgeable {
  /** Walks over all entries and clears those from the map which have become invalid for caching purposes.
   *  For this validity-tests you can extent or specify the actual interface implementation.
   */
  void purge();
}
