package com.drasalor.common.tools.database;

import com.drasalor.common.tools.database.CMDbiDefinitions.CMDBICmdId;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;

import java.io.Closeable;
import java.math.BigDecimal;
import java.sql.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Abstract class for database access. Prepare a class derived from this abstract class for every database connection.
 */
public abstract class SQLAccess implements Closeable {

	/**
	 * FETCH MESSAGE
	 */
	public static final String FETCH_MESSAGE = "FETCH";
	/**
	 * "&lt;censored&gt;"
	 */
	protected static final String CENSORED = "<censored>";

	/**
	 * The Constant logHandler.
	 */
	private static final SQLAccessLogHandler logHandler = SQLAccessLogHandler.getInstance();

	/**
			 * The db.
			 */	
	private final CMDb db;

	/**
			 * The binding pool.
			 */
	protected final DbBindingPool bindingPool;

	/**
			 * The bindings.
			 */
	protected final List<DbBinding> bindings;

	/** The max binding index. */
	protected int maxBindingIndex;

	/**
	 * This is set in the close function (to avoid double freeing of system resources and also to avoid any operations
	 * after close has been called).
	 */
	private boolean isClosed;

	/** the list of close hooks. */
	private List<Runnable> closeHooks = Collections.emptyList();

	/** The error log handler. */
	protected ISqlErrorLogHandler errorLogHandler;

	/** The readable sql command. */
	protected String readableSqlCommand;

	/**
	 * Constructor.
	 *
	 * @param aDb The database this access belongs to.
	 */
	protected SQLAccess(final CMDb aDb) {
		// Checked before any field is set, so a missing database fails before letActivity is
		// reached.
		SafeGuard.notNull(aDb, "Database missing");
		bindingPool = new DbBindingPool();
		bindings = new ArrayList<>();
		maxBindingIndex = 0;
		db = aDb;
		this.isClosed = false;
		db.letActivity();
	}

	// ~ Getter/Setter
	// ----------------------------------------------------------------------

	/**
	 * The database instance the current SQLAccess is associated with.
	 *
	 * @return The database instance.
	 */
	public final CMDb getDb() {
		return this.db;
	}

	/**
	 * Has the statement's resources been freed? Set in the {@link #close()} method.
	 *
	 * @return Has the statement's resources been freed?
	 */
	protected final boolean isClosed() {
		return isClosed;
	}

	/**
	 * Check that the current statement has not been {@link #close()}ed.
	 *
	 * @throws ComoException
	 *             If the statement has been closed.
	 */
	protected final void assertIsOpen() throws ComoException {
		// The closed state is checked before the connection, so a closed access reports
		// DATABASE_CURSOR_CLOSED even when the database is also disconnected.
		if (isClosed()) {
			throw new ComoException("SQL access has been closed", ErrorType.DATABASE_CURSOR_CLOSED);
		}
		if (!db.isConnected()) {
			throw new ComoException(ErrorType.DATABASE_DISCONNECTED);
		}
	}

	// ~ Transaction
	// ---------------------------------------------------------------------------

	/**
	 * Marks the beginning of a database transaction.
	 *
	 * @throws ComoException
	 *             in case of an error.
	 */
	public abstract void beginWork() throws ComoException;

	/**
	 * Commits the last database transaction. This makes all changes of the last transaction visible to other users!
	 *
	 * @throws ComoException
	 *             in case of an error.
	 */
	public abstract void commit() throws ComoException;

	/**
	 * Cancels the last database transaction. This makes all changes of the last transaction invisible.
	 *
	 * @throws ComoException
	 *             in case of an error.
	 */
	public abstract void rollBack() throws ComoException;

	/**
	 * Checks if the statement is currently in a transaction.
	 *
	 * @return whether the statement is currently in a transaction.
	 */
	public abstract boolean isInTransaction();

	// ~ General
	// ----------------------------------------------------------------------------------

	/**
	 * Close and free all statement resources. It is very important to call this function if you do not do this, all
	 * opened statements remain open within the database server. The number of open statements is limited, so you can get
	 * in trouble if it is your code that causes this limit to be exceeded.
	 */
	@Override
	public void close() {
		// Cleared on every call, including repeated calls after the access is already closed.
		errorLogHandler = null;
		if (!isClosed()) {
			// The flag is set before doClose and the hooks run, so a nested close() from either of
			// them returns at once. It also means that if doClose throws, the access stays closed
			// and its hooks are never run.
			this.isClosed = true;
			doClose();

			// Hooks run after doClose, in registration order. A hook added during this loop is not
			// run, because addCloseHook replaces the list instead of changing the one being
			// iterated.
			for (Runnable closeHook : closeHooks) {
				closeHook.run();
			}
		}
	}

	/**
	 * The actual implementation of the close() function.
	 *
	 * @see #close()
	 */
	protected abstract void doClose();

