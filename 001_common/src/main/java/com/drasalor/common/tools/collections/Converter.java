/*
 * Single-method interface that turns a value of type S into T.
 */
package com.drasalor.common.tools.collections;

public interface Converter<T, S> {
	T convert(S value);
}
