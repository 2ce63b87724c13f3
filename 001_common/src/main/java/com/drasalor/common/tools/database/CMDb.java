/*
 * Holds the shared state of one database object that vendor subclasses complete: credentials,
 * vendor settings, per-command SQL sequences and vendor error translations. When loadDbInfo runs,
 * directly or through reloadDbInfo, it refills commands, errorTranslations and vendorTypeNames and
 * sets the vendor flags through DatabaseConfigurationHolder. executeCommandSequence and
 * translateVendorError later read those fields. Cursors come from getCursor, which wraps the
 * subclass's doGetCursor under cursorLock and attaches a close hook. The password transform, debug
 * flags, connection lifetime and load switch are static, so every instance shares them.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.config.CMCustomer;
import com.drasalor.common.tools.config.ConfigTool;
import com.drasalor.common.tools.datasource.util.CMCursorFactory;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.Reflection;
import com.drasalor.common.tools.serialize.Types;
import com.drasalor.common.tools.types.CMProperties;

import java.sql.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * CMDb is the common base class of all dbi's Whilst this class holds the general access
 * to the database, SQLAccess is the actual thing to do work with.
 */
public abstract class CMDb implements CMCursorFactory {
    public static final String CM_POOL_USER = "CM_POOL_USER";
    /**
     * Keys looked up in dbProperties; toString strips the password key before printing.
     */
    public static final String DB_PROPERTY_SCHEMA_OWNER_USERNAME = "SchemaOwnerUsername";
    public static final String DB_PROPERTY_SCHEMA_OWNER_PASSWORD = "SchemaOwnerPassword";

    private static final String emptyString = "";
    /**
     * Shared by all instances and threads; executeCommandSequence narrows it for a while and then
     * restores it.
     */
    protected static int debugFlags = 0;
    // callbacks for CMDb operations
    private List<IExecuteListener> executeListeners = new ArrayList<>();
    protected String dbUser;
    protected String dbPassword;
    protected CMProperties dbProperties;
    /**
     * Keyed by command id, and each sequence keeps its commands in the order they were added;
     * loadDbInfo clears and refills the map.
     */
    private final Map<CMDbiDefinitions.CMDBICmdId, DbCommandSequence> commands;
    /**
     * Searched in list order. addVendorErrorTranslation keeps one entry per vendor code, but the
     * addAll in loadDbInfo does not check for duplicates.
     */
    private final List<DbErrorTranslation> errorTranslations;
    private Map<Object, Object> objStorage;
    private boolean passwordCrypting;
    private boolean adaptPasswordCrypting; // default: no password crypting
    private KeyMgr keyMgr;
    private DbServerDate serverDate = new DbServerDate();
    protected boolean upperUsernames;
    protected String dbiVendor;
    protected int majorVersion;
    protected String upperFunc;
    /**
     * Set by setInconsistent and never reset in this class.
     */
    private boolean inconsistent; // set after any database failure
    private CMCustomer customer = CMCustomer.DRASALOR;
    // variable to manage connection-pool
    private long lastActivity;
    private final Map<CMDbiDefinitions.CMDBIType, String> vendorTypeNames;
    /**
     * Static default of 30, stored and returned as a plain int with no unit conversion in this
     * class.
     */
    private static int connectionLifeTime = 30;

    /**
     * Static switch shared by all instances; this class only stores and returns it.
     */
    protected static boolean loadDBInfo = true;

    /**
     * Kept in milliseconds; the accessors convert to and from the caller's TimeUnit.
     */
    private long executionTimeLimit = 1000L;

    /**
     * Registered on every cursor handed out. Calling releaseCursor with null closes nothing but
     * takes and drops cursorLock, so a closing cursor waits for any getCursor running at that
     * moment.
     */
    private final Runnable closeHook = new Runnable() {
        @Override
        public void run() {
            releaseCursor(null);
        }
    };
    private final Lock cursorLock = new ReentrantLock();