	/**
	 * Return all bindings to the binding pool.
	 *
	 * @see DbBindingPool#putBack(DbBinding)
	 */
	protected synchronized void releaseBindings() {
		final int n = bindings.size();
		for (int i = 0; i < n; i++) {
			this.bindingPool.putBack(bindings.get(i));
			// The slot is nulled so a later release does not hand the same binding object back to
			// the pool again. The list keeps its size until clearBindings shrinks it.
			bindings.set(i, null);
		}
	}

	/**
	 * Return all bindings to the binding pool and clear the list of bindings.
	 *
	 * @see #releaseBindings()
	 * @see DbBindingPool#putBack(DbBinding)
	 */
	protected synchronized void clearBindings() {
		releaseBindings();
		bindings.clear();
	}

	/**
	 * Clears all bindings and sets the highest allowed binding index (a negative value means no upper limit).
	 *
	 * @param idx
	 *            The highest allowed binding index.
	 */
	protected void setMaxBindingIndex(final int idx) {
		// Clearing first drops any bindings that could lie beyond the new limit.
		clearBindings();
		this.maxBindingIndex = idx;
	}

	/**
	 * Gets the bindings.
	 *
	 * @return the bindings
	 */
	public List<DbBinding> getBindings() {
		// Returns the live list, not a copy, so later binds, releases and clears show through it.
		return bindings;
	}

	/**
	 * Checks the binding index and grows the list of bindings so that it can hold the index.
	 *
	 * @param idx
	 *            The index
	 * @exception ComoException
	 *                if the index is invalid
	 */
	private void adaptBindings(final int idx) throws ComoException {
		// && binds tighter than ||, so this reads idx < 0 || (limit set && idx above limit). A
		// negative maxBindingIndex means no upper limit. Because the constructor sets it to 0,
		// only index 0 is accepted until setMaxBindingIndex is called.
		if (idx < 0 || maxBindingIndex > -1 && idx > maxBindingIndex) {
			throw new ComoException(
					"Invalid binding index " + idx + " in SQL command: " + getCurrentCommand(),
					ErrorType.DATABASE_INVALID_BINDING_INDEX);
		}

		// Gaps are filled with null. For example, binding index 3 into an empty list leaves slots
		// 0 to 2 null, and getBindLog shows them as "<undefined>".
		final int desiredSize = idx + 1;
		while (bindings.size() < desiredSize) {
			bindings.add(null);
		}
	}

	// ~ Bindings
	// -------------------------------------------------------------------------------------

	/**
	 * Define a binding (like input parameter)
	 *
	 * @param idx
	 *            Index of binding.
	 * @param binding
	 *            The binding.
	 *
	 * @throws ComoException
	 *             in case of error.
	 */
	protected void setBinding(final int idx, final DbBinding binding) throws ComoException {
		// The index is checked first, so an invalid index is reported even when the binding is
		// null. A valid index with a null binding still grows the list before the exception.
		adaptBindings(idx);

		if (binding == null) {
			throw new ComoException("Binding must not be null", ErrorType.DATABASE_BINDING_MUST_NOT_BE_NULL);
		}

		bindings.set(idx, binding);
	}

	/**
	 * Creates a text representation of the what will be bound if {@link #execute()} is called.
	 *
	 * @return A text representation of the what will be bound if {@link #execute()} is called.
	 */
	protected String getBindLog() {
		final StringBuilder bindStr = new StringBuilder();
		for (DbBinding binding : bindings) {
			// The separator goes before every entry but the first. For example, entries a, null, b
			// give "a, <undefined>, b", with a and b written by their toLogString.
			if (bindStr.length() > 0) {
				bindStr.append(", ");
			}
			if (binding == null) {
				bindStr.append("<undefined>");
				continue;
			}
			bindStr.append(binding.toLogString());
		}
		return bindStr.toString();
	}

	/**
	 * Command with automatic database dependent handling. This function accepts command strings with just the parameter
	 * specifications like binding levels (for example: ":01" in SQLNet or "?" in ODBC) or depending on the prefix, after
	 * processing a Provider specific compile is done. Normally, a call to this function would be followed by bind calls
	 * to bind values to the parameter specifications in the command. After the call to this function make sure that all
	 * necessary input parameter bindings for the command are set through one of the bind methods.
	 *
	 * @param sql
	 *            The SQL statement to compile.
	 * @throws ComoException
	 *             in case of error.
	 */
	public abstract void compile(final String sql) throws ComoException;

	/**
	 * Kommando direkt vorbereiten.
	 *
	 * @param command
	 *            The command.
	 * @throws ComoException
	 *             in case of error.
	 */
	public abstract void loadCommand(String command) throws ComoException;

