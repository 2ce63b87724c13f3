/*
 * Each call builds a thread named from the fixed prefix and a shared counter starting at 1, e.g.
 * pool-1, then pool-2. The counter is atomic, so concurrent calls never reuse a number.
 */
package com.drasalor.common.tools.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads "&lt;name&gt;-&lt;n&gt;" and sets their daemon flag.
 */
public class NamingThreadFactory implements ThreadFactory {

	private final String name;
	private final boolean daemon;
	private final AtomicInteger count = new AtomicInteger();

	public NamingThreadFactory(String name, boolean daemon) {
		this.name = name;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
		thread.setDaemon(daemon);
		return thread;
	}
}
