/*
 * Runs SQL over a RemoteDB connection by passing each SQLAccess operation to one RemoteDBCursor
 * that the owning RemoteDBDb creates on first use. compile rewrites the SQL for the vendor and
 * records the highest binding index. doExecute sends the bindings and remembers whether rows came
 * back, and fetch and the get*Value methods then read the current row through a shared
 * DbValueConverter. Transaction, close and cancel calls also go to the cursor, and every
 * IOException is turned into a ComoException by RemoteDBDb's translation rules.
 */
package com.drasalor.common.tools.remotedb;

import com.drasalor.common.remotedb.client.RemoteDBCursor;
import com.drasalor.common.remotedb.util.DBTypes;
import com.drasalor.common.tools.database.DbValue;
import com.drasalor.common.tools.database.DbValueConverter;
import com.drasalor.common.tools.database.DbVendor;
import com.drasalor.common.tools.database.IExecuteListener;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.jdbc.TypeMapper;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.StringTools;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * database access over RemoteDB protocol
 */
public class RemoteDBAccess extends SQLAccess
{

	private static final Logger logger = Logger.DATABASE;

	/**
	 * Set by each doExecute from the cursor's answer. It is false until the first execute and
	 * keeps the last execute's result after that.
	 */
	private boolean hasResultSet = false;

	/**
	 * One converter shared by all instances. It turns the cursor's DbValue objects into the Java
	 * types that the get*Value methods return.
	 */
	private static final DbValueConverter.CM ValueConverter = new DbValueConverter.CM();
	/**
	 * Null until cursor() is first called. doClose does not reset it.
	 */
	private RemoteDBCursor cursor;

	/**
	 * constructor
	 * @param db database
	 */
	RemoteDBAccess(RemoteDBDb db)
	{
		super(db);
	}

	/**
	 * Checks only the field, so unlike cursor() it never creates a cursor. fetch, isInTransaction,
	 * doClose and doCancel use it so that asking about an unused access does not open a server
	 * cursor.
	 */
	private boolean isConnected()
	{
		return cursor != null;
	}
	