	/**
	 * Link a short argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a short argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            The short value.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final short value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setShort(value);
		setBinding(idx, binding);
	}

	/**
	 * Link an int argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to an int argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            The int value.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final int value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		// In this API "long" means a 32-bit value, matching getLongValue returning int. So a Java
		// int goes to setLong and a Java long to setLongLong.
		binding.setLong(value);
		setBinding(idx, binding);
	}

	/**
	 * Link a long argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a long argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            The long value.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final long value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setLongLong(value);
		setBinding(idx, binding);
	}

	/**
	 * Link a double argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a double argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            The double value.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final double value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setDouble(value);
		setBinding(idx, binding);
	}

	/**
	 * Link a float argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a float argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            The float value.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final float value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setFloat(value);
		setBinding(idx, binding);
	}

	/**
	 * Link a String argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a String argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            String for binding.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final String value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setString(value);
		setBinding(idx, binding);
	}

	/**
	 * Link a Date argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a Date argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            Date for binding.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final Date value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setDateTime(value);
		setBinding(idx, binding);
	}

	/**
	 * Link a bytearray argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a bytearray argument (in
	 * the case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            byte array for binding.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final byte[] value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setBlob(value);
		setBinding(idx, binding);
	}

	/**
	 * Link an argument of type {@link BigDecimal} to a parameter in the command. Use of this method requires that a
	 * previous compile was executed. Make sure that from left to right every parameter specification is linked to a
	 * BigDecimal argument (in the case of multiple executions after compile, the linking must also be done min. once per
	 * execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            {@link BigDecimal} for binding.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final BigDecimal value) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		binding.setNumber(value);
		setBinding(idx, binding);
	}

	/**
	 * Link a DbBinding argument to a parameter in the command. Use of this method requires that a previous compile was
	 * executed. Make sure that from left to right every parameter specification is linked to a DbBinding argument (in
	 * the case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param value
	 *            DbBinding for binding.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bind(final int idx, final DbBinding value) throws ComoException {
		// The caller's binding is stored as it is rather than taken from the pool. Even so,
		// releaseBindings later hands it to the pool like any other entry.
		setBinding(idx, value);
	}

	// ~ Execute
	// --------------------------------------------------------------------------------------

	/**
	 * Execution of bound statements. Before the execution of a command, parameter specifications can be bound to values.
	 *
	 * @throws ComoException
	 *             in case of error.
	 */
	public void execute() throws ComoException {
		// The listener list is taken once, so the same listeners receive both the start and the
		// end call.
		final List<IExecuteListener> listeners = db.getExecuteListeners();
		boolean succeed = true;
		long startTime = System.currentTimeMillis();
		final long startTimeMillis = startTime;
		long executionTime = 0;
		String msg = getCurrentCommand();
		try {
			db.letActivity();
			// executionTime starts as the negated start time, and line 521 adds the end time, so
			// after a successful run it holds the elapsed milliseconds. For example, a start of
			// 1000 and an end of 1250 give -1000 + 1250 = 250.
			executionTime = -startTime;
			for (final IExecuteListener listener : listeners) {
				listener.start(startTimeMillis, msg);
			}
			doExecute();
			// From here on startTime holds the end time, and that is what the listeners' end call
			// receives. If doExecute throws, this line and the next are skipped, so listeners get
			// the original start time and the negated start time.
			startTime = System.currentTimeMillis();
			executionTime += startTime;
			// Only the successful path shortens the message passed to the end listeners, e.g.
			// "SELECT * FROM T" becomes "SELECT". A failed execution reports the full command.
			if(msg.length() > 6) {
				msg=msg.substring(0,6);
			}
			final long tl = getDb().getExecutionTimeLimit(TimeUnit.MILLISECONDS);
			// A limit of zero or less turns the slow-statement log off. With a limit of 5000 ms, a
			// run of exactly 5000 ms is already logged.
			if (tl > 0 && executionTime >= tl) {
				Logger.DATABASE.log(toString());
				Logger.DATABASE.log("Exceptionally long executing statement took " + executionTime + " ms.");
				Logger.DATABASE.log(SQLAccessAutoCloseableWrapper.getFilteredStackTrace());
			}
		} catch (final ComoException error) {
			succeed = false;
			// Only a lost or timed-out connection leads to a retry; every other error is rethrown
			// unchanged.
			final boolean hasDbError =
					error.hasCauseOfType(ErrorType.DATABASE_DISCONNECTED)
							|| error.hasCauseOfType(ErrorType.DATABASE_CONNECTION_TIMEOUT);
			if (!hasDbError) {
				throw error;
			}

			/* Execution failed because the DB connection is unavailable */
			final boolean keptContext = db.relogin();
			if (!keptContext) {
				throw error;
			}

			// The single retry runs outside the try, so an exception from it propagates as it is
			// and no second relogin is tried. Listeners get no second start call, and succeed
			// stays false even when this retry works.
			doExecute();
		} finally {
			// after a successful execution startTime holds the end time
			for (final IExecuteListener listener : listeners) {
				listener.end(startTime, executionTime, msg, succeed);
			}
		}
	}

