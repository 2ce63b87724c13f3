/*
 * Extends the field-indexed data set with a one-way read-only flag, a match against a key object
 * and cache metadata for ICacheable. setReadOnly only raises the flag, and assertIsWriteable is
 * the check that rejects changes once it is set. The cache limits are in milliseconds and can be
 * replaced through their setters.
 */
package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.cache.ICacheable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

public abstract class DataSet extends AbstractDataSet implements ICacheable
{
  /***************************************************************************
   *  Instance Data Attributes
   **************************************************************************/

  private boolean isReadOnly=false;

  /**
   * Stays at -1 until a subclass calls setVersion.
   */
  private int version=-1;

  /**
   * 30 * 60 * 1000 = 1,800,000 ms; the product fits in int before widening to long.
   */
  private long maxLifeTime=30 * 60 * 1000; // 30 min

  private long maxUnusedTime=20 * 60 * 1000; // 20 min

  /***************************************************************************
   *  Mutators
   **************************************************************************/

  @Override
  public final void setReadOnly()
  {
    // Nothing here clears the flag, so after this call every assertIsWriteable on this instance
    // throws; per the message, callers clone() to get a writable copy.
    this.isReadOnly=true;
  }

  @JsonIgnore
  public final boolean isReadOnly()
  {
    return isReadOnly;
  }

  protected final void assertIsWriteable() throws IllegalStateException
  {
    if(isReadOnly) throw new IllegalStateException("Trying to modify a write protected data set."
        +"Call clone() before modifying a 'read only' data set.");
  }


  /***************************************************************************
   *  Services - Valuation
   **************************************************************************/

  /**************************************************************************
   * Returns true if the data set defines at least one key field.
   *
   * @return
   *************************************************************************/
  public final boolean hasKey()
  {
    int[] keylist=getKeyList();
    // The inherited getKeyList returns an empty array, so a data set without its own key list
    // reports no key.
    return ((keylist != null) && (keylist.length > 0));
  }

  /**************************************************************************
   * Creates a data set key object instance.
   * 
   * @return
   *************************************************************************/
  public abstract DataSetKey createKeyObj();

  /**************************************************************************
   * Returns true if the key object matches this data set's table, key list
   * and key values.
   *
   * @param keyObj
   * @return
   *************************************************************************/
  public final boolean isKeyObj(DataSetKey keyObj)
  {
    if(keyObj == null) return false;
    if(!keyObj.getTabName().equals(getTabName())) return false;
    // Arrays.equals is order-sensitive, so the same key fields listed in another order do not
    // match.
    if(!Arrays.equals(keyObj.getKeyList(), getKeyList())) return false;
    int[] keys=getKeyList();
    for(int i=0;i < keys.length;i++) {
      if(!isFieldValueEqual(i, keyObj)) return false;
    }
    return true;
  }


  /***************************************************************************
   *  Base Interface Implementations
   **************************************************************************/

  protected void setVersion(int version)
  {
    this.version=version;
  }

  @Override
  @JsonIgnore
  public final Object getId()
  {
    // Delegates to createKeyObj on every call, so the id follows the current key values rather
    // than a stored copy.
    return createKeyObj();
  }

  @Override
  @JsonIgnore
  public int getVersion()
  {
    return version;
  }

  /***************************************************************************
   *  ICacheable Interface
   **************************************************************************/

  @Override
  @JsonIgnore
  public long getMaxLifeTime()
  {
    return maxLifeTime;
  }

  @Override
  public void setMaxLifeTime(long maxLifeTime)
  {
    this.maxLifeTime=maxLifeTime;
  }

  @Override
  @JsonIgnore
  public long getMaxUnusedTime()
  {
    return maxUnusedTime;
  }

  @Override
  public void setMaxUnusedTime(long maxUnusedTime)
  {
    this.maxUnusedTime=maxUnusedTime;
  }

}
