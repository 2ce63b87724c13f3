package com.drasalor.common.tools.jdbc;

import com.drasalor.common.tools.database.SQLCmdType;

import java.util.ArrayList;

/**
 * JDBC Command.
 * 
 * 
 */
public class JdbcCommand {

	private static final int SQL_IN_CMD = 0;
	private static final int SQL_SIMPLE_QUOTE = 1;
	private static final int SQL_DOUBLE_QUOTE = 2;
    private static final int SQL_IN_BIND = 3;
    private static final int SQL_ESC = 4;
	
	private String accCommand;
	private String jdbcCommand;
	/**
	 * Entry k is the 0-based command binding for JDBC parameter k+1, e.g. "a = :2 and b = :1"
	 * gives [1, 0].
	 */
	private ArrayList<Integer> bindingIndices;   // JDBC binding to command's own binding index
	private int cmdType;


	public JdbcCommand( String accCommand ) {

		this.accCommand = accCommand; 
		this.bindingIndices = new ArrayList<Integer>();
		
		parse();
		this.cmdType = SQLCmdType.getCmdType( accCommand );
	}
	
	public String getJdbcCommand() {
		return this.jdbcCommand;
	}
	
	/**
	 * Returns the callable command for preparing a CallableStatement
	 * 
	 * @param bindingCount
	 * @return
	 */
    public String getJdbcCallableCommand( int bindingCount ) {

		// E.g. "pkg.proc" with bindingCount 2 gives "{call pkg.proc(?,?) }". With 0 there are no
		// parentheses.
		StringBuilder buf = new StringBuilder("{call ");
		buf.append(this.jdbcCommand);
		
		if(bindingCount > 0 ) {
			buf.append('(');
			
			for( int i = 0; i < bindingCount; i ++ ) {
			
				if( i > 0 )
					buf.append(",?");
				else
					buf.append('?');
			}
			
			buf.append(')');
		}

		buf.append(" }" );
		
		return buf.toString();
	}
	
	public ArrayList<Integer> getBindingIndices() {
		return this.bindingIndices;
	}

	public synchronized int getMaxBindingIndex() {

		int max = 0;
		
		for( int i = 0; i < this.bindingIndices.size(); i ++ ) {
			
			int idx = this.bindingIndices.get( i );
	
			if( max < idx )
				max = idx;
		}

		// A result of 0 is the same for no bindings and for a single :1.
		return max; // Returns 0-based binding index (0 if no bindings exist)
	}

	public int getCmdType() {
		return this.cmdType;
	}

	/**
	 * Transforms the command into JDBC syntax: outside of quotes, tabs and line breaks
	 * become spaces and bindings of the form :n are replaced by '?'.
	 * A backslash escapes the following character.
	 */
	private synchronized void parse() {

		int nState = 0; // Consistent with official constants ^ 
		int nBufState = 0; /// buffered other state
		
		this.bindingIndices.clear();
		int nBindNumber = 0;

		char aJdbcChar = 0;
		
		StringBuilder aJdbcCmd = new StringBuilder();
		
		for( int i=0; i < this.accCommand.length(); i++ ) {

			char c = this.accCommand.charAt( i );
			aJdbcChar = c;
			
			// The backslash itself is kept, and the next character is copied literally before the
			// previous state resumes. So "\:1" stays as text, and "\\" is one complete escape.
			if( (c == '\\') && (nState != SQL_ESC) ) {

				nBufState = nState;
				nState = SQL_ESC;
			} else {

				switch( nState ) {
					case SQL_ESC:

						nState = nBufState;
						nBufState = 0;
						break;

					case SQL_IN_CMD:

						switch( c ) {

							case '\t': case '\n': case '\r':
								// Whitespace control characters become spaces, then fall through
								// to the plain space case.
								aJdbcChar = ' '; // No break here by purpose

							case ' ':
								break;

							case '\'':
								nState = SQL_SIMPLE_QUOTE;
								break;

							case '"':
								nState = SQL_DOUBLE_QUOTE;
								break;
								
                            case ':':
								// A colon that is not followed by a digit is copied as is, e.g.
								// "::" or ":x".
								if( i + 1 < this.accCommand.length() ) { // Means list long and bind is not last element
									char cNext = this.accCommand.charAt( i + 1 );
									if( Character.isDigit( cNext ) ) {
										nState = SQL_IN_BIND;
					                    nBindNumber = 0;
                                        aJdbcChar = 0; // Will be handled
									}
								}
                                break;
						}
						break;

					case SQL_SIMPLE_QUOTE:

						if( c == '\'' )
							nState = SQL_IN_CMD;
						break;
						
					case SQL_DOUBLE_QUOTE:
						
						if( c == '"' )
							nState = SQL_IN_CMD;
						break;
						
				case SQL_IN_BIND:
					
                    if( Character.isDigit( c ) ) {

                        // Digits accumulate, e.g. ":12" gives 12, which is stored as 11.
                        nBindNumber *= 10;
                        nBindNumber += Character.digit( c, 10 );
                        aJdbcChar = 0;
                    } else {

                        aJdbcChar = '?';
                        nState = SQL_IN_CMD;
                        this.bindingIndices.add( nBindNumber - 1 ); // :n in the command is 1-based, stored 0-based
                        // The character ending the number is processed again in SQL_IN_CMD, so a
                        // quote directly after it still opens a quoted section.
                        i--;
                    }
					break;
				}
			}
			
			if( aJdbcChar != 0 )
				aJdbcCmd.append(aJdbcChar);
		}

		// A binding at the very end has no terminating character, so it is closed here.
		if( nState == SQL_IN_BIND ) {

			aJdbcCmd.append( '?' );
			this.bindingIndices.add( nBindNumber - 1 ); // :n in the command is 1-based, stored 0-based
		}

		this.jdbcCommand = aJdbcCmd.toString();
	}

	/**
	 * Equality and hash use only the source command text, since everything else is derived from
	 * it.
	 */
	@Override public int hashCode() {
		return this.accCommand.hashCode();
	}

	@Override public boolean equals(Object o) {

		if( !(o instanceof JdbcCommand) )
			return false;

		JdbcCommand cmd = (JdbcCommand)o;

		if(this.accCommand.equals( cmd.accCommand ))
			return true;
		
		return false;
	}
	
}
