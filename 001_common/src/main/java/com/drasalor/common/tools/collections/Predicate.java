/*
 * A single boolean test applied to one value that may be null.
 */
package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.Nullable;

public interface Predicate<S> {

	boolean apply(@Nullable S o);
}
