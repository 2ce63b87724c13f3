package com.drasalor.common.tools.sql;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.logging.ILog;
import com.drasalor.common.tools.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes a set of SQL statements in an SqlBatch by using a SQLAccess instance.
 *
 */
public class SqlBatchProcessor
{
	/**
	 * Text marker replaced in each command by executeIn and executeBatch.
	 */
	public static final String 	inPlaceholder 	= "$IN$";
	private static ILog			logger 			= Logger.APPLICATION;

	boolean 		ignoreErrors; 	
	SqlBatch 		commands;
	private String	logBase;

	/**
	 * Creates a processor for an SqlBatch.
	 * 
	 * @param commands the SqlBatch
	 * @param ignoreErrors whether to ignore SQL errors
	 */
	public SqlBatchProcessor( SqlBatch commands, boolean ignoreErrors )
	{
		this.ignoreErrors = ignoreErrors;
		this.commands = commands;
		this.logBase = null;
	}

	/**
	 * Creates a processor for an SqlBatch.
	 * 
	 * @param commands the SqlBatch
	 * @param ignoreErrors whether to ignore SQL errors
	 * @param logBase a processor specific String for logging
	 */
	public SqlBatchProcessor( SqlBatch commands, boolean ignoreErrors, String logBase )
	{
		this.ignoreErrors = ignoreErrors;
		this.commands = commands;
		this.logBase = logBase;
	}

	/**
	 * Executes the SqlBatch for a given long value on the SQLAccess instance.
	 * 
	 * @param sqlAcc the SQLAccess instance
	 * @param binding1 the long value
	 * @throws ComoException if ignoreErrors is false, thrown by SQLAccess operations
	 */
	public void execute( SQLAccess sqlAcc, int binding1 ) throws ComoException
	{
		// The int is widened into a long binding at position 0.
		List<DbBinding> bindings = new ArrayList<DbBinding>();
		DbBinding binding = new DbBinding();
		binding.setLong( binding1 );
		bindings.add( binding );
		execute( sqlAcc, bindings );
	}

	/**
	 * Executes the SqlBatch for given long values on the SQLAccess instance.
	 * 
	 * @param sqlAcc the SQLAccess instance
	 * @param binding1 a long value
	 * @param binding2 another long value
	 * @throws ComoException if ignoreErrors is false, thrown by SQLAccess operations
	 */
	public void execute( SQLAccess sqlAcc, int binding1, int binding2 ) throws ComoException
	{
		List<DbBinding> bindings = new ArrayList<DbBinding>();
		DbBinding binding = new DbBinding();
		binding.setLong( binding1 );
		bindings.add( binding );
		binding = new DbBinding();
		binding.setLong( binding2 );
		bindings.add( binding );
		execute( sqlAcc, bindings );
	}
	
	/**
	 * Executes the SqlBatch for given long values on the SQLAccess instance.
	 * 
	 * @param sqlAcc the SQLAccess instance
	 * @param binding1 a long value
	 * @param binding2 another long value
	 * @param binding3 a third long value
	 * @throws ComoException if ignoreErrors is false, thrown by SQLAccess operations
	 */
	public void execute( SQLAccess sqlAcc, int binding1, int binding2, int binding3) throws ComoException
	{
		List<DbBinding> bindings = new ArrayList<DbBinding>();
		DbBinding binding = new DbBinding();
		binding.setLong( binding1 );
		bindings.add( binding );
		binding = new DbBinding();
		binding.setLong( binding2 );
		bindings.add( binding );
		binding = new DbBinding();
		binding.setLong( binding3 );
		bindings.add( binding );
		execute( sqlAcc, bindings );
	}

	/** 
	 * Executes the SqlBatch for a generic binding list on the SQLAccess instance.
	 * 
	 * @param sqlAcc the SQLAccess instance
	 * @param bindings the binding list based on DbBinding lists
	 * @throws ComoException if ignoreErrors is false, thrown by SQLAccess operations
	 */
	public void execute( SQLAccess sqlAcc, List<DbBinding> bindings ) throws ComoException
	{
		// Commands run in batch order. Each is compiled and then gets the same binding list, so
		// every statement must take the same parameters in the same positions.
		String cmd;
		// With a logBase, trace lines read logBase + "start", then logBase + description + ": " +
		// count per command. For example: "purge start", "purge old rows: 12".
		if (logBase != null)
		{
			StringBuilder  logStr = new StringBuilder( logBase );
			logStr.append( "start" );
			logger.trace( logStr.toString() );
		}

		for (int i = 0; i < commands.size(); i++)
		{
			cmd = commands.getCommand( i );
			try
			{
				sqlAcc.compile( cmd );
				// A null list runs each command without binding anything.
				if (bindings != null)
				{
					for (int j = 0; j < bindings.size(); j++)
					{
						// Positions are passed to SQLAccess.bind counting from 0, in list order.
						sqlAcc.bind( j, bindings.get( j ) );
					}											
				}
				sqlAcc.execute();
				int count = sqlAcc.getCount();
			
				if (logBase != null)
				{
					StringBuilder  logStr = new StringBuilder( logBase );
					logStr.append( commands.getDescription( i ) );
					logStr.append( ": " );
					logStr.append( count );
					logger.trace( logStr.toString() );
				}
			}
			catch (ComoException e)
			{
				// With ignoreErrors the failing command is skipped and the loop goes on. Otherwise
				// the first failure stops the batch, and the commands before it stay executed.
				if (!ignoreErrors)
				{
					throw e;
				}
			}
		}
	}
	
