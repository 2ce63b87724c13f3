package com.drasalor.common.tools.exceptions;

import com.drasalor.common.tools.dataset.DataSetKey;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * {@link RuntimeException} signaling that an operation tried to change an object which is in use.
 * 
 */
public class ObjectIsInUseException extends RuntimeException {

    private static final long serialVersionUID = -8885373534651462725L;

    // set of keys representing objects which are currently in use
    private final Collection<DataSetKey> objectKeys = new HashSet<>();

    /**
     * Constructor without objectKeys
     */
    public ObjectIsInUseException() {
        // The cast selects the varargs constructor with a null array, which leaves the key set
        // empty.
        this((DataSetKey[]) null);
    }

    /**
     * Constructor
     * 
     * @param objectKeys the DataSetKeys of the locked objects
     */
    public ObjectIsInUseException(final DataSetKey... objectKeys) {
        if (null != objectKeys) {
            // Keys go into a HashSet, so duplicates collapse and the given order is not kept.
            this.objectKeys.addAll(Arrays.asList(objectKeys));
        }
    }

    /**
     * @return a Collection of object keys from the objects which are locked
     * @see #objectKeys
     */
    public Collection<DataSetKey> getObjectKeys() {
        return objectKeys;
    }
}