    /**
     * Starts with empty credentials and vendor, upper-case user names and upper as the upper-case
     * function; majorVersion stays -1 until a subclass sets it.
     */
    protected CMDb() {
        commands = new HashMap<>();
        errorTranslations = new ArrayList<>();
        objStorage = new HashMap<>();
        dbUser = emptyString;
        dbPassword = emptyString;
        // by default: we do not encrypt passwords
        passwordCrypting = false;

        // by default: user-names are converted to upper case
        upperUsernames = true;
        dbiVendor = emptyString;
        upperFunc = "upper";
        majorVersion = -1;
        vendorTypeNames = new HashMap<>();
    }

    @Override
    public String toString() {
        // Works on a copy, so the schema owner password is left out of the text without touching
        // dbProperties.
        CMProperties tempProperties = new CMProperties(dbProperties);
        tempProperties.remove(DB_PROPERTY_SCHEMA_OWNER_PASSWORD);
        return "[CMDb" + ": database=" + tempProperties + ", vendor=" + dbiVendor + ", majorVersion=" + majorVersion
                + ", user=" + dbUser + ']';
    }

    /**
     *
     * @return the database vendor (e.g. 'Oracle')
     */
    public String getDbiVendor() {
        return dbiVendor;
    }

    /**
     * Adds a command to its command-sequence, e.g. GetDateTime, creating the
     * sequence if needed. getCommandSequence() retrieves them by CMDBICmdId.
     * Used to get database specific commands, e.g. to get the current server
     * date.
     */
    public void addCommand(DbCommand command) {
        // Looks the sequence up by the command's own id. The first command for an id creates the
        // sequence, and later ones are appended in call order.
        DbCommandSequence sequence = commands.get(command.getSequenceId());
        if (sequence == null) {
            sequence = new DbCommandSequence(command.getSequenceId());
            commands.put(command.getSequenceId(), sequence);
        }
        sequence.add(command);
    }

    public DbCommandSequence getCommandSequence(CMDbiDefinitions.CMDBICmdId sequenceId) {
        return commands.get(sequenceId);
    }

    /**
     * when we need parameter substitution, we use the following function. It
     * reads the whole sequence for one command, replaces the parameters and
     * executes the command with some debug bits masked out.
     */
    public boolean executeCommandSequence(SQLAccess acc, CMDbiDefinitions.CMDBICmdId sequenceId, String[] parameters)
            throws ComoException {
        boolean executed = false;
        DbCommandSequence sequence;
        DbCommand dbCmd;
        // we save the first exception caught during a sequence. If a
        // command fails and errors may not be continued on, we report
        // the first error.
        ComoException firstException = null;
        // With no sequence for the id, nothing runs and false is returned.
        sequence = this.getCommandSequence(sequenceId);
        if (sequence == null) {
            return executed;
        }

        // skip flag ==> not execute command
        boolean skipCommand = false;

        int n = sequence.size();
        for (int i = 0; i < n; i++) {
            dbCmd = sequence.get(i);
            // Set the skip flag. Depending on this flag, this command might
            // be skipped we must record this situation. The next command
            // in sequence must be skipped as well
            boolean skipNextCommand = (dbCmd.getFlags() == -1);
            if (skipCommand) {
                skipCommand = skipNextCommand;
                continue;
            } else {
                skipCommand = skipNextCommand;
            }
            try {
                String cmd = dbCmd.getCommand(parameters);
                // The mask applies to the static flags only while compiling and executing. The
                // finally restores the saved value even when the command throws, but other threads
                // see the narrowed value in the meantime.
                int saveDbg = CMDb.debugFlags;
                CMDb.debugFlags &= 0x7FFFE; // mask out debug bits.
                try {
                    acc.compile(cmd);
                    acc.execute();
                } finally {
                    debugFlags = saveDbg;
                }
                executed = true;
            } catch (ComoException e) {
                // in a sequence 1) flags mask the behavior in the case of
                // exception 2) First exception is saved in that case for later
                // rethrow (if no other exceptions occur)
                if (dbCmd.getFlags() != 1) {
                    throw firstException != null ? firstException : e;
                }
                if (firstException == null) {
                    firstException = e;
                }
            }
        }
        // True if at least one command ran without error.
        return executed;
    }


