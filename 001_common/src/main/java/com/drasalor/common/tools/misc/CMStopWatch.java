/*
 * Times laps in wall-clock milliseconds: construction or start() marks the start, and each println
 * prints the formatted elapsed time, prefixed by any non-empty message, then restarts.
 */
package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.format.CMTimeUnitFormat;

import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

public class CMStopWatch {

	private final PrintStream out;
	private long t0;

	public CMStopWatch(PrintStream out) {
		this.out = out;
		start();
	}

	public CMStopWatch() {
		this(System.out);
	}

	public void start() {
		// The start time is stored negated so println gets the elapsed time by adding: start 1000
		// and now 1250 give -1000 + 1250 = 250 ms.
		t0 = -System.currentTimeMillis();
	}

	public void println() {
		println(null);
	}

	public void println(String message) {
		final long d = t0 + System.currentTimeMillis();
		final String x = CMTimeUnitFormat.getInstance().format(d, TimeUnit.MILLISECONDS);
		out.println((StringTools.isEmpty(message) ? x : (message + ": " + x)));
		start();
	}
}
