/*
 * Wraps a cursor taken from a CMCursorFactory and forwards almost every call to it unchanged, so
 * the wrapper can be used wherever an SQLAccess is expected. Its own work sits in three places.
 * close returns the wrapped cursor to the factory through releaseCursor instead of closing it.
 * compile and execute add stack traces to the error log for pending-result and closed-cursor
 * errors. Those traces are gathered only while the static generateStackTrace flag is on: the
 * allocation trace at construction, the close trace in close, and the compile trace when compile
 * fails.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.datasource.util.CMCursorFactory;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.StringTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Array;
import java.util.Date;
import java.util.List;

public class SQLAccessAutoCloseableWrapper extends SQLAccess {
	/**
	 * The cursor that every overridden member forwards to; close hands it back to the factory
	 * rather than closing it.
	 */
	private final SQLAccess originalSQLAccess;
	private final CMCursorFactory factory;
	/**
	 * Caller stack captured at construction, or empty when the static flag was off at that moment;
	 * execute adds traces to its log only when this is non-empty.
	 */
	private final String allocationStackTrace;
	/**
	 * Set by close only while the flag is on, otherwise it stays null; only execute reads it.
	 */
	private String closeStackTrace;

	/**
	 * Shared by all wrappers and read at each construction, compile, execute and close. Switching
	 * it changes later calls on existing wrappers, but not whether they got an allocation trace.
	 */
	private static boolean generateStackTrace = false;

	public SQLAccessAutoCloseableWrapper(final SQLAccess sqlAccess, final CMCursorFactory factory) {
		// The superclass gets the same database handle as the wrapped cursor, so a null cursor
		// fails here already.
		super(sqlAccess.getDb());

		this.originalSQLAccess = sqlAccess;
		this.factory = factory;
		this.allocationStackTrace = isGenerateStackTrace() ? getStackTrace() : "";
	}

	/**
	 * hashCode, equals and toString all come from the wrapped cursor, so the wrapper and the
	 * object it wraps share a hash code.
	 */
	@Override
	public int hashCode() {
		return originalSQLAccess.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return originalSQLAccess.equals(obj);
	}

	@Override
	public void beginWork() throws ComoException {
		originalSQLAccess.beginWork();
	}

	@Override
	public void commit() throws ComoException {
		originalSQLAccess.commit();
	}

	@Override
	public void rollBack() throws ComoException {
		originalSQLAccess.rollBack();
	}

	@Override
	public boolean isInTransaction() {
		return originalSQLAccess.isInTransaction();
	}

	/**
	 * Walks the current thread's stack, hidden frames included, and writes one frame per line. The
	 * first frame walked is this method's own. It goes into firstLine, which only marks that it
	 * was seen, and is left out of the result, so the trace starts at the caller.
	 */
	public static String getStackTrace() {
		final StringBuilder firstLine = new StringBuilder();

		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);

		StackWalker.getInstance(StackWalker.Option.SHOW_HIDDEN_FRAMES).forEach(stackFrame -> {

			if (firstLine.isEmpty()) {
				firstLine.append(stackFrame.toString());
			} else {
				pw.println(stackFrame.toString());
			}
		});

		return sw.toString();
	}

	/**
	 * Works like getStackTrace(), but keeps only frames whose class name contains "com.drasalor".
	 */
	public static String getFilteredStackTrace() {
		// As in getStackTrace, this method's own frame is skipped before the filter applies; after
		// that a frame of java.lang.Thread is dropped, while one whose class name contains
		// com.drasalor stays.
		final StringBuilder firstLine = new StringBuilder();

		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);

		StackWalker.getInstance(StackWalker.Option.SHOW_HIDDEN_FRAMES).forEach(stackFrame -> {

			if (firstLine.isEmpty()) {
				firstLine.append(stackFrame.toString());
			} else {

				if (stackFrame.getClassName().contains("com.drasalor")) {
					pw.println(stackFrame.toString());
				}
			}
		});

		return sw.toString();
	}

	@Override
	public void compile(final String command) throws ComoException {
		try {
			// Cleared first so that a failed compile leaves no command text from an earlier
			// statement behind; it is then copied from the wrapped cursor on both success and
			// failure.
			readableSqlCommand = null;
			originalSQLAccess.compile(command);
			readableSqlCommand = originalSQLAccess.getReadableSqlCommand();
		} catch (final ComoException e) {
			readableSqlCommand = originalSQLAccess.getReadableSqlCommand();

			// Only a pending-result error is enriched, with the stack of this compile call; the
			// exception is rethrown unchanged in every case.
			if (isGenerateStackTrace() && (e.getErrorType() == ErrorType.DATABASE_PENDING_RESULT)) {
				final StringBuilder builder = new StringBuilder();
				builder.append(e.getMessage());
				builder.append("\n");
				builder.append("Statement was compiled at: ");
				builder.append(getStackTrace());

				Logger.APPLICATION.error(builder.toString(), e);
			}

			throw e;
		}
	}

	@Override
	public void loadCommand(final String command) throws ComoException {
		originalSQLAccess.loadCommand(command);
	}

	@Override
	public void bind(final int idx, final short value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final int value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final long value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final double value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public String toString() {
		return originalSQLAccess.toString();
	}

	@Override
	public void bind(final int idx, final float value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final String value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final Date value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final byte[] value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final BigDecimal value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void bind(final int idx, final DbBinding value) throws ComoException {
		originalSQLAccess.bind(idx, value);
	}

	@Override
	public void execute() throws ComoException {
		try {
			originalSQLAccess.execute();
		} catch (final ComoException e) {
			// A closed-cursor error is logged with where this wrapper was created and, if close
			// ran with the flag on, where it was closed. With no allocation trace nothing is
			// logged here, and the exception is rethrown in every case.
			if (isGenerateStackTrace() && (e.getErrorType() == ErrorType.DATABASE_CURSOR_CLOSED) && !StringTools.isEmpty(allocationStackTrace)) {
				final StringBuilder builder = new StringBuilder();
				builder.append(e.getMessage());
				builder.append("\n");
				builder.append("Cursor was allocated at: ");
				builder.append(allocationStackTrace);
				if (closeStackTrace != null) {
					builder.append("Cursor was closed at: ");
					builder.append(closeStackTrace);
				}

				Logger.APPLICATION.error(builder.toString(), e);
			}

			throw e;
		}
	}

	@Override
	public int getCount() {
		return originalSQLAccess.getCount();
	}

	@Override
	public void bindNull(final int idx, final int type) throws ComoException {
		originalSQLAccess.bindNull(idx, type);
	}

	@Override
	public boolean fetch() throws ComoException {
		return originalSQLAccess.fetch();
	}

	@Override
	public void endSelect() throws ComoException {
		originalSQLAccess.endSelect();
	}

	@Override
	public boolean isNull(final int idx) throws ComoException {
		return originalSQLAccess.isNull(idx);
	}

	@Override
	public short getShortValue(final int idx) throws ComoException {
		return originalSQLAccess.getShortValue(idx);
	}

	@Override
	public int getLongValue(final int idx) throws ComoException {
		return originalSQLAccess.getLongValue(idx);
	}

	@Override
	public long getLongLongValue(final int idx) throws ComoException {
		return originalSQLAccess.getLongLongValue(idx);
	}

	@Override
	public float getFloatValue(final int idx) throws ComoException {
		return originalSQLAccess.getFloatValue(idx);
	}

	@Override
	public double getDoubleValue(final int idx) throws ComoException {
		return originalSQLAccess.getDoubleValue(idx);
	}

	@Override
	public String getStringValue(final int idx) throws ComoException {
		return originalSQLAccess.getStringValue(idx);
	}

	@Override
	public Date getDateValue(final int idx) throws ComoException {
		return originalSQLAccess.getDateValue(idx);
	}

	@Override
	public BigDecimal getNumberValue(final int idx) throws ComoException {
		return originalSQLAccess.getNumberValue(idx);
	}

	@Override
	public byte[] getBlobValue(final int idx) throws ComoException {
		return originalSQLAccess.getBlobValue(idx);
	}

	@Override
	public Date getCurrentDate() throws ComoException {
		return originalSQLAccess.getCurrentDate();
	}

	@Override
	public String getUser() {
		return originalSQLAccess.getUser();
	}

	@Override
	public String getPassword(final boolean real) {
		return originalSQLAccess.getPassword(real);
	}

	@Override
	public boolean isUppercaseUsernames() {
		return originalSQLAccess.isUppercaseUsernames();
	}

	@Override
	public void changePassword(final String username, final String password) throws ComoException {
		originalSQLAccess.changePassword(username, password);
	}

	@Override
	public void changePassword(final String password) throws ComoException {
		originalSQLAccess.changePassword(password);
	}

	@Override
	public void changePermission(final String username, final int permission) throws ComoException {
		originalSQLAccess.changePermission(username, permission);
	}

	@Override
	public int getColumnCount() throws ComoException {
		return originalSQLAccess.getColumnCount();
	}

	@Override
	public String getColumnName(final int idx) throws ComoException {
		return originalSQLAccess.getColumnName(idx);
	}

	@Override
	public int getColumnType(final int idx) throws ComoException {
		return originalSQLAccess.getColumnType(idx);
	}

	@Override
	public int getColumnPrecision(final int idx) throws ComoException {
		return originalSQLAccess.getColumnPrecision(idx);
	}

	@Override
	public List<String> getConnectedUsers() throws ComoException {
		return originalSQLAccess.getConnectedUsers();
	}

	@Override
	public boolean isUserConnected(final String username) throws ComoException {
		return originalSQLAccess.isUserConnected(username);
	}

	@Override
	public void cancel() throws ComoException {
		originalSQLAccess.cancel();
	}

	@Override
	public int getCursorId() {
		return originalSQLAccess.getCursorId();
	}

	@Override
	public void addCloseHook(final Runnable r) {
		originalSQLAccess.addCloseHook(r);
	}

	@Override
	public void removeCloseHook(final Runnable r) {
		originalSQLAccess.removeCloseHook(r);
	}

	@Override
	public boolean isBatchSupport() {
		return originalSQLAccess.isBatchSupport();
	}

	@Override
	public void addBatch() throws ComoException {
		originalSQLAccess.addBatch();
	}

	@Override
	public int[] executeBatch() throws ComoException {
		return originalSQLAccess.executeBatch();
	}

	@Override
	public boolean isArrayBindingSupport() {
		return originalSQLAccess.isArrayBindingSupport();
	}

	@Override
	public void setArray(final int idx, final Array array) throws ComoException {
		originalSQLAccess.setArray(idx, array);
	}

	@Override
	public CMTransaction newTransaction() {
		return originalSQLAccess.newTransaction();
	}

	@Override
	protected void doClose() {
		// doClose, doExecute and doCancel go straight to the wrapped cursor's counterparts,
		// bypassing the release and logging done in close and execute.
		originalSQLAccess.doClose();
	}

	/**
	 * The wrapped cursor is not closed but passed to the factory's releaseCursor. The wrapper
	 * keeps no closed state, so later calls still reach that cursor, and a closed-cursor error
	 * from execute then reports the trace taken here.
	 */
	@Override
	public void close() {
		if (isGenerateStackTrace()) {
			closeStackTrace = getStackTrace();
		}

		factory.releaseCursor(originalSQLAccess);
	}

	@Override
	protected void doExecute() throws ComoException {
		originalSQLAccess.doExecute();
	}

	@Override
	protected void doCancel() throws ComoException {
		originalSQLAccess.doCancel();
	}

	@Override
	public String getCurrentCommand() {
		return originalSQLAccess.getCurrentCommand();
	}

	@Override
	public boolean isInFetch() {
		return originalSQLAccess.isInFetch();
	}

	public static boolean isGenerateStackTrace() {
		return generateStackTrace;
	}

	/**
	 * Switches tracing for every wrapper in the process at once, since the flag is static.
	 */
	public static void setGenerateStackTrace(final boolean generateStackTrace) {
		SQLAccessAutoCloseableWrapper.generateStackTrace = generateStackTrace;
	}

	@Override
	public int[] getCompiledBindingIndices() {
		return originalSQLAccess.getCompiledBindingIndices();
	}

	@Override
	public ISqlErrorLogHandler getErrorLogHandler() {
		return originalSQLAccess.getErrorLogHandler();
	}

	@Override
	public void setErrorLogHandler(final ISqlErrorLogHandler errorLogHandler) {
		originalSQLAccess.setErrorLogHandler(errorLogHandler);
	}
}
