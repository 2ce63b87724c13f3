/*
 * Keeps, in one shared instance, a list of executed SQL commands with the time and the application
 * stack that issued them, but only inside a time window opened by startLogging. Callers pass the
 * stack as a supplier to log, which first asks mayLog whether the window is still open; mayLog
 * closes an expired window and drops its entries. Collected entries are read back as Jackson
 * object nodes or as an indented JSON string. Every public instance method is synchronized on the
 * instance.
 */
package com.drasalor.common.tools.database;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

//This class logs SQL statements. It is used as a singleton.

public class SQLAccessLogHandler {

	/**
	 * Length of a logging window in milliseconds: 240000 ms is four minutes.
	 */
	private static final int LOGGING_DEFAULT_DURATION = 240000;

	private boolean logging = false;
	private long lastLoggingTime = 0;
	/**
	 * Each entry is a JSON object with time, command and stack fields; the list is cleared only
	 * when mayLog finds the window expired.
	 */
	private List<ObjectNode> logEntries = new ArrayList<>();
	private final int loggingDuration;

	private SQLAccessLogHandler(final int loggingDuration) {
		this.loggingDuration = loggingDuration;
	}

	// Singleton instance
	private static SQLAccessLogHandler instance = null;

	public static synchronized SQLAccessLogHandler getInstance() {
		if (instance == null) {
			instance = new SQLAccessLogHandler(LOGGING_DEFAULT_DURATION);
		}
		return instance;
	}

	/**
	 * The duration is used only when no instance exists yet; otherwise the existing instance is
	 * returned with the duration it was built with.
	 */
	public static synchronized SQLAccessLogHandler getInstance(final int loggingDuration) {
		if (instance == null) {
			instance = new SQLAccessLogHandler(loggingDuration);
		}
		return instance;
	}

	/**
	 * Lets a test drop the shared instance, so that the next getInstance call builds a new one,
	 * possibly with another duration.
	 */
	@VisibleForTesting
	static void removeInstance() {
		instance = null;
	}

	public synchronized void startLogging() {
		logging = true;
		lastLoggingTime = System.currentTimeMillis();
	}

	/**
	 * Unlike expiry in mayLog, stopping keeps the entries collected so far.
	 */
	public synchronized void stopLogging() {
		logging = false;
		lastLoggingTime = 0;
	}

	/**
	 * Expires the window as a side effect: once more than loggingDuration ms have passed since
	 * startLogging, logging is switched off and the entries are cleared. Example: started at 1000
	 * with 240000, a call at 241001 returns false and empties the list.
	 */
	public synchronized boolean mayLog() {
		if (logging) {
			if ((System.currentTimeMillis() - lastLoggingTime) > loggingDuration) {
				logging = false;
				lastLoggingTime = 0;
				logEntries.clear();
			}
		}
		return logging;
	}

	/**
	 * The supplier is invoked only when logging is active and the command is non-null and
	 * non-empty, so a stack is captured only for entries that are kept.
	 */
	public synchronized void log(final String sqlCommand, final Supplier<StackTraceElement[]> stackTraces) {
		if (!mayLog() || (stackTraces == null) || (sqlCommand == null) || sqlCommand.isEmpty()) {
			return;
		}
		log(sqlCommand, stackTraces.get());
	}

	private synchronized void log(final String sqlCommand, final StackTraceElement[] stackTraces) {
		// An exception while building the entry is swallowed, so a logging failure does not reach
		// the SQL call being traced.
		try {
		final LocalDateTime currentTime = java.time.LocalDateTime.now();
		final DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss"); //NOSONAR
		final String formattedTime = currentTime.format(formatter);
		final ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		final ArrayNode arrayNode = mapper.createArrayNode();

		final List<StackTraceElement> traces = Stream.of(stackTraces).toList();
		// Keeps only application frames, then drops the "com.drasalor.paladino.ui" package frames.
		List<StackTraceElement> tracesFiltered = traces.stream().filter(stackTrace -> stackTrace.getClassName().startsWith("com.drasalor")).toList();
		tracesFiltered = tracesFiltered.stream().filter(stackTrace -> !stackTrace.getClassName().startsWith("com.drasalor.paladino.ui")).toList();

		// Only frames whose class starts with com.drasalor, minus those of
		// com.drasalor.paladino.ui, remain; each becomes a string such as com.drasalor.x.Y.run:42.
		for (final StackTraceElement trace : tracesFiltered) {
			arrayNode.add(trace.getClassName() + "." + trace.getMethodName() + ":" + trace.getLineNumber());
		}
		final ObjectNode logEntry = mapper.createObjectNode();
		logEntry.put("time", formattedTime);
		logEntry.put("command", sqlCommand);
		logEntry.set("stack", arrayNode);
		logEntries.add(logEntry);
		} catch (final Exception e) {
			// Do nothing, failures while logging are ignored
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see later additions and the clearing done by
	 * mayLog.
	 */
	public synchronized List<ObjectNode> getLogEntries() {
		return logEntries;
	}

	/**
	 * Serialises all entries as one indented JSON array; a serialisation error yields an empty
	 * string.
	 */
	public synchronized String getLogEntriesAsString() {
		try {
			final ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			return mapper.writeValueAsString(logEntries);
		} catch (final JsonProcessingException e) {
			return "";
		}
	}

	//Marks elements that are only meant to be called from tests.
	@interface VisibleForTesting {
	}
}
