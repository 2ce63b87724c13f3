package com.drasalor.common.tools.datasource.pool;

import com.drasalor.common.CMVersion;
import com.drasalor.common.tools.concurrent.NamingThreadFactory;
import com.drasalor.common.tools.database.CMDb;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datasource.CMDataSource;
import com.drasalor.common.tools.datasource.CMDbConnector;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.ApplicationId;
import com.drasalor.common.tools.misc.LagoSession;
import com.drasalor.common.tools.misc.LagoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A very simple data source pool.
 */
public class PoolingDataSource implements CMDataSource
{
	/**
	 * Turns the lifetime from minutes into milliseconds: a lifetime of 30 gives 30 * 60 * 1000 =
	 * 1,800,000 ms. The final 1000L makes the last multiplication long.
	 */
	static final long MAX_CONNECTION_AGE_MILLIS = CMDb.getConnectionLifeTime() * 60 * 1000L;

	/**
	 * Runs disconnect on JVM shutdown through the hook registered in the constructor. finalize
	 * runs the same when the guard itself is collected.
	 */
	private final Runnable disposeGuard = new Runnable()
	{
		@Override
		public void run()
		{
			disconnect();
		}

		@Override
		protected void finalize()
		{
			run();
		}

	};

	/**
	 * Idle connections in FIFO order, guarded by this queue's monitor. getConnection also waits on
	 * this monitor.
	 */
	private final Queue<PooledConnection> pool = new LinkedList<>();
	/**
	 * Pooled connection id mapped to the name of the thread that checked it out. Its size is the
	 * handed-out count.
	 */
	private final Map<Long, String> handOutIds = new HashMap<>();
	/**
	 * Objects copied into every connection on checkout and collected back from it on release.
	 */
	private final Map<Object, Object> objStore = new HashMap<>();
	private final int limit;

	private CMDbConnector connector;

	/**
	 * Default constructor.
	 */
	public PoolingDataSource()
	{
		this(6);
	}

	/**
	 * Constructor.
	 *
	 * @param limit int the maximum number of connections kept in the pool
	 */
	public PoolingDataSource(int limit)
	{
		this.limit = limit;
		// Each instance registers its own shutdown hook and cleanup thread, and neither is ever
		// removed.
		Runtime.getRuntime().addShutdownHook(new Thread(this.disposeGuard, "PoolingDataSource,ShutdownHook"));

		startCleanupProcess();
	}

	/**
	 * Start cleanup process.
	 */
	private void startCleanupProcess()
	{
		ScheduledExecutorService sched = Executors.newScheduledThreadPool(1, new NamingThreadFactory("PoolingDataSource,Cleanup", true));
		// Every two minutes, starting after one, drops invalid connections from the head of the
		// pool. The scan stops at the first valid one, so invalid ones behind it wait for a
		// checkout or a later run.
		sched.scheduleAtFixedRate(() ->
		{
			synchronized (this.pool)
			{
				List<PooledConnection> invalidList = null;

				for (PooledConnection pc : this.pool)
				{
					if (pc.isValid())
					{
						break;
					}

					if (invalidList == null)
					{
						invalidList = new ArrayList<>();
					}
					invalidList.add(pc);
				}

				if (invalidList != null)
				{
					for (PooledConnection invalid : invalidList)
					{
						// Removal comes after the scan because removing while iterating the queue
						// would throw ConcurrentModificationException.
						closeAsInvalid(invalid);
						this.pool.remove(invalid);
					}
				}
			}
		}, 1L, 2L, TimeUnit.MINUTES);
	}


	@Override
	public void setConnector(CMDbConnector connector)
	{
		this.connector = connector;
	}

	/**
	 * Tries to get a valid connection from the pool.
	 *
	 * @return PooledConnection or null if none found
	 */
	private PooledConnection tryGrabConnection()
	{
		List<PooledConnection> invalidList = null;
		PooledConnection pc;

		// 'special' handling for invalid pooled connections. Collect all
		synchronized (this.pool)
		{
			// Polls until a valid connection turns up and collects the invalid ones ahead of it.
			// pc is null when the pool runs empty.
			while ((pc = this.pool.poll()) != null)
			{
				if (pc.isValid())
				{
					break;
				}

				if (invalidList == null)
				{
					invalidList = new ArrayList<>();
				}
				invalidList.add(pc);
			}
		}

		// close all invalid connections
		if (invalidList != null)
		{
			// Invalid connections are closed outside the pool lock, so a slow disconnect does not
			// block other threads.
			for (PooledConnection invalid : invalidList)
			{
				closeAsInvalid(invalid);
			}
			invalidList = null;
		}

		return pc;
	}

