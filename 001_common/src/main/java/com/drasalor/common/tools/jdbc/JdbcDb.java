/*
 * Manages one JDBC connection for a CMDb. Login opens the connection, retrying once with the other
 * password form when the first try fails as a login error. It then loads database info and the
 * session id through a temporary cursor, and picks a sequence key manager from the vendor. Cursors
 * are JdbcAccess objects registered in the cursors list, which is also the lock for relogin,
 * cursor creation and connection checks. Cursors call back into beginWork, commit, rollBack and
 * releaseAccess, so every cursor shares the connection's single transaction. Logout and disconnect
 * release all cursor contexts and close the connection; relogin and verifyConnection reconnect and
 * keep the contexts when the cursors allow it.
 */
package com.drasalor.common.tools.jdbc;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.tools.concurrent.NamingThreadFactory;
import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.CMDbiDefinitions;
import com.drasalor.common.tools.database.DbErrorTranslation;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.database.SeqKeyMgr;
import com.drasalor.common.tools.database.SeqKeyMgrPOSTGRES;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.DBSessionId;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.serialize.Types;
import com.drasalor.common.tools.types.CMProperties;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class JdbcDb extends CMDb {

    public final static String DB_PROPERTY_CONNECTIONURL = "ConnectionURL";
    public static final String DB_PROPERTY_CONNECTIONURL_PREFIX = "jdbc";
    public static final String DB_PROPERTY_CONNECTIONURL_H2PREFIX = DB_PROPERTY_CONNECTIONURL_PREFIX + ":h2";
    public static final String DB_PROPERTY_CONNECTIONURL_AS400PREFIX = DB_PROPERTY_CONNECTIONURL_PREFIX + ":as400";
    public static final String DB_PROPERTY_CONNECTIONURL_ORAPREFIX = DB_PROPERTY_CONNECTIONURL_PREFIX + ":oracle";
    public static final String DB_PROPERTY_CONNECTIONURL_PGSPREFIX = DB_PROPERTY_CONNECTIONURL_PREFIX + ":postgresql";
  public static final String DB_PROPERTY_QUERY_TIMEOUT = "QueryTimeout";
    /**
     * Shared by all JdbcDb instances. Entries are keyed by connection, and per cursor within a
     * connection; each add has a matching remove in closeConnection or releaseAccess.
     */
    public static final DeepLogging deepLogs = new DeepLogging();
    public static final String DB_PROPERTY_CONNECTION_TIMEOUT = "ConnectionTimeout";
    public static final String DB_PROPERTY_NETWORK_TIMEOUT = "NetworkTimeout";

    /**
     * Package-private so cursors in this package can reach it. A null value is the only test
     * isConnected uses.
     */
    Connection connection;
    /**
     * Set from DeepLogging.addConnectionTime only when the first login attempt succeeds.
     * verifyConnection subtracts it from System.currentTimeMillis() to get the connection age.
     */
    private long connectedAt;
    /**
     * Cached by getVendor. It is reset to null by loadDbInfo and logout so that the next call
     * detects the vendor again.
     */
    private DbVendor vendor;
    private boolean inTransaction = false;
    /**
     * Registry of open cursors, and also the monitor that relogin, doGetCursor, releaseAccess and
     * verifyConnection synchronize on.
     */
    private final List<JdbcAccess> cursors = new ArrayList<>();
    private String errorLocation = "";
    /**
     * Caches one JdbcCommand per command string. It is guarded by this object's monitor through
     * getJdbcCommand, not by the cursors lock.
     */
    private final Map<String, JdbcCommand> jdbcCommandMap = new HashMap<>();
    private int queryTimeout;
    /**
     * Filled by loadDbInfo from the GetSessionId command, passed to JdbcConnection.close, and
     * cleared only after a close that succeeds.
     */
    private DBSessionId sessionId;
    /**
     * Static, so the connection info message is printed once for all instances, by the first login
     * whose first attempt succeeds.
     */
    private static final AtomicBoolean connectionInfoMessageShown = new AtomicBoolean(false);
    private ScheduledExecutorService service;

    /**
     * Creates the executor lazily on first use. Its thread name is the connection URL plus
     * ",Service"; when the URL property is absent, the class simple name is used instead.
     * disconnect shuts it down and clears it, so a later call builds a fresh one.
     */
    ScheduledExecutorService getService() {
        if (service == null) {
            service = Executors.newSingleThreadScheduledExecutor(new NamingThreadFactory(dbProperties.getProperty(DB_PROPERTY_CONNECTIONURL, JdbcDb.class.getSimpleName()) + ",Service", false));
        }

        return service;
    }

    @Override
    protected void finalize() {
        // Contexts are released before the connection is closed, and any failure while closing is
        // swallowed so finalization cannot throw.
        releaseFullCursorContexts();
        try {
            closeConnection();
        } catch (Exception e) {
            // not required to handle finalization exceptions
        }
    }

    /**
     * Unregisters a cursor and drops its deep-log entry. Holding the cursors lock keeps this from
     * interleaving with doGetCursor or verifyConnection.
     */
    void releaseAccess(JdbcAccess acc) {
        synchronized (cursors) {
            cursors.remove(acc);
            deepLogs.removeSQLAccessLog(connection, acc);
        }
    }

    private void closeConnection() throws ComoException {
        // Does nothing when there is no connection, so logout, disconnect and verifyConnection can
        // all call it repeatedly.
        if (connection == null) {
            return;
        }

        try {
            Logger.DATABASE.trace("Closing JDBC connection: " + this);
            deepLogs.removeConnectionLog(connection);
            JdbcConnection.close(connection, sessionId, dbProperties.getProperty(DB_PROPERTY_CONNECTIONURL), dbUser, dbPassword, NumberTools.parseInt(dbProperties.getProperty(DB_PROPERTY_CONNECTION_TIMEOUT)));
            sessionId = null;
        } catch (SQLException e) {
            // The SQLException goes through translateVendorError with
            // DATABASE_CLOSE_CONNECTION_FAILED as the type argument. That lets vendor-specific
            // codes registered in loadDbInfo, such as disconnect codes, decide the reported error
            // type.
            throw new ComoException("JdbcDb.closeConnection failed", translateVendorError(e, ErrorType.DATABASE_CLOSE_CONNECTION_FAILED), e);
        } finally {
            // Cleared in finally, so even a failed close leaves this object disconnected.
            connection = null;
        }
    }

    /**
     * Also clears the transaction flag, because every cursor context has been dropped along with
     * any open work.
     */
    void releaseFullCursorContexts() {
        for (JdbcAccess acc : cursors) {
            acc.releaseFullContext();
        }
        inTransaction = false;
    }

    /**
     * Keeps each cursor's non-JDBC state so that a reconnect can carry on with it. Only the parts
     * bound to the old connection are dropped.
     */
    void releaseJdbcRelatedCursorContexts() {
        for (JdbcAccess acc : cursors) {
            acc.releaseJdbcContext();
        }
        inTransaction = false;
    }

    /*@pre cursors.size() == 0 : Login must not be called when database cursors exist.*/
    @Override
    public void login(String aUsername, String aPassword, CMProperties aDatabase) throws ComoException {
        // A login always discards cursor contexts fully, so it is refused while cursors are
        // registered.
        SafeGuard.equal(cursors.size(), 0L, "Login must not be called when database cursors exist.");
        loginImpl(aUsername, aPassword, aDatabase, false);
    }

    @Override
    public boolean relogin() throws ComoException {
        Logger.DATABASE.trace("\nRelogin to database using user " + dbUser);
        synchronized (cursors) {
            boolean keepContext = true;
            for (int i = 0, n = cursors.size(); keepContext && i < n; ++i) {
                keepContext = cursors.get(i).mayReloginWithCurrentContext();
            }
            loginImpl(dbUser, dbPassword, dbProperties, keepContext);
            return keepContext;
        }
    }

    public void loginImpl(String aUsername, String aPassword, CMProperties aDatabase, boolean keepContext) throws ComoException {
        long connectionTime = 0;

        if (!keepContext) {
            // Contexts are released before any validation, so even a login that fails below leaves
            // the cursors without a live connection context.
            releaseFullCursorContexts();
        } else {
            releaseJdbcRelatedCursorContexts();
        }

        errorLocation = "Login";
        if (aUsername == null || aUsername.isEmpty()) {
            throw new ComoException("No username specified.", ErrorType.DATABASE_MISSING_USERNAME);
        }

        String connectionURL = aDatabase.getProperty(DB_PROPERTY_CONNECTIONURL, "");
        String aQueryTimeout = aDatabase.getProperty(DB_PROPERTY_QUERY_TIMEOUT);
        // Negative values are clamped to zero; for example, a QueryTimeout of "-5" gives 0.
        queryTimeout = Math.max(0, NumberTools.parseInt(aQueryTimeout));

        // prepare deep logging for new connection
        connectionTime = DeepLogging.addConnectionTime(aDatabase);

        if (connectionURL == null || connectionURL.isEmpty()) {
            throw new ComoException("Connection URL is not specified.", ErrorType.DATABASE_MISSING_CONFIG);
        }

        dbProperties = new CMProperties(aDatabase);
        dbUser = aUsername;
        dbPassword = aPassword;

        // Bit 1 of the debug flags enables the login, logout, cursor and disconnect log lines.
        if ((CMDb.getDebugFlags() & 1) != 0) {
            String tstr = "Login User = " + dbUser;
            writeLog(tstr);
        }
        // pw1 is the password tried first and pw2 the fallback. An empty pw2 means there is no
        // second try.
        String pw1 = "";
        String pw2 = "";

        // first try: password seed crypted passwords
        if (!isPasswordEncrypted(dbPassword)) {
            // The crypted form is computed only for a password that is not already encrypted;
            // otherwise pw1 stays empty.
            pw1 = CMDb.cryptPassword(dbPassword);
        }

        // With crypting on and a crypted form available, the crypted form is tried first and the
        // plain form second. Otherwise the plain form is tried first with the crypted form as
        // fallback. For example, an already encrypted password leaves pw1 empty, so the else
        // branch sets pw2 to "" and only one attempt is made.
        if (getPasswordCrypting() && pw1.length() != 0) {
            pw2 = dbPassword;
            setPasswordCrypting(true);
        } else {
            pw2 = pw1;
            pw1 = dbPassword;
        }
        boolean bAdaptPassword = false;
        try {
            connection = JdbcConnection.create(connectionURL, dbUser, pw1, aDatabase, NumberTools.parseInt(aDatabase.getProperty(DB_PROPERTY_CONNECTION_TIMEOUT)));
            this.connectedAt = connectionTime;
            deepLogs.addConnectionLog(connection, connectionTime);
            // compareAndSet guarantees the message is built at most once even when several
            // instances log in concurrently.
            if (connectionInfoMessageShown.compareAndSet(false, true)) {
                Debug.Level level = Logger.DATABASE != null ? Logger.DATABASE.getLevel() : Debug.Level.OFF;
                // At OFF or HIGH logger level the short connection info is used; any other level
                // gets the full info.
                boolean shortInfo = level == Debug.Level.OFF || level == Debug.Level.HIGH;
                String message = "\nConnected to database " + connectionURL + " using user " + dbUser + "." + (shortInfo ? JdbcConnection.createInfoShort(connection) : JdbcConnection.createInfo(connection));
                if (Logger.DATABASE != null && level != Debug.Level.OFF) {
                    Logger.DATABASE.trace(message);
                } else {
                    Debug.println(message);
                }
            }
        } catch (ComoException loginError) {
            // Only a login failure triggers the second attempt; any other error type is rethrown
            // unchanged.
            if (loginError.getErrorType() == ErrorType.DATABASE_LOGIN_FAILED) {
                // second try: try opposite crypting
                if (pw2.length() != 0) {
                    try {
                        connection = JdbcConnection.create(connectionURL, dbUser, pw2, aDatabase, NumberTools.parseInt(aDatabase.getProperty(DB_PROPERTY_CONNECTION_TIMEOUT)));
                    } catch (ComoException retryError) {
                        // cancel transaction
                        releaseFullCursorContexts();
                        throw retryError;
                    }

                    // The working form is the opposite of what the crypting flag predicted, so the
                    // flag is flipped and the next login tries the working form first.
                    // bAdaptPassword lets the database info step store the password in the adapted
                    // form.
                    setPasswordCrypting(!getPasswordCrypting());
                    bAdaptPassword = true;
                } else {
                    // cancel transaction
                    releaseFullCursorContexts();
                    throw loginError;
                }
            } else {
                // just pass on
                throw loginError;
            }
        }

        // apply network timeout if specified, do nothing if SQLException gets thrown (or not supported by JDBC driver)
        String networkTimeout = aDatabase.getProperty(DB_PROPERTY_NETWORK_TIMEOUT);
        // A missing or empty NetworkTimeout leaves the driver default. A driver that rejects the
        // call through SQLException is ignored.
        if (networkTimeout != null && !networkTimeout.isEmpty()) {
            try {
                // provide new executor
                connection.setNetworkTimeout(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                    }
                }, NumberTools.parseInt(networkTimeout));
            } catch (SQLException sqlException) {
            }
        }

        if (isLoadDBInfo()) {
            // Uses a temporary cursor that the try-with-resources closes before the catch block
            // runs. If loading fails, the session is logged out and the credentials are cleared,
            // but the error is not rethrown, so the caller sees a normal return with no
            // connection.
            try (JdbcAccess acc = (JdbcAccess) getCursor()) {
                loadDbInfo(acc);

                if (bAdaptPassword) {
                    // The password is changed only after the fallback attempt succeeded and
                    // adapting is enabled.
                    if (getAdaptPasswordCrypting()) {
                        acc.changePassword(dbPassword);
                    }
                }
            } catch (ComoException loadError) {
                try {
                    logout();
                } catch (Exception closeError) {
                    ;
                }
                dbUser = "";
                dbPassword = "";
            }
        }
        // Skipped when the load failure above logged out. The code reads the vendor field
        // directly, so if database info was not loaded the vendor may be unset and only the
        // case-sensitive H2 URL prefix can select a key manager. Vendors other than Oracle, H2 and
        // Postgres keep whatever key manager was set before.
        if (connection != null) {
            if (DbVendor.ORACLE == vendor || DbVendor.H2 == vendor || connectionURL.startsWith(DB_PROPERTY_CONNECTIONURL_H2PREFIX)) {
                setKeyMgr(new SeqKeyMgr());
            } else if (DbVendor.POSTGRES == vendor) {
                setKeyMgr(new SeqKeyMgrPOSTGRES());
            }
        }
    }

    @Override
    public DbVendor getVendor() {
        if (connection == null) {
            return DbVendor.UNKNOWN;
        }
        if (vendor == null) {
            vendor = super.getVendor();
            if (vendor == DbVendor.UNKNOWN) {
                try {
                    String vendorString = connection.getMetaData().getDatabaseProductName().toLowerCase();
                    vendor = DbVendor.getValue(vendorString);
                    majorVersion = connection.getMetaData().getDatabaseMajorVersion();
                } catch (Throwable e) {
                }
            }
        }

        return vendor;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /*@pre cursors.size() == 0: Logout must not be called when database cursors exist.*/
    @Override
    public void logout() throws ComoException {
        // Logging out when not connected is a no-op, and then the cursor check is not applied.
        if (connection == null) {
            return;
        }

        errorLocation = "Logout";
        SafeGuard.equal(cursors.size(), 0L, "Logout must not be called when database cursors exist");

        // A close failure is held until all state below is reset, so the object always ends up
        // logged out before the error is rethrown.
        ComoException exception = null;
        try {
            if ((CMDb.getDebugFlags() & 1) != 0) {
                writeLog(errorLocation);
            }

            releaseFullCursorContexts();
            closeConnection();

        } catch (ComoException e) {
            writeLog(e.getMessage());
            exception = e;
        }

        dbProperties = new CMProperties();
        dbUser = "";
        dbPassword = "";
        connection = null;
        vendor = null;
        inTransaction = false;
        // Clearing the key manager forces the next login to choose one again from the new vendor.
        setKeyMgr(null);
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    protected SQLAccess doGetCursor() throws ComoException {
        synchronized (cursors) {
            if (connection == null) {
                return null;
            }
            errorLocation = "GetCursor";
            if ((CMDb.getDebugFlags() & 1) != 0) {
                writeLog(errorLocation);
            }
            if (!isConnected()) {
                relogin();
            }
            JdbcAccess acc = new JdbcAccess(this);
            cursors.add(acc);
            deepLogs.addSQLAccessLog(connection, acc);
            return acc;
        }
    }

    @Override
    public int getCursorCount() {
        return cursors.size();
    }

    @Override
    public void disconnect() throws ComoException {
        // An open transaction is rolled back after the error log lists every cursor. Unlike
        // logout, open cursors are allowed here and the stored credentials and properties are
        // kept, so a later relogin or verifyConnection can reconnect.
        if (isInTransaction()) {
            Logger.DATABASE.error("Disconnect must not be called during a transaction.");
            for (JdbcAccess cursor : cursors) {
                Logger.DATABASE.error(cursor.toString());
            }
            rollBack();
        }

        errorLocation = "Disconnect";
        if ((CMDb.getDebugFlags() & 1) != 0) {
            writeLog(errorLocation);
        }

        releaseFullCursorContexts();
        closeConnection();

        if (service != null) {
            service.shutdown();
            service = null;
        }
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    /**
     * Creates the command on first request and returns the same instance for every later request
     * with an equal string.
     */
    public synchronized JdbcCommand getJdbcCommand(String accCommand) {
        JdbcCommand cmd = jdbcCommandMap.get(accCommand);
        if (cmd == null) {
            cmd = new JdbcCommand(accCommand);
            jdbcCommandMap.put(accCommand, cmd);
        }

        return cmd;
    }

    void beginWork(JdbcAccess acc) throws ComoException {
        // indexOf returns -1 for a cursor not registered with this database, which fails the
        // guard.
        SafeGuard.greaterOrEqual(cursors.indexOf(acc), 0L, "Unknown cursor");
        beginWork();
    }

    private void beginWork() throws ComoException {
        // Idempotent: the transaction belongs to the connection, so a second cursor beginning work
        // joins the one already open.
        if (inTransaction) {
            return;
        }

        try {
            connection.setAutoCommit(false);
            inTransaction = true;
        } catch (SQLException e) {
            throw new ComoException("Cannot open transaction.", translateVendorError(e, ErrorType.DATABASE_BEGINWORK_FAILED), e);
        }
    }

    void commit(JdbcAccess acc) throws ComoException {
        SafeGuard.greaterOrEqual(cursors.indexOf(acc), 0L, "Unknown cursor");
        commit();
    }

    private void commit() throws ComoException {
        // The flag and error location are set before any JDBC call, so the state reads as "no
        // transaction" even when the commit throws.
        inTransaction = false;
        errorLocation = "Commit";

        SQLException failure = null;
        try {
            connection.commit();
        } catch (SQLException commitError) {
            writeLog(commitError);
            failure = commitError;
        }

        // Auto-commit is restored even after a failed commit. If both steps fail, both are logged
        // and the commit error is the one thrown.
        try {
            connection.setAutoCommit(true);
        } catch (SQLException autoCommitError) {
            writeLog(autoCommitError);
            if (failure == null) {
                failure = autoCommitError;
            }
        }

        if (failure != null) {
            throw new ComoException("Cannot commit transaction.", translateVendorError(failure, ErrorType.DATABASE_COMMIT_FAILED), failure);
        }
    }

    void rollBack(JdbcAccess acc) throws ComoException {
        SafeGuard.greaterOrEqual(cursors.indexOf(acc), 0L, "Unknown cursor");
        rollBack();
    }

    private void rollBack() throws ComoException {
        // Follows the same order as commit: the flag is cleared first and auto-commit is always
        // restored, with the rollback error taking priority over an auto-commit error.
        inTransaction = false;
        errorLocation = "Rollback";

        SQLException failure = null;
        try {
            connection.rollback();
        } catch (SQLException rollbackError) {
            writeLog(rollbackError);
            failure = rollbackError;
        }

        try {
            connection.setAutoCommit(true);
        } catch (SQLException autoCommitError) {
            writeLog(autoCommitError);
            if (failure == null) {
                failure = autoCommitError;
            }
        }

        if (failure != null) {
            throw new ComoException("Cannot roll back transaction.", translateVendorError(failure, ErrorType.DATABASE_ROLLBACK_FAILED), failure);
        }
    }

    @Override
    protected void loadDbInfo(SQLAccess acc) {
        super.loadDbInfo(acc);
        // Cleared so that getVendor detects the vendor again from the info the superclass just
        // loaded.
        vendor = null;

        // add known error messages
        if (getVendor() == DbVendor.ORACLE) {
            addVendorErrorTranslation(new DbErrorTranslation(17008, ErrorType.DATABASE_DISCONNECTED));
            addVendorErrorTranslation(new DbErrorTranslation(17002, ErrorType.DATABASE_DISCONNECTED));
            addVendorErrorTranslation(new DbErrorTranslation(17009, ErrorType.DATABASE_DISCONNECTED));
            addVendorErrorTranslation(new DbErrorTranslation(17010, ErrorType.DATABASE_DISCONNECTED));
            addVendorErrorTranslation(new DbErrorTranslation(1013, ErrorType.DATABASE_CANCELLED_BY_USER));

        }

        if (getVendor() == DbVendor.POSTGRES) {
            addVendorErrorTranslation(new DbErrorTranslation(8006, ErrorType.DATABASE_DISCONNECTED));
            addVendorErrorTranslation(new DbErrorTranslation(58030, ErrorType.DATABASE_DISCONNECTED));
            addVendorErrorTranslation(new DbErrorTranslation(8000, ErrorType.DATABASE_DISCONNECTED));
            // org.postgresql.util.PSQLException: ERROR: duplicate key value violates unique constraint
            addVendorErrorTranslation(new DbErrorTranslation(23505, ErrorType.DATABASE_UNIQUENESS_VIOLATION));
            addVendorErrorTranslation(new DbErrorTranslation(57014, ErrorType.DATABASE_CANCELLED_BY_USER));
          }

        try {
            // The session id is built from three long columns of the first row. endSelect runs
            // only when a row was fetched. A failure is only logged, which leaves sessionId
            // unchanged.
            if (executeCommandSequence(acc, CMDbiDefinitions.CMDBICmdId.GetSessionId, null)) {
                if (acc.fetch()) {
                    sessionId = new DBSessionId(acc.getLongValue(0), acc.getLongValue(1), acc.getLongValue(2));
                    acc.endSelect();
                }
            }
        } catch (ComoException e) {
            Logger.DATABASE.error("Retrieving session ID failed, session tooling not available.", e);
        }
    }

    Connection getConnection() {
        return connection;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    /**
     * No result set timeout is applied; the value is always 0.
     */
    public int getResultSetTimeout() {
        return 0;
    }

    void verifyConnection() {
        // The lifetime is multiplied by 60 * 1000; for example, a lifetime of 30 gives 1,800,000.
        // A connection 20 minutes old is kept, and one 31 minutes old is replaced.
        long MAX_CONNECTION_AGE_MILLIS = CMDb.getConnectionLifeTime() * 60 * 1000;

        synchronized (cursors) {
            boolean reconnect = true;

            // With no connection, reconnect stays true and a login is always attempted. With a
            // connection, any cursor that refuses to relogin, or an age below the limit, keeps the
            // connection as it is.
            if (connection != null) {
                // Check if any of the cursors have active resultsets.
                // In this case, do not disconnect, since this will cancel all cursors and results.
                for (JdbcAccess cursor : cursors) {
                    if (!cursor.mayReloginWithCurrentContext()) {
                        reconnect = false;
                        break;
                    }
                }

                if (reconnect) {
                    // check connection age
                    long age = System.currentTimeMillis() - connectedAt;
                    if (age < MAX_CONNECTION_AGE_MILLIS) {
                        reconnect = false;
                    }
                }
            }

            if (reconnect) {
                // try rejoining the connection
                if (Logger.DATABASE.getLevel().equals(Debug.Level.OFF)) {
                    Debug.println("Connection too old, reconnecting.");
                } else {
                    Logger.DATABASE.trace("Connection too old, reconnecting.");
                }
                // ignore errors when closing connection
                try {
                    try {
                        closeConnection();
                    } catch (ComoException eClose) {
                        Logger.DATABASE.error("Closing database failed, trying reconnect...");
                    }
                    // Reconnects while keeping cursor contexts, since every cursor agreed above.
                    // Close and login errors are logged and never propagated, so callers are not
                    // interrupted.
                    loginImpl(dbUser, dbPassword, dbProperties, true);
                } catch (ComoException eConnect) {
                    Logger.DATABASE.error(eConnect);
                }
            }
        }
    }

    @Override
    public Array createArrayOf(Types dbType, Object[] elements) throws ComoException {
        try {
            // The element type name comes from getVendorTypeName, and a driver SQLException is
            // wrapped as an invalid array binding error.
            return connection.createArrayOf(getVendorTypeName(dbType), elements);
        } catch (SQLException e) {
            throw new ComoException(ErrorType.DATABASE_INVALID_ARRAY_BINDING_OPERATION, e);
        }
    }

    public static boolean isJdbc(String url) {
        // The URL prefix checks lower-case the URL first; for example, "JDBC:Oracle:thin:x"
        // matches both isJdbc and isOracle.
        return url.toLowerCase().startsWith(DB_PROPERTY_CONNECTIONURL_PREFIX);
    }

    public static boolean isH2(String url) {
        return url.toLowerCase().startsWith(DB_PROPERTY_CONNECTIONURL_H2PREFIX);
    }

    public static boolean isOracle(String url) {
        return url.toLowerCase().startsWith(DB_PROPERTY_CONNECTIONURL_ORAPREFIX);
    }

    public static boolean isPostgre(String url) {
        return url.toLowerCase().startsWith(DB_PROPERTY_CONNECTIONURL_PGSPREFIX);
    }
}
