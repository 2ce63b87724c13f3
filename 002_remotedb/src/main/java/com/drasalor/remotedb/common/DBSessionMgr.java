/*
 * Keeps a registry of database aliases and of the client sessions opened against them, and runs
 * the remote protocol's numbered commands on those sessions. processCommand routes each request by
 * command id to a handler. Each handler reads any further request data from the input stream,
 * finds the session by the id carried in the request header, and writes a ResponseHeader with an
 * error code and text. Login is the only handler that creates a session, so every other command
 * needs a session id that an earlier login returned. The alias list and the session map are
 * synchronized wrappers shared by all handlers, and loops over sessions work on a copy of the ids.
 */
package com.drasalor.remotedb.common;

import com.drasalor.common.debug.Debug;
import com.drasalor.common.remotedb.communication.CursorCmdHeader;
import com.drasalor.common.remotedb.communication.LoginRequestHeader;
import com.drasalor.common.remotedb.communication.LoginResponseHeader;
import com.drasalor.common.remotedb.communication.RequestHeader;
import com.drasalor.common.remotedb.communication.ResponseHeader;
import com.drasalor.common.remotedb.communication.StmtLongRequestHeader;
import com.drasalor.common.remotedb.communication.StmtRequestHeader;
import com.drasalor.common.remotedb.util.DBInputBindings;
import com.drasalor.common.remotedb.util.DBTypes;
import com.drasalor.common.remotedb.util.RemoteDBError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared state is held only in synchronized collections and atomics, and every pass over the
 * sessions iterates a copied id list rather than the live map.
 */
public class DBSessionMgr           // Management class for all sessions
{

    /**
     * Error table that turns the numeric codes put into responses (3, 5, 7, and codes carried by
     * cursor exceptions) into their error texts.
     */
    private final RemoteDBError _aErrors;
    /**
     * Registered aliases; names are unique ignoring case, which addAlias enforces through
     * getAlias.
     */
    private final List<DBAlias> _aAliases;
    /**
     * Read-only live view of _aAliases handed out by getAliases, so callers see later additions
     * but cannot modify the list.
     */
    private final List<DBAlias> _aAliasesView;

    /**
     * Open sessions keyed by the random id issued at login; synchronizedMap uses the map object
     * itself as its lock, which nextSessionId relies on.
     */
    private final Map<Integer,DBSession> _aSessions;

    /**
     * The id most recently issued, kept so that the next login never gets the same id again, even
     * after that session was removed.
     */
    private final AtomicInteger _nLastSessionId;
    /**
     * High-water mark of the session map size, raised only at the end of login.
     */
    private final AtomicInteger _nMaxSessionCount;

    private final SecureRandom _aRandom;

    /**
     * Bit mask read across the class: 2 logs request headers, 4 logs posted responses, 8 logs
     * exceptions and 0x40 dumps input bindings.
     */
    private int _nDebugFlags;

    /**
     * Starts with no aliases and no sessions; the debug flags given here are also passed to every
     * session that login creates.
     */
    public DBSessionMgr(RemoteDBError aErrors, int nDebugFlags)
    {
        _aErrors = aErrors;
        _nLastSessionId = new AtomicInteger(0);
        _aRandom = new SecureRandom();
        _nDebugFlags = nDebugFlags;

        _nMaxSessionCount = new AtomicInteger(0);
        _aAliases = Collections.synchronizedList(new ArrayList<DBAlias>());
        _aAliasesView = Collections.unmodifiableList(_aAliases);
        _aSessions = Collections.synchronizedMap(new HashMap<Integer, DBSession>());
    }

    /**
     * Entries can vanish between taking this copy and looking an id up, so every caller must
     * handle a null from _aSessions.get.
     */
    private List<Integer> getSessionIds()
    {
        // Don't return the session map's keys view,
        // as keys may be added and removed during iteration from other threads.
        return new ArrayList<Integer>(_aSessions.keySet());
    }

    /**
     * Picks random ids until one is neither in use nor equal to the previous id, then records it
     * as the last id.
     */
    private int nextSessionId()
    {
        // This is the same lock the synchronized map uses for its own calls, so no session can be
        // added or removed while the candidate is being checked.
        synchronized (_aSessions)
        {
            int nId;
            do
            {
                // nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE - 1, so adding 1 gives
                // 1 to Integer.MAX_VALUE without overflow, and an id is never zero or negative.
                nId = _aRandom.nextInt(Integer.MAX_VALUE) + 1;
            }
            while (_aSessions.containsKey(nId) || nId == _nLastSessionId.get());
            _nLastSessionId.set(nId);
            return nId;
        }
    }

