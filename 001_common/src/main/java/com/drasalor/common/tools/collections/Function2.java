package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.NonNullByDefault;

/**
 * <pre>
 * A 'lambda-like' function with 2 parameters that has a return value. 
 * </pre>
 *
 */
@NonNullByDefault(false)
public interface Function2<T0, T1, R> {
	/**
	 * NonNullByDefault(false) lifts the non-null default, so arguments and result may be null.
	 */
	R apply(T0 t0, T1 t1);
}