	/**
	 * Actual implementation of {@link #execute()}.
	 *
	 * @see #execute()
	 */
	protected abstract void doExecute() throws ComoException;

	// ~ Statement interface
	// ---------------------------------------------------------------------------

	/**
	 * The number of affected rows after execute().
	 *
	 * @return The number of affected rows after execute().
	 */
	public abstract int getCount();

	/**
	 * Gets the SQL statement currently compiled/executed in the current statement. Note that this function is provider
	 * dependent and the readability of the statement may vary depending on the provider. Every CMSQLAccess instance
	 * implements this function.
	 *
	 * @return The current SQL statement.
	 */
	public abstract String getCurrentCommand();

	// ~ bind null
	// ---------------------------------------------------------------------------------

	/**
	 * Link an argument of type NULL to a parameter in the command. Use of this method requires that a previous compile
	 * was executed. Make sure that from left to right every parameter specification is linked to an argument (in the
	 * case of multiple executions after compile, the linking must also be done minimum once per execution).
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param type
	 *            Type of variable.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void bindNull(final int idx, final int type) throws ComoException {
		final DbBinding binding = this.bindingPool.get();
		// The type is set before the null flag, so the bound NULL still carries a type.
		binding.setType(type);
		binding.setNull(true);
		setBinding(idx, binding);
	}

	// ~ Select methods
	// -----------------------------------------------------------------------------------

	/**
	 * Gets the next row from the result set of a Select command. Only after the call to compile and execute the
	 * statement contains a result set after which the fetch can be executed. For commands other than SELECT, calling
	 * this method will result in an error.
	 * 
	 * The fetched data can be retrieved by the get&lt;datatype&gt;Value() methods.
	 * 
	 * Also after the last row of the result set has been fetches, endSelect() must be called. The fetch might not work
	 * correctly if this is not done.
	 *
	 * @return True if data has been fetched, false if no new data was found.
	 * @exception ComoException in case of error.
	 * @see #getCurrentCommand()
	 * @see #execute()
	 * @see #endSelect()
	 */
	public abstract boolean fetch() throws ComoException;

	/**
	 * Whether a fetch operation is currently in progress (that is if the last call to {@link #fetch()} returned true,
	 * but the last row of a select statement has not been reached yet). Note that this may also return true if the
	 * statement is not a select statement.
	 *
	 * @return whether a fetch operation is currently in progress.
	 */
	public abstract boolean isInFetch();

	/**
	 * End of select statement. Terminating the select statements before automatically ending them through a call to
	 * fetch.
	 * 
	 * @exception ComoException in case of error.
	 */
	public abstract void endSelect() throws ComoException;

	/**
	 * Check if a column of the currently fetched row is NULL. NULL return a 0 (numeric) or the empty string (text).
	 *
	 * @param column The column number.
	 * @return TRUE if the column is null.
	 * @throws ComoException in case of error.
	 */
	public abstract boolean isNull(final int column) throws ComoException;

	// ~ GetDataMethods for results
	// --------------------------------------------------------------------------

	/**
	 * Read a short result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The short value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract short getShortValue(final int column) throws ComoException;

	/**
	 * Read a long result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The long value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract int getLongValue(final int column) throws ComoException;

	/**
	 * Read a longLong result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The longLong value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract long getLongLongValue(final int column) throws ComoException;

	/**
	 * Read a float result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The float value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract float getFloatValue(final int column) throws ComoException;

	/**
	 * Read a double result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The double value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract double getDoubleValue(final int column) throws ComoException;

	/**
	 * Read a string result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The String value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract String getStringValue(final int column) throws ComoException;

	/**
	 * Read a date result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The Date value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract Date getDateValue(final int column) throws ComoException;

	/**
	 * Read a number (i.e. a non-floating-point number) result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return A {@link BigDecimal} representing the number value.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract BigDecimal getNumberValue(final int column) throws ComoException;

	/**
	 * Read a binary object result field from the current result set.
	 *
	 * @param column
	 *            The column number.
	 * @return The binary value as byte array.
	 * @exception ComoException
	 *                in case of error.
	 * @see #fetch()
	 * @see #execute()
	 * @see #getCurrentCommand()
	 */
	public abstract byte[] getBlobValue(final int column) throws ComoException;

	/**
	 * Returns the current date as provided by the database.
	 *
	 * @return The current date/time.
	 * @exception ComoException
	 *                in case of error.
	 */
	public Date getCurrentDate() throws ComoException {
		return db.getCurrentDate(this);
	}