    /**
     * Open a database and log in using dbUserName and dbPassword.
     */
    public abstract void login(String user, String password, CMProperties database) throws ComoException;

    /** Close the database. */
    public abstract void logout() throws ComoException;


    /**
     * Disconnect from the underlying database.
     */
    public abstract void disconnect() throws ComoException;

    public abstract boolean isConnected();

    /**
     * Get an SQLAccess object for database-work. Connection to dbbase must be
     * established using login() bevor the SQLAccess object can be used.<br/>
     * A close hook is registered on the new SQLAccess object.
     */
    @Override
    public SQLAccess getCursor() throws ComoException {
        // doGetCursor and the hook registration run under the same lock that releaseCursor takes,
        // so the two never interleave.
        cursorLock.lock();
        try {
            SQLAccess cursor = doGetCursor();
            cursor.addCloseHook(closeHook);
            return cursor;
        } finally {
            cursorLock.unlock();
        }
    }

    /**
     * Create the SQLAccess object handed out by getCursor().
     */
    protected abstract SQLAccess doGetCursor() throws ComoException;

    /**
     * Closes the given SQLAccess object, if any.
     */
    @Override
    public void releaseCursor(SQLAccess sqlAcc) {
        cursorLock.lock();
        try {
            // Null is accepted and closes nothing; the close hook relies on this.
            if (sqlAcc != null) {
                sqlAcc.close();
            }
        } finally {
            cursorLock.unlock();
        }
    }

    /**
     *
     * @return the number of SQLAccess objects in use
     */
    public abstract int getCursorCount();


    public String getUser() {
        return dbUser;
    }


    /**
     * The function provides the password for a connection to a database. The
     * CMDb object escapes the password if bDb and getPasswordCrypting() are
     * true.
     *
     */
    public String getPassword(boolean bDb) {
        String rw = emptyString;
        // Transforms only when the caller asks for the database form and crypting is on; otherwise
        // the stored password is returned as it is.
        if (bDb && this.getPasswordCrypting()) {
            rw = cryptPassword(dbPassword);
        } else {
            rw = dbPassword;
        }
        return rw;
    }

    public boolean isUppercaseUsernames() {
        return upperUsernames;
    }

    /**
     * Return a reference to the database properties
     */
    public Properties getDatabase() {
        return dbProperties;
    }

    /**
     * Inquire password crypting for this CMDb object.
     *
     */
    public boolean getPasswordCrypting() {
        return passwordCrypting;
    }

    /**
     * Set password crypting for this CMDb object.
     *
     * @param bPasswordCrypting true if passwords should be escaped
     */
    public void setPasswordCrypting(boolean bPasswordCrypting) {
        this.passwordCrypting = bPasswordCrypting;
    }

    /**
     * Inquire adapt password crypting for this CMDb object.
     *
     * @return True if the encrypting property in this class is adapted to the
     * value in db
     */
    public boolean getAdaptPasswordCrypting() {
        return adaptPasswordCrypting;
    }

    /**
     * true if internally used encrypting property should match the encrypting
     * property in db
     *
     * @param bAdaptPasswordCrypting true if passwords should be escaped
     */
    public void setAdaptPasswordCrypting(boolean bAdaptPasswordCrypting) {
        adaptPasswordCrypting = bAdaptPasswordCrypting;
    }

    /**
     * Reverses the text and wraps it in LA and GO, so abc becomes LAcbaGO. Null gives the empty
     * string, and the empty string gives LAGO.
     */
    public static String cryptPassword(String aPassword) {
        if (aPassword == null) {
            return emptyString;
        }

        StringBuilder buf = new StringBuilder(aPassword);
        buf.reverse();
        buf.insert(0, "LA");
        buf.append("GO");

        return buf.toString();
    }

