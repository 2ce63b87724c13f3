/*
 * Serves a binary remote-database protocol over HTTP POST, plus a set of administrative commands
 * over GET and POST query parameters. initApplication reads the init parameters, builds the
 * DBSessionMgr with its aliases, the RequestMgr and the Monitor, and then starts a background
 * thread that calls doHousekeeping once a minute. doPost either answers an administrative
 * parameter through processHttpParameters, or it decrypts the body with a pooled RC4 crypter,
 * passes the request header and stream to RequestMgr.processCommand, and may deflate and
 * re-encrypt the reply. Request threads, housekeeping and maintenance commands all share the debug
 * flags, the log file stream and the crypter pools, so initApplication must finish before any of
 * them run.
 */
package com.drasalor.remotedb.server;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.remotedb.communication.RequestHeader;
import com.drasalor.common.remotedb.communication.ResponseHeader;
import com.drasalor.common.remotedb.util.RemoteDBError;
import com.drasalor.common.remotedb.util.StreamTools;
import com.drasalor.common.tools.misc.ApplicationId;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.misc.RC4;
import com.drasalor.common.tools.misc.RC4Builder;
import com.drasalor.common.tools.misc.ZipArchiveTools;
import com.drasalor.common.tools.servlet.CMConfigurationType;
import com.drasalor.common.tools.servlet.CMHttpServlet;
import com.drasalor.remotedb.VersionInfo;
import com.drasalor.remotedb.common.DBAlias;
import com.drasalor.remotedb.common.DBProfiler;
import com.drasalor.remotedb.common.DBSessionMgr;
import com.drasalor.remotedb.common.RDbDataOutputStream;
import com.drasalor.remotedb.common.RequestMgr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instance fields are shared by every request thread and by the housekeeping thread. Only the
 * crypter pool methods are synchronized and only the POST counter is atomic; the other fields are
 * read and written without locking.
 */
public class RemoteDBServer extends CMHttpServlet {

    private static final long serialVersionUID = -7591246750643771574L;

    /**
     * The thread used for the housekeeping of the servlet.
     *
     */
    private class HousekeepingThread extends Thread {
        /** The default constructor. */
        public HousekeepingThread() {
        }

        /** 
         * Does the housekeeping job of the servlet.
         * 
         */
        public void run() {
            // Loops until _bStopped is set, waking once per sleep. destroy sets the flag and then
            // interrupts the sleep, so the loop ends without running another housekeeping pass.
            while (!_bStopped) {
                try {
                    // Sleeps 60,000 ms, so doHousekeeping runs about once a minute.
                    // updateLoadStatistics relies on this, because it counts housekeeping passes
                    // as minutes.
                    sleep(60000);
                } catch (InterruptedException e) {
                    // An interrupt that arrives before destroy has set the flag is logged as
                    // unexpected. In both cases the thread stops afterwards.
                    if (!_bStopped) Debug.print(e);
                    _bStopped = true;
                }
                // The flag is checked again after waking, so a stop requested during the sleep
                // skips the final pass.
                if (!_bStopped) {
                    doHousekeeping();
                } else {
                    Debug.println("Housekeeping (thread was stopped)");
                }
            }
        }

        /**
         * Written by destroy from another thread and read by the loop above. The interrupt that
         * destroy sends also ends a sleep that is in progress.
         */
        boolean _bStopped = false;
    }
    
    /**
     * Raw Debug init parameter; it decides whether output goes to the console, to a named file or
     * nowhere.
     */
    private String _aDebug = "";
    /**
     * Null when logging goes to the console or is off. switchLogfile, doHousekeeping and
     * ShowLogFile all skip their file work in that case.
     */
    private File _aLogfile;
    /**
     * The stream currently handed to Debug. It is replaced on every switchLogfile and closed in
     * destroy.
     */
    private FileOutputStream _aLogfileOStream;
    private DBSessionMgr _aSessionMgr;
    private RequestMgr _aRequestMgr;
    /**
     * Resource bundle cast to RemoteDBError. Its getErrorText supplies the message text for
     * protocol error codes, such as code 9 in doPost.
     */
    RemoteDBError _aErrors;
    /**
     * Crypter pool. Crypters used by a running doPost sit in _aLockedCrypters and idle ones in
     * _aReleasedCrypters; a crypter moves between the two only inside the synchronized lockCrypter
     * and releaseCrypter.
     */
    private Vector<Object> _aLockedCrypters;
    private Vector<Object> _aReleasedCrypters;
    /**
     * Log file size in bytes above which doHousekeeping rotates the file. It is never below
     * 5,000,000.
     */
    private int _nLogfileThreshold;
    ListResourceBundle _aRes;
    /**
     * After initApplication both idle tolerances are held in milliseconds, so 30 minutes becomes
     * 1,800,000.
     */
    private int _nIdleSessionTolerance;
    private int _nIdleCursorTolerance;
    /**
     * Bit mask of debug options. doPost itself tests bit 2 for request headers, bit 4 for response
     * headers and bit 8 for exceptions; every change is also pushed to both managers.
     */
    private int _nDebugFlags;
    Date _aStartedAt;
    private HousekeepingThread _aHousekeepingThread = null;
    /**
     * Read only when the RequestMgr is constructed and by printConfig; _nTimeout is in seconds.
     */
    private boolean _bAsynchronousProcessing;
    private int _nTimeout;
    private String _aMonitorLog;
    private String _aMonitorSQL;
    private Monitor _aMonitor;
    /**
     * Compared with the p value of every Maintenance command. A built-in default is used when the
     * init parameter is empty or absent.
     */
    private String _aMaintenancePassword;
    /**
     * When true, every POST body is decrypted. Every reply is encrypted too, unless an HTTP
     * parameter produced it.
     */
    private boolean _bEncryption;
    /**
     * Set by the maintenance login command and used by later sql commands. These values belong to
     * the servlet, so all maintenance callers share one login until logout.
     */
    private String _aLoginAliasname;
    private String _aLoggedOnUsername;
    private String _aLoggedOnPassword;
    
    /**
     * Absolute path of the load statistics file; null or empty means load logging is off.
     */
    private String _aLoadLog;
    /**
     * Number of housekeeping passes, that is minutes, between two load statistics lines.
     */
    private int _nLoadLogIntervalMinutes;
    /**
     * Housekeeping passes since the last load statistics line. It goes back to 0 when it reaches
     * _nLoadLogIntervalMinutes.
     */
    private int _nHouseKeepingCounter;
    
    /**
     * Number of doPost calls since the last load statistics line. It is atomic because request
     * threads increment it while the housekeeping thread reads and resets it.
     */
    private final AtomicInteger _nDoPostCounter = new AtomicInteger(0);

    @Override
    public List<String> getServletPrefix() {
        return Arrays.asList("LagoRemoteDB", "RDB");
    }

