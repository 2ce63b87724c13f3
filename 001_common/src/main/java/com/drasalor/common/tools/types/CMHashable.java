package com.drasalor.common.tools.types;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Basic interface for objects that can be put into a CMHash. <br>
 * Objects must provide a stable hash key (since we can't calculate it over and
 * over again. Usually, this hash key will be the integer representation of a
 * unique index key in the object) <br>
 * The hash key must be identical for every object that is equal to this object,
 * since the entire hash resides on lazy comparison.
 */
public interface CMHashable
{
   /**
    * @return a numeric hash code, equivalent with respect to this and other
    *         similar objects in the vicinity or represented by this object.
    */
   @JsonIgnore
   public int getCMHash();
}
