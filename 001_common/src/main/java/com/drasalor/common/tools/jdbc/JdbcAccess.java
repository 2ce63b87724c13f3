/*
 * Wraps one JDBC statement and its result set as a cursor on the parent JdbcDb connection. A
 * caller compiles a command with compile or loadCommand, sets bindings through the base class, and
 * executes. Execution prepares the statement lazily, binds the values, and keeps either a result
 * set or an update count. fetch then advances the rows, and the typed getters read 0-based
 * columns, returning defaults for SQL NULL. endSelect, or a fetch that runs past the last row,
 * closes the result set, and it must be closed before the next compile. Transactions, reconnects,
 * vendor error translation and access release are delegated to the parent db.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.message.CMMessageFormat;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.CMDate;
import com.drasalor.common.tools.types.Pair;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cursor over a single JDBC statement; it keeps the prepared statement across executions of the
 * same command text and clears it whenever the text or the stored-procedure flag changes.
 */
@SuppressWarnings("deprecation")
public class JdbcAccess extends SQLAccess {

    // default fetch size
    private static final int NORM_FETCH_SIZE = 1000;
    // we do a stronger throttling in case of binary columns (blobs)
    private static final int BLOB_FETCH_SIZE = 10;

    /**
     * Forward-only, read-only result sets are requested for every statement this class creates,
     * whether plain, prepared or callable.
     */
    private static final int RESULT_SET_TYPE = ResultSet.TYPE_FORWARD_ONLY;
    private static final int RESULT_SET_CONCURRENCY = ResultSet.CONCUR_READ_ONLY;

    /**
     * Shared by all instances, so each access gets a distinct cursorId counting up from 0 in
     * creation order.
     */
    private static final AtomicInteger nextCursorId = new AtomicInteger();
    private static Logger logger = Logger.DATABASE;

    /**
     * Owning database; it supplies the connection, translated errors and listeners, and gets this
     * access back in doClose.
     */
    private JdbcDb db; // parent
    /**
     * Parsed form of currentAccCommand, looked up again from db on each createStatement; it is
     * nulled together with statement.
     */
    private JdbcCommand jdbcCmd;
    private Statement statement;
    private ResultSet resultSet;
    private String errorLocation;
    /**
     * Command text as given to compileImpl, after the vendor rewrites; comparing it with a new
     * command decides whether the prepared statement can be reused.
     */
    private String currentAccCommand;
    /**
     * True after loadCommand; selects a CallableStatement and the output-binding handling in
     * doExecute.
     */
    private boolean isStoredProc;
    /**
     * Rows affected by the last non-query execution; reset to 0 whenever a result set is opened or
     * a command is compiled.
     */
    private int count;
    /**
     * Fetch size applied to the last result set; doExecute recomputes it on each query.
     */
    private int fetchSize = NORM_FETCH_SIZE;
    private final int cursorId = nextCursorId.getAndIncrement();

    protected JdbcAccess(JdbcDb a_db) {

        super(a_db);
        db = a_db;
        jdbcCmd = null;
        statement = null;
        resultSet = null;
        currentAccCommand = null;
        count = 0;
        isStoredProc = false;
    }

    /**
     * Closes the access when it is garbage collected and ignores any failure, because nothing can
     * handle an exception thrown from a finalizer.
     */
    @Override
    protected void finalize() {
        try {
            close();
        } catch (Exception e1) {
        }
    }

    /**
     * Swaps the schema owner credentials in the db's settings for a placeholder while the db is
     * formatted into the string, then puts the original values back, so they do not show up in log
     * output.
     */
    public String toString() {

        String u = (String) db.getDatabase().get("SchemaOwnerUsername");
        String p = (String) db.getDatabase().get("SchemaOwnerPassword");
        if (u != null) {
            db.getDatabase().put("SchemaOwnerUsername", "<censored>");
        }
        if (p != null) {
            db.getDatabase().put("SchemaOwnerPassword", "<censored>");
        }

        String str = String.format("[JdbcAccess: cmd=%s, bindings=%s, db=%s, connection=%s, rows=%d]",
                currentAccCommand, bindings, db, db.getConnection(), count);

        if (u != null) {
            db.getDatabase().put("SchemaOwnerUsername", u);
        }
        if (p != null) {
            db.getDatabase().put("SchemaOwnerPassword", p);
        }

        return str;
    }

    private void setErrorLocation(String a_location) {

        errorLocation = a_location;
    }

    public boolean isInTransaction() {
        return db.isInTransaction();
    }