    public static String decryptPassword(String aPassword) {
        if (aPassword == null) {
            return emptyString;
        }
        // Input of four characters or fewer comes back unchanged. Longer input loses two
        // characters at each end and is reversed, so LAcbaGO gives abc. The prefix and suffix are
        // not checked here; isPasswordEncrypted does that.
        if (aPassword.length() <= 4) {
            return aPassword;
        }

        StringBuilder buf = new StringBuilder(aPassword);
        buf.delete(0, 2);
        buf.delete(buf.length() - 2, buf.length());
        buf.reverse();

        return buf.toString();
    }

    public boolean isPasswordEncrypted(String aPassword) {
        // Requires more than four characters, with LA at the front and GO at the end, which
        // matches what cryptPassword produces for any non-empty password.
        if (aPassword == null || aPassword.length() <= 4) {
            return false;
        }
        int len = aPassword.length();
        return (aPassword.charAt(0) == 'L')
                && (aPassword.charAt(1) == 'A')
                && (aPassword.charAt(len - 2) == 'G')
                && (aPassword.charAt(len - 1) == 'O');
    }

    public String getUpperFunc() {
        return upperFunc;
    }

    public static void setDebugFlags(int nDebugFlags) {
        debugFlags = nDebugFlags;
    }

    public static int getDebugFlags() {
        return debugFlags;
    }

    /**
     * In coserver's environment: write to the log of coserver
     */
    public void writeLog(String str) {
    }

    /**
     * In coserver's environment: write to the log of coserver
     */
    public void writeLog(Exception e) {
    }

    /**
     * This setter establishes the keyMgr.
     */
    public void setKeyMgr(KeyMgr aKeyMgr) {
        keyMgr = aKeyMgr;
    }

    /**
     * Returns the keyMgr.
     */
    public KeyMgr getKeyMgr() {
        return keyMgr;
    }

    /**
     * If an error-translation for the specified vendor error exists, the
     * translation is replaced by the new error translation!
     */
    public void addVendorErrorTranslation(DbErrorTranslation error) {
        // Removes the first entry with the same vendor code and then appends the new one, so a
        // replaced translation moves to the end of the list.
        int n = errorTranslations.size();
        for (int i = 0; i < n; i++) {
            DbErrorTranslation translation = errorTranslations.get(i);
            if (translation.getVendorCode() == error.getVendorCode()) {
                errorTranslations.remove(i);
                break;
            }
        }
        errorTranslations.add(error);
    }

    /**
     * Translate a database-specific error to a ComoErrorValue. If no
     * translation is available for the specified vendor error, null is
     * returned!
     */
    public DbErrorTranslation translateVendorError(int vendorErrorCode) {
        // The first match in list order wins; null when nothing matches.
        int n = errorTranslations.size();
        for (int i = 0; i < n; i++) {
            DbErrorTranslation translation = errorTranslations.get(i);
            if (translation.getVendorCode() == vendorErrorCode) {
                return translation;
            }
        }
        return null;
    }

    /**
     * Returns the vendor error code of the exception. If it is 0, the SQL
     * state is used when it is numeric.
     */
    private static int getErrorCode(SQLException e) {
        // Vendor specific error code e.g.: Oracle: ora - 00001 SybaseASE:
        // Security Violation
        int vendorErrorCode = e.getErrorCode();
        // A zero code from the driver falls back to the SQL state when that parses as an int:
        // state 23505 gives 23505, while a state containing letters, or a null state, leaves 0.
        if (vendorErrorCode == 0) {
            try {
                vendorErrorCode = Integer.parseInt(e.getSQLState());
            } catch (NumberFormatException e1) {
            }
        }
        return vendorErrorCode;
    }

