/*
 * Holds one database command of a numbered sequence, with its flags and text, and expands :N
 * placeholders in that text into caller-supplied strings. Equality compares id, flags and text,
 * while the hash uses only the id.
 */
package com.drasalor.common.tools.database;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.exceptions.SafeGuard;

public class DbCommand {
   public static final int commandFlagNextCmdIsResultSetColName = -1;
   public static final int commandFlagIgnoreError = 0x00000001;
	 
	//TODO: @NotNull
	private CMDbiDefinitions.CMDBICmdId sequenceId; 			// commandOrSequenceID
    private int        flags;         		// flags
    //TODO: @NotNull, @NotEmpty
    private String     command;        		// command

    public DbCommand( CMDbiDefinitions.CMDBICmdId nSequenceId, int nFlags, String aCommand) {
    	SafeGuard.notNull(nSequenceId);
    	SafeGuard.notEmptyString(aCommand);
        this.sequenceId = nSequenceId;
        this.flags = nFlags;
        this.command = aCommand;
    }
    
	public CMDbiDefinitions.CMDBICmdId getSequenceId() {
		return sequenceId;
	}
	public int getFlags() {
		return flags;
	}
	public String getCommand() {
		return command;
	}
	
	/**
	 * Replaces each :N with bindings[N-1] and each :: with one colon, so "SELECT :1 FROM t" with
	 * {"x"} gives "SELECT x FROM t"; index 0, a colon before a non-digit other than a colon, N
	 * beyond the array or a null array throw ComoException.
	 */
	public String getCommand(String[] bindings) throws ComoException
	{
		if (this.command == null || this.command.isEmpty()) { 
			return this.command;
		}
		StringBuilder cmd = new StringBuilder();
		cmd.ensureCapacity(this.command.length() + 30);
		int bindingIdx = 0;
		boolean inBinding = false;
		int idx = 0;
		char chr = 0;
		// A chr of 0 marks the end of the text, so a placeholder at the very end is still closed
		// and substituted before the loop stops.
		do {
			if (idx >= this.command.length()) {
				chr = 0;
			} else {
				chr = this.command.charAt(idx++);
			}
			if (inBinding) {
				if (Character.isDigit(chr)) {
					bindingIdx *= 10;
					bindingIdx += Character.digit(chr, 10);
					continue;
				} else {
					inBinding = false;
					if (bindingIdx == 0) {
						if (chr == ':') {
							cmd.append(chr);
						} else {
							throw new ComoException("Invalid binding variable index 0 in command " + this.command, ErrorType.DATABASE_INVALID_BINDING_VARIABLE);
						}
					} else {
						// Placeholders are 1-based; this turns :1 into array index 0.
						bindingIdx--;
						if (bindings != null && bindingIdx >= 0 && bindingIdx < bindings.length) {
							cmd.append(bindings[bindingIdx]);
							// Steps back so the character that ended the number is copied normally
							// on the next pass.
							idx--;
						} else {
							throw new ComoException("Binding variable :" + (bindingIdx+1) + " not defined in " + this.command, ErrorType.DATABASE_BINDING_NOT_DEFINED );
						}
					}
				}
			} else {
				if (chr == ':') {
					bindingIdx = 0;
					inBinding = true;
				} else if (chr > 0) {
					cmd.append(chr);
				}
			}	
		} while (chr > 0);
		return cmd.toString();
	}
	
	@Override
	public int hashCode() {
		// Uses only the id, which stays consistent with equals because equal commands share their
		// id.
		return this.sequenceId.hashCode();
	}
	
	@Override
	public boolean equals( Object obj ) {
		if ( obj == this ) {
			return true;
		}

		if ( obj == null ) {
			return false;
		}

		if ( obj.getClass() != this.getClass() ) {
			return false;
		}
		
		DbCommand cmd = (DbCommand) obj;
		return this.command.equals(cmd.command)
			&& this.flags == cmd.flags
			&& this.sequenceId == cmd.sequenceId;
		
	}
	
}
