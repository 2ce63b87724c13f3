package com.drasalor.common.tools.misc;

import java.util.Arrays;

/**
 * The class IntegerPool keeps Integer instances for int values so that they can be reused.<br>
 * The maintainer must decide when to clear this pool.<br>
 * This is made to reuse integer instances, so that no object instanciations occur<br>
 * <p>
 */
public final class IntegerPool {

    private final int maxSize;

    private int lastUsedEntryIndex;

    private Integer[] values;

    /**
     * maxSize caps growth only. The first array always has 50 slots, even when maxSize is smaller.
     */
    public IntegerPool( final int maxSize ) {
        this.maxSize = maxSize;
        lastUsedEntryIndex = -1;
        values = null;
    }


    /**
     * @param value
     * @return the pooled Integer instance for the given value
     */
    public Integer getInteger( final int value ) {
    	// this means getting an already existing object:
        for ( int i = 0; i <= lastUsedEntryIndex; i++ )
        	if ( values[ i ].intValue() == value )
        		return values[ i ];

        // this means initializing the values array: 
        if ( values == null ) {
        	// Lookup is a linear scan over the used entries. Equal values return the same instance
        	// until the pool is cleared.
        	values = new Integer[50];
        	lastUsedEntryIndex = -1;
        }
           
        // this means the values array has no free instances anymore, so let's allocate more memory:
        else
        {
        	// this means the whole possible memory has been used:
        	if ( lastUsedEntryIndex == values.length - 1 ) {
        		// The array grows in steps of 50 and is cleared completely once its length reaches
        		// maxSize. With maxSize 120 it grows 50 → 100 → 150, then clears when all 150
        		// slots are used.
        		if ( values.length >= maxSize )
        			clear();
     
        		// grow the array by 50 entries:
        		else
        		{
        			Integer[] tmp = new Integer[values.length+50];
        			System.arraycopy( values,0,tmp,0,values.length );
        			values = tmp;
        		}
        	}
        }

        // After clear() the index is -1, so the new value lands in slot 0.
        lastUsedEntryIndex++;
        values[ lastUsedEntryIndex ] = new Integer( value );
        return values[ lastUsedEntryIndex ];
    }

    public void clear() {
        lastUsedEntryIndex = -1;
        if ( values != null ) Arrays.fill( values, null );
    }

}
