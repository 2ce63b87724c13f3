/*
 * Each instance takes the next value of a JVM-wide AtomicInteger, so ids start at 1 and stay
 * unique even when cursors are created on several threads. Equality and hash rest on that number
 * alone.
 */
package com.drasalor.common.remotedb.client;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Id of a client cursor: each new instance takes the next number, so the server can tell the
 * cursors of one session apart.
 */
final class CursorId {

	private static final AtomicInteger nextId = new AtomicInteger();

	private final int id = nextId.incrementAndGet();

	public int intValue() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CursorId other && other.id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return Integer.toString(id);
	}
}