	/**
	 * Returns the current user.
	 *
	 * @return The user.
	 */
	public String getUser() {
		return db.getUser();
	}

	/**
	 * Returns the current user password.
	 *
	 * @param real
	 *            Passed on to the database.
	 * @return The user password.
	 */
	public String getPassword(final boolean real) {
		return db.getPassword(real);
	}

	/**
	 * Whether usernames are expected to be in uppercase characters (as opposed to mixed case).
	 *
	 * @return whether usernames are expected to be in uppercase characters.
	 */
	public boolean isUppercaseUsernames() {
		return db.isUppercaseUsernames();
	}

	/**
	 * Execute change-password command for user. The command works only if implemented
	 *
	 * @param username
	 *            Name of the user.
	 * @param password
	 *            New password.
	 * @throws ComoException
	 *             in case of error.
	 */
	public void changePassword(String username, final String password) throws ComoException {
		SafeGuard.notNull(username, "The username must not be null");
		SafeGuard.notNull(password, "The password must not be null");
		final DbCommandSequence seq = db.getCommandSequence(CMDBICmdId.ChangePasswd);
		String newPW;
		String oldPW;
		String sybOld;
		String sybNew;
		if (seq == null || seq.isEmpty()) {
			throw new ComoException(
					"Function not supported: Change password",
					ErrorType.DATABASE_CHANGEPASSWORD_NOT_SUPPORTED);
		}
		newPW = password;
		// The old password is whatever db.getPassword(false) returns, taken before any encryption.
		oldPW = db.getPassword(false);
		sybOld = sybNew = null;
		// Log wenn gefordert
		if ((CMDb.getDebugFlags() & 1) != 0) {
			// Debug flag bit 1 enables this log line; only the user name is written, not the
			// password.
			db.writeLog("ChangePasswd " + username);
		}
		// Ggf. Mit vorhandenem Algorithmus crypten
		if (db.getPasswordCrypting()) {
			// Only non-empty passwords are encrypted, so an empty one stays empty and turns into
			// null below.
			if (newPW.length() > 0) {
				newPW = CMDb.cryptPassword(newPW);
			}
			if (oldPW.length() > 0) {
				oldPW = CMDb.cryptPassword(oldPW);
			}
		}
		// Passwort für UPDATE SQL Command formatieren
		if (oldPW.isEmpty()) {
			sybOld = "null";
		} else {
			// An empty password becomes the unquoted SQL literal null. Otherwise the value is put
			// in single quotes with embedded quotes doubled, so it's becomes 'it''s'.
			sybOld = "'" + oldPW.replace("'", "''") + "'";
		}
		if (newPW.isEmpty()) {
			sybNew = "null";
		} else {
			sybNew = "'" + newPW.replace("'", "''") + "'";
		}

		// Uppercasing happens before the parameter list is built and before the comparison with
		// the current user below. The parameter order username, old, new, quoted old, quoted new
		// is what the command sequence receives.
		if (isUppercaseUsernames()) {
			username = username.toUpperCase();
		}
		// Parameterliste zusammenschalten
		final String[] parameters = {
				username, oldPW, newPW, sybOld, sybNew
		};
		// Statement ausführen
		db.executeCommandSequence(this, CMDBICmdId.ChangePasswd, parameters);

		/*
		 * Wenn das Passwort des aktuellen Nutzers geändert wurde, muss das PW auch im db modul aktualisiert werden
		 */
		final String gUPWD = this.getUser();
		// The comparison uses the possibly uppercased name. The stored value is the password as
		// passed in, not the encrypted one.
		if (username.equals(gUPWD)) {
			this.db.dbPassword = password;
		}
	}

	/**
	 * Execute change-password command for user. The command works only if implemented
	 *
	 * @param password
	 *            New password.
	 * @throws ComoException
	 *             in case of error.
	 */
	public void changePassword(final String password) throws ComoException {
		SafeGuard.notNull(password, "The password must not be null");
		// Uses ChangeUPasswd for the logged-in user. Unlike the two-argument variant, the name
		// from getUser() is passed without uppercasing, and the stored password is always updated
		// once the sequence runs without an exception.
		final DbCommandSequence seq = db.getCommandSequence(CMDBICmdId.ChangeUPasswd);
		String newPW;
		String oldPW;
		String sybOld;
		String sybNew;
		if (seq == null || seq.isEmpty()) {
			throw new ComoException(
					"Function not supported: Change password",
					ErrorType.DATABASE_CHANGEPASSWORD_NOT_SUPPORTED);
		}
		newPW = password;
		oldPW = db.getPassword(false);
		sybOld = sybNew = null;
		// Log wenn gefordert
		if ((CMDb.getDebugFlags() & 1) != 0) {
			db.writeLog("ChangePasswd");
		}
		// Ggf. Mit vorhandenem Algorithmus crypten
		if (db.getPasswordCrypting()) {
			if (newPW.length() > 0) {
				newPW = CMDb.cryptPassword(newPW);
			}
			if (oldPW.length() > 0) {
				oldPW = CMDb.cryptPassword(oldPW);
			}
		}
		// Passwort für UPDATE SQL Command formatieren
		if (oldPW.isEmpty()) {
			sybOld = "null";
		} else {
			sybOld = "'" + oldPW.replace("'", "''") + "'";
		}
		if (newPW.isEmpty()) {
			sybNew = "null";
		} else {
			sybNew = "'" + newPW.replace("'", "''") + "'";
		}
		// Parameterliste zusammenschalten
		final String[] parameters = {
				getUser(), oldPW, newPW, sybOld, sybNew
		};
		// Statement ausführen
		db.executeCommandSequence(this, CMDBICmdId.ChangeUPasswd, parameters);

		/*
		 * Das Passwort des aktuellen Nutzers wurde geändert, daher muss das PW auch im db modul aktualisiert werden
		 */
		this.db.dbPassword = password;
	}