	@Override
	public CMDb getConnection() throws ComoException
	{
		PooledConnection pc = tryGrabConnection();

		// Waiting only helps when another thread may still return a connection; with none handed
		// out, a new one is created at once. The wait lasts at most one second with a single
		// retry, and an interrupt just ends it early.
		if (pc == null && getHandedOutConnectionCount() > 0)
		{
			// still in use - wait
			synchronized (this.pool)
			{
				try
				{
					logInfo("Was not able to grab database connection. Go to sleep for 1 sec.");
					this.pool.wait(1000L);
				}
				catch (InterruptedException ignored)
				{
				}
			}
			pc = tryGrabConnection();
		}

		if (pc == null)
		{
			// create new connection
			CMDbInfo info = invoke(new Connector(this.connector, false));
			// A failed creation becomes a ComoException: a timeout first, then the error type of a
			// ComoException cause, otherwise UNDEFINED wrapping the cause, and
			// DATABASE_DISCONNECTED when nothing was recorded.
			if (info.connection == null)
			{
				if (info.timeout)
				{
					throw new ComoException(ErrorType.DATABASE_CONNECTION_TIMEOUT);
				}

				if (info.exception != null)
				{
					if (info.exception instanceof ComoException ce)
					{

						throw new ComoException(ce.getErrorType());
					}
					throw new ComoException(ErrorType.UNDEFINED, info.exception);
				}
				throw new ComoException(ErrorType.DATABASE_DISCONNECTED);
			}
			pc = new PooledConnection(info.connection);
		}

		// copy data from data source into the connection
		boolean connectionIsGood = false;
		synchronized (this.objStore)
		{
			for (Map.Entry<Object, Object> entry : this.objStore.entrySet())
			{
				pc.getConnection().setObject(entry.getKey(), entry.getValue());
			}
			// Stores the pool entry under its class key so releaseConnection can find it. It
			// follows the objStore copy, so this value always wins.
			pc.getConnection().setObject(PooledConnection.class, pc);
		}

		try
		{
			// set the current user
			setCurrentUser(pc);

			// set the current module
			setCurrentModule(pc);

			connectionIsGood = true;
		}
		finally
		{
			// If setting the user or module throws, the connection is marked inconsistent and
			// released before the exception propagates.
			if (!connectionIsGood)
			{
				pc.getConnection().setInconsistent();
				releaseConnection(pc.getConnection());
			}
		}

		pc.incrementCheckOutCount();
		synchronized (this.handOutIds)
		{
			this.handOutIds.put(pc.getId(), Thread.currentThread().getName());
		}
		logInfo("Connection checked out: " + pc);
		return pc.getConnection();
	}

	@Override
	public void releaseConnection(CMDb connection)
	{
		// Connections not created by this pool carry no entry and are simply closed.
		PooledConnection pc = (PooledConnection) connection.getObject(PooledConnection.class);

		if (pc != null)
		{
			if (pc.getConnection() != connection)
			{
				// this should never happen
				invoke(new Disconnector(pc.getConnection()));
				invoke(new Disconnector(connection));
				logInfo(String.format("Inconsistent connections closed: %s vs %s ", pc.getConnection(), connection));
			}
			else
			{
				if (pc.isValid())
				{
					// The entry key is cleared before the keys are copied back, so objStore never
					// holds a pool entry. Only non-null values overwrite stored ones.
					connection.setObject(PooledConnection.class, null);
					synchronized (this.pool)
					{
						this.pool.add(pc);
						synchronized (this.objStore)
						{
							for (Object key : connection.getObjectKeys())
							{
								Object value = connection.getObject(key);
								if (value != null)
								{
									this.objStore.put(key, value);
								}
							}
						}
						// Wakes threads waiting in getConnection.
						this.pool.notifyAll();
					}
					logInfo("Connection put back: " + pc);
				}
				else
				{
					// invalid connection - close and do not put back into the pool
					closeAsInvalid(pc);
				}
			}

			synchronized (this.handOutIds)
			{
				this.handOutIds.remove(pc.getId());
			}
		}
		else
		{
			// unknown connection - close and do not put back into the pool
			invoke(new Disconnector(connection));
			logInfo("Unknown connection closed: " + connection);
		}

		// Runs on every release to trim the pool to the limit.
		purge();
	}