    /**
     * Reads every init parameter, applies the defaults named in its log messages, and then builds
     * the managers. The order matters: the log file is opened before Debug.enter so all later
     * output lands in it, and the session manager must exist before initAliases adds aliases to
     * it.
     */
    public void initApplication() throws ServletException, IOException {
        _nHouseKeepingCounter = 0;
        boolean bFailed = false;
        _aStartedAt = new Date();
        _aLockedCrypters = new Vector<Object>();
        _aReleasedCrypters = new Vector<Object>();
        Locale aLoc = Locale.getDefault();
        // The double cast through Object always compiles. At run time the bundle found must really
        // be a RemoteDBError, otherwise a ClassCastException ends initialization; a missing bundle
        // makes getBundle throw as well.
        _aErrors = (RemoteDBError) (Object) ResourceBundle.getBundle("com.drasalor.remotedb.common.Errors", aLoc);
        _aRes = (ListResourceBundle) ResourceBundle.getBundle("com.drasalor.remotedb.server.RemoteDBServerRes", aLoc);

        try {
            // Values below 5,000,000 are raised to it, so DebugMaxBytes=1000 gives 5,000,000. An
            // absent or non-numeric value makes parseInt throw NumberFormatException, and the same
            // default applies.
            _nLogfileThreshold = Math.max(5000000, Integer.parseInt(this.getApplicationContext().getParam("DebugMaxBytes")));
        } catch (NumberFormatException e) {
            _nLogfileThreshold = 5000000;
        }

        _aDebug = this.getApplicationContext().getParam("Debug");
        // Debug modes: empty turns logging on into RemoteDBServer.out in the working directory,
        // off disables it, console keeps the current output, and any other value is used as the
        // log file path.
        if ((_aDebug == null) || (_aDebug.length() == 0)) {
            Debug.on();
            _aLogfile = new File("RemoteDBServer.out");
        } else if (_aDebug.equals("off")) {
            Debug.off();
        } else if (_aDebug.equals("console")) {
            Debug.on();
        } else {
            Debug.on();
            _aLogfile = new File(_aDebug);
        }

        // Only the file modes set _aLogfile. switchLogfile then moves any existing file to .bak
        // and points Debug at a fresh file, so this message is the last one written to the
        // previous output.
        if (_aLogfile != null) {
            Debug.println("redirecting output to " + _aLogfile.getAbsolutePath());
            switchLogfile();
        }

        Debug.enter();

        String aIT = this.getApplicationContext().getParam("IdleSessionTolerance");
        if ((aIT != null) && (aIT.length() > 0)) {
            try {
                _nIdleSessionTolerance = Integer.parseInt(aIT);
            } catch (Exception aExc) {
                Debug.print(aExc);
            }
        }
        // Zero also marks "not set", so an explicit 0, an unparsable value and an absent parameter
        // all give 30 minutes.
        if (_nIdleSessionTolerance == 0) {
            _nIdleSessionTolerance = 30;
            Debug.println("init parameter \"IdleSessionTolerance=<value>\" is missing or malformed, defaulting to 30 minutes");
        } else {
            Debug.println("IdleSessionTolerance=" + _nIdleSessionTolerance);
        }
        // Converted to milliseconds for closeIdleCursors: 30 minutes gives 30 * 60 * 1000 =
        // 1,800,000.
        _nIdleSessionTolerance = _nIdleSessionTolerance * 60 * 1000;

        String aICT = this.getApplicationContext().getParam("IdleCursorTolerance");
        if ((aICT != null) && (aICT.length() > 0)) {
            try {
                _nIdleCursorTolerance = Integer.parseInt(aICT);
            } catch (Exception aExc) {
                Debug.print(aExc);
            }
        }
        // Same rule as for the session tolerance: zero, an unparsable value or an absent parameter
        // gives 30 minutes.
        if (_nIdleCursorTolerance == 0) {
            _nIdleCursorTolerance = 30;
            Debug.println("init parameter \"IdleCursorTolerance=<value>\" is missing or malformed, defaulting to 30 minutes");
        } else {
            Debug.println("IdleCursorTolerance=" + _nIdleCursorTolerance);
        }
        _nIdleCursorTolerance = _nIdleCursorTolerance * 60 * 1000;

        // -1 marks "not set". An explicit -1 cannot be told apart from that, so it also falls back
        // to 0, which means no debug output.
        _nDebugFlags = -1;
        String aDF = this.getApplicationContext().getParam("DebugFlags");
        if ((aDF != null) && (aDF.length() > 0)) {
            try {
                _nDebugFlags = Integer.parseInt(aDF);
            } catch (Exception aExc) {
                Debug.print(aExc);
            }
        }
        if (_nDebugFlags == -1) {
            _nDebugFlags = 0;
            Debug.println("init parameter \"DebugFlags=<value>\" is missing or malformed, defaulting to 0");
        } else {
            Debug.println("DebugFlags=" + _nDebugFlags);
        }

        // Only 0 and 1 are accepted. Any other number, or a parse failure, leaves the marker at
        // -1, which gives synchronous processing.
        int nAsynchronousProcessing = -1;
        String aAP = this.getApplicationContext().getParam("AsynchronousProcessing");
        if ((aAP != null) && (aAP.length() > 0)) {
            try {
                nAsynchronousProcessing = Integer.parseInt(aAP);
            } catch (Exception aExc) {
                Debug.print(aExc);
            }
            if (nAsynchronousProcessing == 0) {
                _bAsynchronousProcessing = false;
            } else if (nAsynchronousProcessing == 1) {
                _bAsynchronousProcessing = true;
            } else {
                nAsynchronousProcessing = -1;
            }
        }
        if (nAsynchronousProcessing == -1) {
            _bAsynchronousProcessing = false;
            Debug.println("init parameter \"AsynchronousProcessing=<value>\" is missing or malformed, defaulting to 0");
        } else {
            Debug.println("AsynchronousProcessing=" + nAsynchronousProcessing);
        }

        // -1 marks an absent or empty parameter, which gives 5 seconds. A supplied value below 1
        // is raised to 1.
        _nTimeout = -1;
        String aTO = this.getApplicationContext().getParam("Timeout");
        if ((aTO != null) && (aTO.length() > 0)) {
            try {
                _nTimeout = Integer.parseInt(aTO);
            } catch (Exception aExc) {
                Debug.print(aExc);
            }
            if (_nTimeout < 1) _nTimeout = 1;
        }
        if (_nTimeout == -1) {
            _nTimeout = 5;
            Debug.println("init parameter \"Timeout=<value>\" is missing or malformed, defaulting to 5 seconds");
        } else {
            Debug.println("Timeout=" + _nTimeout);
        }

        /*
         * Monitor
         */
        _aMonitorLog = this.getApplicationContext().getParam("MonitorLog");
        // An empty MonitorLog or MonitorSQL is stored as an empty string rather than null, and it
        // is passed to the Monitor that way.
        if ((_aMonitorLog == null) || (_aMonitorLog.length() == 0)) {
            Debug.println("init parameter \"MonitorLog=<value>\" is missing: MONITORING IS DISABLED!");
            _aMonitorLog = "";
        } else {
            Debug.println("MonitorLog=" + _aMonitorLog);
        }
        _aMonitorSQL = this.getApplicationContext().getParam("MonitorSQL");
        if ((_aMonitorSQL == null) || (_aMonitorSQL.length() == 0)) {
            Debug.println("init parameter \"MonitorSQL=<value>\" is missing: MONITORING IS DISABLED!");
            _aMonitorSQL = "";
        } else {
            Debug.println("MonitorSQL=" + _aMonitorSQL);
        }
        // With the parameter empty or absent, a built-in default password is used, so maintenance
        // commands always go through a password comparison.
        _aMaintenancePassword = this.getApplicationContext().getParam("MaintenancePassword", true);
        if ((_aMaintenancePassword == null) || (_aMaintenancePassword.length() == 0)) {
            char[] aPW = { 'c', 'h', 'a', 'n', 'g', 'e', 'm', 'e' };
            _aMaintenancePassword = new String(aPW);
        } else {
            Debug.println("MaintenancePassword is set");
        }

        // Encryption stays on unless the parameter parses to exactly 0. bEncryptionFailed only
        // decides which message is logged.
        _bEncryption = true;
        boolean bEncryptionFailed = true;
        String aEC = this.getApplicationContext().getParam("Encryption");
        if ((aEC != null) && (aEC.length() > 0)) {
            try {
                int nTmp = Integer.parseInt(aEC);
                bEncryptionFailed = false;
                if (nTmp == 0) {
                    _bEncryption = false;
                } else if (nTmp == 1) {
                    _bEncryption = true;
                } else {
                    bEncryptionFailed = true;
                }
            } catch (Exception aExc) {
                Debug.print(aExc);
            }
        }
        if (bEncryptionFailed) {
            Debug.println("init parameter \"Encryption=<value>\" is missing or malformed, defaulting to 1 (on)");
        } else {
            Debug.println("Encryption=" + _bEncryption);
        }

        _aLoadLog = this.getApplicationContext().getParam("LoadLog");
        // The path is made absolute once, so the log, printConfig, ShowLoadLog, ResetLoadLog and
        // updateLoadStatistics all name the same full path.
        if ((_aLoadLog != null) && (_aLoadLog.length() > 0)) {
            try {
                File aLoadLogFile = new File(_aLoadLog);
                _aLoadLog = aLoadLogFile.getAbsolutePath();
            } catch (Exception aExc) {
                Debug.print(aExc);
                _aLoadLog = null;
            }
        }
        if ((_aLoadLog != null) && (_aLoadLog.length() > 0)) {
            Debug.println("Logfile for load statistics: " + _aLoadLog);
        } else {
            Debug.println("Logfile for load statistics not specified");
        }
        // Values below 1 and unparsable values fall back to 15 passes of the one-minute
        // housekeeping loop, which is one load line every 15 minutes.
        _nLoadLogIntervalMinutes = -1;
        String aLoadLogInterval = this.getApplicationContext().getParam("LoadLogInterval");
        if ((aLoadLogInterval != null) && (aLoadLogInterval.length() > 0)) {
            try {
                _nLoadLogIntervalMinutes = Integer.parseInt(aLoadLogInterval);
            } catch (Exception aExc) {
                Debug.print(aExc);
            }
            if (_nLoadLogIntervalMinutes < 1) _nLoadLogIntervalMinutes = -1;
        }
        if (_nLoadLogIntervalMinutes == -1) {
            _nLoadLogIntervalMinutes = 15;
            Debug.println("init parameter \"LoadLogInterval=<value>\" is missing or malformed, defaulting to 15 minutes");
        } else {
            Debug.println("LoadLogInterval=" + _nLoadLogIntervalMinutes);
        }

        // The session manager must exist before initAliases, which adds aliases to it, and before
        // the RequestMgr and the Monitor, which receive the manager or its alias list.
        _aSessionMgr = new DBSessionMgr(_aErrors, _nDebugFlags);
        initAliases();
        _aRequestMgr = new RequestMgr(_aSessionMgr, _aErrors, _bAsynchronousProcessing, _nTimeout);

        // The Monitor receives the alias list only after initAliases has filled it.
        _aMonitor = new Monitor("RemoteDB servlet " + getServletVersion(), _aMonitorLog, _aMonitorSQL, _aSessionMgr.getAliases());

        if (bFailed) {
            throw new UnavailableException("RemoteDBServer failed to initialize, see debug output");
        } else {
            // The housekeeping thread starts last, after every field it reads has been set. It
            // runs one priority level above the thread that initializes the servlet.
            _aHousekeepingThread = new HousekeepingThread();
            _aHousekeepingThread.setPriority(Thread.currentThread().getPriority() + 1);
            _aHousekeepingThread.start();
            Debug.leave();
        }
    }