	/**
	 * Execute change-permission command for user. The command works only if implemented.
	 *
	 * @param username
	 *            Name of the user.
	 * @param permission
	 *            Permission id.
	 * @throws ComoException
	 *             in case of error.
	 */
	public void changePermission(String username, final int permission) throws ComoException {
		SafeGuard.notNull(username, "The username must not be null");
		final CMDBICmdId commandId;
		// Permission ids 0, 1 and 2 map to SetPermCon, SetPermRes and SetPermAdm. Any other id
		// fails with IllegalArgumentException before the command sequence is looked up.
		switch (permission) {
		case 0:
			commandId = CMDBICmdId.SetPermCon;
			break;
		case 1:
			commandId = CMDBICmdId.SetPermRes;
			break;
		case 2:
			commandId = CMDBICmdId.SetPermAdm;
			break;
		default:
			throw new IllegalArgumentException(String.format("Invalid permission id: %d", permission));
		}
		final DbCommandSequence seq = db.getCommandSequence(commandId);
		if (seq == null || seq.isEmpty()) {
			throw new ComoException(
					"Function not supported: Change user permissions",
					ErrorType.DATABASE_CHANGEPERMISSION_NOT_SUPPORTED);
		}
		// Log wenn gefordert
		if ((CMDb.getDebugFlags() & 1) != 0) {
			db.writeLog("ChangePermission " + username);
		}
		// Parameterliste zusammenschalten
		final String[] parameters = {
						username
		};
		
		if (isUppercaseUsernames()) {
			parameters[0] = parameters[0].toUpperCase();
		}
		// Statement ausfuehren
		db.executeCommandSequence(this, commandId, parameters);
	}

	// /////////////////////////////////////////////////////////////////////////
    // CMSQLAccess Methoden für die Arbeit mit ResultSet-Description //
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Returns the amount of columns in a result set.
     *
     * @return the amount of columns in a result set
     * @exception ComoException
     *                in case of error
     * @see #getColumnName(int)
     * @see #getColumnType(int)
     * @see #getColumnPrecision(int)
     * @see #getCurrentCommand()
     */
    public abstract int getColumnCount() throws ComoException;

    /**
     * Gets the name of the specified column of the resultset of a query.
     *
     * @param column
     *            The column number for which to get the name.
     * @return The name of the column.
     * @exception ComoException
     *                in case of error
     * @see #getColumnCount()
     * @see #getColumnType(int)
     * @see #getColumnPrecision(int)
     * @see #getCurrentCommand()
     */
    public abstract String getColumnName(final int column) throws ComoException;

    /**
     * Gets the type of the specified column of the resultset of a query.
     *
     * @param column
     *            The column number of the column for which to get the type
     * @return The type of the column.
     * @exception ComoException
     *                in case of error
     * @see #getColumnCount()
     * @see #getColumnName(int)
     * @see #getColumnPrecision(int)
     * @see #getCurrentCommand()
     */
    public abstract int getColumnType(final int column) throws ComoException;

    /**
     * Gets the precision of the specified column of the resultset of a query.
     *
     * @param column
     *            The column number of the column for which to get the precision
     * @return The precision of the column.
     * @exception ComoException
     *                in case of error
     * @see #getColumnCount()
     * @see #getColumnName(int)
     * @see #getColumnType(int)
     * @see #getCurrentCommand()
     */
    public abstract int getColumnPrecision(final int column) throws ComoException;
	
