package com.drasalor.common.tools.datahandler;

/**
 * Used to store SQL-commands
 */
final class Command
{
	/** Command identifier, ie. SEL_ALL */
	private final int commandId;
	
	/**
	 * One of the BindTypes constants; it stays fixed for the lifetime of the command.
	 */
	private final int bindType;
	
	/** SQL - Code */
	private final String command;

	
	/**
	 * All three values are set only here and are read-only afterwards.
	 */
	public Command(int nCommandId, int nBindType, String aCommand) {
		commandId = nCommandId;
		bindType = nBindType;
		command = aCommand;
	}

	/**
	 * @return Returns the bindType.
	 */
	public int getBindType() {
		return bindType;
	}


	/**
	 * @return Returns the commandId.
	 */
	public int getCommandId() {
		return commandId;
	}
	
	public String getCommand() {
		return command;
	}
	
}