    /**
     * Goes from the exception through getErrorCode to the translation list, and returns the
     * caller's default when nothing matches.
     */
    public ErrorType translateVendorError(SQLException e, ErrorType defaultComoError) {
        int vendorErrorCode = getErrorCode(e);
        DbErrorTranslation translation = this.translateVendorError(vendorErrorCode);
        if (translation != null) {
            return translation.getComoCode();
        } else {
            return defaultComoError;
        }
    }

    /**
     * Calls DatabaseConfigurationHolder.clear() and then reruns loadDbInfo with the given cursor.
     */
    public void reloadDbInfo(SQLAccess acc) {
        DatabaseConfigurationHolder.clear();
        loadDbInfo(acc);
    }

    /**
     * Load database specific info from the database configuration.
     *
     */
    protected void loadDbInfo(SQLAccess acc) {
        // Commands and error translations are rebuilt from scratch. vendorTypeNames is not
        // cleared, so new entries are merged with the old ones.
        commands.clear();
        errorTranslations.clear();
        // Initialize
        passwordCrypting = false;
        // passwordCrypting ends false unless adapting is on and GLOBAL/DATABASE/PWCRYPT reads as
        // true; a failed lookup also leaves it false.
        if (getAdaptPasswordCrypting()) {
            try {
                String pwCrypt = getCentralConfigValue(acc, "GLOBAL", "DATABASE", "PWCRYPT");
                if (ConfigTool.readBool(pwCrypt, false)) {
                    passwordCrypting = true;
                }
            } catch (ComoException ce) {
                // ignore exception
            }
        }
        try {
            DatabaseConfigurationHolder databaseConfigurationHolder = DatabaseConfigurationHolder.getInstance(acc);
            dbiVendor = databaseConfigurationHolder.getDbiValues().get(CMDbiDefinitions.CMDBI_VENDOR) != null ? databaseConfigurationHolder.getDbiValues().get(CMDbiDefinitions.CMDBI_VENDOR) : emptyString;
            // Reset before reading, so a missing or false value turns upper-casing off. When the
            // value is true, the stored user name is upper-cased at once.
            upperUsernames = false;
            if (ConfigTool.readBool(databaseConfigurationHolder.getDbiValues().get(CMDbiDefinitions.CMDBI_USRUPPER), false)) {
                upperUsernames = true;
                dbUser = dbUser.toUpperCase();
            }
            // A missing entry gives the empty string, which replaces the constructor's default of
            // upper.
            upperFunc = databaseConfigurationHolder.getDbiValues().get(CMDbiDefinitions.CMDBI_UPPERFUNC) != null ? databaseConfigurationHolder.getDbiValues().get(CMDbiDefinitions.CMDBI_UPPERFUNC) : emptyString;
            List<DbErrorTranslation> templist = databaseConfigurationHolder.getErrorTranslations();
            if (templist != null) {
                errorTranslations.addAll(templist);
            }
            Map<CMDbiDefinitions.CMDBIType, String> tempmap = databaseConfigurationHolder.getVendorTypeNames();
            if (tempmap != null) {
                vendorTypeNames.putAll(tempmap);
            }
            Map<CMDbiDefinitions.CMDBICmdId, DbCommandSequence> tempmap2 = databaseConfigurationHolder.getCommands();
            if (tempmap2 != null) {
                commands.putAll(databaseConfigurationHolder.getCommands());
            }
        } catch (ComoException ce) {
            ce.printStackTrace();
        }
        // The blob compression and compact flags default to false when their lookup fails, and
        // both are written to DbGlobalDefs rather than kept on this instance.
        boolean isBlobCompression = false;
        try {
            isBlobCompression = isBlobCompression(acc);
        } catch (ComoException e) {
            // ignore exception
        }
        DbGlobalDefs.setProperty("com.drasalor.lago.blob.compression", isBlobCompression);
        boolean isBlobCompact = false;
        try {
            isBlobCompact = isBlobCompact(acc);
        } catch (ComoException e) {
            // ignore exception
        }
        DbGlobalDefs.setProperty("com.drasalor.lago.blob.compact", isBlobCompact);
        try {
            // If the lookup fails, customer keeps its previous value, which starts as the field's
            // default.
            String aCustomer = getCentralConfigValue(acc, "LAGO", "Admin", "Customer");
            customer = CMCustomer.getEnum(aCustomer);
        } catch (ComoException e) {
            // ignore exception
        }
    }