    /**
     * Returns a list of all currently connected users.
     *
     * @return A list with the currently logged in users.
     * @exception ComoException
     *                in case of an error OR this operation is not supported (this can be the case if the database server
     *                of the third party vendor is not supporting this)!
     * @see #getUser()
     */
    public List<String> getConnectedUsers() throws ComoException {
    	List<String> usernames;
		int columnCount, idx;
		final DbCommandSequence seq = db.getCommandSequence(CMDBICmdId.ConnectedUsers);
		if (seq == null || seq.isEmpty()) {
			throw new ComoException(
					"Function not supported: Change user permissions",
					ErrorType.DATABASE_GETCONNECTEDUSERS_NOT_SUPPORTED);
		}
		// Log wenn gefordert
		if ((CMDb.getDebugFlags() & 1) != 0) {
			db.writeLog("GetConnectedUsers");
		}
		// Statement ausführen
		db.executeCommandSequence(this, CMDBICmdId.ConnectedUsers, null);
		// Ergebnisse fetchen
		usernames = new ArrayList<String>();
		// flags -1 on the first command: the second command holds the name of the result column
		if (seq.size() > 1 && seq.get(0).getFlags() == -1) {
			// Reached only when the sequence has at least two commands and the first one has flags
			// -1. Otherwise the command still runs, but an empty list is returned.
			String columnName = seq.get(1).getCommand();
			int field = 0;
			String curFieldName;
			columnCount = getColumnCount();
			for (idx = 0; idx < columnCount; idx++) {
				curFieldName = getColumnName(idx);
				if (columnName.equals(curFieldName)) {
					// Column indexes start at 0 here. If no column matches the name, field stays 0
					// and the first column is read.
					field = idx;
					break;
				}
			}
			// Every row is read, so fetch itself reaches the end of the result set and no
			// endSelect is issued.
			while (fetch()) {
				usernames.add(getStringValue(field));
			}
		}
		return usernames;
    }

    /**
     * Checks if a specific user is currently connected.
     *
     * @param username
     *            Name of the user to be checked.
     * @return Info flag.
     * @exception ComoException
     *                in case of error OR this operation is not supported (this can be the case if the database server of
     *                the third party vendor is not supporting this)!
     */
    public boolean isUserConnected(String username) throws ComoException {
    	boolean ret = false;
		final DbCommandSequence seq = db.getCommandSequence(CMDBICmdId.UserConnected);

		// Statement ausführen, wenn vorhanden
		if (seq != null && !seq.isEmpty()) {
			// Log wenn gefordert
			if ((CMDb.getDebugFlags() & 1) != 0) {
				db.writeLog("IsUserConnected " + username);
			}
			// Parameterliste zusammenschalten
			final String[] parameters = {
								username
			};
			
			if (isUppercaseUsernames()) {
				parameters[0] = parameters[0].toUpperCase();
			}
			
			db.executeCommandSequence(this, CMDBICmdId.UserConnected, parameters);
			// wenn was gefetcht wurde, true zurückgeben, sonst falsch
			if (fetch()) {
				ret = true;
			}
			// One row is enough for a true result, so the select is ended explicitly instead of
			// being fetched to the end.
			endSelect();
		} else {
			// Ohne SQL-Statement über die Liste der verbundenen Nutzer prüfen
			final List<String> connectedUsers;
			try {
				connectedUsers = getConnectedUsers();
			} catch (ComoException e) {
				// Only the not-supported case is turned into the isUserConnected error, with the
				// original error kept as the cause. Other errors pass through unchanged.
				if (e.getErrorType() == ErrorType.DATABASE_GETCONNECTEDUSERS_NOT_SUPPORTED) {
					throw new ComoException(
							"SQLAccess.isUserConnected is not supported",
							ErrorType.DATABASE_ISUSERCONNECTED_NOT_SUPPORTED,
							e);
				}

				throw e;
			}

			for (String curUsername : connectedUsers) {
				// This is an exact, case-sensitive match, and the name is not uppercased on this
				// path.
				if (curUsername.equals(username)) {
					ret = true;
					break;
				}
			}
		}
		// Rückgabewert setzen und zurückspringen
		return ret;
    }

	/**
	 * Force cancel on the database engine level for this statement's cursor during a long running execute or fetch
	 * operation (for a setup where the database and the client application run in separate processes with connections
	 * between them this means that this method will terminate the database process that handles this statement's cursor
	 * but keep the client process and the rest of the connections running.
	 *
	 * @throws ComoException
	 *             in case of an error.
	 */
	public void cancel() throws ComoException {
		Logger.DATABASE.log("Cancelling statement: " + this);
		doCancel();
	}

	/**
	 * Database engine dependent implementation of {@link #cancel()}.
	 *
	 * @throws ComoException
	 *             in case of an error.
	 * @see #cancel()
	 */
	protected abstract void doCancel() throws ComoException;

	/**
	 * the cursor ID currently associated with the CMSQLAccess. This is a heavily vendor-dependent concept and might
	 * return illegal values if not supported.
	 *
	 * @return the cursor ID currently associated with the CMSQLAccess.
	 */
	public abstract int getCursorId();

