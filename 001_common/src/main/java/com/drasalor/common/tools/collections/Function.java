package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.Nullable;

/**
 * A function converting 'from' to 'to'. In case of null, subtype should provide the 'null
 * equivalent' according to the context if any.
 */
public interface Function<F, T> {
	/**
	 * Performs some functional action with the specified input object, returning a result (which
	 * itself might be <code>null</code>). There is no restriction on the input object; it may be
	 * <code>null</code>, or an instance exclusive to the requester, subject to documentation on the
	 * implementing class.
	 *
	 * @param obj an input object; we are always expecting same (non-null) type.
	 */
	@Nullable
	T apply(@Nullable F obj);
}