    /**
     * On a disconnect error it logs in again and retries beginWork once; a failure on that retry
     * propagates without further handling. Any other error releases this access's result set and
     * statement before it is rethrown.
     */
    public void beginWork() throws ComoException {

        logger.trace("JdbcAccess.beginWork()");
        try {
            assertIsOpen();
            db.beginWork(this);
        } catch (ComoException error) {
            if (error.hasCauseOfType(ErrorType.DATABASE_DISCONNECTED)) {
                db.relogin();
                db.beginWork(this);
            } else {
                releaseFullContext();
                throw error;
            }
        }
    }

    /**
     * On failure it has the parent db release its full cursor contexts before rethrowing, so no
     * open cursor survives a failed commit.
     */
    public void commit() throws ComoException {

        logger.trace("JdbcAccess.commit()");
        try {
            assertIsOpen();
            db.commit(this);
        } catch (ComoException error) {
            db.releaseFullCursorContexts();
            throw error;

        }
    }

    public void rollBack() throws ComoException {

        logger.trace("JdbcAccess.rollBack()");
        try {
            assertIsOpen();
            db.rollBack(this);
        } catch (ComoException error) {
            db.releaseFullCursorContexts();
            throw error;
        }
    }

    /**
     * Closes the result set and the statement and also forgets the command text, so the next
     * compile has to prepare the statement again. Close errors are ignored.
     */
    void releaseFullContext() {

        try {
            closeResultSet();
        } catch (ComoException e1) {
        }
        try {
            closeStatement();
        } catch (ComoException e2) {
        }
    }

    /**
     * Closes only the JDBC objects and keeps currentAccCommand and isStoredProc. A later execute
     * therefore builds a new statement for the same command through createStatement without a
     * compile.
     */
    void releaseJdbcContext() {

        try {
            closeResultSet();
        } catch (ComoException e1) {
        }
        try {
            releaseJdbcStatement();
        } catch (ComoException e2) {
        }
    }

    /**
     * Each close step swallows its errors so that db.releaseAccess is always reached and the
     * access goes back to its db.
     */
    @Override
    protected void doClose() {

        clearBindings();
        currentAccCommand = null;
        count = 0;
        isStoredProc = false;
        try {
            closeResultSet();
        } catch (ComoException e1) {
        }
        try {
            closeStatement();
        } catch (ComoException e2) {
        }
        db.releaseAccess(this);
    }

    /**
     * The field is cleared before close is called, so a failing close still leaves no stale
     * reference, and a second call returns at once.
     */
    private void closeResultSet() throws ComoException {

        if (resultSet == null) {
            return;
        }
        logger.trace("JdbcAccess.closeResultSet()");
        try {
            ResultSet aResultSet = resultSet;
            resultSet = null;
            aResultSet.close();
        } catch (java.sql.SQLException e) {
            throw new ComoException("resultSet.close has failed",
                    db.translateVendorError(e, ErrorType.DATABASE_CLOSE_RESULTSET_FAILED), e);
        }
    }

    /**
     * The finally block resets the command state even when closing the JDBC statement throws, so
     * the next compile always starts from scratch.
     */
    private void closeStatement() throws ComoException {

        currentAccCommand = null;
        if (statement == null) {
            return;
        }
        logger.trace("JdbcAccess.closeStatement()");
        try {
            releaseJdbcStatement();
        } finally {
            jdbcCmd = null;
            statement = null;
            currentAccCommand = null;
            isStoredProc = false;
        }
    }

    /**
     * Fields are nulled before close for the same reason as in closeResultSet; the command text is
     * left untouched.
     */
    private void releaseJdbcStatement() throws ComoException {

        if (statement == null) {
            return;
        }
        logger.trace("JdbcAccess.releaseJdbcStatement()");
        try {
            Statement aStatement = statement;
            jdbcCmd = null;
            statement = null;
            aStatement.close();
        } catch (java.sql.SQLException e) {
            throw new ComoException("Statement.close has failed",
                    db.translateVendorError(e, ErrorType.DATABASE_CLOSE_STATEMENT_FAILED), e);
        }
    }

    /**
     * A result set that is still open at compile time means the previous query was not ended. It
     * is closed together with its statement and DATABASE_PENDING_RESULT is thrown. A fetch loop
     * that runs until fetch returns false has already closed it, so it does not trigger this.
     */
    private void checkPendingResultSet() throws ComoException {

        boolean isResultSet = resultSet != null;

        closeResultSet();
        if (isResultSet) {
            String message = "Programming error. Pending data available. SQLAccess.endSelect must be called.";
            if (currentAccCommand != null) {
                message += " Last command: " + currentAccCommand;
            }
            closeStatement();
            throw new ComoException(message, ErrorType.DATABASE_PENDING_RESULT);
        }
    }