    /**
     * Returns false and leaves the list unchanged when an alias with the same name, ignoring case,
     * is already registered; for example, "Prod" is refused after "PROD".
     */
    public boolean addAlias(DBAlias aAlias)
    {
        if (getAlias(aAlias.getAliasName()) != null)
        {
            return false;
        }

        _aAliases.add(aAlias);
        return true;
    }

    /**
     * The stored value also reaches sessions created later, because login passes _nDebugFlags to
     * each new DBSession.
     */
    public void setDebugFlags(int nDebugFlags)
    {
        _nDebugFlags = nDebugFlags;

        for (final Integer sessionId : getSessionIds())
        {
            final DBSession session = _aSessions.get(sessionId);
            // A session logged off or killed after the id snapshot was taken is skipped.
            if (session != null)
            {
                session.setDebugFlags(nDebugFlags);
            }
        }
    }

    /**
     * Entry point for one request: it dispatches ids 1 to 7 to the handlers below. Any exception a
     * handler throws, including IOExceptions from writing its response, is turned into an error
     * response here instead of propagating.
     */
    public void processCommand(RequestHeader aRequestHeader, DataInputStream aInputStream, RDbDataOutputStream aResponseDataStream)
    {
        try
        {
            switch (aRequestHeader.getCommandId())
            {
                case 1:
                    // Login gets the raw input stream because it reads a LoginRequestHeader after
                    // the common request header.
                    login(aRequestHeader, aInputStream, aResponseDataStream);
                    break;
                case 2:
                    logoff(aRequestHeader, aResponseDataStream);
                    break;
                case 3:
                    beginWork(aRequestHeader, aResponseDataStream);
                    break;
                case 4:
                    commit(aRequestHeader, aResponseDataStream);
                    break;
                case 5:
                    rollback(aRequestHeader, aResponseDataStream);
                    break;
                case 6:
                    // Only cursorCmd needs the RDbDataOutputStream type, because it seeks back to
                    // rewrite its response header.
                    cursorCmd(aRequestHeader, aInputStream, aResponseDataStream);
                    break;
                case 7:
                    delCursor(aRequestHeader, aInputStream, aResponseDataStream);
                    break;
                default:
                    // Unknown command ids are answered with error code 1 and a fixed text; nothing
                    // further is read from the input.
                    ResponseHeader aResponseHeader = new ResponseHeader(aRequestHeader.getRequestId(), aRequestHeader.getCommandId(), 1, 0, "Command not supported");
                    aResponseHeader.write(aResponseDataStream);
                    if ((_nDebugFlags & 4) != 0)
                    {
                        Debug.println(aResponseHeader.toString());
                    }
            }
        }
        catch (Exception e)
        {
            // The exception text becomes the error text, and the request and command ids are
            // copied so the client can match the reply.
            ResponseHeader aResponseHeader = new ResponseHeader(aRequestHeader.getRequestId(), aRequestHeader.getCommandId(), 1, 0, e.toString());

            // Writing the error reply can itself fail, for example when the stream broke; that
            // failure is only logged so that processCommand never throws.
            try
            {
                aResponseHeader.write(aResponseDataStream);
                aResponseDataStream.flush();
            }
            catch (Exception eDummy)
            {
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(eDummy);
                }
            }
            if ((_nDebugFlags & 8) != 0)
            {
                Debug.print(e);
            }
            if ((_nDebugFlags & 4) != 0)
            {
                Debug.println(aResponseHeader.toString());
            }
        }
    }

    /**
     * Always writes a ResponseHeader followed by a LoginResponseHeader, even on failure, in which
     * case the login response carries no session. Failures map to code 7 (unknown alias), 8
     * (SQLException, with the vendor code), 4 (ClassNotFoundException from connecting) or 9
     * (IOException while reading the request).
     */
    public void login(RequestHeader aRequestHeader, DataInputStream aIn, DataOutputStream aOut) throws IOException
    {
        LoginRequestHeader aLoginRequestHeader = new LoginRequestHeader();
        ResponseHeader aResponseHeader = new ResponseHeader();
        LoginResponseHeader aLoginResponseHeader = new LoginResponseHeader();

        aResponseHeader.setRequestId(aRequestHeader.getRequestId());
        aResponseHeader.setCommandId(aRequestHeader.getCommandId());
        try
        {
            aLoginRequestHeader.read(aIn);
            if ((_nDebugFlags & 2) != 0)
            {
                Debug.println(aLoginRequestHeader.toString());
            }

            // get database alias from list of aliases
            DBAlias aAlias = getAlias(aLoginRequestHeader.getAliasName());

            // Alias lookup ignores case, as in getAlias; no connection is attempted when it fails.
            if (aAlias == null)
            {
                aResponseHeader.setErrorCode(7);
                aResponseHeader.setErrorText(_aErrors.getErrorText(7));
            }
            else
            {
                try
                {
                    Connection aCon = aAlias.connect(aLoginRequestHeader.getUserName(), aLoginRequestHeader.getPassword());

                    // The flag is set false before each statement and back to true only after the
                    // loop. If any post-login statement throws, the finally block closes the new
                    // connection and the exception reaches the SQLException handler below. With no
                    // post-login commands, the flag stays true.
                    boolean isPostLoginCommandSuccess = true;
                    try
                    {
                        for (final String aPostLoginCommand : aAlias.getPostLoginCommands())
                        {
                            isPostLoginCommandSuccess = false;

                            Statement stmt = aCon.createStatement();
                            stmt.execute(aPostLoginCommand);
                            stmt.close();
                        }

                        isPostLoginCommandSuccess = true;
                    }
                    finally
                    {
                        if (!isPostLoginCommandSuccess)
                        {
                            aCon.close();
                        }
                    }

                    // The id is drawn only after the connection and all post-login commands
                    // succeeded, so failed logins never consume an id.
                    int sessionId = nextSessionId();

                    // create session, ids are random positive numbers
                    DBSession aSession = new DBSession(sessionId,
                            aLoginRequestHeader.getUserName(),
                            aLoginRequestHeader.getPassword(),
                            aCon,
                            aLoginRequestHeader.getLanguage(),
                            aLoginRequestHeader.getMaxResultBufferSize(),
                            _nDebugFlags,
                            aAlias);

                    // first check if the same session already exists.
                    // In this case, this session should be removed.
                    for (final Integer rdbSessionId : getSessionIds())
                    {
                        // Null when another thread removed this session after the snapshot.
                        final DBSession dbSession = _aSessions.get(rdbSessionId);

                        // Sessions are matched by the database-side session id, not by the id
                        // issued here; a session whose database id is null never matches.
                        if ((dbSession != null) && (dbSession.getDBSessionId() != null) && dbSession.getDBSessionId().equals(aSession.getDBSessionId()))
                        {
                            Debug.println("Duplicate database session detected, removing older session."
                                + " (old RDB session: " + dbSession.getSessionId()
                                + ", old RDB user: " + dbSession.getUserName() + ")"
                                + " (new RDB session: " + aSession.getSessionId()
                                + ", new RDB user: " + aSession.getUserName() + ")"
                                );

                            try
                            {
                                dbSession.close();
                            }
                            catch (Exception e)
                            {
                                // ignore any error during session close.
                                // if close fails, the session is removed anyway.
                            }

                            // Removed by its own key even when close threw, so a stale duplicate
                            // never stays registered.
                            _aSessions.remove(rdbSessionId);
                        }
                    }

                    // The new session becomes visible to other commands only after older
                    // duplicates were dropped.
                    _aSessions.put(sessionId, aSession);

                    // fill in login return values
                    aLoginResponseHeader.setSessionId(aSession.getSessionId());
                    aLoginResponseHeader.setVendorName(aSession.getVendorName());
                    // A null vendor name is replaced by an empty string, so the response always
                    // carries a string.
                    if (aLoginResponseHeader.getVendorName() == null)
                    {
                        aLoginResponseHeader.setVendorName("");
                    }
                }
                catch (SQLException aSQLExc)
                {
                    aResponseHeader.setErrorCode(8);
                    aResponseHeader.setVendorErrorCode(aSQLExc.getErrorCode());
                    aResponseHeader.setErrorText(aSQLExc.getMessage());

                    // True only when the vendor error code is 17433 and both user name and
                    // password are empty; in that case the failure is still returned with code 8,
                    // but nothing is logged.
                    final boolean bSecondTryWithEncryptionInverted =
                        (
                            (aSQLExc.getErrorCode() == 17433)
                            &&
                            (aLoginRequestHeader.getUserName().length() == 0)
                            &&
                            (aLoginRequestHeader.getPassword().length() == 0)
                        );

                    if ((_nDebugFlags & 8) != 0 && !bSecondTryWithEncryptionInverted)
                    {
                        // For ORA-01017 (invalid username/password) only the message is printed, not the stack trace.
                        if (aSQLExc.getMessage().contains("ORA-01017"))
                        {
                            Debug.println(aSQLExc.getMessage());
                        }
                        else
                        {
                            Debug.print(aSQLExc);
                        }
                    }
                }
                catch (ClassNotFoundException aClassNotFoundExc)
                {
                    // ClassNotFoundException comes out of aAlias.connect, since nothing else in
                    // this try block declares it.
                    aResponseHeader.setErrorCode(4);
                    aResponseHeader.setErrorText(aClassNotFoundExc.getMessage());
                    if ((_nDebugFlags & 8) != 0)
                    {
                        Debug.print(aClassNotFoundExc);
                    }
                }
            }
        }
        catch (IOException aIOExc)
        {
            // Covers failures while reading the login request itself; the connection and session
            // steps are then never reached.
            aResponseHeader.setErrorCode(9);
            aResponseHeader.setErrorText(aIOExc.getMessage());
            if ((_nDebugFlags & 8) != 0)
            {
                Debug.print(aIOExc);
            }
        }

        if ((_nDebugFlags & 4) != 0)
        {
            Debug.println("Response posted by login:");
            Debug.println(aResponseHeader.toString());
            Debug.println(aLoginResponseHeader.toString());
        }

        // post data
        aResponseHeader.write(aOut);
        // Both headers are written on every path, so the client can always read the same two-part
        // reply layout.
        aLoginResponseHeader.write(aOut);

        // Locking keeps the read-compare-set of the high-water mark atomic between concurrent
        // logins. Example: with a stored maximum of 4 and a map size of 5, the maximum becomes 5;
        // a later size of 3 leaves it at 5.
        synchronized (_nMaxSessionCount)
        {
            if (_aSessions.size() > _nMaxSessionCount.get())
            {
                _nMaxSessionCount.set(_aSessions.size());
            }
        }
    }

    /**
     * Answers code 3 for an unknown session id, code 8 when closing fails, and otherwise an empty
     * success header.
     */
    public void logoff(RequestHeader aRequestHeader, DataOutputStream aOut) throws IOException
    {
        ResponseHeader aResponseHeader = new ResponseHeader();

        aResponseHeader.setRequestId(aRequestHeader.getRequestId());
        aResponseHeader.setCommandId(aRequestHeader.getCommandId());
        int nSessionId = aRequestHeader.getSessionId();

        DBSession aSession = getSession(nSessionId);

        if (aSession == null)
        {
            aResponseHeader.setErrorCode(3);
            aResponseHeader.setErrorText(_aErrors.getErrorText(3));
        }
        else
        {
            try
            {
                // close session and remove it from the session list
                aSession.close();
                // Removal happens only after close returns. When close throws a SQLException, the
                // session stays registered and the client receives code 8.
                _aSessions.remove(aSession.getSessionId());
            }
            catch (SQLException aSQLExc)
            {
                aResponseHeader.setErrorCode(8);
                aResponseHeader.setVendorErrorCode(aSQLExc.getErrorCode());
                aResponseHeader.setErrorText(aSQLExc.getMessage());
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aSQLExc);
                }
            }
        }

        if ((_nDebugFlags & 4) != 0)
        {
            Debug.println("Response posted by logoff:");
            Debug.println(aResponseHeader.toString());
        }

        // post data
        aResponseHeader.write(aOut);
    }

    /**
     * Looks the session up by the header's session id and calls beginWork on it; an unknown id
     * gives code 3, a SQLException gives code 8 with the vendor code.
     */
    public void beginWork(RequestHeader aRequestHeader, DataOutputStream aOut) throws IOException
    {
        ResponseHeader aResponseHeader = new ResponseHeader();
        aResponseHeader.setRequestId(aRequestHeader.getRequestId());
        aResponseHeader.setCommandId(aRequestHeader.getCommandId());
        int nSessionId = aRequestHeader.getSessionId();

        DBSession aSession = getSession(nSessionId);

        if (aSession == null)
        {
            aResponseHeader.setErrorCode(3);
            aResponseHeader.setErrorText(_aErrors.getErrorText(3));
        }
        else
        {
            try
            {
                aSession.beginWork();
            }
            catch (SQLException aSQLExc)
            {
                aResponseHeader.setErrorCode(8);
                aResponseHeader.setVendorErrorCode(aSQLExc.getErrorCode());
                aResponseHeader.setErrorText(aSQLExc.getMessage());
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aSQLExc);
                }
            }
        }

        if ((_nDebugFlags & 4) != 0)
        {
            Debug.println("Response posted by beginWork:");
            Debug.println(aResponseHeader.toString());
        }

        // post data
        aResponseHeader.write(aOut);
    }

    /**
     * Same shape as beginWork but calls rollback; the session stays registered whatever the
     * outcome.
     */
    public void rollback(RequestHeader aRequestHeader, DataOutputStream aOut) throws IOException
    {
        ResponseHeader aResponseHeader = new ResponseHeader();

        aResponseHeader.setRequestId(aRequestHeader.getRequestId());
        aResponseHeader.setCommandId(aRequestHeader.getCommandId());
        int nSessionId = aRequestHeader.getSessionId();

        DBSession aSession = getSession(nSessionId);

        if (aSession == null)
        {
            aResponseHeader.setErrorCode(3);
            aResponseHeader.setErrorText(_aErrors.getErrorText(3));
        }
        else
        {
            try
            {
                aSession.rollback();
            }
            catch (SQLException aSQLExc)
            {
                aResponseHeader.setErrorCode(8);
                aResponseHeader.setVendorErrorCode(aSQLExc.getErrorCode());
                aResponseHeader.setErrorText(aSQLExc.getMessage());
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aSQLExc);
                }
            }
        }

        if ((_nDebugFlags & 4) != 0)
        {
            Debug.println("Response posted by rollback:");
            Debug.println(aResponseHeader.toString());
        }

        // post data
        aResponseHeader.write(aOut);
    }

    /**
     * Same shape as beginWork but calls commit; a failed commit is reported with code 8 and the
     * vendor error code and message from the SQLException.
     */
    public void commit(RequestHeader aRequestHeader, DataOutputStream aOut) throws IOException
    {
        ResponseHeader aResponseHeader = new ResponseHeader();

        aResponseHeader.setRequestId(aRequestHeader.getRequestId());
        aResponseHeader.setCommandId(aRequestHeader.getCommandId());
        int nSessionId = aRequestHeader.getSessionId();

        DBSession aSession = getSession(nSessionId);

        if (aSession == null)
        {
            aResponseHeader.setErrorCode(3);
            aResponseHeader.setErrorText(_aErrors.getErrorText(3));
        }
        else
        {
            try
            {
                aSession.commit();
            }
            catch (SQLException aSQLExc)
            {
                aResponseHeader.setErrorCode(8);
                aResponseHeader.setVendorErrorCode(aSQLExc.getErrorCode());
                aResponseHeader.setErrorText(aSQLExc.getMessage());
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aSQLExc);
                }
            }
        }

        if ((_nDebugFlags & 4) != 0)
        {
            Debug.println("Response posted by commit:");
            Debug.println(aResponseHeader.toString());
        }

        // post data
        aResponseHeader.write(aOut);
    }

    /**
     * The cursor id is read before the session lookup, so it is consumed from the input even when
     * the session turns out to be unknown.
     */
    public void delCursor(RequestHeader aRequestHeader, DataInputStream aIn, DataOutputStream aOut) throws IOException
    {
        int nCursorId = DBTypes.readRDbInteger(aIn);

        if ((_nDebugFlags & 2) != 0)
        {
            Debug.println("CursorId: " + nCursorId);
        }

        ResponseHeader aResponseHeader = new ResponseHeader();
        aResponseHeader.setRequestId(aRequestHeader.getRequestId());
        aResponseHeader.setCommandId(aRequestHeader.getCommandId());
        int nSessionId = aRequestHeader.getSessionId();

        DBSession aSession = getSession(nSessionId);

        if (aSession == null)
        {
            aResponseHeader.setErrorCode(3);
            aResponseHeader.setErrorText(_aErrors.getErrorText(3));
        }
        else
        {
            try
            {
                // Closes only the given cursor; the session and its other cursors stay open.
                aSession.close(nCursorId);
            }
            catch (SQLException aSQLExc)
            {
                aResponseHeader.setErrorCode(8);
                aResponseHeader.setVendorErrorCode(aSQLExc.getErrorCode());
                aResponseHeader.setErrorText(aSQLExc.getMessage());
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aSQLExc);
                }
            }
        }

        if ((_nDebugFlags & 4) != 0)
        {
            Debug.println("Response posted by delCursor:");
            Debug.println(aResponseHeader.toString());
        }

        // post data
        aResponseHeader.write(aOut);
    }

    /**
     * Runs one sub-command on a cursor of the session. Handlers may write result data straight
     * into aOut after the header, and the header is patched in place at the end with the final
     * error state.
     */
    public void cursorCmd(RequestHeader aRequestHeader, DataInputStream aIn, RDbDataOutputStream aOut) throws IOException
    {
        // Start of this response in the output, needed later to seek back and rewrite the header.
        int nSeekPos = aOut.getPos();
        CursorCmdHeader aCursorCmdHeader = new CursorCmdHeader();
        ResponseHeader aResponseHeader = new ResponseHeader();

        aResponseHeader.setRequestId(aRequestHeader.getRequestId());
        aResponseHeader.setCommandId(aRequestHeader.getCommandId());

        // placeholder header, rewritten at the end with the final error state
        aResponseHeader.write(aOut);

        int nSessionId = aRequestHeader.getSessionId();

        // get session from session list
        DBSession aSession = getSession(nSessionId);

        if (aSession == null)
        {
            aResponseHeader.setErrorCode(3);
            aResponseHeader.setErrorText(_aErrors.getErrorText(3));
        }
        else
        {
            try
            {
                // The cursor command header is read only when the session exists; an unknown
                // session answers code 3 without consuming it.
                aCursorCmdHeader.read(aIn);
                if ((_nDebugFlags & 2) != 0)
                {
                    Debug.println(aCursorCmdHeader.toString());
                }

                // Sub-commands: 1 and 7 execute a statement, 2 a procedure, 5 a procedure with
                // in/out parameters, 3 fetches, 4 ends a select and 6 cancels. Any other value
                // answers code 5.
                switch (aCursorCmdHeader.getCommandId())
                {
                    case 1:
                    case 7:
                        StmtRequestHeader aStmtRequestHeader;
                        if (aCursorCmdHeader.getCommandId() == 7)
                        {
                            // command is in cursor command hugedatatype block format
                            aStmtRequestHeader = new StmtLongRequestHeader();
                        }
                        else
                        {
                            // command is in cursor command block format
                            aStmtRequestHeader = new StmtRequestHeader();
                        }

                        // The long header type is read through the same StmtRequestHeader
                        // reference, so the code below is shared by 1 and 7.
                        aStmtRequestHeader.read(aIn);
                        if ((_nDebugFlags & 2) != 0)
                        {
                            Debug.println(aStmtRequestHeader.toString());
                        }

                        // An empty binding set is passed when the statement declares no binds;
                        // nothing extra is read from the input in that case.
                        DBInputBindings aBindings = new DBInputBindings();

                        if (aStmtRequestHeader.getBindCount() > 0)
                        {
                            aBindings.read(aIn, aStmtRequestHeader.getBindCount(), _nDebugFlags, false);
                            if ((_nDebugFlags & 0x40) != 0)
                            {
                                Debug.print(aBindings.toString());
                            }
                        }

                        // execute SQL command
                        aSession.executeStmt(aCursorCmdHeader.getCursorId(), aStmtRequestHeader.getSQLCmd(), aBindings, aOut, aStmtRequestHeader.getFlags());

                        // Bit 2 of the statement flags makes the handler fetch straight after
                        // executing, so results come back in the same response without a separate
                        // fetch (sub-command 3).
                        if ((aStmtRequestHeader.getFlags() & 2) != 0)
                        {
                            // Fetch all is set, return data
                            aSession.fetch(aCursorCmdHeader.getCursorId(), aOut);
                        }
                        break;
                    case 2:
                        aStmtRequestHeader = new StmtRequestHeader();
                        aStmtRequestHeader.read(aIn);
                        if ((_nDebugFlags & 2) != 0)
                        {
                            Debug.println(aStmtRequestHeader.toString());
                        }

                        DBInputBindings aBindingsProc = new DBInputBindings();

                        if (aStmtRequestHeader.getBindCount() > 0)
                        {
                            aBindingsProc.read(aIn, aStmtRequestHeader.getBindCount(), _nDebugFlags, false);
                            if ((_nDebugFlags & 0x40) != 0)
                            {
                                Debug.print(aBindingsProc.toString());
                            }
                        }

                        // execute SQL procedure
                        aSession.executeProc(aCursorCmdHeader.getCursorId(), aStmtRequestHeader.getSQLCmd(), aBindingsProc, aOut, aStmtRequestHeader.getFlags());

                        if ((aStmtRequestHeader.getFlags() & 2) != 0)
                        {
                            // Fetch all is set, return data
                            aSession.fetch(aCursorCmdHeader.getCursorId(), aOut);
                        }
                        break;
                    case 3:
                        aSession.fetch(aCursorCmdHeader.getCursorId(), aOut);
                        break;
                    case 4:
                        aSession.endSelect(aCursorCmdHeader.getCursorId());
                        break;
                    case 5:
                        aStmtRequestHeader = new StmtRequestHeader();
                        aStmtRequestHeader.read(aIn);
                        if ((_nDebugFlags & 2) != 0)
                        {
                            Debug.println(aStmtRequestHeader.toString());
                        }

                        DBInputBindings aBindingsInOut = new DBInputBindings();

                        if (aStmtRequestHeader.getBindCount() > 0)
                        {
                            // The final argument is true only for this in/out variant; the other
                            // readers pass false.
                            aBindingsInOut.read(aIn, aStmtRequestHeader.getBindCount(), _nDebugFlags, true);
                            if ((_nDebugFlags & 0x40) != 0)
                            {
                                Debug.print(aBindingsInOut.toString());
                            }
                        }

                        // execute SQL procedure with in/out parameters
                        aSession.executeProcInOut(aCursorCmdHeader.getCursorId(), aStmtRequestHeader.getSQLCmd(), aBindingsInOut, aOut, aStmtRequestHeader.getFlags());

                        if ((aStmtRequestHeader.getFlags() & 2) != 0)
                        {
                            // Fetch all is set, return data
                            aSession.fetch(aCursorCmdHeader.getCursorId(), aOut);
                        }
                        break;
                    case 6:
                        aSession.cancel(aCursorCmdHeader.getCursorId());
                        break;
                    default:
                        aResponseHeader.setErrorCode(5);
                        aResponseHeader.setErrorText(_aErrors.getErrorText(5));
                        break;
                }
            }
            catch (SQLException aSQLExc)
            {
                aResponseHeader.setErrorCode(8);
                aResponseHeader.setVendorErrorCode(aSQLExc.getErrorCode());
                aResponseHeader.setErrorText(aSQLExc.getMessage());
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aSQLExc);
                }

                // aSession is known to be non-null here, because the try block runs only when the
                // lookup succeeded.
                final String aSessionInfo = " (RDB session: " + nSessionId + ", RDB user: " + aSession.getUserName() + ")";

                // reconnect if the connection has been lost
                try {
                    // Reconnect is attempted only when the connection reports itself closed; the
                    // client still receives the original SQL error, code 8, whatever the reconnect
                    // outcome.
                    if (aSession.getConnection().isClosed())
                    {
                        String aMessage = "Connection loss, trying to re-establish connection." + aSessionInfo;
                        Debug.println(aMessage);

                        aSession.reconnect();

                        aMessage = "Connection established." + aSessionInfo;
                        Debug.println(aMessage);
                    }
                }
                catch(Exception t)
                {
                    if ((_nDebugFlags & 8) != 0)
                    {
                        Debug.print(t);
                    }

                    String aMessage = t.getMessage();
                    // Falls back to the fixed text when the exception has a null or empty message,
                    // so the log line always says something.
                    if ((aMessage != null) && (aMessage.length() > 0))
                    {
                        // use error message from reconnect
                    }
                    else
                    {
                        // display common message text for unexpected errors
                        aMessage = "Reconnect failed.";
                    }

                    Debug.println(aMessage + aSessionInfo);
                }
            }
            catch (IOException aIOExc)
            {
                aResponseHeader.setErrorCode(9);
                aResponseHeader.setErrorText(aIOExc.getMessage());
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aIOExc);
                }
            }
            catch (DBCursorException aCurExc)
            {
                // Cursor exceptions carry their own protocol code, and the text is looked up from
                // the error table for that code.
                aResponseHeader.setErrorCode(aCurExc.getErrorCode());
                aResponseHeader.setErrorText(_aErrors.getErrorText(aCurExc.getErrorCode()));
                if ((_nDebugFlags & 8) != 0)
                {
                    Debug.print(aCurExc);
                }
            }
        }

        if ((_nDebugFlags & 4) != 0)
        {
            Debug.println("Response posted by cursorCmd:");
            Debug.println(aResponseHeader.toString());
        }

        // Remembers where the payload ends before jumping back to overwrite the placeholder.
        int nCurPos = aOut.getPos();
        aOut.seek(nSeekPos);
        // On the success path no setter has touched the header since the placeholder was written,
        // so this rewrite reproduces the same bytes and leaves the payload behind it intact.
        aResponseHeader.write(aOut);

        // Only on success does the write position return to the end of the payload. On error it
        // stays just after the rewritten header, so later writes continue from there rather than
        // after any partial result data.
        if (aResponseHeader.getErrorCode() == 0)
        {
            aOut.seek(nCurPos);
        }
    }

    /**
     * Linear search ignoring case; returns null when nothing matches, including when aAliasName is
     * null, because equalsIgnoreCase(null) is false.
     */
    public DBAlias getAlias(String aAliasName)
    {
        for (int i = 0; i < _aAliases.size(); i++)
        {
            DBAlias aAlias = _aAliases.get(i);
            if (aAlias.getAliasName().equalsIgnoreCase(aAliasName))
            {
                return aAlias;
            }
        }
        return null;
    }

    public List<DBAlias> getAliases()
    {
        return _aAliasesView;
    }

    /**
     * Example: a session that exists but is closed returns false when bSkipClosedSessions is true
     * and true when it is false; an unknown id always returns false.
     */
    public boolean isSession(int nSessionId, boolean bSkipClosedSessions)
    {
        final DBSession session = getSession(nSessionId);
        if (session == null)
        {
            return false;
        }
        else if (session.isClosed())
        {
            return !bSkipClosedSessions;
        }
        else
        {
            return true;
        }
    }

    private DBSession getSession(int nSessionId)
    {
        return _aSessions.get(nSessionId);
    }

    /**
     * Builds the alias report one line per entry, with a blank line after each alias; passwords
     * are never printed, only whether an administrator login is configured.
     */
    public String[] printConfig()
    {
        List<String> aResult = new ArrayList<String>();

        int i = 0;
        aResult.add("Registered database aliases:");
        aResult.add("");
        for (i = 0; i < _aAliases.size(); i++)
        {
            DBAlias aAlias = _aAliases.get(i);
            aResult.add("  Alias name: " + aAlias.getAliasName());
            aResult.add("  Driver class: " + aAlias.getDriverClass());
            aResult.add("  Driver connection url: " + aAlias.getConnectionURL());
            String aSybaseStrings = aAlias.isSybaseStrings() ? "On" : "Off";

            aResult.add("  Sybase conform strings: " + aSybaseStrings);

            // Administrator counts as available only when both the name and the password are
            // non-empty.
            if ((aAlias.getSessionAdminUserName().length() > 0) && (aAlias.getSessionAdminPassword().length() > 0))
            {
                aResult.add("  Session administrator available: yes");
            }
            else
            {
                aResult.add("  Session administrator available: no");
            }

            aResult.add("");
        }

        return aResult.toArray(new String[aResult.size()]);
    }

    /**
     * Builds a report of the high-water mark and of each session with its cursors; closed sessions
     * still in the map are shown as "Closing...".
     */
    public String[] printState()
    {
        List<String> aResult = new ArrayList<String>();

        // String concatenation calls AtomicInteger.toString, which prints the current value.
        aResult.add("Maximum session count: " + _nMaxSessionCount);

        if (_aSessions.size() == 0)
        {
            aResult.add("Current sessions: none");
        }
        else
        {
            aResult.add("Current session count: " + _aSessions.size());
            aResult.add("Current sessions:");
            aResult.add("");

            for (final Integer sessionId : getSessionIds())
            {
                final DBSession aSession = _aSessions.get(sessionId);

                aResult.add("  SessionId: " + aSession.getSessionId());
                aResult.add("  DatabaseSessionId: " + aSession.getDBSessionId());

                String aStatus;
                if (aSession.isClosed())
                {
                    aStatus = "Closing...";
                }
                else
                {
                    aStatus = "Active";
                }

                aResult.add("  Status: " + aStatus);

                aResult.add("  Username: " + aSession.getUserName());
                aResult.add("  Database: " + aSession.getDBAliasName());
                aResult.add("  Last activity: " + aSession.getLastActivity().toString());

                aResult.add("  Cursors:");
                aResult.add("");

                for (final DBCursor aCursor : aSession.getCursors())
                {
                    aResult.add("    CursorId: " + aCursor.getCursorId());

                    if (aCursor.getSQLCmd() != null)
                    {
                        aResult.add("    Last command: " + aCursor.getSQLCmd());
                    }

                    aResult.add("");
                }
            }
        }

        return aResult.toArray(new String[aResult.size()]);
    }

    /**
     * Kills every open session whose inactivity has reached nIdleSessionTolerance and removes it
     * from the map. Closed sessions are left in place, and cursors are not examined on their own.
     */
    public void closeIdleCursors(int nIdleSessionTolerance, int nIdleCursorTolerance)
    {
        for (final Integer sessionId : getSessionIds())
        {
            DBSession aSession = _aSessions.get(sessionId);
            if (aSession == null) {
                // Skip if session has been closed and removed in the mean time.
                continue;
            }

            if (aSession.isClosed())
            {
                // closed sessions are skipped
            }
            else if (aSession.getInactivity() >= nIdleSessionTolerance)
            {
                try
                {
                    final int nSessionId = aSession.getSessionId();

                    Debug.println("Killing session " + nSessionId + " due to inactivity for more than " + nIdleSessionTolerance / 60000 + " minutes...");
                    aSession.kill();
                    Debug.println("Session " + nSessionId + " killed");
                }
                catch(Exception aExc)
                {
                    Debug.println("Kill failed");

                    if ((_nDebugFlags & 8) != 0)
                    {
                        Debug.print(aExc);
                    }
                }

                // Removal happens even when kill failed, so an idle session is never retried on a
                // later pass.
                _aSessions.remove(sessionId);
            }
        }
    }

    /**
     * Marks the session as recently used so that its inactivity, checked by closeIdleCursors,
     * starts again; an unknown session id is ignored.
     */
    public void activity(RequestHeader aRequestHeader)
    {
        DBSession aSession = getSession(aRequestHeader.getSessionId());
        if (aSession != null)
        {
            aSession.activity();
        }
    }

    /**
     * Current number of registered sessions, including closed ones that have not been removed yet.
     */
    public int getSessionCount()
    {
        return _aSessions.size();
    }

    /**
     * Highest session count seen after any login so far; logoffs and kills never lower it.
     */
    public int getMaxSessionCount()
    {
        return _nMaxSessionCount.get();
    }

}
