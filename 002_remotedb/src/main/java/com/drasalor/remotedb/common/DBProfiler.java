package com.drasalor.remotedb.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the time spent per processing step while profiling is active. Steps: 0 whole request,
 * 1 to 6 the cursor commands, 7 to 10 the cursor tools.
 */
public class DBProfiler {
	private static final String[] CATEGORIES = { "Request", "Execute statement", "Execute procedure",
			"Execute procedure in/out", "Fetch", "End select", "Cancel", "Parse bindings", "Get column types", "Bind",
			"Get result column" };

	private static volatile boolean _bActive = false;
	private static final long[] _aTimes = new long[CATEGORIES.length];
	private static final long[] _aCounts = new long[CATEGORIES.length];

	private DBProfiler() {
	}

	public static boolean isActive() {
		return _bActive;
	}

	public static synchronized void add(int nCategory, long nMillis) {
		_aTimes[nCategory] += nMillis;
		_aCounts[nCategory]++;
	}

	public static void start() {
		_bActive = true;
	}

	public static void stop() {
		_bActive = false;
	}

	public static synchronized void reset() {
		for (int i = 0; i < CATEGORIES.length; i++) {
			_aTimes[i] = 0;
			_aCounts[i] = 0;
		}
	}

	/**
	 * @return one line per step: name, calls, total and average milliseconds
	 */
	public static synchronized String[] writeStats() {
		List<String> aResult = new ArrayList<String>();
		aResult.add("Profiling is " + (_bActive ? "active" : "inactive"));
		for (int i = 0; i < CATEGORIES.length; i++) {
			long nAverage = _aCounts[i] == 0 ? 0 : _aTimes[i] / _aCounts[i];
			aResult.add(CATEGORIES[i] + ": " + _aCounts[i] + " calls, " + _aTimes[i] + " ms, " + nAverage + " ms average");
		}
		return aResult.toArray(new String[aResult.size()]);
	}
}
