/*
 * Holds an ordered list of SQL commands, each a Cmd with its text, a description, optional
 * bindings and an optional test annotation. Commands are added singly, from another batch or from
 * an array, and read back by index; two batches are equal when their command lists match entry by
 * entry in order.
 */
package com.drasalor.common.tools.sql;

import com.drasalor.common.tools.annotations.JUnitSQLParams;
import com.drasalor.common.tools.database.SQLBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of SQL statements, which shall be executed together by the SqlBatchProcessor.
 */
public class SqlBatch
{
	public static class Cmd
	{
		String 						command;
		String 						description;
		/**
		 * Stays null unless the three-argument constructor receives a list; the other constructors
		 * pass null.
		 */
		final List<SQLBinding<?>> 	binding;
		JUnitSQLParams 				testAnnotation;
			
		public Cmd(String command, String description)
		{
			this( command, description, null);
		}
		
		public Cmd(JUnitSQLParams testAnnotation, String command, String description)
		{
			this( command, description, null);
			this.testAnnotation=testAnnotation;
		}

		public Cmd(String command, String description, List<SQLBinding<?>> binding)
		{
			this.command     = command;
			this.description = description;
			this.binding	 = binding;
		}

		public final JUnitSQLParams getTestAnnotation()
		{
			return testAnnotation;
		}
		
		public final String getCommand()
		{
			return command;
		}
		/**
		 * Returning an empty string for null lets equals compare descriptions without a null
		 * check.
		 */
		public final String getDescription()
		{
			if(description!=null) return description;
			return "";
		}
		
		@Override
		public boolean equals( Object o )
		{
			if (o == this)
				return true;
			if (o instanceof Cmd)
			{
				Cmd cmd = (Cmd) o;
				// Only command and description count, so binding and test annotation are ignored;
				// a null command throws a NullPointerException here.
				if (cmd.getCommand().equals( this.getCommand() ) && cmd.getDescription().equals( this.getDescription() ))
					return true;
			}
			return false;
		}
		
		@Override
		public int hashCode()
		{
			// Hashing the command alone stays consistent with equals, since equal Cmds always
			// share their command.
			return this.getCommand().hashCode();
		}

	}
	
	private ArrayList<Cmd> commands;

	public SqlBatch()
	{
		this.commands = new ArrayList<Cmd>();
	}
	
	/**
	 * A null array gives an empty batch; array entries, nulls included, are added as they are.
	 */
	public SqlBatch( Cmd[] cmdList )
	{
		if (cmdList != null)
		{
			this.commands = new ArrayList<Cmd>( cmdList.length );
			for (int i = 0; i < cmdList.length; i++)
			{
				this.commands.add( cmdList[i] );
			}
		}
		else
		{
			this.commands = new ArrayList<Cmd>();
		}
	}
	
	public void add( Cmd cmd )
	{
		commands.add( cmd );
	}
	
	public void add( String command, String description )
	{
		commands.add( new Cmd( command, description ) );
	}

	/**
	 * The other batch's Cmd references are added, not copies of them.
	 */
	public void add( SqlBatch anotherSqlBatch )
	{
		commands.addAll( anotherSqlBatch.commands );
	}

	
	public int size()
	{
		return commands.size();
	}
	
	public void clear()
	{
		commands.clear();
	}
	
	public Cmd getCmd( int index )
	{
		return commands.get( index );
	}

	public String getCommand( int index )
	{
		return commands.get( index ).getCommand();
	}

	public String getDescription( int index )
	{
		return commands.get( index ).getDescription();
	}

	@Override
	public boolean equals( Object o )
	{
		if (o == this)
			return true;
		if (o instanceof SqlBatch)
		{
			SqlBatch batch = (SqlBatch) o;
			if (batch.commands.equals( this.commands ))
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return commands.hashCode();
	}
}
