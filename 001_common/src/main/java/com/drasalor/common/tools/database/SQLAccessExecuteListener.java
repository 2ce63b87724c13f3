/*
 * Collects per-message timing statistics for statements run on one CMDb. It registers itself as an
 * execute listener in the constructor, adds each reported run to a total, a maximum and a count in
 * end, and removes itself in close. getReport renders the three tables as text.
 */
package com.drasalor.common.tools.database;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SQLAccessExecuteListener implements IExecuteListener, AutoCloseable {

	private final CMDb db;
	/**
	 * Totals, maxima and call counts keyed by the message passed to end; the first end call for a
	 * message adds it to all three maps.
	 */
	Map<String, Long> execMap = new HashMap<>();
	Map<String, Long> maxMap = new HashMap<>();
	Map<String, Long> countMap = new HashMap<>();

	public SQLAccessExecuteListener(final CMDb db) {
		this.db = db;
		this.db.addExecuteListeners(this);
	}

	/**
	 * Example: two calls for message Q taking 30 and 50 ms leave a total of 80, a maximum of 50
	 * and a count of 2 under key Q.
	 */
	@Override
	public void end(final long endMilis, final long totalMilis, final String msg, final boolean succeed) {

		Long value = execMap.get(msg);
		if (value == null) {
			value = Long.valueOf(totalMilis);
		} else {
			value = value + Long.valueOf(totalMilis);
		}
		execMap.put(msg, value);

		value = maxMap.get(msg);
		if (value == null) {
			value = Long.valueOf(totalMilis);
			maxMap.put(msg, value);
		} else {
			if (value < totalMilis) {
				value = Long.valueOf(totalMilis);
				maxMap.put(msg, value);
			}
		}

		value = countMap.get(msg);
		if (value == null) {
			value = Long.valueOf(1);
		} else {
			value = value + Long.valueOf(1);
		}
		countMap.put(msg, value);
	}

	/**
	 * Appends to the given builder and returns it, or to a new builder when null is passed. Each
	 * section walks its own map's key set, so the order of messages within a section follows the
	 * HashMap and is not fixed.
	 */
	public StringBuilder getReport(final StringBuilder report) {
		final StringBuilder result;
		if (report == null) {
			result = new StringBuilder();
		} else {
			result = report;
		}

		Set<String> keys = execMap.keySet();
		for (final String key : keys) {
			result.append("Total duration of '");
			result.append(key);
			result.append("': ");
			result.append(execMap.get(key));
			result.append("ms\n");
		}

		keys = maxMap.keySet();
		for (final String key : keys) {
			result.append("Max duration of '");
			result.append(key);
			result.append("': ");
			result.append(maxMap.get(key));
			result.append("ms\n");
		}

		keys = countMap.keySet();
		for (final String key : keys) {
			result.append("Total number of '");
			result.append(key);
			result.append("': ");
			result.append(countMap.get(key));
			result.append("\n");
		}

		return result;
	}

	/**
	 * Unregisters from the database given to the constructor, so a try-with-resources block limits
	 * collection to its body.
	 */
	@Override
	public void close() throws Exception {
		db.removeExecuteListeners(this);
	}
}