    /**
     * Sets the stop flag before interrupting, so the thread's catch sees a requested stop and does
     * not log the interrupt. The log file stream is closed afterwards.
     */
    public void destroy() {
        Debug.enter();
        if (_aHousekeepingThread != null) {
            _aHousekeepingThread._bStopped = true;
            _aHousekeepingThread.interrupt();
        }
        if (_aLogfileOStream != null) {
            try {
                _aLogfileOStream.close();
            } catch (IOException aExc) {
                Debug.print(aExc);
                Debug.println("Closing log file stream failed.");
            }
        }
        Debug.leave();
    }

    /**
     * Switches the logfile.
     * The old logfile is renamed to <old filename>.bak, replacing an existing backup.
     * A new logfile is created and a new PrintStream is opened.
     */
    private void switchLogfile() {
        // Does nothing when logging goes to the console or is off. With log RemoteDBServer.out, an
        // existing RemoteDBServer.out.bak is deleted, the current file is renamed to
        // RemoteDBServer.out.bak and a new empty RemoteDBServer.out is opened, so at most two
        // generations are kept.
        if (_aLogfile != null) {
            if (_aLogfileOStream != null) {
                try {
                    _aLogfileOStream.close();
                } catch (IOException aExc) {
                    Debug.print(aExc);
                    Debug.println("Can't switch log file.");
                }
            }
            if (_aLogfile.exists()) {
                File aFile = new File(_aLogfile.getAbsolutePath() + ".bak");
                if (aFile.exists()) aFile.delete();
                _aLogfile.renameTo(aFile);
            }
            try {
                _aLogfileOStream = new FileOutputStream(_aLogfile);
                // The PrintStream flushes on every println, so the length check in doHousekeeping
                // sees current output.
                Debug.setOutputStream(new PrintStream(_aLogfileOStream, true));
            } catch (FileNotFoundException aExc) {
                Debug.print(aExc);
                Debug.println("Can't switch log file.");
            }
        }
    }