    protected boolean isBlobCompression(SQLAccess sqlAcc) throws ComoException {
        String blobCompression = getCentralConfigValue(sqlAcc, "LAGO",
                "Admin", "BlobCompression");
        return ConfigTool.readBool(blobCompression, false);
    }

    protected boolean isBlobCompact(SQLAccess sqlAcc) throws ComoException {
        String blobCompact = getCentralConfigValue(sqlAcc, "LAGO", "Admin", "BlobCompact");
        return ConfigTool.readBool(blobCompact, false);
    }

    /**
     * @param sqlAcc        an already available SQLAccess
     * @param configuration the configuration
     * @param section       the section
     * @param tag           the item tag
     * @return The configured value
     */
    private String getCentralConfigValue(SQLAccess sqlAcc, final String configuration, final String section, final String tag) throws ComoException {
        // Every call fetches the holder through getInstance with the given cursor, then reads the
        // configuration, section and tag from it.
        DatabaseConfigurationHolder databaseConfigurationHolder = DatabaseConfigurationHolder.getInstance(sqlAcc);
        return databaseConfigurationHolder.getCentralConfigValue(sqlAcc, configuration, section, tag);
    }

    /**
     * The CMDb function gets the current database-host date.
     **/
    public synchronized Date getCurrentDate(SQLAccess acc) throws ComoException {
        // Synchronized, so callers use the shared serverDate one at a time.
        return serverDate.getTime(acc);
    }

    /**
     *
     * @return the enumeration of the vendor of this database
     */
    public DbVendor getVendor() {
        // Matching ignores case. CMDBI_VENDOR_H2 yields the same enum value as
        // CMDBI_VENDOR_ORACLE, and an empty or unknown vendor gives UNKNOWN.
        if (dbiVendor.equalsIgnoreCase(CMDbiDefinitions.CMDBI_VENDOR_ORACLE) ||
                dbiVendor.equalsIgnoreCase(CMDbiDefinitions.CMDBI_VENDOR_H2)) {
            return DbVendor.ORACLE;
        } else if (dbiVendor.equalsIgnoreCase(CMDbiDefinitions.CMDBI_VENDOR_SYBASE)) {
            return DbVendor.SYBASE;
        } else if (dbiVendor.equalsIgnoreCase(CMDbiDefinitions.CMDBI_VENDOR_POSTGRES)) {
            return DbVendor.POSTGRES;
        } else {
            return DbVendor.UNKNOWN;
        }
    }

    /**
     * Per-instance map for arbitrary caller objects; it is a plain HashMap with no locking.
     */
    public Object getObject(Object key) {
        return objStorage.get(key);
    }

    public void setObject(Object key, Object obj) {
        objStorage.put(key, obj);
    }

    public Set<Object> getObjectKeys() {
        // A read-only view of the live key set, so later setObject calls show up in it.
        return Collections.unmodifiableSet(objStorage.keySet());
    }

    public abstract boolean relogin() throws ComoException;

    /**
     * Flag DB object as inconsistent. The calling method is logged.
     */
    public void setInconsistent() {
        inconsistent = true;
        // Logs this object through toString, which leaves out the schema owner password, together
        // with the caller's name.
        Logger.DATABASE.error(this + " marked inconsistent by " + Reflection.getCallingMethodName(1));
    }

    public boolean isInconsistent() {
        return inconsistent;
    }


    /**
     * @return the customer the como has been run for
     */
    public CMCustomer getCustomer() {
        return customer;
    }