	/**
	 * Purge all unnecessary connections. Make sure we do not have more entries as allowed.
	 */
	private void purge()
	{
		// Checks the size without the lock and rechecks under it, so concurrent purges never go
		// below the limit. The head, the longest idle connection, goes first.
		while (getConnectionCount() > this.limit)
		{
			synchronized (this.pool)
			{
				if (this.limit < getConnectionCount()) // double check
				{
					invoke(new Disconnector(this.pool.remove().getConnection()));
				}
				else
				{
					break;
				}
			}
		}
	}

	/**
	 * closes the given invalid connection.
	 *
	 * @param pc PooledConnection
	 */
	private void closeAsInvalid(PooledConnection pc)
	{
		invoke(new Disconnector(pc.getConnection()));
		logInfo("Invalid connection closed: " + pc);
	}

	@Override
	public void disconnect()
	{
		// closes all connections in the pool
		synchronized (this.pool)
		{
			Iterator<PooledConnection> poolIter = this.pool.iterator();
			while (poolIter.hasNext())
			{
				invoke(new Disconnector(poolIter.next().getConnection()));
				poolIter.remove();
			}
		}
	}

	@Override
	public int getConnectionCount()
	{
		synchronized (this.pool)
		{
			return this.pool.size();
		}
	}

	@Override
	public int getHandedOutConnectionCount()
	{
		synchronized (this.handOutIds)
		{
			return this.handOutIds.size();
		}
	}

	@Override
	public void setObject(Object key, Object obj)
	{
		synchronized (this.objStore)
		{
			this.objStore.put(key, obj);
		}
	}

	@Override
	public Object getObject(Object key)
	{
		synchronized (this.objStore)
		{
			return this.objStore.get(key);
		}
	}

	/**
	 * Helper to invoke the given Callable and return the result.
	 *
	 * @param callable Callable
	 *
	 * @return CMDbInfo
	 */
	private CMDbInfo invoke(Callable<CMDb> callable)
	{
		// Errors are recorded in the result, never thrown; callers inspect connection, timeout and
		// exception.
		String who = callable.getClass().getSimpleName();
		CMDbInfo info = new CMDbInfo();

		try
		{
			info.connection = callable.call();
		}
		catch (TimeoutException e)
		{
			logError(who + " timeout.", null);
			info.timeout = true;
		}
		catch (Exception e)
		{
			info.exception = e;
			// Only the cause is logged, which is null for an exception without one.
			logError(who + " failed.", e.getCause());
		}

		return info;
	}