    /**
     * Reuses the prepared statement only if one exists for the identical text and the same kind,
     * and then only resets the binding values. For example, compiling "SELECT a FROM t WHERE x=:1"
     * twice in a row prepares the statement once. Otherwise the bindings and statement are
     * discarded, and the highest binding index comes from the parsed command, or is -1 for stored
     * procedures.
     */
    private void compileImpl(String accCommand, boolean isSP) throws ComoException {

        checkPendingResultSet();
        count = 0;
        closeResultSet();
        // reuse the statement if the same command is already prepared
        if (statement == null || currentAccCommand == null || !currentAccCommand.equals(accCommand)
                || isStoredProc != isSP) {
            clearBindings();
            closeStatement();
            currentAccCommand = accCommand;
            isStoredProc = isSP;
            if (!isSP) {
                JdbcCommand jdbcCommand = db.getJdbcCommand(accCommand);
                setMaxBindingIndex(jdbcCommand.getMaxBindingIndex());
            } else {
                setMaxBindingIndex(-1);
            }
        } else {
            releaseBindings();
        }
    }

    /**
     * Rewrites are plain text replacements that depend on the surrounding spaces. For a non-Oracle
     * db, "SELECT NVL(a,0) FROM t MINUS SELECT b FROM u" becomes "SELECT COALESCE(a,0) FROM t
     * EXCEPT SELECT b FROM u", while "FROM DUAL" at the very end stays because of the required
     * trailing space. For Oracle, "WITH RECURSIVE r AS" becomes "WITH r AS".
     */
    public void compile(String cmd) throws ComoException {

        logger.trace("JdbcAccess.compile(" + cmd + ")");

        String accCommand = cmd;

        if (!DbVendor.ORACLE.equals(getDb().getVendor())) {
            // translate Oracle specific syntax for non-Oracle databases
            accCommand = StringTools.searchAndReplace(accCommand, "FROM DUAL ", "");
            accCommand = StringTools.searchAndReplace(accCommand, " MINUS ", " EXCEPT ");
            accCommand = StringTools.searchAndReplace(accCommand, " NVL", " COALESCE");
        } else {
            accCommand = StringTools.searchAndReplace(accCommand, "RECURSIVE ", "");
        }

        setErrorLocation("Compile Text");
        // Bit 1 of the global debug flags logs the current step name.
        if ((CMDb.getDebugFlags() & 1) != 0) {
            db.writeLog(errorLocation);
        }

        compileImpl(accCommand, false);
    }

    /**
     * Looks up the parsed command of the currently compiled text and returns its binding index
     * list as an int array; it needs a prior compile.
     */
    @Override
    public int[] getCompiledBindingIndices() {
        JdbcCommand jdbcCommand = db.getJdbcCommand(currentAccCommand);
        return jdbcCommand.getBindingIndices().stream()
                .mapToInt(Integer::intValue)
                .toArray();
    }

    /**
     * Marks the command as a stored procedure. Its JDBC call text is built later in
     * createStatement from the number of bindings, so the maximum binding index is left unset.
     */
    public void loadCommand(String accCommand) throws ComoException {

        setErrorLocation("Load command");
        if ((CMDb.getDebugFlags() & 1) != 0) {
            db.writeLog(errorLocation);
        }
        compileImpl(accCommand, true);
    }

