/*
 * Returns its argument unchanged when non-null; otherwise throws a NullPointerException without a
 * message.
 */
package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.Nullable;

public final class Preconditions {

	private Preconditions() {
	}

	@SuppressWarnings("ConstantConditions")
	public static <T> T checkNotNull(@Nullable T in) {
		if (in == null) {
			throw new NullPointerException();
		}
		return in;
	}
}
