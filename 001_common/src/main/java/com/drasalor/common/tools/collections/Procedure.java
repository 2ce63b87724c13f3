package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.Nullable;

/**
 * Procedure as opposite to functions which do not return a value but cause side
 * effects via the transformed parameter
 *
 * @param <T>
 */
public interface Procedure<T> {

	/**
	 * Called once per element for its side effect; the argument may be null.
	 */
	void apply(@Nullable T in);
}