    /**
     * Flow: create or reuse the statement, log, bind, apply the timeout, execute, then keep either
     * a result set or an update count. Every SQLException is turned into a ComoException carrying
     * the SQL and the bindings.
     */
    protected void doExecute() throws ComoException {

        logger.trace("JdbcAccess.doExecute()...");

        String jdbcSQL = createStatement(false);

        String bindStr = null;
        if( logger.isInfo() ) {
            bindStr = getBindLog();
            if (!bindStr.isEmpty()) {
                logger.info("JdbcAccess.execute(): bind values: " + bindStr);
            }
        }

        // The readable form has the binding values substituted; the stack trace is passed as a
        // supplier, so it is only captured if the log handler asks for it.
        readableSqlCommand = createReadableSqlCommand();
        getLogHandler().log(readableSqlCommand, () -> Thread.currentThread().getStackTrace());

        try {
            if (!getBindings().isEmpty()) {
                bind();
            }

            int nQueryTimeout = ((JdbcDb)getDb()).getQueryTimeout();
            boolean isResultSet = false;

            // A timeout of 0 or less leaves the driver default in place.
            if (nQueryTimeout > 0) {
                statement.setQueryTimeout(nQueryTimeout);
            }

              // Must match the choice made in createStatement: a plain Statement exists only
              // without bindings and outside stored procedures, so only then is the SQL text
              // passed to execute directly.
              if (!getBindings().isEmpty() || isStoredProc) {
                  isResultSet = ((PreparedStatement) statement).execute();
              } else {
                  isResultSet = statement.execute(jdbcSQL);
              }
          
            if (isResultSet) {
                AtomicBoolean getResultSetDone = new AtomicBoolean();
                String who = Thread.currentThread().getName();
                // Watchdog only: the scheduled task logs an error if getResultSet has not returned
                // within the configured seconds, and it neither cancels nor interrupts the call.
                if (db.getResultSetTimeout() > 0) {
                    db.getService().schedule(
                            () -> {
                                if (!getResultSetDone.get()) {
                                    Logger.DATABASE.error(CMMessageFormat.format("Statement#getResultSet timeout in <{0}>:\n{1}", who, this));
                                }
                            },
                            db.getResultSetTimeout(),
                            TimeUnit.SECONDS);
                }
                resultSet = statement.getResultSet();
                getResultSetDone.set(true);
                // A single LONGVARBINARY column drops the fetch size for the whole query. For
                // example, three columns with the second being LONGVARBINARY give a fetch size of
                // 10 instead of 1000.
                fetchSize = NORM_FETCH_SIZE;
                ResultSetMetaData meta = resultSet.getMetaData();
                int n = meta.getColumnCount();
                for (int i = 0; i < n; i++) {
                    int type = meta.getColumnType(i + 1);
                    if (type == Types.LONGVARBINARY) {
                        fetchSize = BLOB_FETCH_SIZE;
                        break;
                    }
                }
                resultSet.setFetchSize(fetchSize);
                count = 0;
            } else {
                resultSet = null;
                count = statement.getUpdateCount();
                // Output parameters are read before moving on. The loop then calls getMoreResults
                // until it finds a result set or reaches the JDBC end marker, that is, no result
                // set and an update count of -1.
                if (isStoredProc) {
                    JdbcBind.fetchOutputBindings((CallableStatement) statement, getBindings());
                    while (resultSet == null) {
                        isResultSet = statement.getMoreResults();
                        if (isResultSet || statement.getUpdateCount() != -1) {
                            if (isResultSet) {
                                resultSet = statement.getResultSet();
                                count = 0;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            if( logger.isInfo() ) {
                String message = "JdbcAccess.execute(): done.";
                if (!isResultSet) {
                    message += " Rows affected: " + count;
                }
                logger.info(message);
            }

        } catch (java.sql.SQLException e) {

            // Errors whose text contains OALL8 mark the db inconsistent before the error is built.
            String message = e.getMessage();
            // OALL8 errors mark the database as inconsistent
            if (message != null && message.contains("OALL8")) {
                getDb().setInconsistent();
            }
            message = "JdbcAccess.execute failed (" + e.getLocalizedMessage() + "). SQL: " + jdbcSQL;
            if( bindStr == null ) {
                bindStr = getBindLog();
            }
            if (!bindStr.isEmpty()) {
                message += "; bindings: " + bindStr;
            }

            final ErrorType errorType = db.translateVendorError(e, ErrorType.DATABASE_EXECUTE_FAILED);
            logger.error("SQLException error code: " + e.getErrorCode() + " SQL state: " + e.getSQLState());
            logError(e, errorType, message);

            // A statement cancelled by the user also leaves the db marked inconsistent.
            if (errorType == ErrorType.DATABASE_CANCELLED_BY_USER) {
                getDb().setInconsistent();
            }

            throw new ComoException(message, errorType, e);
        }
    }

    /**
     * Replaces each ":n" placeholder for one index with a value. For bindIdx 1 in "a=:1 AND
     * b=:10", the pattern ":1[^\d]" matches ":1 " but not ":10". Its end is reduced by one, so
     * only ":1" is replaced and the following character stays. Matches are replaced from last to
     * first so the earlier offsets stay valid, and the second pass with "$" handles a placeholder
     * at the very end of the text, where no next character exists.
     */
    private String searchAndReplaceBinding(String sqlCmd, int bindIdx, String replacement) {

        StringBuilder newString = null;
        StringBuilder bindString = null;
        Matcher matcher = null;
        Pattern pattern = null;
        List<Pair<Integer, Integer>> pairs = null;

        newString = new StringBuilder(sqlCmd);
        pairs = new ArrayList<Pair<Integer, Integer>>();
        bindString = new StringBuilder(":");
        bindString.append(bindIdx);
        bindString.append("[^\\d]");
        pattern = Pattern.compile(bindString.toString());
        matcher = pattern.matcher(sqlCmd);
        while (matcher.find()) {
            pairs.add(new Pair<Integer, Integer>(matcher.start(), matcher.end() - 1));
        }
        for (int i = pairs.size() - 1; i >= 0; i--) {
            newString.replace(pairs.get(i).getFirst(), pairs.get(i).getSecond(), replacement);
        }
        bindString = new StringBuilder(":");
        bindString.append(bindIdx);
        bindString.append("$");
        pattern = Pattern.compile(bindString.toString());
        matcher = pattern.matcher(newString.toString());
        pairs.clear();
        while (matcher.find()) {
            pairs.add(new Pair<Integer, Integer>(matcher.start(), matcher.end()));
        }
        for (int i = pairs.size() - 1; i >= 0; i--) {
            newString.replace(pairs.get(i).getFirst(), pairs.get(i).getSecond(), replacement);
        }
        return newString.toString();
    }

    /**
     * Builds a log-only SQL string. Input bindings are taken in list order, and the i-th one
     * replaces placeholder ":(i+1)". Strings and dates are wrapped in single quotes, type 9 keeps
     * its placeholder, and unknown types print null.
     */
    private String createReadableSqlCommand() {

        String retStr = currentAccCommand;
        String bindStr = null;
        DbBinding binding = null;

        List<DbBinding> tempBindings = getBindings().stream().filter(Objects::nonNull)
                .filter(DbBinding::isInputParameter).toList();
        
        for (int i = 0; i < tempBindings.size(); i++) {
            binding = tempBindings.get(i);
            if (binding.isNull()) {
                bindStr = "null";
            } else {
                String s;
                switch (binding.getType()) {
                    case 1:
                        s = String.valueOf(binding.getShort());
                        break;
                    case 2:
                        s = String.valueOf(binding.getLong());
                        break;
                    case 16:
                        s = String.valueOf(binding.getLongLong());
                        break;
                    case 12:
                        s = String.valueOf(binding.getNumber());
                        break;
                    case 3:
                        s = String.valueOf(binding.getFloat());
                        break;
                    case 4:
                        s = String.valueOf(binding.getDouble());
                        break;
                    case 5:
                        s = "'" + binding.getString() + "'";
                        break;
                    case 6:
                    case 7:
                    case 8:
                        // Dates are printed in Timestamp format, for example "'2000-01-01
                        // 00:00:00.0'" style with fractional seconds.
                        Timestamp ts = new Timestamp(binding.getDateTime().getTime());
                        s = "'" + (ts.toString()) + "'";
                        break;
                    case 9:
                        s = ":" + (i + 1);
                        break;
                    default:
                        s = "null";
                        break;
                }
                bindStr = s;
            }
            if (bindStr != null) {
                retStr = searchAndReplaceBinding(retStr, (i + 1), bindStr);
            } else {
                retStr = "It is not possible to prepare the SQL command for the log output (binding).";
            }
        }
        return retStr;
    }

    /**
     * Checks the access and the connection, then resolves the parsed command again. forBatch
     * forces a prepared statement even without bindings, so addBatch and setArray can cast safely.
     */
    private String createStatement(boolean forBatch) throws ComoException {

        assertIsOpen();
        db.verifyConnection();
        // get JDBC optimized cmd and fetch information
        jdbcCmd = db.getJdbcCommand(currentAccCommand);

        // callable or plain JDBC command text
        String jdbcSQL = null;
        if (isStoredProc) {
            // The callable text depends on the number of bindings, so loadCommand's text becomes a
            // call with that many parameters.
            jdbcSQL = jdbcCmd.getJdbcCallableCommand(getBindings().size());
        } else {
            jdbcSQL = jdbcCmd.getJdbcCommand();
        }

        try {
            if (statement == null) {
                if( logger.isInfo() ) {
                    logger.info("JdbcAccess.execute(): executing " + jdbcSQL);
                }
                // Stored procedures need a CallableStatement. A plain Statement is used only when
                // there are no bindings and no batch, and doExecute relies on that: it casts to
                // PreparedStatement when bindings exist or for a stored procedure. An existing
                // statement is reused
                // as is.
                if (isStoredProc) {
                    statement = db.getConnection().prepareCall(jdbcSQL, RESULT_SET_TYPE, RESULT_SET_CONCURRENCY);
                } else if (getBindings().isEmpty() && !forBatch) {
                    statement = db.getConnection().createStatement(RESULT_SET_TYPE, RESULT_SET_CONCURRENCY);
                } else {
                    // because of batch prepareStatement MUST be used - instead of createStatement
                    statement = db.getConnection().prepareStatement(jdbcSQL, RESULT_SET_TYPE, RESULT_SET_CONCURRENCY);
                }
            } else {
                if( logger.isInfo() ) {
                    logger.info("JdbcAccess.execute()");
                }
            }
        } catch (java.sql.SQLException e) {
            String message = "Statement.prepareCall/prepareStatement has failed (" + e.getLocalizedMessage()
                    + "). SQL: " + jdbcSQL;

            final ErrorType errorType = db.translateVendorError(e, ErrorType.DATABASE_COMPILE_FAILED);

            logError(e, errorType, message);

            throw new ComoException(message, errorType, e);
        }
        return jdbcSQL;
    }

    /**
     * Stored procedure bindings are set in list order. For other commands the parsed command's
     * binding index list decides where each binding goes.
     */
    private void bind() throws ComoException {

        try {
            if (isStoredProc) {
                JdbcBind.bind(db.getVendor(), (PreparedStatement) statement, getBindings());
            } else {
                JdbcBind.bind(db.getVendor(), (PreparedStatement) statement, jdbcCmd.getBindingIndices(),
                        getBindings());
            }
        } catch (java.sql.SQLException e) {
            throw new ComoException("#bind() failed", db.translateVendorError(e, ErrorType.DATABASE_BIND_FAILED), e);
        }
    }

    public int getCount() {
        return count;
    }

    public String getCurrentCommand() {
        return currentAccCommand;
    }

    /**
     * Reports each row step to the execute listeners as "FETCH", with the elapsed time. The total
     * starts as minus the start time and gets the end time added, for example -1000 + 1025 = 25
     * ms. Once the rows run out, the result set is closed, so isInFetch turns false and the next
     * compile sees no pending result.
     */
    public boolean fetch() throws ComoException {
        java.util.List<com.drasalor.common.tools.database.IExecuteListener> listeners = db.getExecuteListeners();

        boolean succeed = true;
        long currentTimeMillis = System.currentTimeMillis();
        long totalTimeMillis = 0;

        assertIsOpen();
        if (resultSet == null) {
            return false;
        }

        boolean dataAvailable = false;

        // update the listener
        try {
            totalTimeMillis = -currentTimeMillis;
            for (com.drasalor.common.tools.database.IExecuteListener listener : listeners) {
                listener.start(currentTimeMillis, "FETCH");
            }
            dataAvailable = resultSet.next();
            if (dataAvailable == false) {
                closeResultSet();
            }
        } catch (java.sql.SQLException e) {
            succeed = false;
            ComoException comoException = new ComoException("JdbcAccess.fetch failed.",
                    db.translateVendorError(e, ErrorType.DATABASE_FETCH_FAILED), e);
            // After a disconnect the db drops all cursor contexts, since none of them can continue
            // on the lost connection.
            if (comoException.hasCauseOfType(ErrorType.DATABASE_DISCONNECTED)) {
                db.releaseFullCursorContexts();
            }
            throw comoException;
        } finally {
            // set the time for listener
            currentTimeMillis = System.currentTimeMillis();
            totalTimeMillis += currentTimeMillis;
            for (com.drasalor.common.tools.database.IExecuteListener listener : listeners) {
                listener.end(currentTimeMillis, totalTimeMillis, "FETCH", succeed);
            }
        }
        return dataAvailable;
    }

    /**
     * A disconnect while closing is not rethrown; the db's cursor contexts are released instead,
     * so ending a select on a dead connection succeeds.
     */
    public void endSelect() throws ComoException {
        try {
            assertIsOpen();
            closeResultSet();
        } catch (ComoException error) {
            if (!error.hasCauseOfType(ErrorType.DATABASE_DISCONNECTED)) {
                throw error;
            }
            db.releaseFullCursorContexts();
        }
    }

    /**
     * The column index is 0-based here and in every getter below, so idx 0 reads JDBC column 1.
     * The value must be read before wasNull can answer.
     */
    public boolean isNull(int idx) throws ComoException {
        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.isNull: No result set available.", ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            resultSet.getObject(idx + 1);
            return resultSet.wasNull();
        } catch (java.sql.SQLException e) {
            throw new ComoException("JdbcAccess.isNull failed",
                    db.translateVendorError(e, ErrorType.DATABASE_GETVALUE_FAILED), e);
        }
    }

    /**
     * Shared by the getters: it translates the vendor error and releases the db's cursor contexts
     * on a disconnect before the caller throws the result.
     */
    private ComoException handleGetValueException(java.sql.SQLException sqlException, String contextDescription) {
        ComoException comoException = new ComoException(contextDescription,
                db.translateVendorError(sqlException, ErrorType.DATABASE_GETVALUE_FAILED), sqlException);
        if (comoException.hasCauseOfType(ErrorType.DATABASE_DISCONNECTED)) {
            db.releaseFullCursorContexts();
        }
        return comoException;
    }

    /**
     * Returns 0 for SQL NULL, so callers that must tell NULL from 0 use isNull first.
     */
    public short getShortValue(int idx) throws ComoException {

        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getShortValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            short v = resultSet.getShort(idx + 1);
            if (!resultSet.wasNull()) {
                return v;
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getShortValue failed");
        }
        return 0; // NULL
    }

    public int getLongValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getLongValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            int v = resultSet.getInt(idx + 1);
            if (!resultSet.wasNull()) {
                return v;
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getLongValue failed");
        }
        return 0; // NULL
    }

    public long getLongLongValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getLongLongValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            long v = resultSet.getLong(idx + 1);
            if (!resultSet.wasNull()) {
                return v;
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getLongLongValue failed");
        }
        return 0; // NULL
    }

    public float getFloatValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getFloatValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            float v = resultSet.getFloat(idx + 1);
            if (!resultSet.wasNull()) {
                return v;
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getFloatValue failed");
        }
        return 0; // NULL
    }

    public double getDoubleValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getDoubleValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            double v = resultSet.getDouble(idx + 1);
            if (!resultSet.wasNull()) {
                return v;
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getDoubleValue failed");
        }
        return 0; // NULL
    }