	/**
	 * Set the current user for the connection - generally from the session (or by standard configuration of the
	 * application if there is no information).
	 *
	 * @param pc PooledConnection
	 * @throws ComoException if error
	 */
	private void setCurrentUser(PooledConnection pc) throws ComoException
	{
		String username = null;
		LagoUser lagoUser = LagoSession.getCurrent().getUser();
		if (lagoUser != null)
		{
			username = lagoUser.getName();
		}

		// Falls back from the session user to the connection's user, then the application name,
		// then CM_POOL_USER, so username is never null below.
		if (username == null)
		{
			username = pc.getConnection().getUser();
			if (username == null)
			{
				if (CMVersion.getAppVersion().application != null)
				{
					username = CMVersion.getAppVersion().application.toString();
				}
				else
				{
					username = "CM_POOL_USER";
				}
			}
		}

		// set the current user in this connection
		if (username != null)
		{
			// this feature does not exist without database information
			if (CMDb.isLoadDBInfo())
			{
				try (SQLAccess sqlAcc = pc.getConnection().getCursor())
				{
					DbVendor vendor = sqlAcc.getDb().getVendor();
					// notify database about the current user if it is different from the stored one
					if (!username.equals(pc.getUser()))
					{
						if (DbVendor.ORACLE.equals(vendor))
						{
							try
							{
								pc.setUser(username);
								sqlAcc.loadCommand("CM_SETUSER");
								sqlAcc.bind(0, username);
								sqlAcc.execute();
							}
							catch (ComoException e)
							{
								// A failed call is swallowed after ending the statement.
								sqlAcc.endSelect();
							}
						}
						else if (DbVendor.POSTGRES.equals(vendor))
						{
							try
							{
								pc.setUser(username);
								sqlAcc.compile("SELECT CM_SETUSER( :1 )");
								sqlAcc.bind(0, username);
								sqlAcc.execute();
							}
							catch (ComoException e)
							{
								sqlAcc.endSelect();
							}
						}
					}
				}
				catch (ComoException e)
				{
					Logger.APPLICATION.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Retrieves the application id from the lago session and set the module name.
	 *
	 * @param pc PooledConnection
	 * @throws ComoException if error
	 */
	private void setCurrentModule(PooledConnection pc) throws ComoException
	{
		String module = null;
		ApplicationId applicationId = LagoSession.getCurrent().getApplicationId();
		if (applicationId != null)
		{
			module = applicationId.getName();
		}

		// Without an application id, no module is set.
		if (module != null)
		{
			if (CMDb.isLoadDBInfo())
			{
				try (SQLAccess sqlAcc = pc.getConnection().getCursor())
				{
					if (DbVendor.ORACLE.equals(sqlAcc.getDb().getVendor()))
					{
						// errors while setting the module are not propagated
						try
						{
							sqlAcc.loadCommand("CM_SETMODULE");
							sqlAcc.bind(0, module);
							sqlAcc.execute();
						}
						catch (ComoException e)
						{
							sqlAcc.endSelect();
						}
					}
					else if (DbVendor.POSTGRES.equals(sqlAcc.getDb().getVendor()))
					{
						try
						{
							sqlAcc.compile("SELECT CM_SETMODULE( :1 )");
							sqlAcc.bind(0, module);
							sqlAcc.execute();
						}
						catch (ComoException e)
						{
							sqlAcc.endSelect();
						}
					}
				}
			}
		}

	}

	/**
	 * Log error message.
	 *
	 * @param message String
	 * @param cause Throwable or null
	 */
	private void logError(String message, Throwable cause)
	{
		try
		{
			Logger.DATABASE.error(message, cause);
		}
		catch (Exception e)
		{
			System.err.println(message);
			if (cause != null)
			{
				System.err.println(cause);
			}
		}
	}

	/**
	 * Write an information message.
	 *
	 * @param message String
	 */
	private void logInfo(String message)
	{
		try
		{
			Logger.DATABASE.info(message);
		}
		catch (Exception e)
		{
			System.err.println(message);
		}
	}

	/**
	 * Simple callable for connection creation.
	 */
	private static class Connector implements Callable<CMDb>
	{
		final CMDbConnector connector;
		final boolean privileged;

		Connector(CMDbConnector connector, boolean privileged)
		{
			this.connector = connector;
			this.privileged = privileged;
		}

		@Override
		public CMDb call() throws ComoException
		{
			return this.privileged ? this.connector.newPrivilegedConnection() : this.connector.newConnection();
		}
	}

	/**
	 * Simple callable for connection close.
	 */
	private static class Disconnector implements Callable<CMDb>
	{
		final CMDb connection;

		Disconnector(CMDb connection)
		{
			this.connection = connection;
		}

		@Override
		public CMDb call() throws Exception
		{
			this.connection.disconnect();
			return this.connection;
		}
	}

	/**
	 * Simple info container class.
	 */
	private static class CMDbInfo
	{
		CMDb connection;
		boolean timeout;
		Throwable exception;
	}

	@Override
	public CMDb createPrivilegedConnection() throws ComoException
	{
		// Privileged connections bypass the pool: they are never counted, pooled or given stored
		// objects, and a failure yields null, not an exception.
		CMDbInfo info = invoke(new Connector(this.connector, true));
		return info.connection;
	}
}