    /**
     * Adds the aliases from the init parameters to the DBSessionMgr object
     */
    private void initAliases() throws IOException {
        // Alias parameters are named <alias>.<part>, for example mydb.ConnectionURL. Each pass of
        // the outer loop takes the first alias name found with a known part, collects all of that
        // alias's parts, removes those names from aParameterNames and adds one DBAlias, so each
        // alias is handled once.
        Debug.println("Initializing aliases");
        String SybaseStrings = "SybaseStrings";
        String DriverClass = "DriverClass";
        String ConnectionURL = "ConnectionURL";
        String AdminUserName = "SessionAdminUserName";
        String AdminPassword = "SessionAdminPassword";
        String GetSessionIdCommand = "GetSessionIdCommand";
        String PostLoginCommand = "PostLoginCommand";

        // The names are copied into a Vector because matched names are removed during the scan,
        // which the live Enumeration would not allow.
        Enumeration<Object> e = getApplicationContext().getApplicationProperties().keys();
        Vector<Object> aParameterNames = new Vector<Object>();
        while (e.hasMoreElements()) {
            aParameterNames.addElement(e.nextElement());
        }

        boolean bFound = true;
        // The outer loop stops after the first pass that adds no alias. That happens when no name
        // with a known part is left, or when the chosen alias has neither a DriverClass nor a
        // ConnectionURL.
        while (bFound == true) {
            bFound = false;

            String aCurAliasName = null;
            String aDriverClass = null;
            String aConnectionURL = null;
            String aSybaseStrings = null;
            String aAdminUserName = null;
            String aAdminPassword = null;
            String aGetSessionLoginCommand = null;
            List<String> aPostLoginCommands = new ArrayList<String>();

            for (int i = 0; i < aParameterNames.size(); i++) {
                // The value is read through getParam, while the key is taken from the raw property
                // names.
                String aParameter = this.getApplicationContext().getParam((String) aParameterNames.elementAt(i));

                // A key with fewer than two dot-separated tokens makes nextToken throw
                // NoSuchElementException, which the empty catch below swallows, so such keys are
                // skipped. Tokens after the second are ignored, so a.ConnectionURL.x counts as
                // a.ConnectionURL.
                StringTokenizer aST = new StringTokenizer((String) aParameterNames.elementAt(i), ".");
                try {
                    String aAliasName = aST.nextToken();
                    String aPart = aST.nextToken();
                    // The first key in a pass whose part is a known name fixes the alias for that
                    // whole pass. PostLoginCommand matches as a prefix, so numbered variants count
                    // as well.
                    if ((aCurAliasName == null)
                            && (aAliasName.length() != 0)
                            && (aPart.length() != 0)
                            && ((aPart.compareTo(DriverClass) == 0)
                                    || (aPart.compareTo(ConnectionURL) == 0) || (aPart.compareTo(SybaseStrings) == 0)
                                    || (aPart.compareTo(AdminUserName) == 0) || (aPart.compareTo(AdminPassword) == 0)
                                    || (aPart.compareTo(GetSessionIdCommand) == 0) || (aPart.indexOf(PostLoginCommand) == 0))) {
                        aCurAliasName = aAliasName;
                    }
                    // Only keys of the current alias are consumed; keys of other aliases stay for
                    // later passes.
                    if ((aCurAliasName != null) && (aAliasName.compareTo(aCurAliasName) == 0)) {
                        boolean bRemove = true;
                        if (aPart.compareTo(DriverClass) == 0) {
                            aDriverClass = aParameter;
                        } else if (aPart.compareTo(ConnectionURL) == 0) {
                            aConnectionURL = aParameter;
                        } else if (aPart.compareTo(SybaseStrings) == 0) {
                            aSybaseStrings = aParameter;
                        } else if (aPart.compareTo(AdminUserName) == 0) {
                            // The admin credentials are stored after decryption by the application
                            // context. All other parts are taken as plain text.
                            aAdminUserName = getApplicationContext().decrypt(aParameter);
                        } else if (aPart.compareTo(AdminPassword) == 0) {
                            aAdminPassword = getApplicationContext().decrypt(aParameter);
                        } else if (aPart.compareTo(GetSessionIdCommand) == 0) {
                            aGetSessionLoginCommand = aParameter;
                        } else if (aPart.indexOf(PostLoginCommand) == 0) {
                            // A PostLoginCommand key without a suffix is appended at the current
                            // end. With a suffix, the suffix is passed to NumberTools.parseInt
                            // with the current size as its second argument, and the result becomes
                            // the index. Example: PostLoginCommand3 on an empty list pads indices
                            // 0 to 2 with empty strings and stores the command at 3; a later key
                            // with the same index replaces it.
                            int index = aPostLoginCommands.size();
                            if (aPart.length() > PostLoginCommand.length()) {
                                index = NumberTools.parseInt(aPart.substring(PostLoginCommand.length()), index);
                            }
                            while (index >= aPostLoginCommands.size()) {
                                aPostLoginCommands.add("");
                            }
                            aPostLoginCommands.set(index, aParameter);
                        } else {
                            bRemove = false;
                        }

                        // Removing the consumed name and stepping i back keeps the scan on the
                        // element that moved into position i.
                        if (bRemove) {
                            aParameterNames.removeElementAt(i);
                            i--;
                        }
                    }
                } catch (Exception e1) {
                }
            }

            if (aCurAliasName != null) {
                boolean bSybaseStrings = false;
                // Only the exact string 1 turns this flag on; an absent value or any other value
                // leaves it off.
                if ((aSybaseStrings != null) && (aSybaseStrings.compareTo("1") == 0)) {
                    bSybaseStrings = true;
                }

                // An alias is added only when it has a driver class or a connection URL. Without
                // both, its consumed keys are dropped and this pass ends the outer loop.
                if ((aConnectionURL != null) || (aDriverClass != null)) {
                    // Alias has a driver class or a connection URL
                    bFound = true;
                    Debug.println("Adding alias " + aCurAliasName);
                    if (aDriverClass != null) {
                        Debug.println("DriverClass: " + aDriverClass);
                    }
                    if (aConnectionURL != null) {
                        Debug.println("ConnectionURL: " + aConnectionURL);
                    }
                    Debug.println("Sybase strings: " + bSybaseStrings);
                    // Only whether both admin credentials are present is logged, never their
                    // values.
                    if ((aAdminUserName == null) || (aAdminUserName.length() <= 0)
                            || (aAdminPassword == null) || (aAdminPassword.length() <= 0)) {
                        Debug.println("Session administrator account not specified");
                    } else {
                        Debug.println("Session administrator account specified");
                    }
                    // Empty slots left by gaps in the numbering are removed, so PostLoginCommand1
                    // and PostLoginCommand5 become a two-element list in index order.
                    Iterator<String> iter = aPostLoginCommands.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().length() == 0) {
                            iter.remove();
                        }
                    }
                    // If the DBAlias constructor or addAlias fails, the exception is logged and
                    // the alias is skipped. bFound stays true, so later aliases are still
                    // processed.
                    try {
                        DBAlias aAlias = new DBAlias(aCurAliasName, aDriverClass, aConnectionURL, bSybaseStrings,
                                aAdminUserName, aAdminPassword, aGetSessionLoginCommand, aPostLoginCommands);
                        _aSessionMgr.addAlias(aAlias);
                    } catch (Exception e3) {
                        Debug.print(e3);
                    }
                }
            }
        }
    }

    private String getServletVersion() {
        // A new VersionInfo is built on every call, and its toString supplies the version text.
        return new VersionInfo().toString();
    }

    public String getServletInfo() {
        // This header plus the version is the first line of most administrative replies and the
        // whole default GET reply.
        StringBuilder info = new StringBuilder("\nLagoRemoteDB Servlet, Copyright \u00a9 2000-2015 Example Vendor");
        info.append(getServletVersion());
        return info.toString();
    }

    /**
     * Does the housekeeping of the servlet.
     * Closes all idling cursors.
     */
    private void doHousekeeping() {
        // Runs from the housekeeping thread, and on demand from the DoHouseKeeping parameter and
        // the housekeeping maintenance command. It has no synchronization of its own.
        Debug.println("doHousekeeping started...");
        // Counts passes toward the next load statistics line. A manual pass also advances the
        // counter, so the current interval ends one pass sooner.
        _nHouseKeepingCounter++;
        try {
            // Both tolerances are passed in milliseconds; the session manager decides what counts
            // as idle.
            _aSessionMgr.closeIdleCursors(_nIdleSessionTolerance, _nIdleCursorTolerance);
            _aRequestMgr.doHousekeeping();

            if (_aLogfile != null) {
                // The size is checked once per pass, so the file can grow past the threshold by up
                // to a minute of output before it is rotated.
                if (_aLogfile.length() > _nLogfileThreshold) {
                    Debug.println("log file has grown larger than " + _nLogfileThreshold + " bytes, switch to new log file");
                    switchLogfile();
                }
            }
            
            // With interval 15, the fifteenth pass since the last line writes a new line and
            // resets the counter.
            if (_nHouseKeepingCounter == _nLoadLogIntervalMinutes) {
                _nHouseKeepingCounter = 0;
                updateLoadStatistics();
            }
        } catch (Exception t) {
            Debug.print(t);
            Debug.println("doHousekeeping raised an unexpected exception.");
        }

        Debug.println("doHousekeeping completed");
    }

    /**
     * Handles one binary request. An administrative HTTP parameter takes precedence over the body;
     * otherwise the body is decrypted if encryption is on, a RequestHeader is read from it and
     * RequestMgr.processCommand builds the reply, which is then optionally deflated and encrypted.
     * The crypter is locked before the try and released after it.
     */
    public void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
        // Counted for the load statistics before any processing, so failed requests count too.
        _nDoPostCounter.incrementAndGet();
        boolean bHttp11 = true;
        boolean bEncryptOutgoing = _bEncryption;
        RC4 aCrypter = null;
        // With encryption on, a crypter is locked for the whole call, even when an administrative
        // parameter answers the request.
        if (_bEncryption) {
            aCrypter = lockCrypter();
        }
        try {
            RDbDataOutputStream aResponseDataStream = processHttpParameters(aRequest);
            if (aResponseDataStream != null) {
                aResponse.setContentType("application/octet-stream");
                // Replies built from HTTP parameters are sent unencrypted.
                bEncryptOutgoing = false;
            } else {
                long nTime = 0;
                // Time is measured only while profiling is active; the elapsed milliseconds go to
                // profiler slot 0 below.
                if (DBProfiler.isActive()) {
                    nTime = System.currentTimeMillis();
                }
                DataInputStream aInputStream = null;
                try {
                    // The request stream is wrapped in a new DataInputStream, passed through this
                    // call's crypter when encryption is on.
                    if (_bEncryption) {
                        aInputStream = StreamTools.cryptStream(aRequest.getInputStream(), aCrypter);
                    } else {
                        aInputStream = StreamTools.copyStream(aRequest.getInputStream());
                    }
                } catch (java.io.IOException e) {
                    // 8 = log exceptions
                    if ((_nDebugFlags & 8) != 0) Debug.print(e);
                    // A read failure is answered with a protocol response header carrying error 9
                    // rather than an HTTP error, so the client still gets a reply in the protocol
                    // format.
                    aResponseDataStream = new RDbDataOutputStream();

                    // error 9 = input stream I/O exception
                    ResponseHeader aResponseHeader = new ResponseHeader(0, (short) 0, 9, 0,
                            _aErrors.getErrorText(9));
                    try {
                        aResponseHeader.write(aResponseDataStream);
                    } catch (Exception e1) {
                    }

                    // 4 = log response headers
                    if ((_nDebugFlags & 4) != 0) Debug.println(aResponseHeader.toString());
                }
                // Null here means the body was read. The header read consumes the start of the
                // stream, and processCommand reads the rest.
                if (aResponseDataStream == null) {
                    RequestHeader aRequestHeader = new RequestHeader();
                    aRequestHeader.read(aInputStream);
                    // 2 = log request headers
                    if ((_nDebugFlags & 2) != 0) {
                        Debug.println(aRequestHeader.toString());
                        String aProtocol = aRequest.getProtocol();
                        if (aProtocol != null) {
                            Debug.println("Request protocol: " + aProtocol);
                        }
                    }

                    aResponse.setContentType("application/octet-stream");
                    aResponseDataStream = _aRequestMgr.processCommand(aRequestHeader, aInputStream);
                }

                if (DBProfiler.isActive()) {
                    DBProfiler.add(0, System.currentTimeMillis() - nTime);
                }
            }

            // send response, piggyback compress when possible
            byte[] aBytesToSend =  aResponseDataStream.getBuf();
            // Replies of up to 1024 bytes go out uncompressed. Larger ones are compressed only
            // when the client's Accept-Encoding header mentions deflate.
            if (aBytesToSend.length > 1024) { // compress only if size of response >1k
                // does the client support compression at all?
                String hAcceptEncoding = aRequest.getHeader("Accept-Encoding");
                // String.valueOf turns a missing header into the text null, so the contains check
                // needs no null test.
                if (String.valueOf(hAcceptEncoding).contains("deflate")) {
                    ByteArrayOutputStream deflate = new ByteArrayOutputStream();
                    aResponseDataStream.writeTo(deflate);
                    byte[] bytes = deflate.toByteArray();
                    deflate.reset();
                    ZipArchiveTools.compress(bytes, deflate);

                    // The compressed form is used only when it is really smaller; for example,
                    // 2000 bytes that compress to 2100 are sent as they are.
                    if (deflate.size() < bytes.length) {
                        aBytesToSend = deflate.toByteArray();
                    }
                }
            }

            // The crypter is reset so the reply is encrypted from its starting state, independent
            // of the request decryption done with the same instance. The buffer is then encrypted
            // in place, after any compression.
            if (bEncryptOutgoing && aCrypter != null) {
                aCrypter.reset();
                aCrypter.cryptByteArrIntrinsic(aBytesToSend);
            }
            // The content length is the final byte count after compression and encryption.
            aResponse.setContentLength(aBytesToSend.length);
            OutputStream aRealResponseStream = aResponse.getOutputStream();
            aRealResponseStream.write(aBytesToSend);
            aRealResponseStream.flush();
            if (bHttp11 == false) {
                aRealResponseStream.flush();
                aRealResponseStream.close();
            }
        } catch (Exception aExc) {
            // Exceptions are only logged; no error reply is built at this point.
            Debug.print(aExc);
        }
        // Released outside the try, so the pooled crypter goes back to the pool even when
        // processing failed.
        if (_bEncryption && aCrypter != null) {
            releaseCrypter(aCrypter);
        }
    }

    /**
     * Answers the same administrative parameters as doPost, with a text/plain content type; with
     * none of them present, it returns the servlet info line. No encryption or compression is
     * applied.
     */
    public void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
        try {
            RDbDataOutputStream aResponseDataStream = processHttpParameters(aRequest);
            if (aResponseDataStream == null) {
                aResponseDataStream = new RDbDataOutputStream();
                PrintWriter out = new PrintWriter(aResponseDataStream);
                out.println(getServletInfo());
                out.close();
            }

            aResponse.setContentType("text/plain");
            // bytesWritten sets the content length before the buffer is copied to the response.
            int nWritten = aResponseDataStream.bytesWritten();
            aResponse.setContentLength(nWritten);
            OutputStream aRealResponseStream = aResponse.getOutputStream();
            aResponseDataStream.writeTo(aRealResponseStream);
            aRealResponseStream.flush();
            aRealResponseStream.flush();
            aRealResponseStream.close();
        } catch (IOException aExc) {
            Debug.print(aExc);
        }
    }

    /**
     * Reads out the configuration of the servlet.
     *
     * @return An array of String objects, each holding one line of the configuration printout.
     */
    private String[] printConfig() {
        // Lines are collected in order and copied to an array. The idle tolerances are converted
        // back from milliseconds, so 1,800,000 prints as 30 minutes.
        Vector<String> aStrArr = new Vector<String>();
        aStrArr.addElement(getServletInfo());
        aStrArr.addElement("Servlet started at " + _aStartedAt.toString());
        aStrArr.addElement("Date: " + new Date());
        aStrArr.addElement("DebugFlags: " + _nDebugFlags);
        aStrArr.addElement("DebugMaxBytes: " + _nLogfileThreshold);
        aStrArr.addElement("IdleSessionTolerance: " + _nIdleSessionTolerance / (60 * 1000) + " minutes");
        aStrArr.addElement("IdleCursorTolerance: " + _nIdleCursorTolerance / (60 * 1000) + " minutes");
        if (_aLogfile != null) {
            aStrArr.addElement("Logfile: " + _aLogfile.getAbsolutePath());
        } else {
            aStrArr.addElement("No Logfile");
        }

        String aProcessing;
        if (_bAsynchronousProcessing) {
            aProcessing = "On";
        } else {
            aProcessing = "Off";
        }
        aProcessing += " (Timeout " + _nTimeout + " seconds)";
        aStrArr.addElement("Asynchronous processing: " + aProcessing);

        String aEncryption;
        if (_bEncryption) {
            aEncryption = "On";
        } else {
            aEncryption = "Off";
        }
        aStrArr.addElement("Encryption: " + aEncryption);

        // The pools show how many crypters are idle and how many are in use by running POSTs.
        // Since crypters are never discarded, the two counts add up to all crypters created.
        aStrArr.addElement("Available crypters: " + _aReleasedCrypters.size());
        aStrArr.addElement("Locked crypters: " + _aLockedCrypters.size());
        
        aStrArr.addElement("MonitorLog: " + _aMonitorLog);
        aStrArr.addElement("MonitorSQL: " + _aMonitorSQL);
        
        if ((_aLoadLog != null) && (_aLoadLog.length() > 0)) {
            aStrArr.addElement("Logfile for load statistics: " + _aLoadLog +
                    " (update interval " + _nLoadLogIntervalMinutes + " minute(s) )");
        } else {
            aStrArr.addElement("Logfile for load statistics: not specified");
        }

        String[] aResult = new String[aStrArr.size()];
        for (int s = 0; s < aStrArr.size(); s++) {
            aResult[s] = aStrArr.elementAt(s);
        }
        return aResult;
    }

    /**
     * Processes the HTTP parameters.
     * Relevant HTTP parameters are:
     *
     * <br>ShowInfo, ShowLogFile, ShowLoadLog, ResetLoadLog, DoHouseKeeping, SetDebugFlags, SwitchLogFile,
     * StartProfiling, StopProfiling, ResetProfiling, ShowProfiling, ShowDriverInfo, p
     *
     * @return The response to be sent to the client or <code>null</code> if no special request parameter was found.
     */
    public RDbDataOutputStream processHttpParameters(HttpServletRequest aRequest) {
        // Every parameter is tested in this order and each match builds a new reply. When several
        // are given, all their actions run but only the last match's reply is returned; p is
        // checked last.
        RDbDataOutputStream aResponseDataStream = null;
        String aParam = aRequest.getParameter("ShowInfo");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("ShowInfo");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            String[] aRes = printConfig();
            int i;
            for (i = 0; i < aRes.length; i++) {
                out.println(aRes[i]);
            }
            aRes = _aSessionMgr.printConfig();
            for (i = 0; i < aRes.length; i++) {
                out.println(aRes[i]);
            }
            aRes = _aSessionMgr.printState();
            for (i = 0; i < aRes.length; i++) {
                out.println(aRes[i]);
            }
            aRes = _aRequestMgr.printState();
            for (i = 0; i < aRes.length; i++) {
                out.println(aRes[i]);
            }
            out.close();
        }
        aParam = aRequest.getParameter("ShowLogFile");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("ShowLogFile");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            out.println(getServletInfo());
            if (_aLogfile != null) {
                try {
                    byte[] aBuf = new byte[1024];
                    // The value is the number of trailing bytes to send, where 1 means 20,000. A
                    // non-numeric value ends in the catch below, which adds an error line.
                    int nAmount = Integer.parseInt(aParam);
                    if (nAmount == 1) {
                        nAmount = 20000;
                    }
                    String aPath = _aLogfile.getAbsolutePath();
                    // Syncing the descriptor forces pending log output to the file before its
                    // length is read.
                    _aLogfileOStream.getFD().sync();
                    long nLength = _aLogfile.length();
                    out.println("Logfile " + aPath + " (" + nLength + " bytes)");
                    // Start offset of the tail. For example, a 50,000-byte log with 20,000
                    // requested starts at 30,000; a log shorter than the request is sent from 0.
                    long nStartPos = nLength - nAmount;
                    if (nStartPos < 0) nStartPos = 0;
                    out.println("Sending logfile beginning at " + nStartPos);

                    // Length and start are computed again after a further flush and sync, so the
                    // bytes sent match the file as it is now, even if it grew after the header
                    // lines.
                    _aLogfileOStream.flush();
                    _aLogfileOStream.getFD().sync();
                    nLength = _aLogfile.length();
                    nStartPos = nLength - nAmount;
                    if (nStartPos < 0) nStartPos = 0;
                    FileInputStream aReader = new FileInputStream(aPath);
                    aReader.skip(nStartPos);

                    while (true) {
                        int nLen = aReader.read(aBuf);
                        if (nLen == -1) {
                            break;
                        }
                        // The PrintWriter is flushed before raw bytes go into the same stream, so
                        // text and file content stay in order.
                        out.flush();
                        aResponseDataStream.write(aBuf, 0, nLen);
                    }
                } catch (Exception e) {
                    out.println("");
                    out.println("Cannot send logfile");
                    out.print(e);
                }
                out.println("");
            } else {
                out.println("Logging disabled");
            }
            out.println("ShowLogFile done");
            out.close();
        }
        aParam = aRequest.getParameter("ShowLoadLog");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("ShowLoadLog");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            out.println(getServletInfo());
            if ((_aLoadLog != null) && (_aLoadLog.length() > 0)) {
                try {
                    byte[] aBuf = new byte[1024];
                    // Same amount rule as ShowLogFile: 1 means the last 20,000 bytes.
                    int nAmount = Integer.parseInt(aParam);
                    if (nAmount == 1) {
                        nAmount = 20000;
                    }
                    String aPath = _aLoadLog;
                    File aFile = new File(_aLoadLog);
                    long nLength = aFile.length();
                    out.println("File " + aPath + " (" + nLength + " bytes)");
                    long nStartPos = nLength - nAmount;
                    if (nStartPos < 0) nStartPos = 0;
                    out.println("Sending file beginning at " + nStartPos);

                    nStartPos = nLength - nAmount;
                    if (nStartPos < 0) nStartPos = 0;

                    FileInputStream aReader = new FileInputStream(aPath);
                    aReader.skip(nStartPos);
                    // The column header comes before the tail. It names the four comma-separated
                    // fields that updateLoadStatistics writes on each line.
                    out.println("Timestamp, Number of accesses in time interval, Current session count, Maximum session count since start of servlet");
                    while (true) {
                        int nLen = aReader.read(aBuf);
                        if (nLen == -1) {
                            break;
                        }
                        out.flush();
                        aResponseDataStream.write(aBuf, 0, nLen);
                    }
                } catch (Exception e) {
                    out.println("");
                    out.println("Cannot send logfile");
                    out.print(e);
                }
                out.println("");
            } else {
                out.println("Logging of load statistics is disabled");
            }
            out.println("ShowLoadLog done");
            out.close();
        }
        aParam = aRequest.getParameter("ResetLoadLog");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("ResetLoadLog");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            out.println(getServletInfo());
            if ((_aLoadLog != null) && (_aLoadLog.length() > 0)) {
                try {
                    File aFile = new File(_aLoadLog);
                    // Deleting the file restarts the load history. updateLoadStatistics opens the
                    // file in append mode, which creates it again with the next line.
                    aFile.delete();
                } catch (Exception e) {
                }
            }
            out.println("ResetLoadLog done");
            out.close();
        }
        aParam = aRequest.getParameter("DoHouseKeeping");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("DoHouseKeeping");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            // Runs a full pass on the request thread, which also advances the load statistics
            // counter.
            doHousekeeping();
            out.println(getServletInfo());
            out.println("House keeping done. See the logfile for further information.");
            out.close();
        }
        aParam = aRequest.getParameter("SetDebugFlags");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("SetDebugFlags");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            out.println(getServletInfo());
            try {
                // On a parse failure the old flags stay in effect. On success the value is pushed
                // to both managers. Flags add up, so 6 = 2 + 4 logs both request and response
                // headers.
                _nDebugFlags = Integer.parseInt(aParam);
                _aSessionMgr.setDebugFlags(_nDebugFlags);
                _aRequestMgr.setDebugFlags(_nDebugFlags);
                out.println("Debug flags set to " + _nDebugFlags);
            } catch (NumberFormatException aExc) {
                out.println("Invalid debug flags specified: " + aParam);
            }
            out.println("Available debug flags:");
            out.println("1 = All calls are logged.");
            out.println("2 = All request headers are logged.");
            out.println("4 = All response headers are logged.");
            out.println("8 = All exceptions are logged.");
            out.println("16 = All SQL statements are logged.");
            out.println("32 = A description of the results is logged.");
            out.println("64 = The input bindings are logged.");
            out.println("128 = The fetched values are logged.");
            out.println("256 = Threading specific information is logged.");
            out.println("32768 = Slow down server");
            out.println("The flags can be added. Note that debug output slows down the server.");
            out.close();
        }
        aParam = aRequest.getParameter("SwitchLogFile");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("SwitchLogFile");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            // Rotates the log at once, whatever its size.
            switchLogfile();
            out.println(getServletInfo());
            out.println("Logfile switched.");
            out.close();
        }
        aParam = aRequest.getParameter("StartProfiling");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("StartProfiling");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            DBProfiler.start();
            out.println(getServletInfo());
            out.println("Profiling started.");
            out.close();
        }
        aParam = aRequest.getParameter("StopProfiling");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("StopProfiling");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            DBProfiler.stop();
            out.println(getServletInfo());
            out.println("Profiling stopped");
            out.close();
        }
        aParam = aRequest.getParameter("ResetProfiling");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("ResetProfiling");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            DBProfiler.reset();
            out.println(getServletInfo());
            out.println("Profiling info resetted.");
            out.close();
        }
        aParam = aRequest.getParameter("ShowProfiling");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("ShowProfiling");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            out.println(getServletInfo());
            out.println("Profiling data:");
            String[] aRes = DBProfiler.writeStats();
            for (int i = 0; i < aRes.length; i++) {
                out.println(aRes[i]);
            }
            out.close();
        }
        aParam = aRequest.getParameter("ShowDriverInfo");
        if ((aParam != null) && (aParam.length() > 0)) {
            Debug.println("ShowDriverInfo");
            aResponseDataStream = new RDbDataOutputStream();
            PrintWriter out = new PrintWriter(aResponseDataStream);
            Debug.println("Getting driver info...");
            // This reply has no servlet info header; it holds only the driver details of each
            // alias.
            getDriverInfo(out);
            Debug.println("Driver info retrieved");
            out.close();
        }

        aParam = aRequest.getParameter("p");
        if ((aParam != null) && (aParam.length() > 0)) {
            // The p value carries a Monitor or Maintenance command. It is answered with a
            // serialized String array instead of text.
            aResponseDataStream = processCryptedHttpParameters(aParam);
        }

        return aResponseDataStream;
    }

    /**
     * Parses the p value into a RequestParameters object, with true passed along, and dispatches
     * on its cmd entry. A missing or unknown command gets a one-line Invalid command answer. The
     * reply is a Java-serialized String[] written into the response buffer.
     */
    private RDbDataOutputStream processCryptedHttpParameters(String aParam) {
        RequestParameters aReqPar = new RequestParameters();
        aReqPar.setParameter(aParam, true);
        String[] aResponse = null;
        String aCmd = aReqPar.getParameter("cmd");
        if (aCmd != null) {
            if (aCmd.equals("Monitor")) {
                aResponse = doMonitor(aReqPar);
            } else if (aCmd.equals("Maintenance")) {
                aResponse = doMaintenance(aReqPar);
            }
        }
        if (aResponse == null) {
            String[] aAnswer = { "Invalid command" };
            aResponse = aAnswer;
        }
        RDbDataOutputStream aResponseDataStream = null;
        try {
            aResponseDataStream = new RDbDataOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(aResponseDataStream);
            out.writeObject(aResponse);
            out.close();
        } catch (IOException e) {
        }
        return aResponseDataStream;
    }

    /**
     * Runs the alias monitoring.
     *
     * @return The result of the monitoring as String[].
     */
    private String[] doMonitor(RequestParameters aReqPar) {
        // The u parameter holds the username and the password separated by a space; only the first
        // two tokens are used. The Monitor writes its results to its own log, so the answer only
        // confirms that the run took place.
        String[] aResponse = null;
        String aUser = aReqPar.getParameter("u");
        if (aUser != null) {
            String aUsername = null;
            String aPassword = null;
            StringTokenizer aTokenizer = new StringTokenizer(aUser, " ");
            aUsername = aTokenizer.nextToken();
            aPassword = aTokenizer.nextToken();
            _aMonitor.doMonitor(aUsername, aPassword);
            String[] aAnswer = { "Monitoring done, see monitor log file." };
            aResponse = aAnswer;
        } else {
            String[] aAnswer = { "Monitoring failed, user/password not specified." };
            aResponse = aAnswer;
        }
        return aResponse;
    }

    /**
     * Executes the given SQL statement.
     *
     * @param aAliasname The alias name.
     * @param aUsername The username.
     * @param aPassword The password.
     * @param aCmd The SQL command.
     *
     * @return The result of the execution as String[].
     */
    private String[] doSQL(String aAliasname, String aUsername, String aPassword, String aCmd) {
        // An unknown alias and any failure during connect or execution are reported as lines of
        // the result rather than thrown.
        Vector<String> aStrArr = new Vector<String>();
        DBAlias aAlias = _aSessionMgr.getAlias(aAliasname);
        if (aAlias == null) {
            aStrArr.addElement("Alias name not found.");
        } else {
            // Connection and statement are closed by try-with-resources on every path, including
            // after an exception.
            try (Connection aCon = aAlias.connect(aUsername, aPassword);
                    Statement aStmt = aCon.createStatement()) {
                Debug.println("Executing: " + aCmd);
                boolean bResultSet = aStmt.execute(aCmd);
                Debug.println("Executed!");
                // JDBC signals the end of the results when execute or getMoreResults returns false
                // and getUpdateCount returns -1. This loop therefore walks every result set and
                // update count the statement produces.
                boolean bAbort = (bResultSet == false && aStmt.getUpdateCount() == -1);
                while (bAbort == false) {
                    if (bResultSet == false) {
                        // Each update count becomes a line of the form Count: n.
                        aStrArr.addElement("Count: " + aStmt.getUpdateCount());
                    } else {
                        ResultSet aResultSet = aStmt.getResultSet();
                        ResultSetMetaData aMetaData = aResultSet.getMetaData();
                        if (aMetaData != null) {
                            // A result set starts with a line of column names separated by spaces.
                            // Each row then joins its values with tabs and prints NULL for SQL
                            // nulls: columns ID and NAME with the row 1, null give the lines ID
                            // NAME and 1, a tab, NULL.
                            int nColCount = aMetaData.getColumnCount();
                            int c;
                            StringBuilder aLine = new StringBuilder();
                            for (c = 0; c < nColCount; c++) {
                                if (c > 0) aLine.append(' ');
                                aLine.append(aMetaData.getColumnName(c + 1));
                            }
                            aStrArr.addElement(aLine.toString());
                            while (aResultSet.next()) {
                                aLine.setLength(0);
                                for (c = 0; c < nColCount; c++) {
                                    Object aObj = aResultSet.getObject(c + 1);
                                    if (c > 0) {
                                        aLine.append('\t');
                                    }
                                    if (aObj != null) {
                                        aLine.append(aObj.toString());
                                    } else {
                                        aLine.append("NULL");
                                    }
                                }
                                aStrArr.addElement(aLine.toString());
                            }
                        }
                    }

                    // getMoreResults closes the current result set before moving to the next
                    // result.
                    bResultSet = aStmt.getMoreResults();
                    bAbort = (bResultSet == false && aStmt.getUpdateCount() == -1);
                }
            } catch (Exception e) {
                Debug.print(e);
                aStrArr.addElement(e.getMessage());
            }
        }
        String[] aResult = new String[aStrArr.size()];
        for (int i = 0; i < aStrArr.size(); i++) {
            aResult[i] = aStrArr.elementAt(i);
        }
        return aResult;
    }

    /**
     * Triggers the execution of the maintenance command.
     *
     * @return The result of the execution as String[].
     */
    private String[] doMaintenance(RequestParameters aRequestParameters) {
        // Subcommand names are compared case-sensitively with equals, so they must arrive in lower
        // case.
        String aPing = "ping";
        String aStatus = "status";
        String aHousekeeping = "housekeeping";
        String aConfig = "config";
        String aDebugFlags = "debugflags";
        String aStartProfiling = "startprofiling";
        String aStopProfiling = "stopprofiling";
        String aShowProfiling = "showprofiling";
        String aResetProfiling = "resetprofiling";
        String aSwitchLogfile = "switchlogfile";
        String aSQL = "sql";
        String aLogin = "login";
        String aLogout = "logout";
        String[] aResult = new String[0];
        int i = 0;
        String aSubCmd = aRequestParameters.getParameter("subcmd");
        // The password is checked before any subcommand, so a wrong or missing p refuses
        // everything, ping included.
        if (!_aMaintenancePassword.equals(aRequestParameters.getParameter("p"))) {
            String[] aAnswer = { "refused" };
            aResult = aAnswer;
        } else if (aPing.equals(aSubCmd)) {
            String[] aAnswer = { "RemoteDB servlet " + getServletVersion() + " contacted",
                    "commands are:",
                    "ping",
                    "status",
                    "config",
                    "housekeeping",
                    "debugflags <Number>",
                    "switchlogfile",
                    "startprofiling",
                    "stopprofiling",
                    "showprofiling",
                    "resetprofiling",
                    "login <Aliasname> <Username> <Password>",
                    "logout",
                    "sql <Command>" };
            aResult = aAnswer;
        } else if (aStatus.equals(aSubCmd)) {
            String[] aSessionMgrState = _aSessionMgr.printState();
            String[] aRequestMgrState = _aRequestMgr.printState();
            // Status lists the session manager's lines first, then the request manager's lines.
            aResult = new String[aSessionMgrState.length + aRequestMgrState.length];
            for (i = 0; i < aSessionMgrState.length; i++) {
                aResult[i] = aSessionMgrState[i];
            }
            for (i = 0; i < aRequestMgrState.length; i++) {
                aResult[i + aSessionMgrState.length] = aRequestMgrState[i];
            }
        } else if (aConfig.equals(aSubCmd)) {
            String[] aCfg = printConfig();
            String[] aSessionMgrCfg = _aSessionMgr.printConfig();
            aResult = new String[aCfg.length + aSessionMgrCfg.length];
            for (i = 0; i < aCfg.length; i++) {
                aResult[i] = aCfg[i];
            }
            for (i = 0; i < aSessionMgrCfg.length; i++) {
                aResult[i + aCfg.length] = aSessionMgrCfg[i];
            }
        } else if (aHousekeeping.equals(aSubCmd)) {
            doHousekeeping();
            String[] aAnswer = { "Housekeeping done." };
            aResult = aAnswer;
        } else if (aDebugFlags.equals(aSubCmd)) {
            // With p1 the flags are set and pushed to both managers; without p1 only the list of
            // available flags is returned.
            String aParam = aRequestParameters.getParameter("p1");
            if (aParam != null) {
                try {
                    _nDebugFlags = Integer.parseInt(aParam);
                    _aSessionMgr.setDebugFlags(_nDebugFlags);
                    _aRequestMgr.setDebugFlags(_nDebugFlags);
                    String[] aAnswer = { "Debug flags changed successfully." };
                    aResult = aAnswer;
                } catch (NumberFormatException aExc) {
                    String[] aAnswer = { "Invalid debug flags specified." };
                    aResult = aAnswer;
                }
            } else {
                String[] aAnswer = { "Available debug flags:",
                        "1 = All calls are logged.",
                        "2 = All request headers are logged.",
                        "4 = All response headers are logged.",
                        "8 = All exceptions are logged.",
                        "16 = All SQL statements are logged.",
                        "32 = A description of the results is logged.",
                        "64 = The input bindings are logged.",
                        "128 = The fetched values are logged.",
                        "256 = Threading specific information is logged.",
                        "32768 = Slow down server to enforce pending responses.",
                        "Note: The flags can be added. Debug output slows down the server." };
                aResult = aAnswer;
            }
        } else if (aStartProfiling.equals(aSubCmd)) {
            DBProfiler.start();
            String[] aAnswer = { "Profiling started." };
            aResult = aAnswer;
        } else if (aStopProfiling.equals(aSubCmd)) {
            DBProfiler.stop();
            String[] aAnswer = { "Profiling stopped." };
            aResult = aAnswer;
        } else if (aShowProfiling.equals(aSubCmd)) {
            aResult = DBProfiler.writeStats();
        } else if (aResetProfiling.equals(aSubCmd)) {
            DBProfiler.reset();
            String[] aAnswer = { "Profiling reset." };
            aResult = aAnswer;
        } else if (aSwitchLogfile.equals(aSubCmd)) {
            switchLogfile();
            String[] aAnswer = { "Logfile switched." };
            aResult = aAnswer;
        } else if (aLogin.equals(aSubCmd)) {
            // Login only stores the three values in servlet fields. Nothing is checked against the
            // database until an sql command runs.
            _aLoginAliasname = aRequestParameters.getParameter("p1");
            _aLoggedOnUsername = aRequestParameters.getParameter("p2");
            _aLoggedOnPassword = aRequestParameters.getParameter("p3");
            if ((_aLoginAliasname == null) || (_aLoggedOnUsername == null) || (_aLoggedOnPassword == null)) {
                String[] aAnswer = { "Usage: login <Aliasname> <Username> <Password>" };
                aResult = aAnswer;
            } else {
                String[] aAnswer = { "Login data set successfully." };
                aResult = aAnswer;
            }
        } else if (aLogout.equals(aSubCmd)) {
            _aLoginAliasname = null;
            _aLoggedOnUsername = null;
            _aLoggedOnPassword = null;
            String[] aAnswer = { "Login data cleared." };
            aResult = aAnswer;
        } else if (aSQL.equals(aSubCmd)) {
            StringBuilder aBuf = new StringBuilder();
            String aParam = null;
            int n = 1;
            // Collects p1, p2 and so on up to the first missing index and joins them with single
            // spaces; a trailing semicolon is dropped. Example: p1=select, p2=*, p3=from t; gives
            // select * from t.
            do {
                String aPName = "p" + n;
                aParam = aRequestParameters.getParameter(aPName);
                if (aParam != null) {
                    if (n > 1) {
                        aBuf.append(' ');
                    }
                    aBuf.append(aParam);
                }
                n++;
            } while (aParam != null);
            if ((aBuf.length() > 0) && (aBuf.charAt(aBuf.length() - 1) == ';')) {
                aBuf.setLength(aBuf.length() - 1);
            }
            String aSQLCmd = aBuf.toString();
            // Stored login data is required first. An empty command gets the usage text.
            if ((_aLoginAliasname == null) || (_aLoggedOnUsername == null) || (_aLoggedOnPassword == null)) {
                String[] aAnswer = { "Login data is missing. (use command 'login')." };
                aResult = aAnswer;
            } else if (aSQLCmd.length() > 0) {
                aResult = doSQL(_aLoginAliasname, _aLoggedOnUsername, _aLoggedOnPassword, aSQLCmd);
            } else {
                String[] aAnswer = { "Usage: sql <Alias> <Username> <Password> <Command>" };
                aResult = aAnswer;
            }
        } else {
            String[] aAnswer = { "The servlet did not recognize the command." };
            aResult = aAnswer;
        }
        return aResult;
    }

    /**
     * Locks a RC4 crypter.
     */
    private synchronized RC4 lockCrypter() {
        // Synchronized on the servlet, as is releaseCrypter. With no idle crypter a new one is
        // built, so the pool grows to the peak number of concurrent encrypted POSTs and never
        // shrinks. The last idle crypter is handed out and recorded as locked.
        if (_aReleasedCrypters.size() == 0) {
            RC4 aCrypter = RC4Builder.newRemoteDbCrypter();
            _aReleasedCrypters.addElement(aCrypter);
        }
        RC4 aResult = null;
        int nCount = _aReleasedCrypters.size();
        if (nCount != 0) {
            aResult = (RC4) _aReleasedCrypters.elementAt(nCount - 1);
            _aReleasedCrypters.removeElementAt(nCount - 1);
            _aLockedCrypters.addElement(aResult);
        }
        return aResult;
    }

    /**
     * Releases a RC4 crypter.
     */
    private synchronized void releaseCrypter(RC4 aCrypter) {
        // A null crypter is ignored. Vector.removeElement removes the first element equal to the
        // argument, so the instance returned should be the one lockCrypter handed out.
        if (aCrypter != null) {
            _aLockedCrypters.removeElement(aCrypter);
            _aReleasedCrypters.addElement(aCrypter);
        }
    }

    /**
     * Prints driver information to the given print writer.
     *
     * @param   rOut The output stream.
     */
    private void getDriverInfo(PrintWriter rOut) {
        // Each alias runs in its own try, so a failure prints that exception and moves on to the
        // next alias. Driver details need the alias's session admin account; an alias without both
        // name and password is skipped with a message.
        try {
            List<DBAlias> aAliases = _aSessionMgr.getAliases();
            for (int i = 0; i < aAliases.size(); i++) {
                try {
                    DBAlias aAlias = aAliases.get(i);
                    rOut.println("\nAlias name: " + aAlias.getAliasName());
                    String aUsername = aAlias.getSessionAdminUserName();
                    String aPassword = aAlias.getSessionAdminPassword();
                    if ((aUsername == null) || (aUsername.length() == 0)
                            || (aPassword == null) || (aPassword.length() == 0)) {
                        rOut.println("- No session administrator specified. Can't get driver info.");
                    } else {
                        Connection aCon = aAlias.connect(aUsername, aPassword);
                        if (aCon == null) {
                            rOut.println("- Can't connect.");
                        } else {
                            DatabaseMetaData dmd = aCon.getMetaData();
                            if (dmd == null) {
                                rOut.println("- No database meta data available.");
                            } else {
                                try {
                                    rOut.println("- DriverVersion:          " + dmd.getDriverVersion());
                                    rOut.println("- DriverMajorVersion:     " + dmd.getDriverMajorVersion());
                                    rOut.println("- DriverMinorVersion:     " + dmd.getDriverMinorVersion());
                                    rOut.println("- DriverName:             " + dmd.getDriverName());
                                    rOut.println("- DatabaseProductName:    " + dmd.getDatabaseProductName());
                                    rOut.println("- DatabaseProductVersion: " + dmd.getDatabaseProductVersion());
                                } catch (Exception aExc2) {
                                    rOut.println(aExc2);
                                }
                                aCon.close();
                            }
                        }
                    }
                } catch (Exception aExc1) {
                    rOut.println(aExc1);
                }
            }
        } catch (Exception aExc) {
            rOut.println(aExc);
        }
    }
    
    /*
     * Adds one line describing the load history to _aLoadLog.
     */
    private void updateLoadStatistics() {
        // The POST counter is read and reset on every call, even with load logging off, so each
        // line counts only the requests of its own interval.
        int nDoPostCounter = _nDoPostCounter.get();
        _nDoPostCounter.set(0);

        if ((_aLoadLog == null) || (_aLoadLog.length() == 0)) return;
        Debug.println("Updating load statistics...");
        try {
            // Append mode adds one line per interval and creates the file if it is missing.
            FileWriter aWriter = new FileWriter(_aLoadLog, true);
            PrintWriter aPrintWriter = new PrintWriter(aWriter);
            Date aNow = new Date();
            StringBuilder aBuf = new StringBuilder();
            // Line format: localized medium date and time, POST count, current session count, then
            // maximum session count, for example a timestamp followed by ,120,5,9.
            aBuf.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(aNow));
            aBuf.append(',');
            aBuf.append(nDoPostCounter);
            aBuf.append(',');
            aBuf.append(_aSessionMgr.getSessionCount());
            aBuf.append(',');
            aBuf.append(_aSessionMgr.getMaxSessionCount());
            aPrintWriter.println(aBuf.toString());
            aPrintWriter.flush();
            aPrintWriter.close();
        } catch (Exception e) {
            Debug.print(e);
        }
        Debug.println("Load statistics updated");
    }
    
    @Override
    public CMConfigurationType getConfigurationType() {
        return CMConfigurationType.REMOTE_PREFERRED;
    }

    @Override
    public ApplicationId getApplicationId() {
        return ApplicationId.REMOTE_DB;
    }
}
