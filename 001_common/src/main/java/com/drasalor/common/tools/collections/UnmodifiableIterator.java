/*
 * Base iterator whose remove always throws UnsupportedOperationException; subclasses supply
 * hasNext and next.
 */
package com.drasalor.common.tools.collections;

import java.util.Iterator;

public abstract class UnmodifiableIterator<T> implements Iterator<T> {
	/**
	 * Unsupported operation.
	 */
	@Override
	final public void remove() {
		throw new UnsupportedOperationException();
	}
}