	/**
	 * Executes the SqlBatch for a given list of IN clauses on the SQLAccess instance.
	 * <br/>
	 * The placeholder for the IN clause is $IN$.
	 * 
	 * @param sqlAcc the SQLAccess instance
	 * @param inLists the IN list
	 * @throws ComoException if ignoreErrors is false, thrown by SQLAccess operations
	 */
	public void executeIn( SQLAccess sqlAcc, String[] inLists ) throws ComoException
	{
		String 		cmd, pattern;
		
		if (logBase != null)
		{
			StringBuilder  logStr = new StringBuilder( logBase );
			logStr.append( "start" );
			logger.trace( logStr.toString() );
		}

		// Each command runs once per IN list, with $IN$ replaced as plain text. The list text is
		// not bound, so it must be valid SQL, as from SqlTools.getInClauses. 2500 ids give three
		// lists, so each command runs three times.
		for (int cIdx = 0; cIdx < commands.size(); cIdx++)
		{
			cmd = commands.getCommand( cIdx );
			try
			{
				// The count is summed over all IN lists of this command only.
				int count = 0;
				for (int iIdx = 0; iIdx < inLists.length; iIdx++)
				{
					pattern = cmd.replace( inPlaceholder, inLists[iIdx] );
					sqlAcc.compile( pattern );
					sqlAcc.execute();
					count += sqlAcc.getCount();
				}
				
				if (logBase != null)
				{
					StringBuilder  logStr = new StringBuilder( logBase );
					logStr.append( commands.getDescription( cIdx ) );
					logStr.append( ": " );
					logStr.append( count );
					logger.trace( logStr.toString() );
				}
			}
			catch (ComoException e)
			{
				// A failure skips this command's remaining IN lists and its log line.
				if (!ignoreErrors)
				{
					throw e;
				}
			}
		}
	}
	
	/**
	 * Executes the SqlBatch for a given list of bindings on the SQLAccess instance.
	 * 
	 * @param sqlAcc the SQLAccess instance
	 * @param bindingsList the lists of binding lists
	 * @param bindIndexCount number of bindIndexes in the SqlBatch. If it is negative, no $IN$ clause will be inserted 
	 * @throws ComoException if ignoreErrors is false, thrown by SQLAccess operations
	 */
	public void executeBatch( SQLAccess sqlAcc, List<List<DbBinding>> bindingsList, int bindIndexCount) throws ComoException
	{
		int totalcount;
		String bindIndex = null;

		totalcount = 0;
		if (logBase != null)
		{
			StringBuilder  logStr = new StringBuilder( logBase );
			logStr.append( "start" );
			logger.trace( logStr.toString() );
		}

		// Builds the bind placeholder list: 3 gives "(( :1, :2, :3 ))" and 0 gives "((  ))". A
		// negative count leaves $IN$ untouched.
		if(bindIndexCount > -1)
		{
			StringBuilder buf = new StringBuilder("(( ");
			for(int i=0; i < bindIndexCount; i++)
			{
				if(i > 0)
					buf.append(", ");
				buf.append(":").append(i+1);
			}
			bindIndex = buf.append(" ))").toString();
		}
		
		for (int i = 0; i < commands.size(); i++)
		{
			String cmd = commands.getCommand( i );
			if(bindIndex != null)
				cmd = cmd.replace(inPlaceholder, bindIndex);
			try
			{
				sqlAcc.compile( cmd );
				// Each inner list becomes one batch row, bound by position and queued.
				// executeBatch then sends all rows of this command.
				for (List<DbBinding> bindings: bindingsList)
				{
					for (int j = 0; j < bindings.size(); j++)
					{
						sqlAcc.bind( j, bindings.get( j ) );
					}
					sqlAcc.addBatch();
				}
			
				for (int count: sqlAcc.executeBatch())
				{
					// totalcount is not reset per command, so each log line shows the running
					// total over all commands so far.
					totalcount += count;
				}
				
				if (logBase != null)
				{
					StringBuilder  logStr = new StringBuilder( logBase );
					logStr.append( commands.getDescription( i ) );
					logStr.append( ": " );
					logStr.append( totalcount );
					logger.trace( logStr.toString() );
				}
			}
			catch (ComoException e)
			{
				if (!ignoreErrors)
				{
					throw e;
				}
			}
		}
	}

}