	/**
	 * Adds a close hook. Close hooks are run on the first call to {@link #close()}, in the order of registration.
	 *
	 * @param r
	 *            The hook to be added (must not be null).
	 *
	 * @throws java.lang.NullPointerException
	 *             if hook is null.
	 */
	public void addCloseHook(final Runnable r) {
		if(r == null) {
			throw new NullPointerException("Close hook must not be null.");
		}
		// Arrays.asList gives a fixed-size list, so the second registration copies into an
		// ArrayList before adding. Replacing the list rather than changing it leaves an iteration
		// already running in close() unaffected. The same hook may be registered more than once.
		if(this.closeHooks.isEmpty()) {
			this.closeHooks = Arrays.asList(r);
		} else {
			this.closeHooks = new ArrayList<>(this.closeHooks);
			this.closeHooks.add(r);
		}
	}

	/**
	 * Removes a close hook from this SQL access instance.
	 *
	 * @param r
	 *            The hook to be removed.
	 */
	public void removeCloseHook(final Runnable r) {
		// A list of more than one hook was always built as an ArrayList by addCloseHook, so it can
		// be changed in place. remove(Object) drops only the first matching entry.
		if(this.closeHooks.size() > 1) {
			this.closeHooks.remove(r);
		} else {
			// A single hook sits in a fixed-size list that cannot shrink, so the whole list is
			// replaced by the empty list when the hook matches.
			if(this.closeHooks.contains(r)) {
				this.closeHooks = Collections.emptyList();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases resources of an access that was never closed. If it is already closed, close()
		// only clears the error log handler.
		close();
	}

	/**
	 * Whether the SQL access object supports batch processing (relevant for {@link #addBatch()} and {@link
	 * #executeBatch()}).
	 *
	 * @return whether the SQL access object supports batch processing.
	 */
	public boolean isBatchSupport() {
		// not supported by default
		return false;
	}

	/**
	 * Adds all currently set binding values as a new entry in the statement's batch.
	 *
	 * @throws NoSuchMethodError
	 *             if batch processing is not supported.
	 * @throws ComoException
	 *             in case of any other problem.
	 * @see #isBatchSupport()
	 * @see #executeBatch()
	 */
	public void addBatch() throws ComoException {
		// This throws an Error, not a ComoException, so callers check isBatchSupport first rather
		// than relying on catching ComoException.
		throw new NoSuchMethodError("#addBatch()");
	}

	/**
	 * Executes all previously added queries and/or bindings (see {@link #addBatch()}) in a batch.
	 *
	 * @return the update counts for the individual commands/bindings that were executed.
	 * @throws NoSuchMethodError
	 *             if batch processing is not supported.
	 * @throws ComoException
	 *             in case of any other problem.
	 * @see #isBatchSupport()
	 * @see #addBatch()
	 */
	public int[] executeBatch() throws ComoException {
		throw new NoSuchMethodError("#executeBatch()");
	}

	/**
	 * Returns true, if Vendor-supported Array-Binding is available. This is important for database-portability. If <b>
	 * true </b>, setArray can be used, if not, result-list-sets must be bound element by element
	 *
	 * @return <b>true</b> if Arrays can be bound at once using the {@link java.sql.Array} class
	 */
	public boolean isArrayBindingSupport() {
		return false;
	}

	/**
	 * bind an array as in input or output parameter for vendors that support array-binding (cf.
	 * {@link #isArrayBindingSupport()} )
	 *
	 * @param idx
	 *            The index of the parameter in the command.
	 * @param array
	 *            Array for binding.
	 * @exception ComoException
	 *                in case of error.
	 */
	public void setArray(final int idx, final Array array) throws ComoException {
		// By default this always fails with NOT_IMPLEMENTED, matching isArrayBindingSupport
		// returning false.
		throw new ComoException(ErrorType.NOT_IMPLEMENTED);
	}

	/**
	 * Returns a new (uninitialized) transaction instance for the current SQL access object.
	 *
	 * @return The new transaction.
	 */
	public CMTransaction newTransaction() {
		return new CMTransaction(this);
	}

	/**
	 * Gets the compiled binding indices in the order of appearance in the binding sequence.
	 *
	 * @return the vendor-dependent binding indices.
	 */
	public abstract int[] getCompiledBindingIndices();

	public ISqlErrorLogHandler getErrorLogHandler() {
		return errorLogHandler;
	}


	public void setErrorLogHandler(final ISqlErrorLogHandler errorLogHandler) {
		this.errorLogHandler = errorLogHandler;
	}

	public String getReadableSqlCommand() {
		return readableSqlCommand;
	}

	public static SQLAccessLogHandler getLogHandler() {
		return logHandler;
	}
}