    /**
     * Both NULL and an empty string return "". Values of CHAR columns lose their trailing blanks,
     * for example "ab   " from a CHAR(5) column becomes "ab".
     */
    public String getStringValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getStringValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            String v = resultSet.getString(idx + 1);
            if (v != null && !v.isEmpty() && !resultSet.wasNull()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                if (metaData.getColumnType(idx + 1) == Types.CHAR) {
                    v = StringTools.trimTrailing(v);
                }
                return v;
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getStringValue failed");
        }
        return ""; // NULL
    }

    /**
     * NULL maps to CMDate's default date instead of null; the Timestamp's milliseconds are copied
     * into a plain Date.
     */
    public java.util.Date getDateValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getDateValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            Timestamp ts = resultSet.getTimestamp(idx + 1);
            if (ts != null && !resultSet.wasNull()) {
                return new java.util.Date(ts.getTime());
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getDateValue failed");
        }
        return CMDate.getDefaultDate(); // NULL
    }

    /**
     * NULL maps to a BigDecimal of 0.
     */
    public java.math.BigDecimal getNumberValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getNumberValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            java.math.BigDecimal v = resultSet.getBigDecimal(idx + 1);
            if (v != null && !resultSet.wasNull()) {
                return v;
            }
        } catch (java.sql.SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getNumberValue failed");
        }
        return new BigDecimal(0); // NULL
    }

    /**
     * BLOB columns are read through Blob.getBytes, whose position starts at 1. Lengths above
     * Integer.MAX_VALUE are rejected because a Java array cannot hold them. NULL returns an empty
     * array.
     */
    public byte[] getBlobValue(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet == null) {
            throw new ComoException("JdbcAccess.getBlobValue: No result set available.",
                    ErrorType.DATABASE_GETVALUE_FAILED);
        }
        try {
            ResultSetMetaData metaData = resultSet.getMetaData();
            // BLOB columns are read through the Blob interface, all others as bytes
            int type = metaData.getColumnType(idx + 1);
            if (type == Types.BLOB) {
                Blob blob = resultSet.getBlob(idx + 1);
                if (blob != null && !resultSet.wasNull()) {
                    long length = blob.length();
                    if (length > Integer.MAX_VALUE) {
                        throw new ComoException("Maximum blob length exceeded: " + Integer.MAX_VALUE + " > " + length,
                                ErrorType.DATABASE_GETVALUE_FAILED);
                    }
                    return blob.getBytes(1, (int) length);
                }
            } else {
                byte[] bytes = resultSet.getBytes(idx + 1);
                if (bytes != null && !resultSet.wasNull()) {
                    return bytes;
                }
            }
        } catch (SQLException e) {
            throw handleGetValueException(e, "JdbcAccess.getBlobValue failed");
        }
        return new byte[0];
    }

    /**
     * Column metadata is only available while a result set is open; otherwise
     * DATABASE_NO_RESULTSET is thrown.
     */
    public int getColumnCount() throws ComoException {
        assertIsOpen();
        if (resultSet != null) {
            try {
                return resultSet.getMetaData().getColumnCount();
            } catch (java.sql.SQLException e) {
                throw new ComoException("JdbcAccess.getColumnCount failed.",
                        db.translateVendorError(e, ErrorType.DATABASE_RESULTSETMETADATA_ERROR), e);
            }
        }
        throw new ComoException("Result set not available.", ErrorType.DATABASE_NO_RESULTSET);
    }

    public String getColumnName(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet != null) {
            try {
                return resultSet.getMetaData().getColumnName(idx + 1);
            } catch (java.sql.SQLException e) {
                throw new ComoException("JdbcAccess.getColumnName failed.",
                        db.translateVendorError(e, ErrorType.DATABASE_RESULTSETMETADATA_ERROR), e);
            }
        }
        throw new ComoException("Result set not available.", ErrorType.DATABASE_NO_RESULTSET);

    }

    /**
     * Converts the JDBC type together with precision and scale into the internal type code through
     * TypeMapper, so equal JDBC types may map differently by size.
     */
    public int getColumnType(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet != null) {
            idx++; // JDBC base 1
            try {
                ResultSetMetaData metaData = resultSet.getMetaData();
                int jdbcType = metaData.getColumnType(idx);
                return TypeMapper.getComoType(jdbcType, metaData.getPrecision(idx), metaData.getScale(idx));
            } catch (java.sql.SQLException e) {
                throw new ComoException("JdbcAccess.getColumnType failed.",
                        db.translateVendorError(e, ErrorType.DATABASE_RESULTSETMETADATA_ERROR), e);
            }
        }
        throw new ComoException("Result set not available.", ErrorType.DATABASE_NO_RESULTSET);
    }

    public int getColumnPrecision(int idx) throws ComoException {

        assertIsOpen();
        if (resultSet != null) {
            try {
                // the column's scale (digits after the decimal point)
                return resultSet.getMetaData().getScale(idx + 1);
            } catch (java.sql.SQLException e) {
                throw new ComoException("JdbcAccess.getColumnPrecision failed.",
                        db.translateVendorError(e, ErrorType.DATABASE_RESULTSETMETADATA_ERROR), e);
            }
        }
        throw new ComoException("Result set not available.", ErrorType.DATABASE_NO_RESULTSET);
    }

    // needed to determine possible relogin errors
    // no relogin allowed if currently a resultset is active 
    // or currently within a global transaction context
    boolean mayReloginWithCurrentContext() {
        return resultSet == null && !isInTransaction();
    }

    /**
     * Cancels a running statement, for example one executing on another thread; it does nothing if
     * no statement exists.
     */
    protected void doCancel() throws ComoException {

        if (statement != null) {
            try {
                statement.cancel();
            } catch (java.sql.SQLException e) {
                throw new ComoException(ErrorType.DATABASE_CANCEL_FAILED, e);
            }
        }
    }

    public int getCursorId() {

        return cursorId;
    }

    public boolean isBatchSupport() {

        return true;
    }

    /**
     * Prepares the statement on the first call, with forBatch set, then binds the current values
     * and queues them. Later calls reuse the same statement, so bindings are set and added once
     * per row.
     */
    public void addBatch() throws ComoException {

        // pre compile if required
        if (statement == null) {
            createStatement(true);
        }
        if (!getBindings().isEmpty()) {
            bind();
        }
        try {
            ((PreparedStatement) statement).addBatch();
        } catch (java.sql.SQLException e) {
            throw new ComoException(ErrorType.DATABASE_ADD_BATCH_FAILED, e);
        }
    }

    /**
     * Normalises the driver counts: SUCCESS_NO_INFO becomes 0, and any other negative value raises
     * an error. For example, [1, SUCCESS_NO_INFO, 3] returns [1, 0, 3].
     */
    public int[] executeBatch() throws ComoException {

        try {
            int[] counts = statement.executeBatch();
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] < 0) {
                    switch (counts[i]) {
                        case Statement.SUCCESS_NO_INFO:
                            counts[i] = 0;
                            break;
                        default:
                            throw new SQLException("Batch execution error: " + counts[i]);
                    }
                }
            }
            return counts;
        } catch (java.sql.SQLException e) {
            throw new ComoException(ErrorType.DATABASE_ADD_BATCH_FAILED, e);
        }
    }

    /**
     * Array binding is reported for Postgres, and for Oracle from major version 11 on.
     */
    public boolean isArrayBindingSupport() {
        DbVendor vendor = db.getVendor();
        return DbVendor.POSTGRES.equals(vendor) ||
                (DbVendor.ORACLE.equals(db.getVendor()) && 11 <= db.getMajorVersion());
    }

    /**
     * bindIdx goes straight to JDBC and is therefore 1-based, unlike the 0-based getters. The
     * statement is created for batch use so it is always a PreparedStatement.
     */
    public void setArray(int bindIdx, Array array) throws ComoException {
        if (statement == null) {
            createStatement(true);
        }
        try {
            ((PreparedStatement) statement).setArray(bindIdx, array);
        } catch (SQLException e) {
            throw new ComoException(ErrorType.DATABASE_INVALID_ARRAY_BINDING_OPERATION, e);
        }
    }

    public boolean isInFetch() {
        return resultSet != null;
    }

    /**
     * Uses the error log handler when one is set, otherwise the database logger with the exception
     * attached.
     */
    private void logError(Exception e, final ErrorType errorType, String message) {
        String finalMessage = String.format("Error: %s", message);
        if (errorLogHandler != null) {
            errorLogHandler.logError(e, errorType, finalMessage);
        } else {
            logger.error("Error: " + message, e);
        }
    }
}