    @Override
    protected void finalize() throws Throwable {
        // At collection time, disconnects only if the object is still connected.
        if (isConnected()) {
            disconnect();
        }
    }

    /**
     * Package-private. Until this is first called, lastActivity is 0 and getIdleMillis returns the
     * milliseconds since the epoch.
     */
    void letActivity() {
        lastActivity = System.currentTimeMillis();
    }

    public long getIdleMillis() {
        return System.currentTimeMillis() - lastActivity;
    }

    /**
     * @return the major-version of this CMDb
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * Creates a database array. Not implemented in this class.
     *
     * @param arrayType, the type of array to be created
     * @param val,       Array of items to set into the array
     * @return the new Array
     */
    public Array createArrayOf(Types arrayType, Object[] val) throws ComoException {
        // Always throws NOT_IMPLEMENTED in this class.
        throw new ComoException(ErrorType.NOT_IMPLEMENTED);
    }

    public void setVendorTypeName(CMDbiDefinitions.CMDBIType type, String vendorTypeName) {
        vendorTypeNames.put(type, vendorTypeName);
    }

    /**
     * Null when no name has been loaded or set for the type.
     */
    public String getVendorTypeName(CMDbiDefinitions.CMDBIType type) {
        return vendorTypeNames.get(type);
    }

    protected String getVendorTypeName(Types type) {
        CMDbiDefinitions.CMDBIType cmdbiType = null;
        // BYTE and SHORT share SHORT, LONG and INT64 share LONG, the three string kinds share
        // STRING, and DATE maps to DATETIME. Any other type returns the literal undefined without
        // a lookup, while a mapped type with no stored name returns null.
        switch (type) {
            case BINARY:
                cmdbiType = CMDbiDefinitions.CMDBIType.BLOB;
                break;
            case BYTE:
            case SHORT:
                cmdbiType = CMDbiDefinitions.CMDBIType.SHORT;
                break;
            case LONG:
            case INT64:
                cmdbiType = CMDbiDefinitions.CMDBIType.LONG;
                break;
            case DOUBLE:
                cmdbiType = CMDbiDefinitions.CMDBIType.DOUBLE;
                break;
            case STRING:
            case UTF8STRING:
            case WIDESTRING:
                cmdbiType = CMDbiDefinitions.CMDBIType.STRING;
                break;
            case DATE:
                cmdbiType = CMDbiDefinitions.CMDBIType.DATETIME;
                break;
            default:
                return "undefined";
        }
        return getVendorTypeName(cmdbiType);
    }

    public long getExecutionTimeLimit(TimeUnit unit) {
        // Converts by truncation, so a 1500 ms limit read in SECONDS gives 1.
        return unit.convert(executionTimeLimit, TimeUnit.MILLISECONDS);
    }

    public void setExecutionTimeLimit(long executionTimeLimit, TimeUnit unit) {
        // Stored as milliseconds, so 2 SECONDS becomes 2000.
        this.executionTimeLimit = unit.toMillis(executionTimeLimit);
    }

    public static int getConnectionLifeTime() {
        return connectionLifeTime;
    }

    public static void setConnectionLifeTime(int value) {
        CMDb.connectionLifeTime = value;
    }

    public List<IExecuteListener> getExecuteListeners() {
        // Returns the live list, so changes made through it affect this instance.
        return executeListeners;
    }

    public void addExecuteListeners(IExecuteListener listener) {
        this.executeListeners.add(listener);
    }

    /**
     * Removes only the first equal entry, so a listener added twice needs two removals.
     */
    public void removeExecuteListeners(IExecuteListener listener) {
        this.executeListeners.remove(listener);
    }

    public static boolean isLoadDBInfo() {
        return loadDBInfo;
    }

    public static void setLoadDBInfo(boolean loadDBInfo) {
        CMDb.loadDBInfo = loadDBInfo;
    }

    public CMProperties getDbProperties() {
        return dbProperties;
    }

}