	/**
	 * Creates the cursor lazily through the database's client, so the RemoteDBDb must be logged in
	 * before the first statement call.
	 */
	private RemoteDBCursor cursor()
	{	
	  if (cursor == null) {
	     cursor = ((RemoteDBDb)getDb()).newRemoteDBCursor();        
	  }
	  return cursor;
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#beginWork()
	 */
	@Override
	public void beginWork() throws ComoException
	{
		try
		{
			cursor().beginWork();
		} catch(IOException e)
		{
			throw translate(e, ErrorType.DATABASE_BEGINWORK_FAILED);
		}
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#commit()
	 */
	@Override
	public void commit() throws ComoException
	{
		try
		{
			cursor().commit();
		} catch(IOException e)
		{
			throw translate(e, ErrorType.DATABASE_COMMIT_FAILED);
		}
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#compile(java.lang.String)
	 */
	@Override
	public void compile(final String cmd)
	{
		String command = cmd;
		// On Oracle only the "RECURSIVE " keyword is dropped. Other vendors lose "FROM DUAL ", and
		// " MINUS " and " NVL" become " EXCEPT " and " COALESCE". For example, "SELECT NVL(a,0)
		// FROM t MINUS SELECT b FROM u" becomes "SELECT COALESCE(a,0) FROM t EXCEPT SELECT b FROM
		// u". Each match needs its surrounding spaces, so "FROM DUAL" at the very end of the text
		// is left as it is.
		if(DbVendor.ORACLE.equals(getDb().getVendor()))
		{
			if(command.contains("RECURSIVE "))
			{
				command = StringTools.searchAndReplace(command, "RECURSIVE ", "");
			}
		} else
		{
			if(command.contains("FROM DUAL "))
			{
				command = StringTools.searchAndReplace(command, "FROM DUAL ", "");
			}
			command = StringTools.searchAndReplace(command, " MINUS ", " EXCEPT ");
			command = StringTools.searchAndReplace(command, " NVL", " COALESCE");
		}
		// The cursor reports the highest binding index in the compiled statement, and the base
		// class stores it for later binding.
		int maxIdx = cursor().compile(command);
		setMaxBindingIndex(maxIdx);
	}

	
	@Override
	public int[] getCompiledBindingIndices() {
		// Unboxes the cursor's list of bound indices into an int array in the same order.
		List<Integer> bindedIndexes = cursor().getBindedIndexes();
		return bindedIndexes.stream().mapToInt(Integer::intValue).toArray();		
	}
	
	@Override
	public void loadCommand(final String command)
	{
		// Unlike compile, the command reaches the cursor without any vendor rewriting.
		int maxIdx = cursor().loadCommand(command);
		setMaxBindingIndex(maxIdx);
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#endSelect()
	 */
	@Override
	public void endSelect() throws ComoException
	{
		try
		{
			cursor().endSelect();
		} catch(IOException e)
		{
			throw translate(e, ErrorType.DATABASE_ENDSELECT_FAILED);
		}
	}

	/**
	 * @return true if the last execute of the cursor returns a result set
	 */
	public boolean hasResultSet()
	{
		return hasResultSet;
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#doExecute()
	 */
	@Override
	protected void doExecute() throws ComoException
	{
		try
		{
			// Sends the bindings collected by the base class. The boolean result records whether
			// the statement produced a result set.
			hasResultSet = cursor().execute(getBindings());
		} catch(IOException e)
		{
			String message = e.getMessage();
			// The message may be null. When it contains that marker, the whole database is flagged
			// inconsistent, and the error is still translated and thrown.
			if(message != null && message.contains("OALL8"))
				getDb().setInconsistent();
			throw translate(e, ErrorType.DATABASE_EXECUTE_FAILED);
		}
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#fetch()
	 */
	@Override
	public boolean fetch() throws ComoException
	{
			// Every listener gets start and end notices around the fetch. The elapsed time is
			// built by starting totalTimeMillis at the negative start time and adding the end
			// time: a start of 1000 and an end of 1250 give -1000 + 1250 = 250.
			List<IExecuteListener> listeners = getDb().getExecuteListeners();
			boolean succeed = true;
			long currentTimeMillis = System.currentTimeMillis();
			long totalTimeMillis = 0;
			try
			{	
				totalTimeMillis = -currentTimeMillis;
				for (IExecuteListener listener : listeners)
				{
					listener.start(currentTimeMillis, "FETCH");
				}
				// With no cursor yet this returns false without creating one, and the listeners
				// are still notified.
				return isConnected() && cursor().fetch();
			} catch(IOException e)
			{
				// Marks the fetch as failed so that the finally block reports succeed=false. The
				// finally block also runs after a normal return.
				succeed = false;
				throw translate(e, ErrorType.DATABASE_FETCH_FAILED);
			} finally
			{
				currentTimeMillis = System.currentTimeMillis();
				totalTimeMillis += currentTimeMillis;
				for (IExecuteListener listener : listeners)
				{
					listener.end(currentTimeMillis, totalTimeMillis, "FETCH", succeed);
				}
			}
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		return cursor().getColumnCount();
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getColumnName(int)
	 */
	@Override
	public String getColumnName(int idx)
	{

		return cursor().getColumnName(idx);
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getColumnPrecision(int)
	 */
	@Override
	public int getColumnPrecision(int idx)
	{
		return cursor().getColumnPrecision(idx);
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getColumnType(int)
	 */
	@Override
	public int getColumnType(int idx)
	{
		// The raw code from the cursor is mapped first to a JDBC type and then, using the column's
		// precision and scale, to a Como type.
		int type = cursor().getColumnType(idx);
		// RemoteDB type -> JDBC type -> Como type
		type = DBTypes.RDbToJdbcType((short)type);
		type = TypeMapper.getComoType(type, cursor().getColumnPrecision(idx), cursor().getColumnScale(idx));
		return type;
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getCount()
	 */
	@Override
	public int getCount()
	{
		return cursor().getCount();
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getCurrentCommand()
	 */
	@Override
	public String getCurrentCommand()
	{
		return cursor().getCompiledStatement();
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getBlobValue(int)
	 */
	@Override
	public byte[] getBlobValue(int idx) throws ComoException
	{

		return ValueConverter.getBlob(cursor().getValue(idx));
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getDateValue(int)
	 */
	@Override
	public Date getDateValue(int idx) throws ComoException
	{
		// Returns a fresh java.util.Date with the same milliseconds as the converter's value.
		Date dbDate = ValueConverter.getDate(cursor().getValue(idx));
		return new Date(dbDate.getTime());
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getDoubleValue(int)
	 */
	@Override
	public double getDoubleValue(int idx) throws ComoException
	{

		return ValueConverter.getDouble(cursor().getValue(idx));
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getFloatValue(int)
	 */
	@Override
	public float getFloatValue(int idx) throws ComoException
	{

		return ValueConverter.getFloat(cursor().getValue(idx));
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getLongValue(int)
	 */
	@Override
	public int getLongValue(int idx) throws ComoException
	{

		// Although the method is named for longs, it returns an int from the converter;
		// getLongLongValue gives the 64-bit value.
		return ValueConverter.getLong(cursor().getValue(idx));
	}

	@Override
	public long getLongLongValue(int idx) throws ComoException
	{
		return ValueConverter.getLongLong(cursor().getValue(idx));
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getNumberValue(int)
	 */
	@Override
	public BigDecimal getNumberValue(int idx) throws ComoException
	{

		return ValueConverter.getNumber(cursor().getValue(idx));
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getShortValue(int)
	 */
	@Override
	public short getShortValue(int idx) throws ComoException
	{

		return ValueConverter.getShort(cursor().getValue(idx));
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#getStringValue(int)
	 */
	@Override
	public String getStringValue(int idx) throws ComoException
	{

		return ValueConverter.getString(cursor().getValue(idx));
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#isInTransaction()
	 */
	@Override
	public boolean isInTransaction()
	{
		return isConnected() && cursor().isInTransaction();
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#isNull(int)
	 */
	@Override
	public boolean isNull(int idx)
	{
		// A column counts as NULL when the cursor has no DbValue for it or when the value itself
		// reports null.
		DbValue dbValue = cursor().getValue(idx);
		return dbValue == null || dbValue.isNull() ;
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#rollBack()
	 */
	@Override
	public void rollBack() throws ComoException
	{
		try
		{
			cursor().rollBack();
		} catch(IOException e)
		{
			throw translate(e, ErrorType.DATABASE_ROLLBACK_FAILED);
		}
	}

	@Override
	public String toString()
	{

		// Calling toString creates a cursor if none exists yet.
		return cursor().toString();
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#doClose()
	 */
	@Override
	protected void doClose()
	{
		// Closes only a cursor that already exists. A close failure is logged instead of thrown,
		// so closing always completes.
		if(isConnected())
		{
			try
			{
				cursor().close();
			} catch(IOException e)
			{
				logger.error("Closing a RemoteDB cursor failed.", e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.drasalor.common.tools.database.SQLAccess#doCancel()
	 */
	@Override
	protected void doCancel() throws ComoException
	{
		// When no cursor exists there is nothing to cancel. Unlike doClose, a failure here is
		// translated and thrown.
		if(isConnected())
		{
			try
			{
				cursor().cancel();
			} catch(IOException e)
			{
				throw translate(e, ErrorType.DATABASE_CANCEL_FAILED);
			}
		}
	}

	/**
	 * @return id of the sql access
	 */
	@Override
	public int getCursorId()
	{
		return cursor().getCursorId();
	}

	/**
	 * Hands the exception to the database so its vendor error tables and defaults apply.
	 */
	private ComoException translate(final IOException ioe, final ErrorType defaultType)
	{
		RemoteDBDb db = (RemoteDBDb)getDb();
		return db.translate(ioe, defaultType);
	}

	@Override
	public boolean isInFetch() {				
		// Passes on the cursor's flag saying that more rows can still be fetched.
		return cursor().isFetchMore();
	}
}
