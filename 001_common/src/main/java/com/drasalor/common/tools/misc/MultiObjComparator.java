/*
 * Tracks whether all non-null objects passed to add equal the first one. Nulls are ignored, and
 * with nothing added isEqual stays true.
 */
package com.drasalor.common.tools.misc;

/**
 * Objects holder and comparator
 */
public class MultiObjComparator {

    private Object firstObj;
    private boolean equal = true;

    public void add(Object object) {
        // Once a mismatch is seen, further objects are ignored until clear.
        if (object != null && equal) {
            if (firstObj == null) {
                firstObj = object;
            } else {
                if (!object.equals(firstObj)) {
                    equal = false;
                }
            }
        }
    }

    public Object getFirstObject() {
        return firstObj;
    }

    public boolean isEqual() {
        return equal;
    }

    public void clear() {
        equal = true;
        firstObj = null;
    }


}
